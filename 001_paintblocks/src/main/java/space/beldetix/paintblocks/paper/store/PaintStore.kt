package space.beldetix.paintblocks.paper.store

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceCanvas
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.Stroke

// In-memory store of per-chunk paint, backed by one .pbc file per chunk on disk.
class PaintStore(private val rootDir: File) {

    private data class ChunkKey(val world: UUID, val cx: Int, val cz: Int)

    private val loaded = ConcurrentHashMap<ChunkKey, ChunkCanvas>()
    private val dirty = ConcurrentHashMap.newKeySet<ChunkKey>()

    init {
        rootDir.mkdirs()
    }

    fun get(world: UUID, cx: Int, cz: Int): ChunkCanvas? {
        val key = ChunkKey(world, cx, cz)
        loaded[key]?.let { return it }
        val loadedFromDisk = readFromDisk(key) ?: return null
        // A canvas put by a stroke during the read wins over the disk copy.
        return loaded.putIfAbsent(key, loadedFromDisk) ?: loadedFromDisk
    }

    fun applyStroke(world: UUID, stroke: Stroke) {
        // Signed chunk + floorMod keeps negative coordinates correct.
        val cx = Math.floorDiv(stroke.worldX, 16)
        val cz = Math.floorDiv(stroke.worldZ, 16)
        val key = ChunkKey(world, cx, cz)
        // A missing or unreadable file yields an empty canvas, so a stroke always lands in memory
        // even when nothing exists on disk.
        val canvas = loaded.getOrPut(key) {
            readFromDisk(key) ?: ChunkCanvas()
        }
        // Block coordinates within the chunk use floorMod, so x = -1 maps to local 15 in chunk -1,
        // matching the floorDiv above.
        val faceKey = FaceKey(Math.floorMod(stroke.worldX, 16), stroke.worldY, Math.floorMod(stroke.worldZ, 16), stroke.face)
        val face = canvas.faces.getOrPut(faceKey) { FaceCanvas() }
        stamp(face, stroke)
        dirty.add(key)
    }

    // Stamps a filled circle of radius radiusPx around stroke.u/v. A colour
    // with alpha 0 (argb ushr 24 == 0) erases the covered pixels.
    private fun stamp(face: FaceCanvas, s: Stroke) {
        val r = s.radiusPx
        // Radius 0 stamps the centre pixel alone and radius 1 a plus of five pixels.
        val r2 = (r * r).coerceAtLeast(1)
        val erase = ((s.argb ushr 24) == 0)
        for (dv in -r..r) {
            for (du in -r..r) {
                if (du * du + dv * dv <= r2) {
                    face.setPixel(s.u + du, s.v + dv, if (erase) 0 else s.argb)
                }
            }
        }
    }

    fun flushChunk(world: UUID, cx: Int, cz: Int) {
        val key = ChunkKey(world, cx, cz)
        // Only dirty chunks are written, but the chunk is unloaded either way; a clean one is
        // simply re-read on the next get.
        if (dirty.remove(key)) {
            loaded[key]?.let { writeToDisk(key, it) }
        }
        loaded.remove(key)
    }

    fun flushAll() {
        // Each mark is taken off before its write, so a stroke during the loop marks its chunk again.
        for (key in dirty.toList()) {
            if (dirty.remove(key)) loaded[key]?.let { writeToDisk(key, it) }
        }
    }

    fun clearWorld(world: UUID) {
        // Underlying files first, then forget every entry for this world.
        val dir = worldDir(world)
        dir.listFiles()?.forEach { it.delete() }
        // Dirty keys for this world are left in place, but flushAll only drops them because their
        // canvases are no longer loaded.
        loaded.keys.removeIf { it.world == world }
    }

    fun clearFace(world: UUID, bx: Int, by: Int, bz: Int, face: Face): Boolean {
        val cx = Math.floorDiv(bx, 16)
        val cz = Math.floorDiv(bz, 16)
        val key = ChunkKey(world, cx, cz)
        // The non-local return leaves getOrPut without inserting anything, so clearing a face in
        // an absent chunk reports false and adds no entry.
        val canvas = loaded.getOrPut(key) { readFromDisk(key) ?: return false }
        val faceKey = FaceKey(Math.floorMod(bx, 16), by, Math.floorMod(bz, 16), face)
        val removed = canvas.faces.remove(faceKey) != null
        if (removed) dirty.add(key)
        return removed
    }

    private fun worldDir(world: UUID): File = File(rootDir, world.toString()).also { it.mkdirs() }

    private fun chunkFile(key: ChunkKey): File =
        // Negative-safe signed coords in the file name, no path separators.
        File(worldDir(key.world), "c.${key.cx}.${key.cz}.pbc")

    private fun readFromDisk(key: ChunkKey): ChunkCanvas? {
        val f = chunkFile(key)
        if (!f.exists()) return null
        return runCatching {
            val (cx, cz, canvas) = Codec.decodeChunk(f.readBytes())
            // A file whose stored coordinates differ from its name is treated like a decode
            // failure, and the chunk reads as absent.
            require(cx == key.cx && cz == key.cz) { "Chunk file mismatch" }
            canvas
        }.getOrNull()
    }

    private fun writeToDisk(key: ChunkKey, canvas: ChunkCanvas) {
        val f = chunkFile(key)
        // A chunk with no faces leaves no file behind rather than an empty one.
        if (canvas.faces.isEmpty()) {
            f.delete()
            return
        }
        val tmp = File(f.parentFile, "${f.name}.tmp")
        tmp.writeBytes(Codec.encodeChunk(key.cx, key.cz, canvas))
        // If rename over an existing file fails, the old file is removed and the rename retried.
        if (!tmp.renameTo(f)) {
            f.delete()
            tmp.renameTo(f)
        }
    }
}
