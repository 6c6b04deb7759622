/*
 * Turns shape-tool input (lines, rectangle outlines and fills, ellipse outlines and fills, spray)
 * into a sequence of single strokes on one block face. Every shape routine ends in dab. dab clamps
 * the point, applies the stroke to ClientPaintStore at once and sends it through ClientNet, then
 * applyMirror adds reflected copies according to the PaintTool mirror flags. Outline shapes stamp
 * with the caller's radius, while fills and spray always use radius 0, so each of their strokes
 * covers one pixel. The spray random generator is the only state kept between calls.
 */
package space.beldetix.paintblocks.fabric.store

import java.util.Random
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.net.ClientNet

/**
 * Шейп-инструменты, реализованные через многократную запись пикселей в
 * [ClientPaintStore] (локально) — как и кисть:
 * линия/прямоугольник/эллипс (контур и заливка)/спрей.
 *
 * Каждый пиксель применяется локально и отправляется на сервер как обычный мазок.
 */
object ShapeTools {
    /**
     * Side length of the face grid; valid pixel coordinates run from 0 to N - 1.
     */
    private const val N = Protocol.FACE_RESOLUTION

    private fun clamp(v: Int): Int = v.coerceIn(0, N - 1)

    /**
     * u and v reach applyMirror unclamped, so each copy is reflected first and clamped afterwards.
     */
    private fun dab(bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int, argb: Int, radius: Int) {
        val s = Stroke(bx, by, bz, face, clamp(u), clamp(v), argb, radius)
        ClientPaintStore.applyStrokeLocal(s)
        // Send failures are swallowed so the local picture and the mirror copies are still drawn.
        try { ClientNet.sendStroke(s) } catch (_: Throwable) {}
        // зеркальные копии, если включено зеркалирование
        applyMirror(bx, by, bz, face, u, v, argb, radius)
    }

    /**
     * Зеркальные копии по двум осям (независимо) относительно центра сетки 16×16.
     * Копии идут через applyStrokeLocal+sendStroke, так же как и оригинал.
     */
    private fun applyMirror(bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int, argb: Int, radius: Int) {
        val mu = PaintTool.mirrorU
        val mv = PaintTool.mirrorV
        if (!mu && !mv) return
        // Holds up to three copies: horizontal, vertical and, when both flags are set, diagonal.
        // For u = 2 the horizontal copy lands at N - 3.
        val variants = ArrayList<Pair<Int, Int>>(3)
        if (mu) variants.add((N - 1 - u) to v)
        if (mv) variants.add(u to (N - 1 - v))
        if (mu && mv) variants.add((N - 1 - u) to (N - 1 - v))
        for ((mu2, mv2) in variants) {
            val s = Stroke(bx, by, bz, face, clamp(mu2), clamp(mv2), argb, radius)
            ClientPaintStore.applyStrokeLocal(s)
            try { ClientNet.sendStroke(s) } catch (_: Throwable) {}
        }
    }

    /** Зеркалит УЖЕ записанный мазок (см. [applyMirror]). */
    fun mirroredBrushStroke(stroke: Stroke) {
        // Only the reflections are produced here; the original stroke is expected to have been
        // applied and sent already.
        applyMirror(stroke.worldX, stroke.worldY, stroke.worldZ, stroke.face, stroke.u, stroke.v,
            stroke.argb, stroke.radiusPx)
    }

    /** Линия (Брезенхэм) от (u0,v0) до (u1,v1). */
    fun line(
        bx: Int, by: Int, bz: Int, face: Face, u0: Int, v0: Int, u1: Int, v1: Int,
        argb: Int, radius: Int,
    ) {
        var x0 = u0; var y0 = v0
        val x1 = u1; val y1 = v1
        val dx = abs(x1 - x0)
        // dy is kept negative so one error term, err, covers every direction of the line.
        val dy = -abs(y1 - y0)
        val sx = if (x0 < x1) 1 else -1
        val sy = if (y0 < y1) 1 else -1
        var err = dx + dy
        // шаг ~ половина радиуса, чтобы штамп перекрывался (без разрывов)
        val step = max(1, radius / 2)
        var i = 0
        while (true) {
            // Stamps only every step-th grid point. For example, radius 5 gives step 2, so every
            // second point is stamped, while radius 0 or 1 stamps every point.
            if (i++ % step == 0) dab(bx, by, bz, face, x0, y0, argb, radius)
            // The endpoint is always stamped, even when the step counter would skip it.
            if (x0 == x1 && y0 == y1) { dab(bx, by, bz, face, x0, y0, argb, radius); break }
            val e2 = 2 * err
            if (e2 >= dy) { err += dy; x0 += sx }
            if (e2 <= dx) { err += dx; y0 += sy }
        }
    }

    /** Прямоугольник (рамка) через 4 линии. */
    fun rect(
        bx: Int, by: Int, bz: Int, face: Face, u0: Int, v0: Int, u1: Int, v1: Int,
        argb: Int, radius: Int,
    ) {
        // Sorting the corners makes the box work whichever way it was dragged; each corner pixel
        // is stamped by two of the lines.
        val xa = minOf(u0, u1); val xb = maxOf(u0, u1)
        val ya = minOf(v0, v1); val yb = maxOf(v0, v1)
        line(bx, by, bz, face, xa, ya, xb, ya, argb, radius)
        line(bx, by, bz, face, xa, yb, xb, yb, argb, radius)
        line(bx, by, bz, face, xa, ya, xa, yb, argb, radius)
        line(bx, by, bz, face, xb, ya, xb, yb, argb, radius)
    }

    /** Сплошной (залитый) прямоугольник — единичные пиксели (радиус 0), без штампов/разрывов. */
    fun rectFill(
        bx: Int, by: Int, bz: Int, face: Face, u0: Int, v0: Int, u1: Int, v1: Int,
        argb: Int,
    ) {
        // Clamping keeps both loops inside the face, so a box lying wholly past one edge collapses
        // onto that edge's row or column.
        val xa = minOf(u0, u1).coerceIn(0, N - 1); val xb = maxOf(u0, u1).coerceIn(0, N - 1)
        val ya = minOf(v0, v1).coerceIn(0, N - 1); val yb = maxOf(v0, v1).coerceIn(0, N - 1)
        var v = ya
        while (v <= yb) {
            var u = xa
            while (u <= xb) { dab(bx, by, bz, face, u, v, argb, 0); u++ }
            v++
        }
    }

    /** Эллипс (контур) внутри бокса (u0,v0)-(u1,v1). */
    fun ellipse(
        bx: Int, by: Int, bz: Int, face: Face, u0: Int, v0: Int, u1: Int, v1: Int,
        argb: Int, radius: Int,
    ) {
        val cx = (u0 + u1) / 2.0
        val cy = (v0 + v1) / 2.0
        val rx = abs(u1 - u0) / 2.0
        val ry = abs(v1 - v0) / 2.0
        // The halved integer differences are below 0.5 only when both are zero, which means the
        // box is a single point.
        if (rx < 0.5 && ry < 0.5) { dab(bx, by, bz, face, u0, v0, argb, radius); return }
        // The sample count approximates the circumference, so rx = 4 and ry = 2 give 18 samples;
        // tiny ellipses still get at least 8.
        val perim = (PI * (rx + ry)).toInt().coerceAtLeast(8)
        val seen = HashSet<Int>(perim * 2)
        for (i in 0 until perim) {
            val t = i.toDouble() / perim * 2.0 * PI
            val x = (cx + cos(t) * rx).toInt()
            val y = (cy + sin(t) * ry).toInt()
            // Packs both coordinates into one Int so that nearby angles rounding to the same pixel
            // stamp it only once; x = 3, y = 2 gives 131075.
            val key = (x and 0xFFFF) or ((y and 0xFFFF) shl 16)
            if (seen.add(key)) dab(bx, by, bz, face, x, y, argb, radius)
        }
    }

    /** Сплошной (залитый) эллипс — единичные пиксели, точный эллипс на центр-пикселях. */
    fun ellipseFill(
        bx: Int, by: Int, bz: Int, face: Face, u0: Int, v0: Int, u1: Int, v1: Int,
        argb: Int,
    ) {
        val cx = (u0 + u1) / 2.0
        val cy = (v0 + v1) / 2.0
        // The 0.5 floor prevents division by zero for a flat box; with v0 == v1 the single row
        // gets w = 1 and so its full width.
        val rx = (abs(u1 - u0) / 2.0).coerceAtLeast(0.5)
        val ry = (abs(v1 - v0) / 2.0).coerceAtLeast(0.5)
        val ya = minOf(v0, v1).coerceIn(0, N - 1); val yb = maxOf(v0, v1).coerceIn(0, N - 1)
        var v = ya
        while (v <= yb) {
            val dy = v - cy                             // строка от центра по y, как cx по u
            // For example, ry = 4 and dy = 2 give w = 0.75, so the row spans about 0.866·rx on
            // each side of cx.
            val w = 1.0 - (dy * dy) / (ry * ry)         // доля полуширины на этой строке
            if (w >= 0) {
                val hw = rx * sqrt(w)
                val ua = (cx - hw).toInt().coerceIn(0, N - 1)
                val ub = (cx + hw).toInt().coerceIn(0, N - 1)
                var u = ua
                while (u <= ub) { dab(bx, by, bz, face, u, v, argb, 0); u++ }
            }
            v++
        }
    }

    /**
     * Shared across all spray calls.
     */
    private val rng = Random()

    /** Спрей — случайные точки в диске радиуса [radius] вокруг (u,v). */
    fun spray(
        bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int,
        argb: Int, radius: Int, density: Int,
    ) {
        // A radius below 1 is raised to 1, so the sample square is at least 3×3.
        val r = radius.coerceAtLeast(1)
        val r2 = r * r
        var placed = 0
        var attempts = 0
        // Points are drawn from the square and only those inside the disc are kept, about 79
        // percent. The cap of six attempts per wanted point therefore bounds the loop, and a
        // density of 0 or less places nothing.
        while (placed < density && attempts < density * 6) {
            attempts++
            val du = rng.nextInt(r * 2 + 1) - r
            val dv = rng.nextInt(r * 2 + 1) - r
            if (du * du + dv * dv <= r2) {
                dab(bx, by, bz, face, u + du, v + dv, argb, 0)
                placed++
            }
        }
    }
}
