/*
 * Draws a centered settings card and turns mouse input on it into writes to PaintSettings.
 * method_25426 computes the card size and every row position into the mutable fields of the
 * Toggle, Slider and ThemeSwatch records. method_25394 and the mouse handlers then read those same
 * positions, so drawing and hit testing agree only after method_25426 has run. Each control reads
 * and writes PaintSettings through its getter and setter lambdas on every frame and click, and
 * keeps no copy of the value. The draggingScale flag links a click on the rail, the drag events
 * that follow and the release.
 */
package space.beldetix.paintblocks.fabric.ui

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import space.beldetix.paintblocks.fabric.store.PaintSettings

/** Preferences screen for the client-side paint UI settings. */
class SettingsScreen(private val parent: class_437? = null)
    : class_437(class_2561.method_43470("Paint Settings")) {

    /**
     * One on/off row; rowY is the top of its label, set by method_25426 and shared by renderToggle
     * and the click test.
     */
    private data class Toggle(
        val label: String,
        val description: String,
        val getter: () -> Boolean,
        val setter: (Boolean) -> Unit,
        var rowY: Int = 0,
    )

    /**
     * x, y and w describe the rail and are set by method_25426; min, max and step bound the values
     * updateScale can store.
     */
    private data class Slider(
        val label: String,
        val getter: () -> Double,
        val setter: (Double) -> Unit,
        val min: Double,
        val max: Double,
        val step: Double,
        var x: Int = 0,
        var y: Int = 0,
        var w: Int = 0,
    )

    /**
     * x and y are the swatch's top-left corner, used both for drawing and for click tests.
     */
    private data class ThemeSwatch(val theme: UiTheme.Theme, var x: Int = 0, var y: Int = 0)

    /**
     * Built on first access, which here is toggles.size in method_25426; declaration order is row
     * order from top to bottom.
     */
    private val toggles: List<Toggle> by lazy {
        listOf(
            Toggle("Show painter tooltip", "Hover-over \"Painted by X\" tag near the crosshair.",
                getter = { PaintSettings.showAuthorHud },
                setter = { PaintSettings.showAuthorHud = it }),
            Toggle("Show brush preview", "Outline the brush footprint at the cursor.",
                getter = { PaintSettings.showBrushPreview },
                setter = { PaintSettings.showBrushPreview = it }),
            Toggle("Show face grid", "Draw a 16×16 guide on the targeted face.",
                getter = { PaintSettings.showFaceGrid },
                setter = { PaintSettings.showFaceGrid = it }),
            Toggle("Tool panel open by default",
                "Open the side dock automatically when entering paint mode.",
                getter = { PaintSettings.defaultPanelOpen },
                setter = { PaintSettings.defaultPanelOpen = it }),
            Toggle("Confirm before clearing all", "Ask before wiping the local canvas.",
                getter = { PaintSettings.confirmClearAll },
                setter = { PaintSettings.confirmClearAll = it }),
        )
    }

    /** UI-scale slider. */
    private val uiScale = Slider(
        label = "UI scale",
        getter = { PaintSettings.uiScale },
        setter = { PaintSettings.uiScale = it },
        min = 0.85, max = 1.25, step = 0.05,
    )

    /** Whether the slider thumb is currently being dragged. */
    private var draggingScale = false

    /** Theme swatch row coordinates — populated in [method_25426] once we know card layout. */
    private val swatches: List<ThemeSwatch> = UiTheme.Theme.entries.map { ThemeSwatch(it) }
    /**
     * Neighboring swatches start swatchSize + swatchGap = 36 px apart.
     */
    private val swatchSize = 28
    private val swatchGap = 8
    private var swatchRowY = 0

    /**
     * method_25426 overwrites both values before computing any position.
     */
    private var cardW = 420
    private var cardH = 300

    /**
     * Integer division drops a half pixel, and on a screen narrower than the card the result goes
     * negative.
     */
    private fun cardX() = (this.field_22789 - cardW) / 2
    private fun cardY() = (this.field_22790 - cardH) / 2

    override fun method_25421() = false

    override fun method_25426() {
        // Layout: header and theme row (84) + toggles (N×30) + slider (60) + footer (44).
        cardW = 460
        // With the five toggles this gives 84 + 150 + 60 + 44 = 338.
        cardH = 84 + (toggles.size * 30) + 60 + 44
        val cx = cardX(); val cy = cardY()

        swatchRowY = cy + 56
        // Width of the whole swatch row; for example, three swatches give 3×28 + 2×8 = 100 px,
        // which startX then centers.
        val totalW = swatches.size * swatchSize + (swatches.size - 1) * swatchGap
        val startX = cx + (cardW - totalW) / 2
        swatches.forEachIndexed { i, s ->
            s.x = startX + i * (swatchSize + swatchGap); s.y = swatchRowY
        }

        // Toggles start 24 px below the swatches, at cy + 108; each takes 30 px, so five rows
        // leave y at cy + 258.
        var y = swatchRowY + swatchSize + 24
        toggles.forEach { it.rowY = y; y += 30 }

        // Leave 14 px above the rail for the slider label.
        uiScale.x = cx + 24
        // With five toggles the rail sits at cy + 272.
        uiScale.y = y + 14
        // Leaves 24 px on each side plus 60 px right of the rail, where renderSlider puts the
        // readout at x + w + 12; a 460 px card gives 352.
        uiScale.w = cardW - 48 - 60

        // Done is right-aligned 18 px inside the card and sits 36 px above its bottom edge, on the
        // same line as the About button.
        val doneX = cx + cardW - 96 - 18
        val doneY = cy + cardH - 36
        method_37063(SoftButton(doneX, doneY, 96, 24,
            class_2561.method_43470("Done"), SoftButton.Style.PRIMARY) { method_25419() })

        val aboutY = cy + cardH - 36
        method_37063(SoftButton(cx + 18, aboutY, 140, 24,
            class_2561.method_43470("About / Credits"), SoftButton.Style.GHOST) {
            // Does nothing when field_22787 is null.
            field_22787?.method_1507(AboutScreen(this))
        })
    }

    override fun method_25419() {
        // Returns to the parent; with a null parent this closes the screen.
        field_22787?.method_1507(parent)
    }

    override fun method_25420(gui: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // 0xA0101010 is larger than Int.MAX_VALUE, so Kotlin types it as a Long; toInt keeps the
        // same 32 bits as a negative Int.
        gui.method_25294(0, 0, field_22789, field_22790, 0xA0101010.toInt())
    }

    override fun method_25394(gui: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Drawing runs back to front: the full-screen fill, the card, the header, the toggles, the
        // slider and the swatches, with super called last so its drawing lands on top.
        method_25420(gui, mouseX, mouseY, partialTick)

        val cx = cardX(); val cy = cardY()
        UiTheme.card(gui, cx, cy, cardW, cardH)
        gui.method_51439(field_22793, class_2561.method_43470("Paint Settings"),
            cx + 18, cy + 16, UiTheme.TEXT_DARK, false)
        gui.method_51439(field_22793,
            class_2561.method_43470("Preferences are saved automatically."),
            cx + 18, cy + 28, UiTheme.TEXT_MUTED, false)

        for (t in toggles) renderToggle(gui, mouseX, mouseY, t)
        renderSlider(gui)
        renderThemeRow(gui, mouseX, mouseY)

        super.method_25394(gui, mouseX, mouseY, partialTick)
    }

    private fun renderThemeRow(gui: class_332, mouseX: Int, mouseY: Int) {
        val cx = cardX()
        gui.method_51439(field_22793, class_2561.method_43470("Theme"),
            cx + 24, swatchRowY - 14, UiTheme.TEXT_DARK, false)

        val current = UiTheme.Theme.byId(PaintSettings.theme)
        var hoveredTheme: UiTheme.Theme? = null
        for (s in swatches) {
            // The right and bottom edges are exclusive, the same bounds method_25402 uses for
            // clicks.
            val hovered = mouseX >= s.x && mouseX < s.x + swatchSize
                    && mouseY >= s.y && mouseY < s.y + swatchSize
            if (hovered) hoveredTheme = s.theme
            val active = s.theme == current
            // Tile fill = bg; accent as a small strip along the bottom.
            UiTheme.roundedFill(gui, s.x, s.y, swatchSize, swatchSize, s.theme.swatchBg, 6)
            UiTheme.roundedFill(gui, s.x + 4, s.y + swatchSize - 10, swatchSize - 8, 6,
                s.theme.swatchAccent, 3)
            // Border: bright on hover, thick-green on selected.
            val border = when {
                // The selected swatch keeps the green border even while hovered.
                active -> UiTheme.ACCENT_GREEN
                hovered -> UiTheme.BORDER_STRONG
                else -> UiTheme.BORDER_SOFT
            }
            UiTheme.roundedBorder(gui, s.x, s.y, swatchSize, swatchSize, border, 6)
            // A second ring 2 px inside the first gives only the selected theme a doubled edge.
            if (active) UiTheme.roundedBorder(gui, s.x + 2, s.y + 2,
                swatchSize - 4, swatchSize - 4, UiTheme.ACCENT_GREEN, 5)
        }

        // Caption to the right showing hovered/current theme name.
        val theme = hoveredTheme ?: current
        // The caption's width is measured so its right edge stays 24 px inside the card, whatever
        // the length of the name.
        val label = theme.displayName
        val tw = field_22793.method_1727(label)
        gui.method_51439(field_22793, class_2561.method_43470(label),
            cx + cardW - 24 - tw, swatchRowY - 14, UiTheme.TEXT_MUTED, false)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; any other button, or a click that misses every control,
        // goes to super.
        if (button == 0) {
            // Theme swatches are checked first.
            for (s in swatches) {
                if (mouseX >= s.x && mouseX < s.x + swatchSize
                    && mouseY >= s.y && mouseY < s.y + swatchSize) {
                    PaintSettings.theme = s.theme.id
                    return true
                }
            }
            for (t in toggles) {
                // The band runs from rowY - 2 to rowY + 26 across the full card width, so 28 px of
                // each 30 px row respond, and a click on the text flips the switch just as a click
                // on the track does.
                if (mouseY >= t.rowY - 2 && mouseY < t.rowY + 26 && mouseX >= cardX() && mouseX < cardX() + cardW) {
                    t.setter(!t.getter())
                    return true
                }
            }
            // Slider: a click anywhere on the rail snaps to that x and starts a drag.
            val s = uiScale
            // The hit box pads the 6 px rail by 4 px at each end, 6 px above and 8 px below, which
            // covers the knob drawn from y - 3 to y + 9.
            if (mouseX >= s.x - 4 && mouseX < s.x + s.w + 4
                && mouseY >= s.y - 6 && mouseY < s.y + 14) {
                draggingScale = true
                updateScale(mouseX)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int,
                              dx: Double, dy: Double): Boolean {
        // While the flag is set, every drag event moves the value, whatever button is reported,
        // even when the pointer leaves the rail.
        if (draggingScale) {
            updateScale(mouseX)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A release of any button ends the drag and is consumed.
        if (draggingScale) { draggingScale = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    /** Convert the slider rail x-position to a discrete-step scale value. */
    private fun updateScale(mouseX: Double) {
        val s = uiScale
        // Pointer positions left or right of the rail clamp to min and max.
        val frac = ((mouseX - s.x) / s.w.toDouble()).coerceIn(0.0, 1.0)
        val raw = s.min + frac * (s.max - s.min)
        // Rounds to the nearest multiple of step. For example, 176 px along a 352 px rail gives
        // frac 0.5 and raw 0.85 + 0.5 × 0.4 = 1.05; 1.05 / 0.05 rounds to 21, so about 1.05 is
        // stored, give or take floating-point error.
        val stepped = (Math.round(raw / s.step) * s.step)
        s.setter(stepped)
    }

    private fun renderToggle(gui: class_332, mouseX: Int, mouseY: Int, t: Toggle) {
        val cx = cardX()
        val on = t.getter()
        // The 36 px track ends 24 px inside the card's right edge.
        val rx = cx + cardW - 24 - 36
        val ry = t.rowY + 4
        val trackColor = if (on) UiTheme.ACCENT_GREEN else UiTheme.BORDER_SOFT
        UiTheme.roundedFill(gui, rx, ry, 36, 16, trackColor, 8)
        // The 12 px knob keeps a 2 px margin inside the track: it sits at rx + 22 when on and at
        // rx + 2 when off.
        val knobX = if (on) rx + 36 - 14 else rx + 2
        UiTheme.roundedFill(gui, knobX, ry + 2, 12, 12, UiTheme.TEXT_ON_ACCENT, 6)

        gui.method_51439(field_22793, class_2561.method_43470(t.label),
            cx + 24, t.rowY, UiTheme.TEXT_DARK, false)
        gui.method_51439(field_22793, class_2561.method_43470(t.description),
            cx + 24, t.rowY + 12, UiTheme.TEXT_MUTED, false)
    }

    private fun renderSlider(gui: class_332) {
        val s = uiScale
        // Label
        gui.method_51439(field_22793, class_2561.method_43470(s.label), s.x, s.y - 14,
            UiTheme.TEXT_DARK, false)
        // Rail
        UiTheme.roundedFill(gui, s.x, s.y, s.w, 6, UiTheme.BG_INSET, 3)
        // Filled portion (accent blue).
        val frac = ((s.getter() - s.min) / (s.max - s.min)).coerceIn(0.0, 1.0)
        // Maps the stored value back to a rail position, the reverse of updateScale without the
        // rounding: 1.05 gives frac 0.5 and knobX = x + 176 on a 352 px rail.
        val knobX = (s.x + frac * s.w).toInt()
        // The fill is knobX - x wide, which is 0 at the minimum value.
        UiTheme.roundedFill(gui, s.x, s.y, knobX - s.x, 6, UiTheme.ACCENT_BLUE, 3)
        // Knob.
        UiTheme.roundedFill(gui, knobX - 5, s.y - 3, 10, 12, UiTheme.TEXT_ON_ACCENT, 5)
        UiTheme.roundedBorder(gui, knobX - 5, s.y - 3, 10, 12, UiTheme.BORDER_SOFT, 5)
        // Numeric readout to the right of the rail.
        gui.method_51439(field_22793, class_2561.method_43470("%.2fx".format(s.getter())),
            s.x + s.w + 12, s.y - 3, UiTheme.TEXT_DARK, false)
    }

}
