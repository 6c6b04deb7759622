package space.beldetix.paintblocks.paper.store

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import space.beldetix.paintblocks.common.Face

/**
 * Persists per-face authorship: which player last painted (or replaced) each
 * block face.  Data is stored per-world so only worlds with changes are
 * written.
 *
 * File format per world (`<rootDir>/<uuid>/authors.dat`, gzip-compressed):
 *   [version:1]
 *   [entryCount:4]
 *   repeat entryCount:
 *     [bx:4][by:4][bz:4][face:1] → 13 byte Key
 *     [uuidMost:8][uuidLeast:8]   → 16 byte authorUUID
 *     [nameLen:2][name:N]         → player name
 *     [timestampMs:8]             → epoch millis
 */
class AuthorshipStore(private val rootDir: File) {

    data class Key(val bx: Int, val by: Int, val bz: Int, val face: Face)
    data class Entry(val author: UUID, val authorName: String, val timestampMs: Long)

    // world UUID → in-memory authorship map
    private val byWorld = ConcurrentHashMap<UUID, ConcurrentHashMap<Key, Entry>>()
    // Worlds with unsaved mutations.
    private val dirty = ConcurrentHashMap.newKeySet<UUID>()

    init { rootDir.mkdirs() }

    /**
     * Loads lazily on first access; computeIfAbsent makes concurrent callers for one world share a
     * single map and a single disk read.
     */
    private fun mapFor(world: UUID): ConcurrentHashMap<Key, Entry> =
        byWorld.computeIfAbsent(world) { loadFromDisk(it) ?: ConcurrentHashMap() }

    fun record(world: UUID, bx: Int, by: Int, bz: Int, face: Face, author: UUID, name: String) {
        val m = mapFor(world)
        // The timestamp is wall-clock time of this call, not of the paint event.
        m[Key(bx, by, bz, face)] = Entry(author, name, System.currentTimeMillis())
        dirty += world
    }

    fun lookup(world: UUID, bx: Int, by: Int, bz: Int, face: Face): Entry? =
        mapFor(world)[Key(bx, by, bz, face)]

    fun clearFace(world: UUID, bx: Int, by: Int, bz: Int, face: Face) {
        mapFor(world).remove(Key(bx, by, bz, face))
        // Marks dirty even when no entry existed, forcing a rewrite.
        dirty += world
    }

    /**
     * Persist authorship for every world with unsaved mutations.
     */
    fun flushAll() {
        // Iterates a snapshot; each world's mark is taken off before its write, so a world marked
        // dirty during the loop is written again on the next flush.
        for (w in dirty.toList()) {
            dirty.remove(w)
            // A world marked dirty but never loaded has no map here and is skipped.
            val m = byWorld[w] ?: continue
            writeToDisk(w, m)
        }
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    private fun worldFile(world: UUID) = File(rootDir, world.toString()).also { it.mkdirs() }
        .let { File(it, "authors.dat") }

    private fun loadFromDisk(world: UUID): ConcurrentHashMap<Key, Entry>? {
        val f = worldFile(world)
        if (!f.exists()) return null
        // Any read or format error, including a truncated file or an unknown version, yields null,
        // so mapFor starts that world with an empty map and the next flush overwrites the file.
        return runCatching {
            val map = ConcurrentHashMap<Key, Entry>()
            DataInputStream(GZIPInputStream(FileInputStream(f).buffered())).use { dis ->
                val version = dis.readUnsignedByte()
                require(version == 1) { "unknown authors version $version" }
                val total = dis.readInt()
                repeat(total) {
                    val bx = dis.readInt(); val by = dis.readInt(); val bz = dis.readInt()
                    val face = Face.of(dis.readByte())
                    val mostSig = dis.readLong(); val leastSig = dis.readLong()
                    val nameLen = dis.readUnsignedShort()
                    val nameBuf = ByteArray(nameLen).also { dis.readFully(it) }
                    val name = String(nameBuf, Charsets.UTF_8)
                    val ts = dis.readLong()
                    map[Key(bx, by, bz, face)] = Entry(UUID(mostSig, leastSig), name, ts)
                }
            }
            map
        }.getOrNull()
    }

    private fun writeToDisk(world: UUID, map: Map<Key, Entry>) {
        val f = worldFile(world)
        val tmp = File(f.parentFile, f.name + ".tmp")
        DataOutputStream(GZIPOutputStream(FileOutputStream(tmp).buffered())).use { dos ->
            dos.writeByte(1)  // version
            // The entries are copied first, so the count matches the entries written even when a
            // put or remove runs meanwhile.
            val entries = map.entries.map { it.key to it.value }
            dos.writeInt(entries.size)
            for ((k, v) in entries) {
                dos.writeInt(k.bx); dos.writeInt(k.by); dos.writeInt(k.bz)
                dos.writeByte(k.face.id.toInt())
                dos.writeLong(v.author.mostSignificantBits)
                dos.writeLong(v.author.leastSignificantBits)
                val nameBytes = v.authorName.toByteArray(Charsets.UTF_8)
                // writeShort keeps only the low 16 bits, so names over 65535 UTF-8 bytes would
                // desync the reader.
                dos.writeShort(nameBytes.size)
                dos.write(nameBytes)
                dos.writeLong(v.timestampMs)
            }
        }
        // renameTo can fail when the target exists on some platforms, so the old file is deleted
        // and the rename retried; a second failure leaves the data only in the .tmp file.
        if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
    }
}
