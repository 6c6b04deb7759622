/*
 * Keeps each world's paint in one gzipped binary file under the game directory's paintblocks/saves
 * folder, named by an id derived from the world, and can write a single painted face out as a PNG.
 * Joining resolves the id, remembers it and loads the file into ClientPaintStore; tick, leaving
 * and saveNow all funnel into saveTo, which snapshots the store and writes it out. lastWorldId and
 * lastSaveMs are the shared state: onJoin must run first, because tick and onLeave do nothing
 * while no id is remembered.
 */
package space.beldetix.paintblocks.fabric.store

import java.awt.image.BufferedImage
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import javax.imageio.ImageIO

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import net.minecraft.class_2338

import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceCanvas
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.fabric.PaintBlocksClient

/**
 * Saves and loads paint into a single file per world. The file is gzipped binary.
 * Saves happen periodically, when the world is left, and on demand.
 *
 * File format (v1):
 *   header:   magic: int           (`"PBS1"` = 0x50425331)
 *   version:  byte                 (1)
 *   chunks:   int                  (count)
 *   per chunk:
 *     cx: int
 *     cz: int
 *     faceCount: int
 *     per face:
 *         lx: byte                 (0..15)
 *         y:  int
 *         lz: byte                 (0..15)
 *         faceId: byte             (Face.id)
 *         pixels: Int[256]         (raw)
 */
internal object PaintPersistence {
    private const val MAGIC: Int = 0x50425331 // "PBS1"

    private val saveDir: Path = FabricLoader.getInstance().gameDir.resolve("paintblocks").resolve("saves")
    private val exportDir: Path = FabricLoader.getInstance().gameDir.resolve("paintblocks").resolve("exports")

    @Volatile private var lastWorldId: String? = null
    @Volatile private var lastSaveMs: Long = 0

    private const val AUTO_SAVE_INTERVAL_MS: Long = 30_000      // 30 s

    // ---------- world id resolution ----------

    fun currentWorldId(mc: class_310): String? {
        // When this lookup is non-null the id is prefixed sp- and built from its
        // method_27728().method_150() value; otherwise a null from method_1562 means there is no
        // id and callers skip their work.
        val server = mc.method_1576()
        if (server != null) {
            val name = server.method_27728().method_150()
            return "sp-" + sanitize(name)
        }
        val connection = mc.method_1562() ?: return null
        // For multiplayer, prefer the server list entry's address; otherwise fall back
        // to the connection's remote address.
        val info = mc.method_1558()
        val addr = info?.field_3761 ?: connection.method_48296().method_10755().toString()
        return "mp-" + sanitize(addr)
    }

    private fun sanitize(s: String): String {
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so "My World!" gives "My_World_" and the result can be used as a file name;
        // only the first 80 characters are kept.
        val cleaned = s.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return cleaned.take(80).ifEmpty { "world" }
    }

    // ---------- load ----------

    fun onJoin(mc: class_310) {
        val id = currentWorldId(mc) ?: return
        lastWorldId = id
        // Resetting the timer here delays the first auto-save until 30 s after joining.
        lastSaveMs = System.currentTimeMillis()
        val f = saveDir.resolve("$id.dat")
        // With no save file, the world keeps whatever the store already holds.
        if (!Files.exists(f)) return

        try {
            val data = readFile(f)
            // The store is handed data only after the whole file has parsed, so a corrupt file
            // leaves it untouched and only logs a warning.
            ClientPaintStore.loadAll(data)
            PaintBlocksClient.log.info("Loaded paint save from {} ({} chunks)", f, data.size)
        } catch (e: Throwable) {
            PaintBlocksClient.log.warn("Failed to load paint save", e)
        }
    }

    // ---------- save ----------

    fun onLeave() {
        val id = lastWorldId ?: return
        saveTo(id)
        // Clearing the id after saving stops tick from writing this world's file once it has been
        // left.
        lastWorldId = null
    }

    fun tick() {
        val id = lastWorldId ?: return
        val now = System.currentTimeMillis()
        // Example: with the last save at 10000 ms, a tick at 39999 ms returns, while one at 40000
        // ms saves and restarts the interval.
        if (now - lastSaveMs < AUTO_SAVE_INTERVAL_MS) return
        lastSaveMs = now
        saveTo(id)
    }

    fun saveNow(mc: class_310) {
        // Falls back to the remembered id when the current one cannot be resolved.
        val id = currentWorldId(mc) ?: lastWorldId ?: return
        saveTo(id)
    }

    private fun saveTo(id: String) {
        try {
            Files.createDirectories(saveDir)
            val target = saveDir.resolve("$id.dat")
            val tmp = saveDir.resolve("$id.dat.tmp")
            val data = ClientPaintStore.snapshotAll()
            writeFile(tmp, data)
            // Writing to a .tmp file and then moving it over the target means an interrupted write
            // leaves the previous save intact; any failure is logged, not thrown.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: Throwable) {
            PaintBlocksClient.log.warn("Failed to save paint data", e)
        }
    }

    private fun writeFile(path: Path, data: Map<Long, ChunkCanvas>) {
        DataOutputStream(GZIPOutputStream(Files.newOutputStream(path).buffered())).use { out ->
            out.writeInt(MAGIC)
            out.writeByte(1) // version
            out.writeInt(data.size)
            for ((chunkKey, canvas) in data) {
                // The key packs cx in the high 32 bits and cz in the low 32; for key
                // 0xFFFFFFFF00000005, shr keeps the sign and gives cx = -1, and toInt gives cz =
                // 5.
                val cx = (chunkKey shr 32).toInt()
                val cz = chunkKey.toInt() // lower 32 bits
                out.writeInt(cx)
                out.writeInt(cz)
                out.writeInt(canvas.faces.size)
                for ((fk, fc) in canvas.faces) {
                    // writeByte keeps only the low 8 bits, which readFile masks back into 0..255.
                    out.writeByte(fk.localX)
                    out.writeInt(fk.localY)
                    out.writeByte(fk.localZ)
                    out.writeByte(fk.face.id.toInt())
                    for (px in fc.pixels) out.writeInt(px)
                }
            }
        }
    }

    private fun readFile(path: Path): Map<Long, ChunkCanvas> {
        val out = HashMap<Long, ChunkCanvas>()
        DataInputStream(GZIPInputStream(Files.newInputStream(path).buffered())).use { input ->
            val magic = input.readInt()
            // A wrong magic throws, aborting the load before any canvas is built.
            if (magic != MAGIC) error("bad magic: $magic")
            input.readByte() // version
            val chunkCount = input.readInt()
            val n = Protocol.FACE_RESOLUTION
            for (i in 0 until chunkCount) {
                val cx = input.readInt()
                val cz = input.readInt()
                val faceCount = input.readInt()
                val canvas = ChunkCanvas()
                for (j in 0 until faceCount) {
                    val lx = input.readByte().toInt() and 0xFF
                    val y = input.readInt()
                    val lz = input.readByte().toInt() and 0xFF
                    val faceId = input.readByte()
                    // An id matching no Face throws NoSuchElementException, which onJoin catches,
                    // so the whole file is discarded.
                    val face = Face.entries.first { it.id == faceId }
                    val fc = FaceCanvas()
                    // Each face consumes exactly n*n pixel ints, filled in the order of the pixels
                    // array.
                    for (k in 0 until n * n) fc.pixels[k] = input.readInt()
                    canvas.faces[FaceKey(lx, y, lz, face)] = fc
                }
                // Masking cz stops its sign extension from overwriting cx: unmasked, cz = -2 would
                // be 0xFFFFFFFFFFFFFFFE and turn cx into -1.
                val key = (cx.toLong() shl 32) or (cz.toLong() and 0xFFFFFFFFL)
                out[key] = canvas
            }
        }
        return out
    }

    // ---------- PNG export ----------

    /**
     * Export one painted face to a PNG in gameDir/paintblocks/exports/. Returns the
     * written path, or null if there is nothing to export or the export failed.
     */
    fun exportFacePng(bx: Int, by: Int, bz: Int, face: Face): Path? {
        // A face with no paint returns null before any directory is created.
        val fc = ClientPaintStore.getFace(class_2338(bx, by, bz), face) ?: return null
        try {
            Files.createDirectories(exportDir)
            val n = Protocol.FACE_RESOLUTION
            val img = BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB)
            for (y in 0 until n) for (x in 0 until n) {
                // setRGB takes each pixel int as an ARGB value, so transparency carries into the
                // PNG.
                img.setRGB(x, y, fc.getPixel(x, y))
            }
            // The second-resolution timestamp and the block coordinates in the name keep exports
            // from overwriting each other unless the same face is exported twice within one
            // second.
            val ts = SimpleDateFormat("yyyyMMdd-HHmmss").format(Date())
            val out = exportDir.resolve("face-${bx}_${by}_${bz}-${face.name.lowercase(Locale.ROOT)}-$ts.png")
            ImageIO.write(img, "PNG", out.toFile())
            return out
        } catch (e: Throwable) {
            PaintBlocksClient.log.warn("Failed to export PNG", e)
            return null
        }
    }
}
