/*
 * Draws a clickable rounded button whose vertical offset is a hover value from HoverAnim minus a
 * short press pulse timed from pressAt. method_25306 stamps pressAt before running onPress, and
 * method_48579 reads it on every draw to compute the pulse. PRIMARY draws a shadow, a fill blended
 * between two greens by hover, and a highlight line. GHOST draws only a tint whose alpha grows
 * with hover behind the label.
 */
package space.beldetix.paintblocks.fabric.ui

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382

/**
 * Rounded button used by PaintBlocks screens. Lifts slightly on hover and plays a short
 * press animation. PRIMARY draws a filled accent background; GHOST only tints on hover.
 */
class SoftButton(
    x: Int, y: Int, w: Int, h: Int,
    label: class_2561,
    private val style: Style = Style.PRIMARY,
    private val onPress: () -> Unit
) : class_4264(x, y, w, h, label) {

    enum class Style { PRIMARY, GHOST }

    private val hoverAnim = HoverAnim(16.0)
    /**
     * 0 means never pressed, which method_48579 treats as no pulse.
     */
    private var pressAt: Long = 0L

    override fun method_25306() {
        pressAt = Anim.now()
        onPress()
    }

    override fun method_47399(b: class_6382) {
        method_37021(b)
    }

    override fun method_48579(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val r = 10
        val hover = hoverAnim.update(method_49606())
        // Elapsed Anim.now() time scaled so that 180 units maps to 1, then clamped into 0..1.
        val pressT = ((Anim.now() - pressAt) / 180.0).coerceIn(0.0, 1.0)
        // Once pressT reaches 1, the (1 - pressT) factor makes the pulse 0 again and the lift
        // returns to its hover-only value.
        val pressBoost = if (pressAt == 0L) 0.0 else (1.0 - pressT) * Anim.easeOutCubic(pressT)

        // Lift the button up by up to 2 px on hover, plus a brief tactile "punch" on press.
        val lift = (hover * 2.0 - pressBoost).toInt()
        // The toInt() above truncates toward zero: hover 0.6 with no press gives 1.2, so the
        // button is drawn 1 px higher.
        val drawY = method_46427() - lift

        val tr = class_310.method_1551().field_1772
        when (style) {
            Style.PRIMARY -> {
                // Soft shadow underneath to emphasize the lift.
                val shY = method_46427() + 2 + (hover * 2).toInt()
                UiTheme.roundedFill(ctx, method_46426() + 1, shY, field_22758, field_22759, UiTheme.SHADOW, r)
                // The fill moves toward ACCENT_GREEN_D as hover grows.
                val bg = lerpColor(UiTheme.ACCENT_GREEN, UiTheme.ACCENT_GREEN_D, hover)
                UiTheme.roundedFill(ctx, method_46426(), drawY, field_22758, field_22759, bg, r)
                // Subtle top highlight
                ctx.method_25294(method_46426() + r, drawY + 1, method_46426() + field_22758 - r, drawY + 2, 0x33FFFFFF)
                val lw = tr.method_27525(method_25369())
                ctx.method_51439(tr, method_25369(), method_46426() + (field_22758 - lw) / 2, drawY + (field_22759 - 8) / 2, UiTheme.TEXT_ON_ACCENT, false)
            }
            Style.GHOST -> {
                if (hover > 0.01) {
                    // Alpha follows hover: hover 0.5 gives a = 127. The tint keeps BG_HOVER's RGB
                    // and replaces its alpha, and hover at or below 0.01 skips the fill entirely.
                    val a = (hover * 255).toInt().coerceIn(0, 255)
                    val tint = (a shl 24) or (UiTheme.BG_HOVER and 0xFFFFFF)
                    UiTheme.roundedFill(ctx, method_46426(), drawY, field_22758, field_22759, tint, r)
                }
                val lw = tr.method_27525(method_25369())
                ctx.method_51439(tr, method_25369(), method_46426() + (field_22758 - lw) / 2, drawY + (field_22759 - 8) / 2, UiTheme.TEXT_DARK, false)
            }
        }
    }

    /**
     * Blends each channel linearly, with t clamped to 0..1 and alpha forced opaque, so any alpha
     * in a or b is ignored. Fractions truncate: red going from 0 to 200 at t = 0.25 gives 50.
     */
    private fun lerpColor(a: Int, b: Int, t: Double): Int {
        val tt = t.coerceIn(0.0, 1.0)
        val ar = (a shr 16) and 0xFF; val ag = (a shr 8) and 0xFF; val ab = a and 0xFF
        val br = (b shr 16) and 0xFF; val bg = (b shr 8) and 0xFF; val bb = b and 0xFF
        val r = (ar + (br - ar) * tt).toInt()
        val g = (ag + (bg - ag) * tt).toInt()
        val bl = (ab + (bb - ab) * tt).toInt()
        return (0xFF shl 24) or (r shl 16) or (g shl 8) or bl
    }
}
