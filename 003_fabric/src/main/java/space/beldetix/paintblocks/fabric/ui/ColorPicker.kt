/*
 * Holds a colour as hue h in degrees plus saturation s and value v from 0 to 1, and lets the user
 * edit it with the mouse. render paints a saturation/value square for the current hue, with a hue
 * strip to its right, and marks the current choice on both. A click inside either area starts a
 * drag, which mouseDragged continues until mouseReleased clears it.
 */
package space.beldetix.paintblocks.fabric.ui

import kotlin.math.abs

import net.minecraft.class_332

/**
 * Hue + saturation/value picker: a saturation/value square plus a vertical hue
 * strip.
 */
class ColorPicker(
    val sx: Int,
    val sy: Int,
    val sw: Int,
    val sh: Int,
    val hueBarWidth: Int = 14,
    val hueBarGap: Int = 8
) {
    var h = 0f; var s = 1f; var v = 1f
    /**
     * mouseClicked sets at most one of these, and mouseDragged checks the square first.
     */
    private var draggingSV = false; private var draggingH = false
    private val hueBarX get() = sx + sw + hueBarGap

    companion object {
        fun hsvToArgb(h: Float, s: Float, v: Float): Int {
            val c = v * s; val x = c * (1 - abs((h / 60f) % 2 - 1)); val m = v - c
            // The sector index is folded into 0..5, so negative hues also land in range; h = 120
            // gives sector 2 and x = 0, so the result is pure green, 0xFF00FF00.
            val (r, g, b) = when ((((h / 60f).toInt()) % 6 + 6) % 6) {
                0 -> Triple(c, x, 0f); 1 -> Triple(x, c, 0f); 2 -> Triple(0f, c, x)
                3 -> Triple(0f, x, c); 4 -> Triple(x, 0f, c); else -> Triple(c, 0f, x)
            }
            val ri = ((r + m) * 255).toInt().coerceIn(0, 255)
            val gi = ((g + m) * 255).toInt().coerceIn(0, 255)
            val bi = ((b + m) * 255).toInt().coerceIn(0, 255)
            return (0xFF shl 24) or (ri shl 16) or (gi shl 8) or bi
        }
    }

    fun setFromArgb(argb: Int) {
        val r = ((argb shr 16) and 0xFF) / 255f
        val g = ((argb shr 8) and 0xFF) / 255f
        val b = (argb and 0xFF) / 255f
        val max = maxOf(r, g, b); val min = minOf(r, g, b)
        v = max; s = if (max <= 0f) 0f else (max - min) / max
        // For greys, max equals min, so h keeps its previous value and the hue marker does not
        // jump.
        if (max != min) {
            h = when (max) {
                r -> 60f * (((g - b) / (max - min)) % 6f)
                g -> 60f * (((b - r) / (max - min)) + 2f)
                else -> 60f * (((r - g) / (max - min)) + 4f)
            }
            // A red-dominant colour with b above g yields a negative angle: r = 1, g = 0, b = 0.5
            // gives -30, which wraps to 330.
            if (h < 0) h += 360f
        }
    }

    fun toArgb(): Int = hsvToArgb(h, s, v)

    fun render(ctx: class_332) {
        // Saturation/value square.
        val step = 2
        var yy = 0
        while (yy < sh) {
            // The square is drawn in 2-pixel cells; value falls from 1 at the top row, and
            // saturation rises from 0 at the left column.
            val vv = 1f - yy.toFloat() / sh
            var xx = 0
            while (xx < sw) {
                ctx.method_25294(sx + xx, sy + yy, sx + xx + step, sy + yy + step,
                    hsvToArgb(h, xx.toFloat() / sw, vv))
                xx += step
            }
            yy += step
        }
        UiTheme.roundedBorder(ctx, sx - 1, sy - 1, sw + 2, sh + 2, UiTheme.BORDER_SOFT, 4)
        // The marker sits at column s and row 1 - v, and a black ring under a white one keeps it
        // visible on any colour.
        val cx = sx + (s * sw).toInt(); val cy = sy + ((1f - v) * sh).toInt()
        UiTheme.circleOutline(ctx, cx, cy, 6, 0xFF000000.toInt())
        UiTheme.circleOutline(ctx, cx, cy, 5, 0xFFFFFFFF.toInt())

        // Vertical hue strip.
        val hx = hueBarX
        var hy = 0
        while (hy < sh) {
            // Hue runs from 0 at the top toward 360 at the bottom, matching updateH.
            val hh = hy.toFloat() / sh * 360f
            ctx.method_25294(hx, sy + hy, hx + hueBarWidth, sy + hy + step,
                hsvToArgb(hh, 1f, 1f))
            hy += step
        }
        UiTheme.roundedBorder(ctx, hx - 1, sy - 1, hueBarWidth + 2, sh + 2, UiTheme.BORDER_SOFT, 3)
        val hi = sy + (h / 360f * sh).toInt()
        ctx.method_25294(hx - 3, hi - 1, hx + hueBarWidth + 3, hi + 2, 0xFF000000.toInt())
        ctx.method_25294(hx - 2, hi, hx + hueBarWidth + 2, hi + 1, 0xFFFFFFFF.toInt())
    }

    fun mouseClicked(mx: Double, my: Double): Boolean {
        // The ranges are inclusive, so the right and bottom edge pixels still count, and the
        // square is tested before the strip.
        if (mx.toInt() in sx..(sx + sw) && my.toInt() in sy..(sy + sh)) {
            draggingSV = true; updateSV(mx, my); return true
        }
        val hx = hueBarX
        if (mx.toInt() in hx..(hx + hueBarWidth) && my.toInt() in sy..(sy + sh)) {
            draggingH = true; updateH(my); return true
        }
        return false
    }

    fun mouseDragged(mx: Double, my: Double): Boolean {
        if (draggingSV) { updateSV(mx, my); return true }
        if (draggingH) { updateH(my); return true }
        return false
    }

    /**
     * Returns whether a drag was in progress.
     */
    fun mouseReleased(): Boolean { val was = draggingSV || draggingH; draggingSV = false; draggingH = false; return was }

    private fun updateSV(mx: Double, my: Double) {
        // Positions outside the area clamp, so dragging past an edge pins the value; with sw =
        // 100, mx = sx + 25 gives s = 0.25.
        s = ((mx - sx) / sw).toFloat().coerceIn(0f, 1f)
        v = (1.0 - (my - sy) / sh).toFloat().coerceIn(0f, 1f)
    }
    private fun updateH(my: Double) {
        h = (((my - sy) / sh).toFloat().coerceIn(0f, 1f)) * 360f
    }
}
