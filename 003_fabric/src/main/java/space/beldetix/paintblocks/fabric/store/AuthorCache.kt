package space.beldetix.paintblocks.fabric.store

import java.util.concurrent.ConcurrentHashMap
import space.beldetix.paintblocks.common.AuthorQuery
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceAuthor
import space.beldetix.paintblocks.fabric.net.ClientNet

/**
 * Cache of the last author per block face, filled by asynchronous server queries.
 * Answers without an author expire sooner so they are re-queried earlier.
 * Only one query per face is sent until the server's answer arrives.
 */
object AuthorCache {
    private data class Key(val bx: Int, val by: Int, val bz: Int, val face: Face)
    private data class Entry(val info: FaceAuthor, val expiresAtMs: Long)

    private const val TTL_MS = 30_000L
    private const val NEGATIVE_TTL_MS = 5_000L

    private val cache = ConcurrentHashMap<Key, Entry>()
    private val pending: ConcurrentHashMap.KeySetView<Key, Boolean> = ConcurrentHashMap.newKeySet()

    fun put(info: FaceAuthor) {
        val k = Key(info.worldX, info.worldY, info.worldZ, info.face)
        // Entries with no author expire after 5 seconds instead of 30, so they are asked for again
        // sooner.
        val ttl = if (info.author == null) NEGATIVE_TTL_MS else TTL_MS
        cache[k] = Entry(info, System.currentTimeMillis() + ttl)
        pending.remove(k)
    }

    fun query(bx: Int, by: Int, bz: Int, face: Face): FaceAuthor? {
        val k = Key(bx, by, bz, face)
        val now = System.currentTimeMillis()
        val cached = cache[k]
        if (cached != null && cached.expiresAtMs > now) return cached.info
        if (cached != null) cache.remove(k)
        // add() returns false while a query for this face is outstanding, so only one request is
        // sent until put() clears it.
        if (pending.add(k)) {
            ClientNet.sendAuthorQuery(AuthorQuery(bx, by, bz, face))
        }
        // An expired entry is still returned once so the caller has something to show while the
        // fresh answer is pending.
        return cached?.info
    }

    fun invalidate(bx: Int, by: Int, bz: Int, face: Face) {
        cache.remove(Key(bx, by, bz, face))
    }

    fun clear() {
        cache.clear()
        pending.clear()
    }
}
