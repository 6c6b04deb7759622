/*
 * Lets the player edit the shared paint state in PaintTool (its RGB color, opacity and brush
 * radius) through a color picker, a hex text field, RGBA sliders, preset swatches and a row of
 * recent colors. method_25426 computes every position from the window size and creates the
 * lateinit picker, so it must run before any input or drawing, which all read those anchors. A
 * left press picks one target: the hex field, a swatch, the picker, or a slider recorded in
 * draggingSlider. Later drags and the release go to that same target. Color edits write
 * PaintTool.argb with alpha forced to 0xFF, keep opacity separately in PaintTool.opacity, and then
 * resync the picker and hex text from it.
 */
package space.beldetix.paintblocks.fabric.ui

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.input.PaintTool
import kotlin.math.sin

/**
 * Soft palette + paint-tool screen.
 *
 * The card is sized from the window: a color picker on the left, HEX field and
 * RGBA sliders to its right, then preset swatches, recent colors and the brush
 * slider underneath.
 */
class PaletteScreen : class_437(class_2561.method_43470("Paint Palette")) {

    // ---------------------------------------------------------------- palette

    private val palette = intArrayOf(
        0xFF1C1C1E.toInt(), 0xFF6D6D72.toInt(), 0xFFFAFAFA.toInt(),
        0xFFE53935.toInt(), 0xFFFB8C00.toInt(), 0xFFFDD835.toInt(),
        0xFF7BC273.toInt(), 0xFF43A047.toInt(), 0xFF6FB7E5.toInt(),
        0xFF1E88E5.toInt(), 0xFFAB47BC.toInt(), 0xFFF3A7B1.toInt(),
        0xFF8D6E63.toInt(), 0xFF3E2723.toInt()
    )
    /**
     * One hover animation per preset, indexed like palette; renderSwatches advances each one every
     * frame.
     */
    private val swatchHover = Array(palette.size) { HoverAnim() }

    /** Card geometry — populated in [method_25426] once we know the window size. */
    private var cardW = 540
    /**
     * Starting sizes only; method_25426 replaces both with window-relative values clamped to
     * 440..660 and 340..460.
     */
    private var cardH = 360

    // ---------------------------------------------------------------- color picker

    private lateinit var picker: ColorPicker

    // ---------------------------------------------------------------- sliders

    private val slR = Slider(0, 0, 0)
    /**
     * Tracks sit at zero until method_25426 places them; slBrush overrides the default 12 px
     * height with 8.
     */
    private val slG = Slider(0, 0, 0)
    private val slB = Slider(0, 0, 0)
    private val slA = Slider(0, 0, 0)
    private val slBrush = Slider(0, 0, 0, h = 8)
    /**
     * Holds "R", "G", "B", "A" or "brush" from a press inside that track until release; while set,
     * every drag goes to updateSlider wherever the pointer is.
     */
    private var draggingSlider: String? = null
    private val knobHover = HoverAnim()

    // ---------------------------------------------------------------- layout anchors

    private var swR = 11                  // preset swatch radius
    private val swGap = 8
    private var swColX = 0
    private var swColY = 0
    /**
     * Example: cardW 540 gives gridW 496, and (496 + 8) / (22 + 8) = 16 is clamped to 14, so all
     * presets fit in one row; cardW 440 gives 13 columns and two rows.
     */
    private var swCols = 7                // computed from card width
    /**
     * Newest first, stored as opaque colors, with no duplicates and at most maxRecents entries.
     */
    private val recents = ArrayDeque<Int>()
    private val maxRecents = 8
    private var recentX = 0
    private var recentY = 0
    /**
     * Hover state belongs to a slot position, not to the color currently shown in it.
     */
    private val recentHover = Array(maxRecents) { HoverAnim() }

    // ---------------------------------------------------------------- HEX field

    private var hexFocused = false
    /**
     * While focused, holds the partial input, which always starts with '#'; otherwise holds the
     * formatted current color.
     */
    private var hexText = ""
    private var hexX = 0
    private var hexY = 0
    private val hexW = 78
    private val hexH = 16

    /** Open animation start. */
    private var openedAt = 0L

    /**
     * Centers the card; the anchors set in method_25426 are derived from these values.
     */
    private fun cardX() = (field_22789 - cardW) / 2
    private fun cardY() = (field_22790 - cardH) / 2

    override fun method_25426() {
        // Set only on the first call, so a later layout pass does not restart the open animation.
        if (openedAt == 0L) openedAt = Anim.now()

        // Example: an 800x600 window gives cardW 624, and cardH 504 is clamped to 460.
        cardW = (field_22789 * 0.78).toInt().coerceIn(440, 660)
        cardH = (field_22790 * 0.84).toInt().coerceIn(340, 460)

        val cx = cardX(); val cy = cardY()
        val padX = 22
        val headerH = 54

        // Picker plane: square region anchored on the LEFT of the body.
        val pickerSize = ((cardH - headerH - 130) * 0.85).toInt().coerceIn(120, 200)
        val pickerX = cx + padX
        val pickerY = cy + headerH
        picker = ColorPicker(pickerX, pickerY, pickerSize, pickerSize, 12, 10)
        // The picker starts from the current tool color.
        picker.setFromArgb(PaintTool.argb)

        // Right column: HEX field + RGBA sliders, placed after the picker's hue bar.
        val pickerRight = pickerX + pickerSize + picker.hueBarGap + picker.hueBarWidth
        val rightX = pickerRight + 28
        // The extra 32 px leaves room for the numeric value that renderChannelSlider draws 8 px
        // right of each track.
        val rightW = cx + cardW - padX - rightX - 32
        hexX = rightX; hexY = pickerY + 4
        hexText = formatHex(picker.toArgb())

        val slY0 = hexY + hexH + 22
        val slGap = 22
        slR.x = rightX; slR.y = slY0;             slR.w = rightW
        slG.x = rightX; slG.y = slY0 + slGap;     slG.w = rightW
        slB.x = rightX; slB.y = slY0 + slGap * 2; slB.w = rightW
        slA.x = rightX; slA.y = slY0 + slGap * 3; slA.w = rightW

        // Bottom row: preset grid then RECENT then BRUSH slider — anchor underneath picker.
        val sectionY0 = pickerY + pickerSize + 26
        swColX = cx + padX
        swColY = sectionY0 + 14
        val gridW = cardW - padX * 2
        swCols = ((gridW + swGap) / (swR * 2 + swGap)).coerceIn(6, palette.size)

        // RECENT sits below the last row of presets, so a narrow card that wraps them keeps both apart.
        recentX = cx + padX; recentY = swColY + (palette.size + swCols - 1) / swCols * (swR * 2 + swGap) - swGap + 26
        // The 60 px left over on the right holds the "N px" label drawn by renderBrushSlider.
        slBrush.x = cx + padX; slBrush.y = recentY + 32; slBrush.w = cardW - padX * 2 - 60

        // Done button bottom-right.
        val btnW = 96; val btnH = 26
        val btnX = cx + cardW - btnW - padX
        val btnY = cy + cardH - btnH - 16
        // The Done button and the × button both call method_25419.
        method_37063(SoftButton(btnX, btnY, btnW, btnH,
            class_2561.method_43470("Done"), SoftButton.Style.PRIMARY) { method_25419() })
        // On a short card the brush row reaches Done's row; the track and its label then end left of it.
        if (slBrush.y + slBrush.h + 6 >= btnY) slBrush.w = btnX - slBrush.x - 60

        // Close × top-right.
        val xBtn = 22
        val closeX = cx + cardW - xBtn - 14
        method_37063(SoftButton(closeX, cy + 14, xBtn, xBtn,
            class_2561.method_43470("×"), SoftButton.Style.GHOST) { method_25419() })
    }

    override fun method_25421(): Boolean = false

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dim that fades in after opening.
        val t = ((Anim.now() - openedAt) / 200.0).coerceIn(0.0, 1.0)
        val a = (t * 85).toInt().coerceIn(0, 255)
        ctx.method_25294(0, 0, field_22789, field_22790, (a shl 24) or 0x101010)
    }

    // ---------------------------------------------------------------- input

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons, and left clicks that hit nothing, go to
        // super.
        if (button == 0) {
            // Clicking the field focuses it and clears the text so typing starts fresh; any other
            // left click drops focus. After that, targets are tested in order and the first hit
            // wins.
            if (hexX <= mouseX.toInt() && mouseX.toInt() <= hexX + hexW &&
                hexY <= mouseY.toInt() && mouseY.toInt() <= hexY + hexH
            ) { hexFocused = true; hexText = ""; return true }
            hexFocused = false

            // Preset swatch click
            palette.forEachIndexed { i, c ->
                val (cxs, cys) = swatchPos(i)
                val dx = mouseX - cxs; val dy = mouseY - cys
                // The hit radius is swR + 2 (13 px), slightly wider than the drawn circle.
                if (dx * dx + dy * dy <= (swR + 2) * (swR + 2)) { selectColor(c); return true }
            }
            // Recent swatch click
            recents.forEachIndexed { i, c ->
                val (cxs, cys) = recentPos(i)
                val dx = mouseX - cxs; val dy = mouseY - cys
                // Recent colors are hit within 12 px of their center, which matches the hover test
                // in renderRecents.
                if (dx * dx + dy * dy <= 12 * 12) { selectColor(c); return true }
            }
            // Picker plane + sliders
            if (picker.mouseClicked(mouseX, mouseY)) { applyPicker(); return true }
            // The value is applied at once, so a plain click without a drag still moves the
            // slider.
            if (slR.contains(mouseX, mouseY)) { draggingSlider = "R"; updateSlider(mouseX); return true }
            if (slG.contains(mouseX, mouseY)) { draggingSlider = "G"; updateSlider(mouseX); return true }
            if (slB.contains(mouseX, mouseY)) { draggingSlider = "B"; updateSlider(mouseX); return true }
            if (slA.contains(mouseX, mouseY)) { draggingSlider = "A"; updateSlider(mouseX); return true }
            if (slBrush.contains(mouseX, mouseY)) { draggingSlider = "brush"; updateSlider(mouseX); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // An active slider drag takes priority over the picker, even when the pointer crosses it.
        if (draggingSlider != null) { updateSlider(mouseX); return true }
        if (picker.mouseDragged(mouseX, mouseY)) { applyPicker(); return true }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Ending a slider drag records nothing in recents. A picker release records only the final
        // color, so the colors passed through while dragging never enter recents.
        if (draggingSlider != null) { draggingSlider = null; return true }
        if (picker.mouseReleased()) { pushRecent(PaintTool.argb); return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (hexFocused) {
            when (keyCode) {
                // Escape discards the typed text and is consumed here, so it never reaches super
                // while the field is focused.
                GLFW.GLFW_KEY_ESCAPE -> { hexFocused = false; hexText = formatHex(PaintTool.argb); return true }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { commitHex(); return true }
                GLFW.GLFW_KEY_BACKSPACE -> { if (hexText.isNotEmpty()) hexText = hexText.dropLast(1); return true }
                else -> {}
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Accepts at most 7 characters including '#'. '#' is allowed only as the first character, and
     * other characters that are not hex digits are rejected. Example: typing ff8800 builds
     * "#FF8800", and the sixth digit commits it.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (!hexFocused) return false
        // A full field swallows further characters instead of passing them on.
        if (hexText.length >= 7) return true
        val c = chr.uppercaseChar()
        if (c == '#' && hexText.isEmpty()) { hexText = "#"; return true }
        if (c !in '0'..'9' && c !in 'A'..'F') return false
        // Adds the '#' when typing starts with a digit, keeping the prefix rule.
        if (hexText.isEmpty()) hexText = "#"
        hexText += c
        if (hexText.length == 7) commitHex()
        return true
    }

    private fun commitHex() {
        // Fewer than six digits are dropped. In every case, focus ends and the text reverts to the
        // current color.
        val txt = hexText.removePrefix("#")
        if (txt.length == 6) {
            // The infix or and and apply left to right, so the alpha is stripped again;
            // selectColor restores it. Example: "#FF8800" gives 0xFF8800, which becomes
            // 0xFFFF8800.
            try { selectColor(0xFF000000.toInt() or txt.toLong(16).toInt() and 0xFFFFFF) }
            catch (_: NumberFormatException) {}
        }
        hexFocused = false
        hexText = formatHex(PaintTool.argb)
    }

    // ---------------------------------------------------------------- helpers

    private fun selectColor(color: Int) {
        // Tool colors are always opaque; transparency lives only in PaintTool.opacity.
        PaintTool.argb = (color and 0x00FFFFFF) or (0xFF shl 24)
        picker.setFromArgb(PaintTool.argb)
        hexText = formatHex(PaintTool.argb)
        // Presets, recents and hex input all record the color, so re-picking a recent color moves
        // it to the front.
        pushRecent(PaintTool.argb)
    }

    private fun applyPicker() {
        PaintTool.argb = picker.toArgb()
        // Leaves text the user is typing untouched.
        if (!hexFocused) hexText = formatHex(PaintTool.argb)
    }

    /**
     * Maps pointer x onto the dragged slider. Example: track x 300, w 200, pointer 350 gives t =
     * 0.25, so R = 63; for the brush, t = 0.5 gives v = 3 and radius 4.
     */
    private fun updateSlider(mx: Double) {
        val s = draggingSlider ?: return
        val (sl, max) = when (s) {
            "R" -> slR to 255
            "G" -> slG to 255
            "B" -> slB to 255
            "A" -> slA to 255
            "brush" -> slBrush to 7
            else -> return
        }
        val t = ((mx - sl.x) / sl.w).coerceIn(0.0, 1.0)
        // Truncation means only the right end of the track reaches max.
        val v = (t * max).toInt()
        when (s) {
            "R" -> setChannel(r = v)
            "G" -> setChannel(g = v)
            "B" -> setChannel(b = v)
            "A" -> PaintTool.opacity = v.coerceIn(0, 255)
            "brush" -> PaintTool.radius = (1 + v).coerceIn(1, 8)
        }
    }

    /**
     * A null argument keeps that channel from the current color; slider edits do not add to
     * recents.
     */
    private fun setChannel(r: Int? = null, g: Int? = null, b: Int? = null) {
        val cur = PaintTool.argb
        val cr = r ?: (cur shr 16) and 0xFF
        val cg = g ?: (cur shr 8) and 0xFF
        val cb = b ?: (cur and 0xFF)
        PaintTool.argb = (0xFF shl 24) or (cr shl 16) or (cg shl 8) or cb
        picker.setFromArgb(PaintTool.argb)
        hexText = formatHex(PaintTool.argb)
    }

    private fun pushRecent(c: Int) {
        val canon = (c and 0x00FFFFFF) or (0xFF shl 24)
        // Removing an existing equal entry first keeps entries unique and moves a repeat to the
        // front.
        recents.removeAll { it == canon }
        recents.addFirst(canon)
        while (recents.size > maxRecents) recents.removeLast()
    }

    /**
     * Swatch centers are laid out row-major. Example: with swCols 13, index 13 is at column 0, row
     * 1, so cy = swColY + 30 + 11.
     */
    private fun swatchPos(i: Int): Pair<Int, Int> {
        val col = i % swCols; val row = i / swCols
        val cx = swColX + col * (swR * 2 + swGap) + swR
        val cy = swColY + row * (swR * 2 + swGap) + swR
        return cx to cy
    }

    private fun recentPos(i: Int): Pair<Int, Int> {
        // Recents sit on one row, 26 px apart, with their first center 10 px in.
        val cx = recentX + i * 26 + 10
        return cx to recentY + 10
    }

    // ---------------------------------------------------------------- render

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The dim layer is drawn first so the card covers it.
        method_25420(ctx, mouseX, mouseY, delta)

        val t = ((Anim.now() - openedAt) / 260.0).coerceIn(0.0, 1.0)
        val ease = Anim.easeOutBack(t)
        val cx = cardX(); val cyBase = cardY()
        // The card starts 24 px low and eases up over 260 ms. Only the card and header use this
        // offset; the picker, fields, sliders and swatches draw at their fixed anchors.
        val cy = (cyBase + (1.0 - ease) * 24.0).toInt()

        UiTheme.card(ctx, cx, cy, cardW, cardH)

        // Header
        ctx.method_51433(field_22793, "Palette", cx + 22, cy + 18, UiTheme.TEXT_DARK, false)
        ctx.method_51433(field_22793, "Pick a color, opacity, and brush", cx + 22, cy + 32,
            UiTheme.TEXT_MUTED, false)
        UiTheme.roundedFill(ctx, cx + 22, cy + 46, 30, 2, UiTheme.ACCENT_GREEN, 1)

        picker.render(ctx)
        renderHex(ctx)
        renderColorPreview(ctx)
        renderRgbaSliders(ctx)

        // Section labels
        ctx.method_51433(field_22793, "PRESETS", swColX, swColY - 12, UiTheme.TEXT_MUTED, false)
        ctx.method_51433(field_22793, "RECENT", recentX, recentY - 12, UiTheme.TEXT_MUTED, false)
        ctx.method_51433(field_22793, "BRUSH", slBrush.x, slBrush.y - 12, UiTheme.TEXT_MUTED, false)

        renderSwatches(ctx, mouseX, mouseY)
        renderRecents(ctx, mouseX, mouseY)
        renderBrushSlider(ctx, mouseX, mouseY)

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun renderHex(ctx: class_332) {
        ctx.method_51433(field_22793, "HEX", hexX, hexY - 12, UiTheme.TEXT_MUTED, false)
        val border = if (hexFocused) UiTheme.ACCENT_GREEN_D else UiTheme.BORDER_SOFT
        UiTheme.roundedFill(ctx, hexX, hexY, hexW, hexH, UiTheme.BG_INSET, 4)
        UiTheme.roundedBorder(ctx, hexX, hexY, hexW, hexH, border, 4)
        // The cursor bar shows during alternate 500 ms intervals while focused.
        val show = if (hexFocused && (System.currentTimeMillis() / 500) % 2 == 0L) "$hexText|" else hexText
        ctx.method_51433(field_22793, show, hexX + 6, hexY + 4, UiTheme.TEXT_DARK, false)
    }

    private fun renderColorPreview(ctx: class_332) {
        val px = hexX + hexW + 12; val py = hexY - 2; val sz = 20
        // Checker for transparency
        val cell = 4
        for (yy in 0 until sz step cell) for (xx in 0 until sz step cell) {
            // A 5x5 checker of 4 px cells, alternating two tones, sits under the preview.
            val c = if (((xx / cell) + (yy / cell)) % 2 == 0) 0xFFE0D7BD.toInt() else 0xFFCFC09A.toInt()
            ctx.method_25294(px + xx, py + yy, px + xx + cell, py + yy + cell, c)
        }
        val rgb = PaintTool.argb and 0x00FFFFFF
        val alpha = PaintTool.opacity.coerceIn(0, 255)
        // The preview combines the RGB color with PaintTool.opacity, so low opacity lets the
        // checker show through.
        ctx.method_25294(px, py, px + sz, py + sz, (alpha shl 24) or rgb)
        UiTheme.roundedBorder(ctx, px, py, sz, sz, UiTheme.BORDER_SOFT, 4)
    }

    private fun renderRgbaSliders(ctx: class_332) {
        val cur = PaintTool.argb
        val r = (cur shr 16) and 0xFF
        val g = (cur shr 8) and 0xFF
        val b = cur and 0xFF
        val a = PaintTool.opacity.coerceIn(0, 255)
        renderChannelSlider(ctx, slR, "R", r, 255, 0xFFE56C6C.toInt(), draggingSlider == "R")
        renderChannelSlider(ctx, slG, "G", g, 255, 0xFF7BC273.toInt(), draggingSlider == "G")
        renderChannelSlider(ctx, slB, "B", b, 255, 0xFF6FB7E5.toInt(), draggingSlider == "B")
        renderChannelSlider(ctx, slA, "A", a, 255, UiTheme.BORDER_STRONG, draggingSlider == "A")
    }

    private fun renderChannelSlider(
        ctx: class_332, sl: Slider, label: String, value: Int, max: Int,
        fillColor: Int, dragging: Boolean
    ) {
        ctx.method_51433(field_22793, label, sl.x - 14, sl.y - 1, UiTheme.TEXT_MUTED, false)
        UiTheme.roundedFill(ctx, sl.x, sl.y + sl.h / 2 - 2, sl.w, 4, UiTheme.BG_INSET, 2)
        // The fill is at least 1 px, so a value of 0 still draws a sliver. Example: w 200 and
        // value 128 give a 100 px fill.
        val fillW = (sl.w * value / max).coerceAtLeast(1)
        UiTheme.roundedFill(ctx, sl.x, sl.y + sl.h / 2 - 2, fillW, 4, fillColor, 2)
        // Numeric value right of track.
        val txt = "$value"
        ctx.method_51433(field_22793, txt, sl.x + sl.w + 8, sl.y - 1, UiTheme.TEXT_DARK, false)
        // Knob
        val kx = sl.x + sl.w * value / max
        val ky = sl.y + sl.h / 2
        val kr = if (dragging) 6 else 5
        UiTheme.circle(ctx, kx, ky, kr + 1, (0x55 shl 24))
        UiTheme.circle(ctx, kx, ky, kr, 0xFFFFFFFF.toInt())
        UiTheme.circleOutline(ctx, kx, ky, kr, UiTheme.BORDER_STRONG)
    }

    private fun renderSwatches(ctx: class_332, mouseX: Int, mouseY: Int) {
        palette.forEachIndexed { i, color ->
            val (ccx, ccy) = swatchPos(i)
            val hovered = (mouseX - ccx) * (mouseX - ccx) + (mouseY - ccy) * (mouseY - ccy) <= (swR + 2) * (swR + 2)
            val ha = swatchHover[i].update(hovered)
            val r = swR + (ha * 2).toInt()
            // Only RGB is compared; the matching preset gets the pulsing ring.
            val isSelected = (color and 0x00FFFFFF) == (PaintTool.argb and 0x00FFFFFF)
            if (isSelected) {
                val pulse = (Anim.now() % 1600L).toDouble() / 1600.0 * Math.PI * 2
                // sin * 0.6 + 0.6 spans 0..1.2, so after toInt the ring is 1 px larger for part of
                // each 1600 ms cycle.
                val pr = r + 3 + (sin(pulse) * 0.6 + 0.6).toInt()
                UiTheme.circle(ctx, ccx, ccy, pr, UiTheme.ACCENT_GREEN)
            } else if (ha > 0.01) {
                UiTheme.circle(ctx, ccx, ccy, r + 1, UiTheme.BORDER_SOFT)
            }
            UiTheme.circle(ctx, ccx, ccy, r, 0xFFFFFFFF.toInt())
            UiTheme.circle(ctx, ccx, ccy, r - 1, color)
        }
    }

    private fun renderRecents(ctx: class_332, mouseX: Int, mouseY: Int) {
        // A placeholder is shown until the first color is recorded.
        if (recents.isEmpty()) {
            ctx.method_51433(field_22793, "(start picking…)", recentX, recentY + 4, UiTheme.TEXT_MUTED, false)
            return
        }
        recents.forEachIndexed { i, color ->
            val (cxs, cys) = recentPos(i)
            val hovered = (mouseX - cxs) * (mouseX - cxs) + (mouseY - cys) * (mouseY - cys) <= 12 * 12
            val ha = recentHover[i].update(hovered)
            // The drawn radius grows from 9 to 11 as hover animates in.
            val r = 9 + (ha * 2).toInt()
            UiTheme.circle(ctx, cxs, cys, r + 1, 0xFFFFFFFF.toInt())
            UiTheme.circle(ctx, cxs, cys, r, color)
        }
    }

    private fun renderBrushSlider(ctx: class_332, mouseX: Int, mouseY: Int) {
        UiTheme.roundedFill(ctx, slBrush.x, slBrush.y, slBrush.w, slBrush.h, UiTheme.BG_INSET, 3)
        // Radius 1..8 maps onto 0..1; radius 4 fills 3/7 of the track.
        val t = (PaintTool.radius - 1) / 7.0
        val fillW = (slBrush.w * t).toInt().coerceAtLeast(1)
        UiTheme.roundedFill(ctx, slBrush.x, slBrush.y, fillW, slBrush.h, UiTheme.ACCENT_GREEN, 3)
        val knobX = slBrush.x + fillW
        val knobY = slBrush.y + slBrush.h / 2
        val nearKnob = (mouseX - knobX) * (mouseX - knobX) + (mouseY - knobY) * (mouseY - knobY) <= 16 * 16
        // The knob also stays enlarged while the brush is being dragged, even if the pointer
        // leaves the 16 px radius.
        val ka = knobHover.update(nearKnob || draggingSlider == "brush")
        val rr = 8 + (ka * 2).toInt()
        UiTheme.circle(ctx, knobX, knobY, rr + 1, (0x55 shl 24))
        UiTheme.circle(ctx, knobX, knobY, rr, 0xFFFFFFFF.toInt())
        UiTheme.circleOutline(ctx, knobX, knobY, rr, UiTheme.BORDER_STRONG)
        UiTheme.circle(ctx, knobX, knobY, 3, UiTheme.ACCENT_GREEN_D)
        // Numeric label after the slider.
        val label = "${PaintTool.radius} px"
        ctx.method_51433(field_22793, label, slBrush.x + slBrush.w + 8, slBrush.y - 1,
            UiTheme.TEXT_DARK, false)
    }

    private fun formatHex(argb: Int): String {
        val r = (argb shr 16) and 0xFF
        val g = (argb shr 8) and 0xFF
        val b = argb and 0xFF
        // Alpha is dropped, and digits are uppercase to match typed input.
        return "#%02X%02X%02X".format(r, g, b)
    }

    /** Clickable slider track; its hit region is padded a few pixels around the track. */
    private data class Slider(var x: Int, var y: Int, var w: Int, var h: Int = 12) {
        /**
         * The hit box extends 4 px past each end and 6 px above and below. updateSlider clamps, so
         * a press in the end padding gives 0 or the maximum.
         */
        fun contains(mx: Double, my: Double) = mx >= x - 4 && mx <= x + w + 4 && my >= y - 6 && my <= y + h + 6
    }
}
