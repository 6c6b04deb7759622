/*
 * Keeps a library of 16×16 ARGB brush stamps: six generated built-ins with negative ids, plus up
 * to 48 user brushes held in memory and saved to one binary file. Every change made through
 * addOrReplace or delete rewrites the whole file through save, and load replaces the in-memory
 * user list from disk. Single brushes can be exported to and imported from separate .pbcb files.
 * All of these files use the same magic, version and per-brush record layout. Pixel arrays are
 * normalized to SIZE×SIZE on every read and write, so the rest of the code can assume 256 entries.
 */
package space.beldetix.paintblocks.fabric.store

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Path
import net.minecraft.class_310

/**
 * Built-ins are generated on first access only, and allBrushes builds a new list on each read with
 * built-ins first.
 */
object CustomBrushLibrary {
    data class CustomBrush(
        val id: Long,
        var name: String,
        val pixels: IntArray,
    )

    const val SIZE = 16

    private const val MAGIC = 0x50424342 // "PBCB"
    private const val VERSION = 1
    private const val MAX_BRUSHES = 48

    private val _brushes = mutableListOf<CustomBrush>()
    private val _builtIns by lazy { buildDefaultBrushes() }

    val builtIns: List<CustomBrush>
        get() = _builtIns

    val brushes: List<CustomBrush>
        get() = _brushes

    val allBrushes: List<CustomBrush>
        get() = builtIns + _brushes

    @Volatile var selected: CustomBrush? = null

    private fun paintDir(): File {
        val mc = class_310.method_1551()
        // The folder lives in the directory field of the object returned by
        // class_310.method_1551() and is created if absent.
        return File(mc.field_1697, "paintblocks").apply {
            if (!exists()) mkdirs()
        }
    }

    private fun libraryFile(): File = File(paintDir(), "custom_brushes.dat")
    private fun exportDir(): File = File(paintDir(), "brushes").apply {
        if (!exists()) mkdirs()
    }

    /**
     * Stores a copy with its own pixel array, so later edits to the caller's array do not reach
     * the library. An existing id is replaced in place, and a new one is put at the front.
     * Trimming removes from the end, so the entries inserted longest ago are dropped once there
     * are more than 48.
     */
    fun addOrReplace(source: CustomBrush): CustomBrush {
        val clean = source.copy(pixels = source.pixels.copyOf())
        val idx = _brushes.indexOfFirst { it.id == clean.id }
        if (idx >= 0) {
            _brushes[idx] = clean
        } else {
            _brushes.add(0, clean)
        }
        while (_brushes.size > MAX_BRUSHES) _brushes.removeAt(_brushes.size - 1)
        selected = clean
        save()
        return clean
    }

    fun newBrushFrom(pixels: IntArray, name: String = nextName()): CustomBrush =
        addOrReplace(CustomBrush(System.currentTimeMillis(), name, normalizedPixels(pixels)))

    /**
     * Ids below zero belong to built-ins, which are never removed. remove relies on data-class
     * equality, which compares pixels by array reference, so the argument must be the instance
     * held in the list.
     */
    fun delete(brush: CustomBrush) {
        if (brush.id < 0) return
        _brushes.remove(brush)
        if (selected == brush) selected = null
        save()
    }

    fun load() {
        val f = libraryFile()
        if (!f.exists()) return
        try {
            DataInputStream(FileInputStream(f)).use { d ->
                if (d.readInt() != MAGIC) return
                if (d.readInt() != VERSION) return
                val count = d.readInt().coerceIn(0, MAX_BRUSHES)
                _brushes.clear()
                for (i in 0 until count) {
                    val id = d.readLong()
                    var name = d.readUTF()
                    if (name.isBlank()) name = nextName()
                    val size = d.readInt()
                    // Reads size×size ints but then normalizes them as a SIZE-wide grid.
                    val px = IntArray(size * size) { d.readInt() }
                    _brushes.add(CustomBrush(id, name, normalizedPixels(px)))
                }
                // Re-binds the selection to the reloaded brush with the same id. Otherwise it
                // keeps the old object, or falls back to the first built-in when nothing was
                // selected.
                selected = allBrushes.firstOrNull { it.id == selected?.id }
                    ?: selected
                    ?: _builtIns.firstOrNull()
            }
        } catch (e: Throwable) {
            // Invalid brush files should never block the client.
        }
    }

    fun save() {
        try {
            DataOutputStream(FileOutputStream(libraryFile())).use { d ->
                d.writeInt(MAGIC)
                d.writeInt(VERSION)
                d.writeInt(_brushes.size)
                _brushes.forEach { writeBrush(d, it) }
            }
        } catch (e: Throwable) {
            // Best effort; the editor can keep running with in-memory brushes.
        }
    }

    /**
     * Example: the name "My Brush!" becomes "my-brush", and "!!!" collapses to empty, giving
     * "brush-<id>". Export writes the same header as the library file, but with no count.
     */
    fun exportBrush(brush: CustomBrush): File? {
        val safe = brush.name
            .lowercase()
            .replace(Regex("[^a-z0-9._-]+"), "-")
            .trim('-')
            .ifBlank { "brush-${brush.id}" }
        val out = File(exportDir(), "$safe.pbcb")
        return try {
            DataOutputStream(FileOutputStream(out)).use { d ->
                d.writeInt(MAGIC)
                d.writeInt(VERSION)
                writeBrush(d, brush)
            }
            out
        } catch (e: Throwable) {
            null
        }
    }

    fun importBrush(path: Path): CustomBrush? {
        val f = path.toFile()
        // The extension check ignores case.
        if (!f.name.lowercase().endsWith(".pbcb")) return null
        return try {
            DataInputStream(FileInputStream(f)).use { d ->
                if (d.readInt() != MAGIC) return null
                if (d.readInt() != VERSION) return null
                // The fresh time-based id makes an import add a new entry rather than replace one.
                readBrush(d).copy(id = System.currentTimeMillis()).let { addOrReplace(it) }
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Multiplies each channel, so a texture alpha of 0 always yields fully transparent 0. Example:
     * base 0xFF804020 with texture 0xFF808080 gives 0xFF402010, because 128*128/255 = 64,
     * 64*128/255 = 32 and 32*128/255 = 16.
     */
    fun texturedColor(baseArgb: Int, textureArgb: Int): Int {
        val ta = (textureArgb ushr 24) and 0xFF
        if (ta == 0) return 0
        val ba = (baseArgb ushr 24) and 0xFF
        val br = (baseArgb shr 16) and 0xFF
        val bg = (baseArgb shr 8) and 0xFF
        val bb = baseArgb and 0xFF
        val tr = (textureArgb shr 16) and 0xFF
        val tg = (textureArgb shr 8) and 0xFF
        val tb = textureArgb and 0xFF
        return ((ba * ta / 255) shl 24) or
                ((br * tr / 255) shl 16) or
                ((bg * tg / 255) shl 8) or
                (bb * tb / 255)
    }

    private fun writeBrush(d: DataOutputStream, brush: CustomBrush) {
        d.writeLong(brush.id)
        // writeUTF output is kept short by capping the name at 40 chars.
        d.writeUTF(brush.name.take(40))
        d.writeInt(SIZE)
        normalizedPixels(brush.pixels).forEach { d.writeInt(it) }
    }

    private fun readBrush(d: DataInputStream): CustomBrush {
        val id = d.readLong()
        val name = d.readUTF()
        val size = d.readInt().coerceIn(1, SIZE)
        val raw = IntArray(size * size) { d.readInt() }
        val normalized = normalizedPixels(raw, size)
        return CustomBrush(id, name.ifBlank { nextName() }, normalized)
    }

    /**
     * Copies a row-major grid n wide into the top-left of a SIZE-wide grid. Entries it has no
     * source for are zero. Example: with size 4, source[5] (u=1, v=1) lands at out[17].
     */
    private fun normalizedPixels(source: IntArray, size: Int = SIZE): IntArray {
        val out = IntArray(SIZE * SIZE)
        val n = size.coerceIn(1, SIZE)
        for (v in 0 until n) {
            for (u in 0 until n) {
                val i = v * n + u
                out[v * SIZE + u] = if (i in source.indices) source[i] else 0
            }
        }
        return out
    }

    /**
     * The number comes from the user-list size, so names can repeat after deletes.
     */
    private fun nextName(): String = "Brush ${_brushes.size + 1}"

    private fun buildDefaultBrushes(): List<CustomBrush> {
        return listOf(
            CustomBrush(-1, "Soft Round", softRound()),
            CustomBrush(-2, "Hard Square", hardSquare()),
            CustomBrush(-3, "Bristle Fan", bristleFan()),
            CustomBrush(-4, "Chalk", chalk()),
            CustomBrush(-5, "Dry Marker", dryMarker()),
            CustomBrush(-6, "Dither Spray", ditherSpray()),
        )
    }

    private fun softRound(): IntArray = brushPixels { u, v ->
        val dx = u - 7.5
        val dy = v - 7.5
        val d = kotlin.math.sqrt(dx * dx + dy * dy)
        // Alpha is 255 up to distance 3.2 and 0 from 7.9. For example, at distance 5.55 the factor
        // is 0.5, giving 127.
        val a = (((1.0 - ((d - 3.2) / 4.7)).coerceIn(0.0, 1.0)) * 255).toInt()
        grayPixel(clampChannel(210 + ((u * 13 + v * 7) % 26)), a)
    }

    private fun hardSquare(): IntArray = brushPixels { u, v ->
        if (u in 3..12 && v in 3..12) grayPixel(if ((u + v) % 3 == 0) 235 else 255, 255) else 0
    }

    private fun bristleFan(): IntArray = brushPixels { u, v ->
        val lanes = intArrayOf(2, 4, 6, 9, 11, 13)
        val nearest = lanes.minOf { kotlin.math.abs(u - it) }
        // Opacity fades away from row 8. For example, row 2 gives 255 - 84 = 171.
        val taper = (255 - kotlin.math.abs(v - 8) * 14).coerceIn(0, 255)
        if (nearest <= 1 && v in 2..14) grayPixel(if ((u + v) % 2 == 0) 170 else 245, taper) else 0
    }

    private fun chalk(): IntArray = brushPixels { u, v ->
        val dx = u - 7.5
        val dy = v - 7.5
        // 45 is the squared radius, about 6.7 pixels.
        if (dx * dx + dy * dy > 45.0) return@brushPixels 0
        val noise = (u * 37 + v * 19 + (u * v) * 11) % 100
        // Noise below 18 punches holes. Otherwise both gray and alpha rise with the noise, and
        // grayPixel clamps them.
        if (noise < 18) 0 else grayPixel(155 + noise, 150 + noise)
    }

    private fun dryMarker(): IntArray = brushPixels { u, v ->
        val dx = u - 7.5
        val dy = v - 7.5
        // The edge is an ellipse about 6.8 pixels wide on each side of centre and 4.2 tall.
        if ((dx * dx) / 46.0 + (dy * dy) / 18.0 > 1.0) return@brushPixels 0
        val streak = if (v % 4 == 0 || (u + v) % 7 == 0) 145 else 245
        grayPixel(streak, if (streak < 200) 170 else 235)
    }

    private fun ditherSpray(): IntArray = brushPixels { u, v ->
        val dx = u - 7.5
        val dy = v - 7.5
        val d2 = dx * dx + dy * dy
        val noise = (u * 29 + v * 43 + (u * v) * 17) % 100
        // Keeps pixels within squared radius 58 whose noise is under 48, roughly half of them.
        if (d2 <= 58.0 && noise < 48) grayPixel(185 + noise / 2, 120 + noise) else 0
    }

    /**
     * Calls pixel(u, v) for each cell and stores it row-major at v*SIZE+u, which is the layout
     * normalizedPixels uses.
     */
    private fun brushPixels(pixel: (Int, Int) -> Int): IntArray {
        val out = IntArray(SIZE * SIZE)
        for (v in 0 until SIZE) {
            for (u in 0 until SIZE) {
                out[v * SIZE + u] = pixel(u, v)
            }
        }
        return out
    }

    private fun grayPixel(value: Int, alpha: Int): Int {
        val a = alpha.coerceIn(0, 255)
        val g = clampChannel(value)
        return (a shl 24) or (g shl 16) or (g shl 8) or g
    }

    private fun clampChannel(value: Int): Int = value.coerceIn(0, 255)
}
