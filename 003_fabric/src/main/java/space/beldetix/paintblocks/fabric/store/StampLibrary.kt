package space.beldetix.paintblocks.fabric.store

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import net.minecraft.class_2338
import net.minecraft.class_310

import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.net.ClientNet

/**
 * Библиотека паттернов-штампов (клиентская, персистится в
 * `paintblocks/stamps.dat` каталога игры). Штамп — это участок холста 16×16 ARGB;
 * захватывается с поверхности грани и ставится на грань.
 *
 * Формат файла: `u32 magic, u32 count, stamp*`, где stamp =
 * `u64 id, u32 w, u32 h, w*h*u32 pixels(ARGB)`.
 */
object StampLibrary {
    data class Stamp(val id: Long, val w: Int, val h: Int, val pixels: IntArray)

    /**
     * This tag is neither written nor checked by this file; files are read and written with
     * V1_MAGIC.
     */
    private const val MAGIC = 0x53544131 // "STA1"
    // Метка, которую пишет save() и проверяет load() ("PBST").
    private const val V1_MAGIC = 0x50425354
    private const val MAX_STAMPS = 32

    private val _stamps = mutableListOf<Stamp>()
    val stamps: List<Stamp> get() = _stamps

    /** Текущий выбранный штамп. null = штамп не выбран. */
    @Volatile var selected: Stamp? = null

    /** Флаг ожидания захвата штампа. */
    @Volatile var pendingCapture: Boolean = false

    /** Захватывает текущий холст грани в новый штамп. null если холста нет или он пуст. */
    fun captureFace(bx: Int, by: Int, bz: Int, face: Face): Stamp? {
        val canvas = ClientPaintStore.getFace(class_2338(bx, by, bz), face) ?: return null
        val n = Protocol.FACE_RESOLUTION
        val px = IntArray(n * n)
        var any = false
        for (v in 0 until n) for (u in 0 until n) {
            val a = canvas.getPixel(u, v)
            px[v * n + u] = a
            // A pixel counts as painted when its alpha byte is non-zero.
            if (a ushr 24 != 0) any = true
        }
        if (!any) return null // не сохраняем полностью пустой штамп
        // The id is the capture time in milliseconds; two captures in the same millisecond get
        // equal ids.
        val s = Stamp(System.currentTimeMillis(), n, n, px)
        _stamps.add(0, s) // новый — сверху списка
        // The newest stamp sits at index 0, so trimming from the end drops the oldest stamps
        // beyond 32.
        while (_stamps.size > MAX_STAMPS) _stamps.removeAt(_stamps.size - 1)
        save()
        return s
    }

    fun delete(stamp: Stamp) {
        // Data-class equality compares IntArray by reference, so only the same Stamp instance is
        // matched.
        _stamps.remove(stamp)
        if (selected == stamp) selected = null
        save()
    }

    /**
     * Ставит штамп на грани, центрируя его на (uAnchor,vAnchor).
     * Прозрачные пиксели пропускаются (не перезаписывают существующее).
     */
    fun place(bx: Int, by: Int, bz: Int, face: Face, uAnchor: Int, vAnchor: Int, stamp: Stamp) {
        val n = Protocol.FACE_RESOLUTION
        // Centring uses integer halves: a 16-wide stamp anchored at u=5 starts at u=-3, and
        // columns outside 0..15 are skipped.
        val u0 = uAnchor - stamp.w / 2
        val v0 = vAnchor - stamp.h / 2
        for (v in 0 until stamp.h) {
            for (u in 0 until stamp.w) {
                val argb = stamp.pixels[v * stamp.w + u]
                if (argb ushr 24 == 0) continue // прозрачный — не трогаем
                val absU = u0 + u
                val absV = v0 + v
                if (absU < 0 || absV < 0 || absU >= n || absV >= n) continue
                val s = Stroke(bx, by, bz, face, absU, absV, argb, 0)
                ClientPaintStore.applyStrokeLocal(s)
                try { ClientNet.sendStroke(s) } catch (_: Throwable) {}
            }
        }
    }

    // ---- persistence ----
    private fun stampsFile(): File {
        val mc = class_310.method_1551()
        val dir = File(mc.field_1697, "paintblocks")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "stamps.dat")
    }

    fun load() {
        val f = stampsFile()
        if (!f.exists()) return
        try {
            DataInputStream(FileInputStream(f)).use { d ->
                if (d.readInt() != V1_MAGIC) return
                val n = d.readInt()
                // A truncated or corrupt file throws partway through, leaving the stamps read
                // before the error in the list.
                _stamps.clear()
                repeat(n) {
                    val id = d.readLong()
                    val w = d.readInt()
                    val h = d.readInt()
                    val px = IntArray(w * h) { d.readInt() }
                    _stamps.add(Stamp(id, w, h, px))
                }
            }
        } catch (_: Throwable) {}
    }

    fun save() {
        try {
            // The file is rewritten in full each time, in list order, newest first.
            DataOutputStream(FileOutputStream(stampsFile())).use { d ->
                d.writeInt(V1_MAGIC)
                d.writeInt(_stamps.size)
                for (s in _stamps) {
                    d.writeLong(s.id); d.writeInt(s.w); d.writeInt(s.h)
                    for (p in s.pixels) d.writeInt(p)
                }
            }
        } catch (_: Throwable) {}
    }
}
