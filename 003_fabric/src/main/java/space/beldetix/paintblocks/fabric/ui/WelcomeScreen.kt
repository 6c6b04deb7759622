/*
 * Shows a centered welcome card that lists the mod's key shortcuts and cannot be dismissed by the
 * OK button or Esc/Enter until LOCK_MS has passed since the screen was constructed. cardX/cardY
 * center the fixed-size card on the current screen size, so both init and every frame recompute
 * positions from them. Each frame reads the clock again to enable or relabel the OK button, fill
 * the countdown bar and pick the footer text. The OK button, the header X and Esc/Enter all go
 * through dismiss, which records welcomeShown before handing back to the parent screen.
 */
package space.beldetix.paintblocks.fabric.ui

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.store.PaintSettings

/**
 * First-launch greeting + top-level shortcuts overview. Dismissal is recorded
 * in [PaintSettings.welcomeShown].
 */
class WelcomeScreen(private val parent: class_437? = null) :
    class_437(class_2561.method_43470("Welcome to PaintBlocks")) {

    /** Open time; drives the dismiss lockout. */
    private val openedAtMs = System.currentTimeMillis()
    /**
     * Stays null until method_25426 runs; the drawing code uses a safe call, so a frame drawn
     * before that just skips the lock update.
     */
    private var okBtn: SoftButton? = null
    /**
     * Set in method_25426 and read by both the hover test while drawing and the click test in
     * method_25402, so the drawn square and the clickable area always match.
     */
    private var closeBtnX = 0
    private var closeBtnY = 0
    private val closeBtnSize = 18

    private val cardW = 480
    private val cardH = 348
    private val headerH = 64

    private val rows = listOf(
        Row("H", "Open the paint menu"),
        Row("B", "Paint  ·  hold V to erase"),
        Row("G", "Open the color palette"),
        Row("J", "Report a painting"),
        Row("Y", "Admin panel (operators only)"),
    )

    /**
     * Integer centering, e.g. a width of 854 gives (854 - 480) / 2 = 187.
     */
    private fun cardX(): Int = (field_22789 - cardW) / 2
    private fun cardY(): Int = (field_22790 - cardH) / 2

    override fun method_25426() {
        val cx = cardX(); val cy = cardY()
        // Places the 18px X 12px inside the card's right edge and centers it vertically in the
        // 64px header: (64 - 18) / 2 = 23.
        closeBtnX = cx + cardW - closeBtnSize - 12
        closeBtnY = cy + (headerH - closeBtnSize) / 2
        // The OK button is 120x28, 20px from the card's right edge and 40px above its bottom.
        okBtn = method_37063(SoftButton(
            cx + cardW - 120 - 20, cy + cardH - 40, 120, 28,
            class_2561.method_43470("Let's go"), SoftButton.Style.PRIMARY,
        ) {
            dismiss()
        })
    }

    /**
     * Every dismissal route calls this; method_25419 on its own returns to the parent without
     * setting welcomeShown.
     */
    private fun dismiss() {
        PaintSettings.welcomeShown = true
        method_25419()
    }

    override fun method_25419() {
        // Returns to the screen passed in at construction; when none was given, null is what gets
        // passed on.
        field_22787?.method_1507(parent)
    }

    override fun method_25421(): Boolean = false

    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        g.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Re-evaluate the lock state every frame — the timer drives the button's countdown.
        val elapsed = System.currentTimeMillis() - openedAtMs
        // Clamping at zero makes unlocked an exact test once the lockout has passed.
        val remaining = (LOCK_MS - elapsed).coerceAtLeast(0)
        val unlocked = remaining == 0L
        okBtn?.apply {
            field_22763 = unlocked
            // Rounds up to whole seconds: 1500ms left gives (1500 + 999) / 1000 = 2 and 1ms gives
            // 1, so the label never shows 0 while still locked.
            method_25355(if (unlocked) class_2561.method_43470("Let's go")
                else class_2561.method_43470("Let's go (${((remaining + 999) / 1000).toInt()})"))
        }

        method_25420(g, mouseX, mouseY, partialTick)
        val cx = cardX(); val cy = cardY()
        UiTheme.card(g, cx, cy, cardW, cardH)
        // Green-tinted header band.
        UiTheme.roundedFill(g, cx, cy, cardW, headerH, UiTheme.ACCENT_GREEN, 12)
        // This square strip covers the lower rounded corners of the header fill, so the band meets
        // the body with a straight edge; it is 12px tall to match the radius of 12.
        g.method_25294(cx, cy + headerH - 12, cx + cardW, cy + headerH, UiTheme.ACCENT_GREEN)
        g.method_25294(cx + 12, cy + 1, cx + cardW - 12, cy + 2, 0x33FFFFFF)
        g.method_25294(cx, cy + headerH, cx + cardW, cy + headerH + 1, UiTheme.BORDER_SOFT)

        val title = "Welcome to PaintBlocks"
        val tw = field_22793.method_1727(title)
        g.method_51439(field_22793, class_2561.method_43470(title), cx + (cardW - tw) / 2, cy + 18, UiTheme.TEXT_ON_ACCENT, false)

        val sub = "A friendly, free way to paint your world."
        val sw = field_22793.method_1727(sub)
        g.method_51439(field_22793, class_2561.method_43470(sub), cx + (cardW - sw) / 2, cy + 32, UiTheme.TEXT_ON_ACCENT, false)

        val don = "Completely free — funded via donations."
        val dw = field_22793.method_1727(don)
        g.method_51439(field_22793, class_2561.method_43470(don), cx + (cardW - dw) / 2, cy + 46, 0xCCFFFFFF.toInt(), false)

        val bodyTop = cy + headerH + 14
        g.method_51439(field_22793, class_2561.method_43470("QUICKSTART"), cx + 24, bodyTop, UiTheme.TEXT_MUTED, false)
        val labW = field_22793.method_1727("QUICKSTART")
        // The divider starts 8px after the label and ends 24px before the card's right edge.
        UiTheme.roundedFill(g, cx + 24 + labW + 8, bodyTop + 4, cardW - 48 - labW - 8, 1, UiTheme.BORDER_SOFT, 0)

        val chipW = 28
        val chipH = 18
        val rowH = 22
        var rowTop = bodyTop + 16
        rows.forEach { row ->
            val rowHover = mouseX in (cx + 16) until (cx + cardW - 16) && mouseY in rowTop until (rowTop + rowH - 2)
            if (rowHover) UiTheme.roundedFill(g, cx + 16, rowTop - 2, cardW - 32, rowH - 2, UiTheme.BG_HOVER, 4)

            val chipX = cx + 24
            val chipY = rowTop - 1
            UiTheme.roundedFill(g, chipX, chipY, chipW, chipH, UiTheme.BG_INSET, 5)
            UiTheme.roundedBorder(g, chipX, chipY, chipW, chipH, UiTheme.BORDER_STRONG, 5)
            val kxText = chipX + (chipW - field_22793.method_1727(row.key)) / 2
            g.method_51439(field_22793, class_2561.method_43470(row.key), kxText, chipY + 5, UiTheme.TEXT_DARK, false)

            g.method_51439(field_22793, class_2561.method_43470(row.text), chipX + chipW + 12, rowTop + 4, UiTheme.TEXT_DARK, false)

            // Five rows at 22px each take up 110px below bodyTop + 16.
            rowTop += rowH
        }

        // Lockout countdown bar.
        val barX = cx + 24
        val barY = cy + cardH - 56
        val barW = cardW - 48
        UiTheme.roundedFill(g, barX, barY, barW, 4, UiTheme.BG_INSET, 2)
        // With barW = 480 - 48 = 432 and 500ms elapsed, frac is 0.25 and fillW is 108.
        val frac = if (unlocked) 1f else (elapsed.toFloat() / LOCK_MS).coerceIn(0f, 1f)
        val fillW = (barW * frac).toInt()
        if (fillW > 0) UiTheme.roundedFill(g, barX, barY, fillW, 4, UiTheme.ACCENT_GREEN, 2)
        val footer = if (!unlocked) "Take a moment to read…" else "Tip: open settings any time from the paint menu."
        g.method_51439(field_22793, class_2561.method_43470(footer), cx + 24, cy + cardH - 30, UiTheme.TEXT_MUTED, false)

        // Close-X button in the header.
        val closeHover = mouseX in closeBtnX until closeBtnX + closeBtnSize && mouseY in closeBtnY until closeBtnY + closeBtnSize
        val closeFill = if (closeHover) 0x33FFFFFF else 0x22FFFFFF
        UiTheme.roundedFill(g, closeBtnX, closeBtnY, closeBtnSize, closeBtnSize, closeFill, 4)
        UiTheme.roundedBorder(g, closeBtnX, closeBtnY, closeBtnSize, closeBtnSize, 0x55FFFFFF, 4)
        val xLabel = "×"
        val xw = field_22793.method_1727(xLabel)
        g.method_51439(field_22793, class_2561.method_43470(xLabel), closeBtnX + (closeBtnSize - xw) / 2, closeBtnY + 5, UiTheme.TEXT_ON_ACCENT, false)

        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    /**
     * Only button 0 counts, and the X dismisses at any time without checking the lockout.
     */
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0 &&
            mx >= closeBtnX && mx < closeBtnX + closeBtnSize &&
            my >= closeBtnY && my < closeBtnY + closeBtnSize) {
            dismiss()
            return true
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(key: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC and Enter only dismiss once the lockout elapses, mirroring the OK button.
        val unlocked = System.currentTimeMillis() - openedAtMs >= LOCK_MS
        if (unlocked && (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            dismiss()
            return true
        }
        return super.method_25404(key, scanCode, modifiers)
    }

    /** ESC may close the screen only once the lockout has elapsed. */
    override fun method_25422(): Boolean = System.currentTimeMillis() - openedAtMs >= LOCK_MS

    /**
     * key is drawn centered in the chip and text is drawn to its right.
     */
    private data class Row(val key: String, val text: String)

    companion object {
        /** How long the screen stays locked before it can be dismissed. */
        const val LOCK_MS = 2000L
    }
}
