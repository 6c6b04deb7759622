/*
 * A modal screen for editing a square brush of CustomBrushLibrary.SIZE cells per side, kept as a
 * flat array of ARGB ints. method_25426 works out the layout from the screen size and stores the
 * grid origin, cell size and button rectangles. The render and mouse handlers then use those same
 * values, so what is clicked matches what is drawn. Painting writes the paint tool's colour at
 * full alpha and erasing writes 0. Saving, exporting, deleting and picking brushes go through
 * CustomBrushLibrary, and loading a brush copies its cells in and selects it in both the library
 * and PaintTool.
 */
package space.beldetix.paintblocks.fabric.ui

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.store.CustomBrushLibrary
import space.beldetix.paintblocks.fabric.store.CustomBrushLibrary.SIZE
import kotlin.math.floor

/**
 * Editor for a 16x16 custom brush: paint cells, save, export and pick saved brushes.
 */
class CustomBrushEditorScreen : class_437(class_2561.method_43470("Custom Brush")) {
    /**
     * The hit test is half-open: the right and bottom edges are excluded, so two touching rects
     * never both claim the same point.
     */
    private data class Rect(var x: Int = 0, var y: Int = 0, var w: Int = 0, var h: Int = 0) {
        fun contains(mx: Double, my: Double) = mx >= x && mx < x + w && my >= y && my < y + h
    }

    /**
     * Cells are row-major at index v * SIZE + u. A cell whose alpha byte is zero counts as empty,
     * and every draw loop skips it.
     */
    private val pixels = IntArray(SIZE * SIZE)
    /**
     * Null means the grid has not been saved yet. A negative id marks a built-in brush, which
     * saveCurrent copies instead of overwriting.
     */
    private var editingId: Long? = null
    private var editingName = ""

    private var cardW = 430
    private var cardH = 300
    /**
     * Centres the card. Until method_25426 runs, the card keeps its 430x300 defaults.
     */
    private fun cardX() = (field_22789 - cardW) / 2
    private fun cardY() = (field_22790 - cardH) / 2

    private var gridX = 0
    private var gridY = 0
    private var cell = 10

    private val saveBtn = Rect()
    private val exportBtn = Rect()
    private val clearBtn = Rect()
    private val doneBtn = Rect()
    private val newBtn = Rect()

    /**
     * If the library has no selected brush, loadBrush(null) starts from an empty, unnamed grid.
     */
    init {
        loadBrush(CustomBrushLibrary.selected)
    }

    protected override fun method_25426() {
        CustomBrushLibrary.load()
        // The card is 72% of the screen, clamped. For example, a width of 640 gives 460, which
        // lies inside 390..560.
        cardW = (field_22789 * 0.72).toInt().coerceIn(390, 560)
        cardH = (field_22790 * 0.72).toInt().coerceIn(290, 420)
        val cx = cardX()
        val cy = cardY()

        // Leaves 96 px of the card height for the header and the saved-brush row. With cardH 300
        // and SIZE 16, (300 - 96) / 16 = 12.
        cell = ((cardH - 96) / SIZE).coerceIn(8, 16)
        gridX = cx + 24
        gridY = cy + 54

        // Four buttons stand in a column 28 px right of the grid, one every 28 px, so the last one
        // ends at gridY + 106.
        val bx = gridX + SIZE * cell + 28
        val by = gridY
        set(saveBtn, bx, by, 78, 22)
        set(exportBtn, bx, by + 28, 78, 22)
        set(clearBtn, bx, by + 56, 78, 22)
        set(newBtn, bx, by + 84, 78, 22)
        set(doneBtn, cx + cardW - 90, cy + cardH - 34, 68, 22)
    }

    override fun method_25421(): Boolean = false

    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        UiTheme.modalDim(ctx, field_22789, field_22790)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The dimmed backdrop and the card are drawn first, and super draws any child widgets
        // last, on top.
        method_25420(ctx, mouseX, mouseY, delta)

        val cx = cardX()
        val cy = cardY()
        UiTheme.card(ctx, cx, cy, cardW, cardH)
        ctx.method_51433(field_22793, "Custom Brush", cx + 22, cy + 18, UiTheme.TEXT_DARK, false)
        val title = if (editingName.isBlank()) "Unsaved brush" else editingName
        ctx.method_51433(field_22793, title, cx + 22, cy + 32, UiTheme.TEXT_MUTED, false)
        UiTheme.roundedFill(ctx, cx + 22, cy + 46, 30, 2, UiTheme.ACCENT_GREEN, 1)

        renderGrid(ctx, mouseX, mouseY)
        renderPreview(ctx)

        renderButton(ctx, saveBtn, "Save", mouseX, mouseY)
        renderButton(ctx, exportBtn, "Export", mouseX, mouseY)
        renderButton(ctx, clearBtn, "Clear", mouseX, mouseY)
        renderButton(ctx, newBtn, "New", mouseX, mouseY)
        renderButton(ctx, doneBtn, "Done", mouseX, mouseY, true)

        renderBrushList(ctx, mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun renderGrid(ctx: class_332, mouseX: Int, mouseY: Int) {
        UiTheme.roundedFill(ctx, gridX - 2, gridY - 2, SIZE * cell + 4, SIZE * cell + 4, UiTheme.BORDER_SOFT, 4)
        for (v in 0 until SIZE) for (u in 0 until SIZE) {
            val x = gridX + u * cell
            val y = gridY + v * cell
            // The checker colour alternates with the parity of u + v, so empty cells show a
            // pattern.
            val checker = if ((u + v) % 2 == 0) 0xFFEFE5CB.toInt() else 0xFFE3D5B2.toInt()
            ctx.method_25294(x, y, x + cell, y + cell, checker)
            val c = pixels[v * SIZE + u]
            // Painted colour is inset by 1 px. The translucent top and left lines then form the
            // grid lines.
            if (c ushr 24 != 0) ctx.method_25294(x + 1, y + 1, x + cell - 1, y + cell - 1, c)
            ctx.method_25294(x, y, x + cell, y + 1, 0x22000000)
            ctx.method_25294(x, y, x + 1, y + cell, 0x22000000)
        }
        // floorDiv keeps positions left of or above the grid negative. An offset of -5 with cell
        // 12 gives -1 rather than 0, so no hover box is drawn.
        val hu = (mouseX - gridX).floorDiv(cell)
        val hv = (mouseY - gridY).floorDiv(cell)
        if (hu in 0 until SIZE && hv in 0 until SIZE) {
            val x = gridX + hu * cell
            val y = gridY + hv * cell
            UiTheme.roundedBorder(ctx, x, y, cell, cell, UiTheme.ACCENT_GREEN_D, 1)
        }
    }

    private fun renderPreview(ctx: class_332) {
        // The preview sits below the button column at 3 px per cell.
        val px = gridX + SIZE * cell + 36
        val py = gridY + 126
        val scale = 3
        ctx.method_51433(field_22793, "PREVIEW", px, py - 12, UiTheme.TEXT_MUTED, false)
        UiTheme.roundedFill(ctx, px - 3, py - 3, SIZE * scale + 6, SIZE * scale + 6, UiTheme.BG_INSET, 5)
        for (v in 0 until SIZE) for (u in 0 until SIZE) {
            val c = pixels[v * SIZE + u]
            if (c ushr 24 != 0) ctx.method_25294(px + u * scale, py + v * scale, px + (u + 1) * scale, py + (v + 1) * scale, c)
        }
    }

    private fun renderBrushList(ctx: class_332, mouseX: Int, mouseY: Int) {
        val list = CustomBrushLibrary.allBrushes
        // With no brushes, even the "SAVED" heading is skipped.
        if (list.isEmpty()) return
        val x = gridX
        val y = gridY + SIZE * cell + 18
        ctx.method_51433(field_22793, "SAVED", x, y - 12, UiTheme.TEXT_MUTED, false)
        // Only the first ten brushes show, as 22 px tiles every 26 px. method_25402 repeats this
        // geometry for its hit test, so both places must change together.
        list.take(10).forEachIndexed { i, b ->
            val tx = x + i * 26
            val ty = y
            val hovered = mouseX >= tx && mouseX < tx + 22 && mouseY >= ty && mouseY < ty + 22
            val active = editingId == b.id
            UiTheme.roundedFill(ctx, tx, ty, 22, 22, if (active) UiTheme.ACCENT_GREEN else if (hovered) UiTheme.BG_HOVER else UiTheme.BG_INSET, 4)
            UiTheme.roundedBorder(ctx, tx, ty, 22, 22, UiTheme.BORDER_SOFT, 4)
            drawBrushMini(ctx, b.pixels, tx + 3, ty + 3, 1)
            // The asterisk marks built-in brushes, the ones with negative ids.
            if (b.id < 0L) {
                ctx.method_51433(field_22793, "*", tx + 2, ty + 1, UiTheme.TEXT_DARK, false)
            }
        }
    }

    /**
     * Reads SIZE * SIZE entries from pxs and skips cells whose alpha is zero, as the grid does.
     */
    private fun drawBrushMini(ctx: class_332, pxs: IntArray, x: Int, y: Int, scale: Int) {
        for (v in 0 until SIZE) for (u in 0 until SIZE) {
            val c = pxs[v * SIZE + u]
            if (c ushr 24 != 0) ctx.method_25294(x + u * scale, y + v * scale, x + (u + 1) * scale, y + (v + 1) * scale, c)
        }
    }

    private fun renderButton(ctx: class_332, r: Rect, label: String, mouseX: Int, mouseY: Int, primary: Boolean = false) {
        val hovered = r.contains(mouseX.toDouble(), mouseY.toDouble())
        // The primary button keeps its accent fill whether or not it is hovered.
        val fill = if (primary) UiTheme.ACCENT_GREEN else if (hovered) UiTheme.BG_HOVER else UiTheme.BG_INSET
        UiTheme.roundedFill(ctx, r.x, r.y, r.w, r.h, fill, 6)
        UiTheme.roundedBorder(ctx, r.x, r.y, r.w, r.h, UiTheme.BORDER_SOFT, 6)
        val tw = field_22793.method_1727(label)
        // The label is centred on its measured width, with a fixed 7 px offset from the top.
        ctx.method_51433(field_22793, label, r.x + (r.w - tw) / 2, r.y + 7, if (primary) UiTheme.TEXT_ON_ACCENT else UiTheme.TEXT_DARK, false)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The grid is tested first, so a click on a cell paints and never reaches the buttons. The
        // right button erases.
        if (button == 0 || button == 1) {
            if (paintCell(mouseX, mouseY, button == 1)) return true
        }
        if (button == 0) {
            if (saveBtn.contains(mouseX, mouseY)) {
                saveCurrent()
                return true
            }
            if (exportBtn.contains(mouseX, mouseY)) {
                exportCurrent()
                return true
            }
            if (clearBtn.contains(mouseX, mouseY)) {
                // Clear keeps editingId and the name, so the next save replaces the same brush;
                // New drops both.
                pixels.fill(0)
                return true
            }
            if (newBtn.contains(mouseX, mouseY)) {
                editingId = null
                editingName = ""
                pixels.fill(0)
                return true
            }
            if (doneBtn.contains(mouseX, mouseY)) {
                method_25419()
                return true
            }

            // Same row position and tile pitch as renderBrushList.
            val y = gridY + SIZE * cell + 18
            CustomBrushLibrary.allBrushes.take(10).forEachIndexed { i, b ->
                val tx = gridX + i * 26
                if (mouseX >= tx && mouseX < tx + 22 && mouseY >= y && mouseY < y + 22) {
                    // Shift-click deletes a saved brush; built-in brushes (negative ids) are only loaded
                    if (class_437.method_25442() && b.id >= 0L) CustomBrushLibrary.delete(b) else loadBrush(b)
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Drag painting returns paintCell's result directly, so a drag outside the grid returns
        // false without reaching super.
        if (button == 0 || button == 1) return paintCell(mouseX, mouseY, button == 1)
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    private fun paintCell(mouseX: Double, mouseY: Double, erase: Boolean): Boolean {
        // floor on the Double offset gives the same negative handling as floorDiv in renderGrid.
        val u = floor((mouseX - gridX) / cell).toInt()
        val v = floor((mouseY - gridY) / cell).toInt()
        if (u !in 0 until SIZE || v !in 0 until SIZE) return false
        // The RGB of PaintTool.argb is kept and alpha is forced opaque, so 0x80336699 is stored as
        // 0xFF336699.
        pixels[v * SIZE + u] = if (erase) 0 else (0xFF shl 24) or (PaintTool.argb and 0x00FFFFFF)
        return true
    }

    private fun saveCurrent() {
        val id = editingId
        // A built-in brush is saved as "<name> Copy", or "Default Copy" when it has no name.
        // Otherwise the brush keeps its name, or gets "Brush N" with N = brushes.size + 1, so
        // three stored brushes give "Brush 4".
        val name = if (id != null && id < 0L) {
            "${editingName.ifBlank { "Default" }} Copy"
        } else {
            editingName.ifBlank { "Brush ${CustomBrushLibrary.brushes.size + 1}" }
        }
        val saved = CustomBrushLibrary.addOrReplace(
            CustomBrushLibrary.CustomBrush(
                id = if (id != null && id >= 0L) id else System.currentTimeMillis(),
                name = name,
                pixels = pixels.copyOf()
            )
        )
        // Reloading the returned brush sets editingId, so later saves replace this brush instead
        // of adding another.
        loadBrush(saved)
    }

    private fun exportCurrent() {
        // An unsaved brush is saved first so that it becomes the selected brush; the export
        // carries the grid as it is now, edits not yet saved included.
        if (editingId == null) saveCurrent()
        // If nothing is selected even after saving, export does nothing.
        val selected = CustomBrushLibrary.selected ?: return
        CustomBrushLibrary.exportBrush(selected.copy(pixels = pixels.copyOf()))
    }

    private fun loadBrush(brush: CustomBrushLibrary.CustomBrush?) {
        if (brush == null) {
            editingId = null
            editingName = ""
            pixels.fill(0)
            return
        }
        editingId = brush.id
        editingName = brush.name
        // Copies at most pixels.size entries. If the brush array is shorter, the remaining cells
        // keep their earlier values.
        brush.pixels.copyInto(pixels, 0, 0, minOf(brush.pixels.size, pixels.size))
        // Selecting here makes the loaded or saved brush the one PaintTool uses.
        CustomBrushLibrary.selected = brush
        PaintTool.customBrush = brush
    }

    /**
     * Mutates the existing Rect in place, so the button fields keep the same instances across
     * calls to method_25426.
     */
    private fun set(rect: Rect, x: Int, y: Int, w: Int, h: Int) {
        rect.x = x
        rect.y = y
        rect.w = w
        rect.h = h
    }
}
