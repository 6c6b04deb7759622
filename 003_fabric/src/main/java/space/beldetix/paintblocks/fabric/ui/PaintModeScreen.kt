/*
 * Runs paint mode as an on-screen overlay: method_25426 enters PaintMode and loads stamps,
 * method_25419 exits it, and method_25393 copies the raw GLFW state of W, A, S, D, space, control
 * and shift into the game options. Mouse presses go first to the fixed right-column buttons, then
 * the stamp gallery and the tool panel, then look-around, and finally to a paint action chosen
 * from StampLibrary and PaintTool state. Every paint action raycasts the cursor with CursorRay and
 * turns the hit into a block, a Face and texel coordinates with computeFaceUV. It then hands them
 * to ClientPaintStore, ShapeTools or StampLibrary, with PaintHistory begin/end calls grouping the
 * writes. Button positions are written only while drawing and read by the click handlers, so hit
 * tests use the layout of the last frame drawn.
 */
package space.beldetix.paintblocks.fabric.ui

import java.net.URI

import net.minecraft.class_156
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5498

import org.lwjgl.glfw.GLFW

import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.input.CursorRay
import space.beldetix.paintblocks.fabric.input.PaintMode
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.net.ClientNet
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.store.PaintHistory
import space.beldetix.paintblocks.fabric.store.PaintPersistence
import space.beldetix.paintblocks.fabric.store.PaintSettings
import space.beldetix.paintblocks.fabric.store.ShapeTools
import space.beldetix.paintblocks.fabric.store.StampLibrary

/**
 * Fullscreen HUD overlay shown while the player is in paint mode. Renders the
 * tool panel, stamp gallery, status hint and cursor.
 */
class PaintModeScreen : class_437(class_2561.method_43470("Paint Mode")) {

    override fun method_25421(): Boolean = false

    /**
     * Enters PaintMode first, then registers the icon textures the buttons draw, then loads the
     * stamp library; runCatching swallows a load failure so the overlay still opens.
     */
    override fun method_25426() {
        val mc = class_310.method_1551()
        PaintMode.enter(mc)
        IconTextures.ensureRegistered()
        runCatching { StampLibrary.load() }
    }

    /**
     * Leaves PaintMode before delegating to the superclass, pairing with the PaintMode.enter call
     * in method_25426.
     */
    override fun method_25419() {
        val mc = class_310.method_1551()
        PaintMode.exit(mc)
        super.method_25419()
    }

    /**
     * Advances PaintMode's animation first. If the window handle, options or field_1724 is missing
     * it returns early and leaves the option fields as they were. Otherwise it polls GLFW directly
     * and pushes each key's state into an option field, with either control key driving field_1867
     * and either shift key driving field_1832.
     */
    override fun method_25393() {
        super.method_25393()
        val mc = class_310.method_1551()
        PaintMode.tickAnim(mc)
        val window = mc.method_22683()?.method_4490() ?: return
        val opts = mc.field_1690 ?: return
        if (mc.field_1724 == null) return

        // True while GLFW reports the key as held down at this tick.
        fun tickDown(k: Int) = GLFW.glfwGetKey(window, k) == GLFW.GLFW_PRESS
        opts.field_1894.method_23481(tickDown(GLFW.GLFW_KEY_W))
        opts.field_1881.method_23481(tickDown(GLFW.GLFW_KEY_S))
        opts.field_1913.method_23481(tickDown(GLFW.GLFW_KEY_A))
        opts.field_1849.method_23481(tickDown(GLFW.GLFW_KEY_D))
        opts.field_1903.method_23481(tickDown(GLFW.GLFW_KEY_SPACE))
        opts.field_1867.method_23481(tickDown(GLFW.GLFW_KEY_LEFT_CONTROL) || tickDown(GLFW.GLFW_KEY_RIGHT_CONTROL))
        opts.field_1832.method_23481(tickDown(GLFW.GLFW_KEY_LEFT_SHIFT) || tickDown(GLFW.GLFW_KEY_RIGHT_SHIFT))
    }

    override fun method_25420(g: class_332, mouseX: Int, mouseY: Int, a: Float) {
        // Intentionally empty — leaves the world render visible and we do not
        // fill any translucent menu background.
    }

    // --- interaction state ---
    private var lastMouseX = 0.0
    /**
     * lastMouseX and lastMouseY hold the previous cursor sample. Brush drags interpolate dabs from
     * here to the new position, and every press, drag and shape start resets them.
     */
    private var lastMouseY = 0.0
    /** True from a press that opened a brush, spray or erase stroke until its release; only then do drags paint. */
    private var stroking = false

    /** When non-null the next left/right drag draws a shape from this anchor. */
    @Volatile private var shapeAnchor: ShapeAnchor? = null
    /** Live cursor position for the in-progress shape preview. */
    @Volatile private var shapeCursorX: Double = 0.0
    @Volatile private var shapeCursorY: Double = 0.0
    /**
     * Starts from PaintSettings.defaultPanelOpen each time the overlay is created, and Ctrl+P
     * flips it. While it is false, neither button column is drawn or hit-tested.
     */
    @Volatile private var panelOpen: Boolean = PaintSettings.defaultPanelOpen
    /** Whether the secondary utility column is also visible. */
    @Volatile private var moreOpen = false
    /** Stamp gallery toggle. */
    @Volatile private var stampsOpen = false
    /**
     * Written by renderStampsButton every frame and read by the click handler and galleryLayout;
     * both stay 0 until the first frame is drawn.
     */
    private var stampsBtnX = 0
    private var stampsBtnY = 0
    private val stampsBtnW = 28
    private val stampsBtnH = 28

    /** Gear button that opens the settings screen; right edge, just above the stamps button. */
    private var settingsBtnX = 0
    private var settingsBtnY = 0
    private val settingsBtnW = 28
    private val settingsBtnH = 28

    /** Donation button; sits above the settings gear, same column. */
    private var coffeeBtnX = 0
    private var coffeeBtnY = 0
    private val coffeeBtnW = 28
    private val coffeeBtnH = 28

    /** Gallery geometry, recomputed on each use. */
    private data class GalleryLayout(val x: Int, val y: Int, val tile: Int, val gap: Int, val rows: Int)

    /**
     * Sizes the gallery card from the stamp count: up to six 32-pixel tiles per row, rows rounded
     * up, the card centred vertically on the stamps button and 8 pixels to its left. With 8
     * stamps, cols = 6, cardW = 12 + 192 + 20 = 224, rows = (8 + 5) / 6 = 2 and cardH = 12 + 64 +
     * 4 = 80. With no stamps, cols is forced to 1 and the height still reserves one tile row,
     * giving a 44 by 44 card for the empty message.
     */
    private fun galleryLayout(): GalleryLayout {
        val pad = 6
        val tile = 32
        val gap = 4
        val n = StampLibrary.stamps.size
        val cols = (n.coerceAtMost(6)).coerceAtLeast(1)
        val cardW = pad * 2 + cols * tile + (cols - 1) * gap
        val rows = if (n == 0) 0 else (n + cols - 1) / cols
        val cardH = pad * 2 + rows.coerceAtLeast(1) * tile + (rows - 1).coerceAtLeast(0) * gap
        val x = stampsBtnX - cardW - 8
        val y = stampsBtnY + stampsBtnH / 2 - cardH / 2
        return GalleryLayout(x, y, tile, gap, rows)
    }

    /**
     * Records where a two-point shape drag started. The block, face and texel are used by the
     * commit, the screen position is used by the preview, and erase marks that the right button
     * began it.
     */
    private data class ShapeAnchor(
        val bx: Int, val by: Int, val bz: Int, val face: Face, val u: Int, val v: Int,
        val screenX: Double, val screenY: Double, val erase: Boolean,
    )

    // —— tool buttons ——
    private data class ToolButton(
        val id: String,
        val label: String,
        val hint: String,
        val icon: class_2960? = null,
        var x: Int = 0,
        var y: Int = 0,
        val w: Int = 28,
        val h: Int = 28,
        val isActive: () -> Boolean = { false },
        val onClick: () -> Unit,
    ) {
        // Half-open hit test against the position last assigned by layoutAndDraw, using w and h.
        // Drawing uses the caller's btnW and btnH instead, so the two must stay equal (28 here)
        // for clicks to match what is drawn.
        fun contains(mx: Double, my: Double) = mx >= x && mx < x + w && my >= y && my < y + h
    }

    private var toast: String = ""
    private var toastUntilMs: Long = 0

    /**
     * Replaces any message already showing and keeps the new one visible for 1800 ms; renderToast
     * hides it once the clock passes toastUntilMs.
     */
    private fun toast(msg: String) {
        toast = msg
        toastUntilMs = System.currentTimeMillis() + 1800
    }

    /**
     * Both lists are built once, on first access, so each button keeps one identity across frames
     * and layoutAndDraw can store positions in it. The onClick lambdas read PaintTool and
     * StampLibrary state at click time, not at build time.
     */
    private val buttons: List<ToolButton> by lazy { buildPrimaryButtons() }
    private val secondaryButtons: List<ToolButton> by lazy { buildSecondaryButtons() }

    private fun buildPrimaryButtons(): List<ToolButton> {
        return listOf(
            ToolButton("brush", "B", "Brush (F)", IconTextures.brush, isActive = { PaintTool.mode == PaintTool.Mode.BRUSH }) {
                PaintTool.mode = PaintTool.Mode.BRUSH; toast("Brush")
            },
            ToolButton("bucket", "Bk", "Bucket (F)", IconTextures.bucket, isActive = { PaintTool.mode == PaintTool.Mode.BUCKET }) {
                PaintTool.mode = PaintTool.Mode.BUCKET; toast("Bucket")
            },
            ToolButton("line", "L", "Line (drag)", IconTextures.line, isActive = { PaintTool.mode == PaintTool.Mode.LINE }) {
                PaintTool.mode = PaintTool.Mode.LINE; toast("Line")
            },
            ToolButton("rect", "R", "Rectangle (drag)\nShift-click for filled", IconTextures.rect, isActive = {
                PaintTool.mode == PaintTool.Mode.RECT || PaintTool.mode == PaintTool.Mode.RECT_FILL
            }) {
                // From any mode except RECT this selects the outline rectangle. Pressing again
                // while RECT is active switches to RECT_FILL, and a third press goes back to RECT.
                PaintTool.mode = if (PaintTool.mode == PaintTool.Mode.RECT) PaintTool.Mode.RECT_FILL else PaintTool.Mode.RECT
                toast(if (PaintTool.mode == PaintTool.Mode.RECT_FILL) "Rect (filled)" else "Rect (outline)")
            },
            ToolButton("circle", "O", "Ellipse (drag)\nClick again for filled", IconTextures.circle, isActive = {
                PaintTool.mode == PaintTool.Mode.CIRCLE || PaintTool.mode == PaintTool.Mode.CIRCLE_FILL
            }) {
                // Same cycle as the rectangle: the first press from another tool gives CIRCLE, and
                // each further press flips between CIRCLE and CIRCLE_FILL.
                PaintTool.mode = if (PaintTool.mode == PaintTool.Mode.CIRCLE) PaintTool.Mode.CIRCLE_FILL else PaintTool.Mode.CIRCLE
                toast(if (PaintTool.mode == PaintTool.Mode.CIRCLE_FILL) "Ellipse (filled)" else "Ellipse")
            },
            ToolButton("spray", "Sp", "Spray", IconTextures.spray, isActive = { PaintTool.mode == PaintTool.Mode.SPRAY }) {
                PaintTool.mode = PaintTool.Mode.SPRAY; toast("Spray")
            },
            ToolButton("eyedrop", "I", "Eyedropper", IconTextures.eyedropper, isActive = { PaintTool.mode == PaintTool.Mode.EYEDROPPER }) {
                PaintTool.mode = PaintTool.Mode.EYEDROPPER; toast("Eyedropper")
            },
            ToolButton("mirror", "My", "Mirror painting\nClick: toggle horizontal\nShift+click: toggle vertical", IconTextures.mirror, isActive = {
                PaintTool.mirrorU || PaintTool.mirrorV
            }) {
                // With method_25442 true this flips vertical mirroring, otherwise horizontal. The
                // two flags are independent, so both can be on at once.
                if (class_437.method_25442()) PaintTool.mirrorV = !PaintTool.mirrorV
                else PaintTool.mirrorU = !PaintTool.mirrorU
                val flags = buildString {
                    if (PaintTool.mirrorU) append("↔")
                    if (PaintTool.mirrorV) append("↕")
                }
                // The toast lists the active axes: both on gives "Mirror ↔↕", neither gives
                // "Mirror off".
                toast("Mirror " + (if (flags.isEmpty()) "off" else flags))
            },
            ToolButton("palette", "P", "Palette (G)", IconTextures.palette) {
                field_22787?.method_1507(PaletteScreen())
            },
            ToolButton("stamp", "St", "Capture face as stamp", IconTextures.stamp, isActive = {
                StampLibrary.pendingCapture
            }) {
                // Arming capture clears the selected stamp, so the next left press takes the
                // capture branch and the stamps button loses its armed highlight.
                StampLibrary.pendingCapture = !StampLibrary.pendingCapture
                if (StampLibrary.pendingCapture) {
                    StampLibrary.selected = null
                    toast("Click a face to capture")
                } else {
                    toast("Capture cancelled")
                }
            },
            ToolButton("more", "+", "More tools", IconTextures.more, isActive = { moreOpen }) {
                moreOpen = !moreOpen
            },
        )
    }

    private fun buildSecondaryButtons(): List<ToolButton> {
        // mc is read once, when the list is first built, and reused by every click handler below.
        val mc = class_310.method_1551()
        return listOf(
            ToolButton("undo", "U", "Undo (Ctrl+Z)", IconTextures.undo) {
                if (PaintHistory.undo()) toast("Undo") else toast("Nothing to undo")
            },
            ToolButton("redo", "R", "Redo (Ctrl+Y)", IconTextures.redo) {
                if (PaintHistory.redo()) toast("Redo") else toast("Nothing to redo")
            },
            ToolButton("save", "S", "Save (Ctrl+S)", IconTextures.save) {
                PaintPersistence.saveNow(mc); toast("Saved")
            },
            ToolButton("export", "E", "Export face PNG (Ctrl+E)", IconTextures.export) {
                // onClick receives no coordinates, so the live cursor position is read instead. It
                // is rescaled by field_22789 over method_4480 and field_22790 over method_4507
                // before going to CursorRay.raycast.
                val mx = mc.field_1729.method_1603() * field_22789 / mc.method_22683().method_4480()
                val my = mc.field_1729.method_1604() * field_22790 / mc.method_22683().method_4507()
                val hit = CursorRay.raycast(mc, mx, my)
                val side = hit?.method_17780()
                if (hit != null && side != null) {
                    val pos = hit.method_17777()
                    // A null result from exportFacePng is reported as an empty face.
                    val p = PaintPersistence.exportFacePng(pos.method_10263(), pos.method_10264(), pos.method_10260(), side.toPaintFace())
                    toast(if (p != null) "Exported" else "Nothing on that face")
                } else toast("Aim at a block")
            },
            ToolButton("persp", "V", "Cycle perspective", IconTextures.perspective) {
                val p = mc.field_1690.method_31044()
                // Cycles the three perspective values in a fixed order, wrapping from the third
                // back to the first. The when is exhaustive over the enum, so it needs no else.
                val next = when (p) {
                    class_5498.field_26664 -> class_5498.field_26665
                    class_5498.field_26665 -> class_5498.field_26666
                    class_5498.field_26666 -> class_5498.field_26664
                }
                mc.field_1690.method_31043(next)
                // Reads the value back after setting it and turns its enum name into a lowercase
                // label, replacing underscores with spaces.
                toast("View: " + mc.field_1690.method_31044().name.lowercase().replace('_', ' '))
            },
            ToolButton("clear", "X", "Clear all (Ctrl+⇧+C)", IconTextures.clear) {
                // Clears the store outright, with no PaintHistory begin/end around the call.
                ClientPaintStore.clearAll(); toast("Cleared")
            },
        )
    }

    // --- input handling ---
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Donation (Ko-fi) button — opens the Ko-fi page in the system browser.
        if (button == 0 && mouseX >= coffeeBtnX && mouseX < coffeeBtnX + coffeeBtnW &&
            mouseY >= coffeeBtnY && mouseY < coffeeBtnY + coffeeBtnH) {
            // runCatching keeps a failure to open the browser inside the handler. The thank-you
            // toast and the consumed click happen either way.
            runCatching { class_156.method_668().method_673(URI("https://ko-fi.com/exampledev")) }
            toast("Thanks for considering a donation ❤")
            return true
        }
        // Settings button — opens the settings screen, parented to this overlay.
        if (button == 0 && mouseX >= settingsBtnX && mouseX < settingsBtnX + settingsBtnW &&
            mouseY >= settingsBtnY && mouseY < settingsBtnY + settingsBtnH) {
            // SettingsScreen receives this overlay as its parent.
            class_310.method_1551().method_1507(SettingsScreen(this))
            return true
        }
        // Stamp gallery toggle button.
        if (button == 0 && mouseX >= stampsBtnX && mouseX < stampsBtnX + stampsBtnW &&
            mouseY >= stampsBtnY && mouseY < stampsBtnY + stampsBtnH) {
            // Only toggles visibility; the gallery geometry is recomputed from StampLibrary on
            // every draw and click.
            stampsOpen = !stampsOpen
            return true
        }
        // Tested after the right-column buttons and before the tool panel. handleGalleryClick
        // returns false for clicks on the card padding between tiles, so those fall through to the
        // paint logic below.
        if (button == 0 && stampsOpen && handleGalleryClick(mouseX, mouseY)) return true

        // Panel buttons react to the left button only while the panel is shown, and the secondary
        // column only while moreOpen. The first button whose last drawn rectangle contains the
        // point consumes the click.
        if (panelOpen && button == 0) {
            for (b in buttons) if (b.contains(mouseX, mouseY)) { b.onClick(); return true }
            if (moreOpen) for (b in secondaryButtons) if (b.contains(mouseX, mouseY)) { b.onClick(); return true }
        }
        // Middle-drag = look around. Also alt+left is a convenience alias.
        if (!PaintMode.focused && (button == 2 || (button == 0 && class_437.method_25443()))) {
            // Only records the start point. The rotation happens in the drag handler, which
            // applies it whether or not PaintMode.focused is set.
            lastMouseX = mouseX; lastMouseY = mouseY
            return true
        }
        when (button) {
            0, 1 -> {
                // Left paints and right erases. The branches below run in priority order: pending
                // capture, armed stamp, eyedropper, then two-point shapes. The first three are
                // left-button only, so a right press in those states falls through to a shape or
                // an erase stroke.
                val erase = button == 1
                var handled = false
                if (!erase && StampLibrary.pendingCapture) {
                    // Capture mode: left-click picks the face under the cursor as a stamp.
                    val mc = class_310.method_1551()
                    val hit = CursorRay.raycast(mc, mouseX, mouseY)
                    val side = hit?.method_17780()
                    if (hit != null && side != null) {
                        val pos = hit.method_17777()
                        // captureFace returns null for an empty face. A successful capture is
                        // selected at once, so the next left press stamps it.
                        val s = StampLibrary.captureFace(pos.method_10263(), pos.method_10264(), pos.method_10260(), side.toPaintFace())
                        if (s != null) { StampLibrary.selected = s; toast("Stamp saved") } else toast("Face is empty")
                    } else toast("Aim at a painted face")
                    // Capture mode ends after one attempt, whether the ray hit, missed or found an
                    // empty face.
                    StampLibrary.pendingCapture = false
                    handled = true
                } else if (!erase && StampLibrary.selected != null) {
                    // Armed: a single click stamps the currently-selected stamp.
                    placeStampAt(mouseX, mouseY)
                    handled = true
                } else if (!erase && PaintTool.mode == PaintTool.Mode.EYEDROPPER) {
                    // Eyedropper: a single click samples the color under the cursor.
                    eyedropAt(mouseX, mouseY)
                    handled = true
                } else if (PaintTool.isTwoPoint(PaintTool.mode)) {
                    // beginShape returns null when the ray misses. The shape then never starts,
                    // drags do nothing, and the release only calls PaintHistory.end.
                    shapeAnchor = beginShape(mouseX, mouseY, erase)
                    shapeCursorX = mouseX; shapeCursorY = mouseY
                    lastMouseX = mouseX; lastMouseY = mouseY
                    handled = true
                }
                if (!handled) {
                    // Bucket: a single click fills and is done.
                    if (PaintTool.mode == PaintTool.Mode.BUCKET && !erase) {
                        // Bucket fills once and does not set stroking, so drags do nothing until
                        // the next press.
                        bucketAt(mouseX, mouseY)
                    } else if (PaintTool.mode == PaintTool.Mode.SPRAY && !erase) {
                        // Spray opens a history group and sets stroking so the drag handler keeps
                        // spraying; the group closes on release.
                        PaintHistory.begin(); stroking = true; sprayAt(mouseX, mouseY)
                    } else {
                        // Brush, erase and every remaining mode open a group and lay the first dab
                        // here. Later dabs come from the drag handler, interpolated from
                        // lastMouseX and lastMouseY.
                        PaintHistory.begin(); stroking = true
                        paintAt(mouseX, mouseY, erase)
                    }
                    lastMouseX = mouseX; lastMouseY = mouseY
                }
                // Left and right presses are always consumed here, even when nothing was hit.
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        when (button) {
            0, 1 -> {
                // Cleared for either button, so releasing the right button during a left stroke
                // also ends that stroke.
                stroking = false
                val anchor = shapeAnchor
                if (anchor != null) {
                    // commitShape brackets the shape in its own PaintHistory begin/end. Clearing
                    // the anchor afterwards removes the preview and stops drags from moving its
                    // end point.
                    commitShape(anchor, mouseX, mouseY)
                    shapeAnchor = null
                } else {
                    // Closes the history group the press opened for a brush, spray or erase
                    // stroke.
                    PaintHistory.end()
                }
            }
        }
        return super.method_25406(mouseX, mouseY, button)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Adds dx × 0.25 to the value read by method_36454 and dy × 0.25 to the value read by
        // method_36455, the latter clamped to -90..90. A 40-pixel horizontal drag adds 10.
        if (button == 2 || (button == 0 && class_437.method_25443())) {
            val mc = class_310.method_1551()
            val player = mc.field_1724
            if (player != null) {
                val sens = 0.25f
                player.method_36456(player.method_36454() + dx.toFloat() * sens)
                player.method_36457((player.method_36455() + dy.toFloat() * sens).coerceIn(-90f, 90f))
            }
            lastMouseX = mouseX; lastMouseY = mouseY
            return true
        }
        if (button == 0 || button == 1) {
            // A right-drag with the spray goes on erasing as its press did, like the brush.
            if (stroking && (PaintTool.mode == PaintTool.Mode.BRUSH || (PaintTool.mode == PaintTool.Mode.SPRAY && button == 1))) {
                val erase = button == 1
                // Lays one dab every 2 screen pixels along the segment since the last sample, so
                // fast drags leave no gaps. A 10-pixel move gives steps = 5 at t = 0.2, 0.4 … 1.0,
                // and a move under 4 pixels still gives one dab at the new position. t starts
                // above 0, so the previous end point is not painted again.
                val steps = maxOf(1, (Math.hypot(mouseX - lastMouseX, mouseY - lastMouseY) / 2.0).toInt())
                for (i in 1..steps) {
                    val t = i.toDouble() / steps
                    val sx = lastMouseX + (mouseX - lastMouseX) * t
                    val sy = lastMouseY + (mouseY - lastMouseY) * t
                    paintAt(sx, sy, erase)
                }
                lastMouseX = mouseX; lastMouseY = mouseY
                return true
            }
            // Left-drag spray reaches this branch, since right-drag spray took the one above. It
            // lays one burst per drag event at the cursor, without interpolation.
            if (stroking && PaintTool.mode == PaintTool.Mode.SPRAY) {
                sprayAt(mouseX, mouseY)
                lastMouseX = mouseX; lastMouseY = mouseY
                return true
            }
            // Shape drags only move the preview end point; nothing is written until release.
            if (shapeAnchor != null) {
                shapeCursorX = mouseX; shapeCursorY = mouseY
                // During drag we keep the final commit on mouse release.
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    /**
     * Every wheel event is consumed. Ctrl changes opacity by 16 per notch within 16..255, and the
     * toast shows a percentage: 128 * 100 / 255 = 50%. Shift changes the radius by the truncated
     * wheel amount, so deltas smaller than 1 leave it unchanged. Otherwise the field of view moves
     * by 5 per notch through PaintMode.setZoom.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        val mc = class_310.method_1551()
        if (class_437.method_25441()) {
            // Ctrl+wheel = opacity (16..255).
            PaintTool.opacity = (PaintTool.opacity + (vAmount * 16).toInt()).coerceIn(16, 255)
            toast("Opacity " + (PaintTool.opacity * 100 / 255) + "%")
        } else if (class_437.method_25442()) {
            // Shift+wheel = brush radius (1..8).
            PaintTool.radius = (PaintTool.radius + vAmount.toInt()).coerceIn(1, 8)
        } else {
            PaintMode.setZoom(mc, PaintMode.fov - (vAmount * 5).toInt())
        }
        return true
    }
    /**
     * Shortcuts read the modifier bits delivered with the key event, not polled key state. Each
     * matched shortcut returns true. F and G ignore modifiers, so Ctrl+F also toggles the tool.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val mc = class_310.method_1551()
        val ctrl = (modifiers and GLFW.GLFW_MOD_CONTROL) != 0
        val shift = (modifiers and GLFW.GLFW_MOD_SHIFT) != 0
        if (ctrl && keyCode == GLFW.GLFW_KEY_P) { panelOpen = !panelOpen; toast(if (panelOpen) "Tools shown" else "Tools hidden"); return true }
        // Ctrl+Shift+Z redoes, like Ctrl+Y. These shortcuts show no toast, unlike the matching
        // panel buttons.
        if (ctrl && keyCode == GLFW.GLFW_KEY_Z) { if (shift) PaintHistory.redo() else PaintHistory.undo(); return true }
        if (ctrl && keyCode == GLFW.GLFW_KEY_Y) { PaintHistory.redo(); return true }
        if (ctrl && keyCode == GLFW.GLFW_KEY_S) { PaintPersistence.saveNow(mc); return true }
        if (ctrl && shift && keyCode == GLFW.GLFW_KEY_C) { ClientPaintStore.clearAll(); return true }
        // Exports the face under the current cursor, rescaled the same way as the export button.
        // The key is consumed even when nothing is hit or nothing is exported.
        if (ctrl && keyCode == GLFW.GLFW_KEY_E) {
            val hit = CursorRay.raycast(mc,
                mc.field_1729.method_1603() * field_22789 / mc.method_22683().method_4480(),
                mc.field_1729.method_1604() * field_22790 / mc.method_22683().method_4507())
            if (hit != null) {
                val side = hit.method_17780()
                if (side != null) {
                    val pos = hit.method_17777()
                    PaintPersistence.exportFacePng(pos.method_10263(), pos.method_10264(), pos.method_10260(), side.toPaintFace())
                }
            }
            return true
        }
        // F turns BRUSH into BUCKET; from any other mode, including BUCKET, it selects BRUSH.
        if (keyCode == GLFW.GLFW_KEY_F) {
            // Toggle brush <-> bucket as a quick path.
            PaintTool.mode = if (PaintTool.mode == PaintTool.Mode.BRUSH) PaintTool.Mode.BUCKET
                             else PaintTool.Mode.BRUSH
            return true
        }
        if (keyCode == GLFW.GLFW_KEY_G) {
            // field_22787 can be null; the key is then still consumed without opening the palette.
            field_22787?.method_1507(PaletteScreen())
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // --- raycast and paint ---

    private fun paintAt(mouseX: Double, mouseY: Double, erase: Boolean) {
        // Each lookup returns quietly on a miss, so a dab that hits no block writes nothing.
        val mc = class_310.method_1551()
        val hit = CursorRay.raycast(mc, mouseX, mouseY) ?: return
        val side = hit.method_17780() ?: return
        val pos = hit.method_17777()
        val face = side.toPaintFace()
        val (u, v) = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
            pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
        // Erasing is a stroke of the fully transparent colour 0x00000000 sent down the same path
        // as paint.
        val argb = if (erase) 0x00000000 else PaintTool.effectiveArgb()
        val stroke = Stroke(pos.method_10263(), pos.method_10264(), pos.method_10260(), face, u, v, argb, PaintTool.radius)
        // Applied locally first so the change shows at once. The network send is wrapped in
        // runCatching, so a send failure neither skips the mirrored strokes nor ends the drag.
        ClientPaintStore.applyStrokeLocal(stroke)
        runCatching { ClientNet.sendStroke(stroke) }
        // Mirrored copies are left to ShapeTools.mirroredBrushStroke, which is called with the
        // original stroke for every dab.
        ShapeTools.mirroredBrushStroke(stroke)
    }

    /** Begin a drag shape — records the face + UV where the drag started. */
    private fun beginShape(mouseX: Double, mouseY: Double, erase: Boolean): ShapeAnchor? {
        val mc = class_310.method_1551()
        val hit = CursorRay.raycast(mc, mouseX, mouseY) ?: return null
        val side = hit.method_17780() ?: return null
        val pos = hit.method_17777()
        val face = side.toPaintFace()
        val (u, v) = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
            pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
        // Keeps the screen position alongside the texel, so the preview can be drawn in screen
        // space while the commit uses face texels.
        return ShapeAnchor(pos.method_10263(), pos.method_10264(), pos.method_10260(), face, u, v, mouseX, mouseY, erase)
    }

    /** Commit the shape on the anchor's face; the end point counts only if it lands on that same face. */
    private fun commitShape(anchor: ShapeAnchor, mouseX: Double, mouseY: Double) {
        val mc = class_310.method_1551()
        val hit = CursorRay.raycast(mc, mouseX, mouseY)
        val side = hit?.method_17780()
        // The end texel defaults to the anchor's. A release off the anchor's block or face, or
        // over nothing, therefore commits a shape whose two points coincide, such as a one-point
        // line.
        var u1 = anchor.u; var v1 = anchor.v
        if (hit != null && side != null) {
            val pos = hit.method_17777()
            val face = side.toPaintFace()
            if (pos.method_10263() == anchor.bx && pos.method_10264() == anchor.by && pos.method_10260() == anchor.bz && face == anchor.face) {
                val uv = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
                    pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
                u1 = uv.first; v1 = uv.second
            }
            // If the end point is on a different block/face, the end UV stays at the anchor's.
        }
        // Colour, radius and mode are all read at commit time, so a change made during the drag
        // applies to the whole shape. If the mode is no longer a shape mode, the else branch draws
        // nothing.
        val argb = if (anchor.erase) 0x00000000 else PaintTool.effectiveArgb()
        val r = PaintTool.radius
        // All of the shape's writes are bracketed by one begin/end pair.
        PaintHistory.begin()
        when (PaintTool.mode) {
            PaintTool.Mode.LINE        -> ShapeTools.line(anchor.bx, anchor.by, anchor.bz, anchor.face, anchor.u, anchor.v, u1, v1, argb, r)
            PaintTool.Mode.RECT        -> ShapeTools.rect(anchor.bx, anchor.by, anchor.bz, anchor.face, anchor.u, anchor.v, u1, v1, argb, r)
            // The filled variants take no radius argument.
            PaintTool.Mode.RECT_FILL   -> ShapeTools.rectFill(anchor.bx, anchor.by, anchor.bz, anchor.face, anchor.u, anchor.v, u1, v1, argb)
            PaintTool.Mode.CIRCLE      -> ShapeTools.ellipse(anchor.bx, anchor.by, anchor.bz, anchor.face, anchor.u, anchor.v, u1, v1, argb, r)
            PaintTool.Mode.CIRCLE_FILL -> ShapeTools.ellipseFill(anchor.bx, anchor.by, anchor.bz, anchor.face, anchor.u, anchor.v, u1, v1, argb)
            else -> {}
        }
        PaintHistory.end()
    }

    /** Continuous spray stamp at the aimed block. */
    private fun sprayAt(mouseX: Double, mouseY: Double) {
        val mc = class_310.method_1551()
        val hit = CursorRay.raycast(mc, mouseX, mouseY) ?: return
        val side = hit.method_17780() ?: return
        val pos = hit.method_17777()
        val face = side.toPaintFace()
        val (u, v) = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
            pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
        // Spray always uses the paint colour; right-drag erasing with the spray goes through
        // paintAt instead.
        val argb = PaintTool.effectiveArgb()
        ShapeTools.spray(pos.method_10263(), pos.method_10264(), pos.method_10260(), face, u, v, argb, PaintTool.radius, PaintTool.sprayDensity)
    }

    /**
     * One-click eyedropper. Samples the face texel under the cursor, sets it
     * as the active (opaque) color and drops back to the brush.
     */
    private fun eyedropAt(mouseX: Double, mouseY: Double) {
        val mc = class_310.method_1551()
        val hit = CursorRay.raycast(mc, mouseX, mouseY) ?: return
        val side = hit.method_17780() ?: return
        val pos = hit.method_17777()
        val face = side.toPaintFace()
        val (u, v) = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
            pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
        val faceCanvas = ClientPaintStore.getFace(class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260()), face)
        // A face with no canvas counts as a sample of 0, whose alpha is 0, so it reports no paint.
        val sampled = faceCanvas?.getPixel(u, v) ?: 0
        if ((sampled ushr 24) == 0) {
            toast("No paint there")
        } else {
            // Keeps the sampled RGB and forces full alpha, so 0x80112233 becomes 0xFF112233; the
            // pick then switches back to the brush.
            PaintTool.argb = (0xFF shl 24) or (sampled and 0x00FFFFFF)
            PaintTool.mode = PaintTool.Mode.BRUSH
            toast("Picked color")
        }
    }

    /** Bucket-fill the face under the cursor starting at the aimed texel. */
    private fun bucketAt(mouseX: Double, mouseY: Double) {
        val mc = class_310.method_1551()
        val hit = CursorRay.raycast(mc, mouseX, mouseY) ?: return
        val side = hit.method_17780() ?: return
        val pos = hit.method_17777()
        val face = side.toPaintFace()
        val (u, v) = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
            pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
        // Passes PaintTool.argb, not the effectiveArgb used by the brush and shapes, and opens no
        // history group here.
        ClientPaintStore.bucketFillFace(pos.method_10263(), pos.method_10264(), pos.method_10260(), face, u, v, PaintTool.argb)
    }

    /** Places the currently-selected stamp on the face under the cursor. */
    private fun placeStampAt(mouseX: Double, mouseY: Double) {
        val mc = class_310.method_1551()
        val stamp = StampLibrary.selected ?: return
        val hit = CursorRay.raycast(mc, mouseX, mouseY) ?: return
        val side = hit.method_17780() ?: return
        val pos = hit.method_17777()
        val face = side.toPaintFace()
        val (u, v) = computeFaceUV(hit.method_17784().field_1352, hit.method_17784().field_1351, hit.method_17784().field_1350,
            pos.method_10263(), pos.method_10264(), pos.method_10260(), side)
        // The placement is bracketed by its own begin/end pair, since the press handler opens none
        // for stamps.
        PaintHistory.begin()
        StampLibrary.place(pos.method_10263(), pos.method_10264(), pos.method_10260(), face, u, v, stamp)
        PaintHistory.end()
        toast("Stamped")
    }

    /**
     * Turns a world hit point into integer texel coordinates on the hit face. The point is made
     * local to the block and clamped to the unit cube. Two axes are picked per side, some of them
     * flipped, and each 0..1 value is scaled by Protocol.FACE_RESOLUTION and truncated. A value of
     * exactly 1.0 would scale to n, so it is clamped to n - 1, where values just below 1 also
     * land.
     */
    private fun computeFaceUV(
        hx: Double, hy: Double, hz: Double,
        bx: Int, by: Int, bz: Int,
        side: class_2350,
    ): Pair<Int, Int> {
        // Local coords within the unit cube.
        val lx = (hx - bx).coerceIn(0.0, 1.0)
        val ly = (hy - by).coerceIn(0.0, 1.0)
        val lz = (hz - bz).coerceIn(0.0, 1.0)
        // The sides toPaintFace maps to UP and DOWN take x and z, with z flipped on DOWN. NORTH
        // and SOUTH use x and y, and WEST and EAST use z and y. y is flipped on every side face,
        // so v is 0 at the top edge; x is also flipped on NORTH and z on EAST.
        val (u, v) = when (side) {
            class_2350.field_11036 -> lx to lz
            class_2350.field_11033 -> lx to (1.0 - lz)
            class_2350.field_11043 -> (1.0 - lx) to (1.0 - ly)
            class_2350.field_11035 -> lx to (1.0 - ly)
            class_2350.field_11039 -> lz to (1.0 - ly)
            class_2350.field_11034 -> (1.0 - lz) to (1.0 - ly)
        }
        val n = Protocol.FACE_RESOLUTION
        val ui = (u * n).toInt().coerceIn(0, n - 1)
        val vi = (v * n).toInt().coerceIn(0, n - 1)
        return ui to vi
    }

    /**
     * Maps the six class_2350 values one-to-one onto the six Face values, in the same side order
     * as computeFaceUV.
     */
    private fun class_2350.toPaintFace(): Face = when (this) {
        class_2350.field_11036 -> Face.UP
        class_2350.field_11033 -> Face.DOWN
        class_2350.field_11043 -> Face.NORTH
        class_2350.field_11035 -> Face.SOUTH
        class_2350.field_11039 -> Face.WEST
        class_2350.field_11034 -> Face.EAST
    }

    // --- rendering ---

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Draw order sets stacking: HUD, panel, right-column buttons, gallery, shape preview,
        // toast, and the cursor on top. The settings and coffee buttons take their positions from
        // the stamps button drawn just before them, so that order must stay.
        super.method_25394(g, mouseX, mouseY, partialTick)
        renderHud(g, mouseX, mouseY)
        if (panelOpen) renderToolPanel(g, mouseX, mouseY)
        renderStampsButton(g, mouseX, mouseY)
        renderSettingsButton(g, mouseX, mouseY)
        renderCoffeeButton(g, mouseX, mouseY)
        if (stampsOpen) renderStampGallery(g, mouseX, mouseY)
        renderShapePreview(g)
        renderToast(g)
        renderCursor(g, mouseX, mouseY)
    }

    /** Draw a rubber-band preview for line/rect/ellipse modes. */
    private fun renderShapePreview(g: class_332) {
        // Drawn in screen space between the press point and the live cursor, not on the block
        // face, so it only approximates the committed shape. The colour is the paint RGB at alpha
        // 0xCC.
        val anchor = shapeAnchor ?: return
        val ax = anchor.screenX.toInt(); val ay = anchor.screenY.toInt()
        val bx = shapeCursorX.toInt(); val by = shapeCursorY.toInt()
        val color = (PaintTool.effectiveArgb() and 0x00FFFFFF) or (0xCC shl 24)
        val accent = 0xCCFFFFFF.toInt()
        when (PaintTool.mode) {
            PaintTool.Mode.LINE -> drawScreenLine(g, ax, ay, bx, by, color)
            PaintTool.Mode.RECT, PaintTool.Mode.RECT_FILL -> {
                val x0 = minOf(ax, bx); val x1 = maxOf(ax, bx)
                val y0 = minOf(ay, by); val y1 = maxOf(ay, by)
                if (PaintTool.mode == PaintTool.Mode.RECT_FILL)
                    // Filled rectangles add a faint fill at alpha 0x44 under the 1-pixel outline.
                    g.method_25294(x0, y0, x1, y1, (color and 0x00FFFFFF) or (0x44 shl 24))
                g.method_25294(x0, y0, x1, y0 + 1, color); g.method_25294(x0, y1, x1, y1 + 1, color)
                g.method_25294(x0, y0, x0 + 1, y1, color); g.method_25294(x1, y0, x1 + 1, y1, color)
            }
            PaintTool.Mode.CIRCLE, PaintTool.Mode.CIRCLE_FILL -> {
                // The ellipse is inscribed in the drag box, centred at its midpoint with half its
                // size as radii. The segment count scales with size: rx = 30 and ry = 10 give 80,
                // within the 16..96 limits. The walk starts at angle 0 and ends back there to
                // close the loop.
                val cx = (ax + bx) / 2; val cy = (ay + by) / 2
                val rx = kotlin.math.abs(bx - ax) / 2; val ry = kotlin.math.abs(by - ay) / 2
                val steps = ((rx + ry) * 2).coerceIn(16, 96)
                var px = cx + rx; var py = cy
                for (i in 1..steps) {
                    val t = i.toDouble() / steps * Math.PI * 2.0
                    val nx = (cx + kotlin.math.cos(t) * rx).toInt()
                    val ny = (cy + kotlin.math.sin(t) * ry).toInt()
                    drawScreenLine(g, px, py, nx, ny, color); px = nx; py = ny
                }
            }
            else -> {}
        }
        // Anchor pip so it's obvious where the drag started.
        g.method_25294(ax - 2, ay - 2, ax + 2, ay + 2, accent)
    }

    /**
     * Integer Bresenham line covering all octants. err tracks the offset from the ideal line, with
     * dy stored negative, and each step moves x, y or both. The end point is always plotted, and a
     * zero-length line plots one pixel.
     */
    private fun drawScreenLine(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        var x = x0; var y = y0
        val dx = kotlin.math.abs(x1 - x0); val dy = -kotlin.math.abs(y1 - y0)
        val sx = if (x0 < x1) 1 else -1; val sy = if (y0 < y1) 1 else -1
        var err = dx + dy
        while (true) {
            g.method_25294(x, y, x + 1, y + 1, argb)
            if (x == x1 && y == y1) break
            val e2 = 2 * err
            if (e2 >= dy) { err += dy; x += sx }
            if (e2 <= dx) { err += dx; y += sy }
        }
    }

    /**
     * Draws the primary column on the left edge, centred vertically; with 11 buttons the card is
     * 12 + 308 + 40 = 360 pixels tall. The secondary column, when open, sits 6 pixels to its right
     * and is centred on its own height: 12 + 168 + 20 = 200 for six buttons.
     */
    private fun renderToolPanel(g: class_332, mouseX: Int, mouseY: Int) {
        val pad = 6
        val btnW = 28
        val btnH = 28
        val gap = 4
        val panelW = pad * 2 + btnW
        val panelH = pad * 2 + buttons.size * btnH + (buttons.size - 1) * gap
        val px = 14
        val py = (field_22790 - panelH) / 2
        UiTheme.card(g, px, py, panelW, panelH)
        layoutAndDraw(g, mouseX, mouseY, buttons, px + pad, py + pad, btnW, btnH, gap, tooltipsRight = true)
        // Second column if open.
        if (moreOpen) {
            val sx = px + panelW + 6
            val sPanelH = pad * 2 + secondaryButtons.size * btnH + (secondaryButtons.size - 1) * gap
            val sy = (field_22790 - sPanelH) / 2
            UiTheme.card(g, sx, sy, panelW, sPanelH)
            layoutAndDraw(g, mouseX, mouseY, secondaryButtons, sx + pad, sy + pad, btnW, btnH, gap, tooltipsRight = true)
        }
    }

    /**
     * Lays buttons top to bottom at btnH + gap spacing and writes each position back into its
     * ToolButton, which the click handler later tests. Fill priority is active, then hovered, then
     * inset.
     */
    private fun layoutAndDraw(
        g: class_332, mouseX: Int, mouseY: Int, list: List<ToolButton>,
        startX: Int, startY: Int, btnW: Int, btnH: Int, gap: Int, tooltipsRight: Boolean,
    ) {
        var by = startY
        for (b in list) {
            b.x = startX; b.y = by
            val hovered = mouseX >= b.x && mouseX < b.x + btnW && mouseY >= b.y && mouseY < b.y + btnH
            val active = b.isActive()
            val fill = when {
                active -> UiTheme.ACCENT_GREEN
                hovered -> UiTheme.BG_HOVER
                else -> UiTheme.BG_INSET
            }
            UiTheme.roundedFill(g, b.x, b.y, btnW, btnH, fill, 6)
            UiTheme.roundedBorder(g, b.x, b.y, btnW, btnH, UiTheme.BORDER_SOFT, 6)
            // A 16×16 icon is centred in the button. The text label is drawn only when icon is
            // null, in the on-accent colour when the button is active.
            val ico = b.icon
            if (ico != null) {
                val ix = b.x + (btnW - 16) / 2
                val iy = b.y + (btnH - 16) / 2
                g.method_25290(ico, ix, iy, 0f, 0f, 16, 16, 16, 16)
            } else {
                val color = if (active) UiTheme.TEXT_ON_ACCENT else UiTheme.TEXT_DARK
                val tw = field_22793.method_1727(b.label)
                g.method_51433(field_22793, b.label, b.x + (btnW - tw) / 2, b.y + (btnH - 8) / 2, color, false)
            }
            // The hover tooltip sits 6 pixels beside the button, to the right when tooltipsRight
            // is set and to the left otherwise. It is sized to the hint text plus 12 pixels of
            // padding.
            if (hovered) {
                val hint = b.hint
                val hw = field_22793.method_1727(hint) + 12
                val tx = if (tooltipsRight) b.x + btnW + 6 else b.x - hw - 6
                val ty = b.y + (btnH - 16) / 2
                UiTheme.roundedFill(g, tx, ty, hw, 16, UiTheme.BG_CARD, 5)
                UiTheme.roundedBorder(g, tx, ty, hw, 16, UiTheme.BORDER_SOFT, 5)
                g.method_51433(field_22793, hint, tx + 6, ty + 4, UiTheme.TEXT_DARK, false)
            }
            by += btnH + gap
        }
    }

    private fun renderToast(g: class_332) {
        // Nothing is drawn once the 1800 ms window has passed, or if no message was ever set.
        if (System.currentTimeMillis() > toastUntilMs || toast.isEmpty()) return
        val tw = field_22793.method_1727(toast)
        val w = tw + 22; val h = 18
        // The pill is centred horizontally, 60 pixels above the vertical middle and 22 pixels
        // wider than the text.
        val x = (field_22789 - w) / 2
        val y = field_22790 / 2 - 60
        // Soft drop shadow for the pill.
        UiTheme.roundedFill(g, x + 1, y + 2, w, h, UiTheme.SHADOW, 8)
        UiTheme.roundedFill(g, x, y, w, h, UiTheme.BG_CARD, 8)
        UiTheme.roundedBorder(g, x, y, w, h, UiTheme.BORDER_SOFT, 8)
        g.method_51433(field_22793, toast, x + 11, y + 5, UiTheme.TEXT_DARK, false)
    }

    private fun renderHud(g: class_332, mouseX: Int, mouseY: Int) {
        // Centered keyboard-hint pill at the top. Pick the first variant that
        // fits the current window, falling back to the shortest.
        val full = "L paint   R erase   Mid-drag look   ^Z undo   ^P tools   G palette   Esc exit"
        val s = "L paint  R erase  Mid look  ^P tools"
        val tiny = "L paint · ^P tools"
        // A variant fits when its width plus 28 pixels of padding is at most 92% of the screen
        // width; at a width of 300 the limit is 276.
        val maxHintW = (field_22789 * 0.92).toInt()
        val hint = listOf(full, s, tiny).firstOrNull { field_22793.method_1727(it) + 28 <= maxHintW } ?: tiny
        val hw = field_22793.method_1727(hint)
        val hintW = hw + 28; val hintH = 20
        val hintX = (field_22789 - hintW) / 2; val hintY = 10
        UiTheme.roundedFill(g, hintX + 1, hintY + 2, hintW, hintH, UiTheme.SHADOW, 10)
        UiTheme.roundedFill(g, hintX, hintY, hintW, hintH, UiTheme.BG_CARD, 10)
        g.method_51433(field_22793, hint, hintX + 14, hintY + 6, UiTheme.TEXT_DARK, false)

        // Bottom brush readout card. Width scales with the window.
        val w = (field_22789 * 0.42).toInt().coerceIn(260, 380); val h = 56
        val x = (field_22789 - w) / 2
        val y = field_22790 - h - 14
        UiTheme.card(g, x, y, w, h)
        // Active color swatch — pill ring + swatch fill.
        val chipCx = x + 28
        val chipCy = y + h / 2
        UiTheme.circle(g, chipCx, chipCy, 16, 0xFFFFFFFF.toInt())
        UiTheme.circle(g, chipCx, chipCy, 14, PaintTool.argb)
        UiTheme.circleOutline(g, chipCx, chipCy, 16, UiTheme.BORDER_SOFT)

        // Brush preview disc — sized from the brush radius.
        val slotR = 16
        val iconCx = x + 70
        val iconCy = chipCy
        UiTheme.circle(g, iconCx, iconCy, slotR, UiTheme.BG_INSET)
        UiTheme.circleOutline(g, iconCx, iconCy, slotR, UiTheme.BORDER_SOFT)
        if (PaintTool.mode == PaintTool.Mode.BUCKET) {
            // Bucket mode shows a filled swatch dot instead of a brush preview.
            UiTheme.circle(g, iconCx, iconCy, slotR - 2, PaintTool.argb)
        } else {
            // Treats the brush as radius * 2 - 1 face pixels, scaled to the slot by pxScale = 28 /
            // 15 ≈ 1.87. Radius 4 gives 7 pixels and a disc radius of 6; radius 1 gives 0.93,
            // raised to 1.
            val facePx = (PaintTool.radius * 2 - 1).coerceAtLeast(1)
            val pxScale = ((slotR * 2 - 4) / 15f).coerceAtLeast(1f)
            val rUi = (facePx * pxScale * 0.5f).toInt().coerceAtLeast(1)
            UiTheme.circle(g, iconCx, iconCy, rUi, PaintTool.argb)
        }

        // Stats stack — only the radius on compact layouts; the zoom column
        // is shown only when there is room.
        val statsX = x + 96
        val kx = x + w - 42
        // wide tests the room between the stats column and the key box, which comes to w - 138
        // pixels.
        val wide = (kx - statsX) > 110
        if (wide) {
            g.method_51433(field_22793, "Brush", statsX, y + 12, UiTheme.TEXT_MUTED, false)
            g.method_51433(field_22793, "${PaintTool.radius} px", statsX, y + 24, UiTheme.TEXT_DARK, false)
            g.method_51433(field_22793, "Zoom", statsX + 60, y + 12, UiTheme.TEXT_MUTED, false)
            g.method_51433(field_22793, "${PaintMode.fov}°", statsX + 60, y + 24, UiTheme.TEXT_DARK, false)
        } else {
            g.method_51433(field_22793, "${PaintTool.radius}px", statsX, y + 24, UiTheme.TEXT_DARK, false)
        }
        // Glyph key on the right.
        val ky = y + 14
        UiTheme.roundedFill(g, kx, ky, 28, 28, UiTheme.BG_INSET, 6)
        UiTheme.roundedBorder(g, kx, ky, 28, 28, UiTheme.BORDER_SOFT, 6)
        g.method_51433(field_22793, "G", kx + 11, ky + 10, UiTheme.TEXT_DARK, false)
    }

    /**
     * Right-edge "Stamps" button — toggles a thumbnail gallery of every
     * captured stamp. Shows a small badge with the stamp count.
     */
    private fun renderStampsButton(g: class_332, mouseX: Int, mouseY: Int) {
        // Sits 14 pixels from the right edge, centred vertically. It is highlighted when the
        // gallery is open or a stamp is armed.
        stampsBtnX = field_22789 - stampsBtnW - 14
        stampsBtnY = (field_22790 - stampsBtnH) / 2
        val hovered = mouseX >= stampsBtnX && mouseX < stampsBtnX + stampsBtnW &&
                mouseY >= stampsBtnY && mouseY < stampsBtnY + stampsBtnH
        val active = stampsOpen || StampLibrary.selected != null
        val fill = when {
            active -> UiTheme.ACCENT_GREEN
            hovered -> UiTheme.BG_HOVER
            else -> UiTheme.BG_CARD
        }
        UiTheme.roundedFill(g, stampsBtnX + 1, stampsBtnY + 2, stampsBtnW, stampsBtnH, UiTheme.SHADOW, 6)
        UiTheme.roundedFill(g, stampsBtnX, stampsBtnY, stampsBtnW, stampsBtnH, fill, 6)
        UiTheme.roundedBorder(g, stampsBtnX, stampsBtnY, stampsBtnW, stampsBtnH, UiTheme.BORDER_SOFT, 6)
        g.method_25290(IconTextures.stamp,
            stampsBtnX + (stampsBtnW - 16) / 2, stampsBtnY + (stampsBtnH - 16) / 2,
            0f, 0f, 16, 16, 16, 16)

        // Stamp-count badge in the corner.
        val n = StampLibrary.stamps.size
        if (n > 0) {
            // Counts above 99 are shown as "99+" so the badge stays narrow.
            val badge = if (n > 99) "99+" else n.toString()
            val bw = field_22793.method_1727(badge) + 6
            val bx = stampsBtnX + stampsBtnW - bw + 2
            val by = stampsBtnY - 4
            UiTheme.roundedFill(g, bx, by, bw, 10, UiTheme.ACCENT_PINK, 5)
            UiTheme.roundedBorder(g, bx, by, bw, 10, UiTheme.BORDER_STRONG, 5)
            g.method_51433(field_22793, badge, bx + 3, by + 1, UiTheme.TEXT_ON_ACCENT, false)
        }

        // The tooltip is hidden while the gallery is open, since the card occupies the space to
        // the left.
        if (hovered && !stampsOpen) {
            val hint = if (n == 0) "Stamps (empty)" else "Stamps ($n)"
            val hw = field_22793.method_1727(hint) + 12
            val hx = stampsBtnX - hw - 6
            val hy = stampsBtnY + (stampsBtnH - 16) / 2
            UiTheme.roundedFill(g, hx, hy, hw, 16, UiTheme.BG_CARD, 5)
            UiTheme.roundedBorder(g, hx, hy, hw, 16, UiTheme.BORDER_SOFT, 5)
            g.method_51433(field_22793, hint, hx + 6, hy + 4, UiTheme.TEXT_DARK, false)
        }
    }

    /**
     * Settings gear button — anchored directly above the stamps button on the
     * same right column. Opens [SettingsScreen].
     */
    private fun renderSettingsButton(g: class_332, mouseX: Int, mouseY: Int) {
        settingsBtnX = stampsBtnX
        // Placed 6 pixels above the stamps button in the same column, using the position
        // renderStampsButton wrote earlier in this frame.
        settingsBtnY = stampsBtnY - settingsBtnH - 6
        val hovered = mouseX >= settingsBtnX && mouseX < settingsBtnX + settingsBtnW &&
                mouseY >= settingsBtnY && mouseY < settingsBtnY + settingsBtnH
        val fill = if (hovered) UiTheme.BG_HOVER else UiTheme.BG_CARD
        UiTheme.roundedFill(g, settingsBtnX + 1, settingsBtnY + 2, settingsBtnW, settingsBtnH, UiTheme.SHADOW, 6)
        UiTheme.roundedFill(g, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH, fill, 6)
        UiTheme.roundedBorder(g, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH, UiTheme.BORDER_SOFT, 6)
        g.method_25290(IconTextures.settings,
            settingsBtnX + (settingsBtnW - 16) / 2, settingsBtnY + (settingsBtnH - 16) / 2,
            0f, 0f, 16, 16, 16, 16)
        if (hovered) {
            val hint = "Settings"
            val hw = field_22793.method_1727(hint) + 12
            val hx = settingsBtnX - hw - 6
            val hy = settingsBtnY + (settingsBtnH - 16) / 2
            UiTheme.roundedFill(g, hx, hy, hw, 16, UiTheme.BG_CARD, 5)
            UiTheme.roundedBorder(g, hx, hy, hw, 16, UiTheme.BORDER_SOFT, 5)
            g.method_51433(field_22793, hint, hx + 6, hy + 4, UiTheme.TEXT_DARK, false)
        }
    }

    /**
     * Coffee donation button — sits above settings on the same right column.
     * Click opens the Ko-fi page in the system browser.
     */
    private fun renderCoffeeButton(g: class_332, mouseX: Int, mouseY: Int) {
        coffeeBtnX = settingsBtnX
        // Stacked 6 pixels above the settings button, so the three right-column buttons move
        // together.
        coffeeBtnY = settingsBtnY - coffeeBtnH - 6
        val hovered = mouseX >= coffeeBtnX && mouseX < coffeeBtnX + coffeeBtnW &&
                mouseY >= coffeeBtnY && mouseY < coffeeBtnY + coffeeBtnH
        val fill = if (hovered) UiTheme.BG_HOVER else UiTheme.BG_CARD
        UiTheme.roundedFill(g, coffeeBtnX + 1, coffeeBtnY + 2, coffeeBtnW, coffeeBtnH, UiTheme.SHADOW, 6)
        UiTheme.roundedFill(g, coffeeBtnX, coffeeBtnY, coffeeBtnW, coffeeBtnH, fill, 6)
        UiTheme.roundedBorder(g, coffeeBtnX, coffeeBtnY, coffeeBtnW, coffeeBtnH, UiTheme.BORDER_SOFT, 6)
        g.method_25290(IconTextures.coffee,
            coffeeBtnX + (coffeeBtnW - 16) / 2, coffeeBtnY + (coffeeBtnH - 16) / 2,
            0f, 0f, 16, 16, 16, 16)
        if (hovered) {
            val hint = "Support the dev (Ko-fi)"
            val hw = field_22793.method_1727(hint) + 12
            val hx = coffeeBtnX - hw - 6
            val hy = coffeeBtnY + (coffeeBtnH - 16) / 2
            UiTheme.roundedFill(g, hx, hy, hw, 16, UiTheme.BG_CARD, 5)
            UiTheme.roundedBorder(g, hx, hy, hw, 16, UiTheme.BORDER_SOFT, 5)
            g.method_51433(field_22793, hint, hx + 6, hy + 4, UiTheme.TEXT_DARK, false)
        }
    }

    /** Renders the stamp gallery panel anchored to the left of the stamps button. */
    private fun renderStampGallery(g: class_332, mouseX: Int, mouseY: Int) {
        val layout = galleryLayout()
        val pad = 6
        val btnW = layout.tile; val btnH = layout.tile; val gap = layout.gap
        // cols and the card size repeat galleryLayout's arithmetic; the two must agree, or the
        // card would not line up with the origin galleryLayout computed.
        val cols = StampLibrary.stamps.size.coerceAtMost(6).coerceAtLeast(1)
        val cardW = pad * 2 + cols * btnW + (cols - 1) * gap
        val cardH = pad * 2 + layout.rows.coerceAtLeast(1) * btnH + (layout.rows - 1).coerceAtLeast(0) * gap
        UiTheme.card(g, layout.x, layout.y, cardW, cardH)
        if (StampLibrary.stamps.isEmpty()) {
            val msg = "No stamps yet — use the Stamp tool to capture a face."
            val tw = field_22793.method_1727(msg)
            g.method_51433(field_22793, msg, layout.x + (cardW - tw) / 2, layout.y + cardH / 2 - 4, UiTheme.TEXT_MUTED, false)
            return
        }
        for ((i, s) in StampLibrary.stamps.withIndex()) {
            val col = i % cols
            val row = i / cols
            val tx = layout.x + pad + col * (btnW + gap)
            val ty = layout.y + pad + row * (btnH + gap)
            val hovered = mouseX >= tx && mouseX < tx + btnW && mouseY >= ty && mouseY < ty + btnH
            val active = StampLibrary.selected == s
            val bg = when {
                active -> UiTheme.ACCENT_GREEN
                hovered -> UiTheme.BG_HOVER
                else -> UiTheme.BG_INSET
            }
            UiTheme.roundedFill(g, tx, ty, btnW, btnH, bg, 5)
            UiTheme.roundedBorder(g, tx, ty, btnW, btnH, UiTheme.BORDER_SOFT, 5)
            // Thumbnail: draw the stamp's ARGB pixels as small colored cells.
            val px = (btnW - 6) / s.w
            val py = (btnH - 6) / s.h
            val ox = tx + (btnW - px * s.w) / 2
            val oy = ty + (btnH - py * s.h) / 2
            for (v in 0 until s.h) for (u in 0 until s.w) {
                val argb = s.pixels[v * s.w + u]
                if ((argb ushr 24) != 0) {
                    g.method_25294(ox + u * px, oy + v * py, ox + (u + 1) * px, oy + (v + 1) * py, argb)
                }
            }
            if (hovered) {
                // The hint matches handleGalleryClick: a plain click toggles the selection and a
                // shift-click deletes.
                val hint = if (active) "Click to clear · ⇧ delete" else "Click to arm · ⇧ delete"
                val hw = field_22793.method_1727(hint) + 12
                val hx = tx - hw - 6
                val hy = ty + (btnH - 16) / 2
                UiTheme.roundedFill(g, hx, hy, hw, 16, UiTheme.BG_CARD, 5)
                UiTheme.roundedBorder(g, hx, hy, hw, 16, UiTheme.BORDER_SOFT, 5)
                g.method_51433(field_22793, hint, hx + 6, hy + 4, UiTheme.TEXT_DARK, false)
            }
        }
    }

    /** Returns true if the click landed on a gallery cell. Selects / deletes the stamp. */
    private fun handleGalleryClick(mouseX: Double, mouseY: Double): Boolean {
        // Returns false when there are no stamps, so the empty card never swallows clicks. The
        // loop reproduces the tile positions drawn by renderStampGallery, stops at the first hit,
        // and returns right after a delete without iterating further.
        if (StampLibrary.stamps.isEmpty()) return false
        val layout = galleryLayout()
        val pad = 6
        val cols = StampLibrary.stamps.size.coerceAtMost(6).coerceAtLeast(1)
        for ((i, s) in StampLibrary.stamps.withIndex()) {
            val col = i % cols; val row = i / cols
            val tx = layout.x + pad + col * (layout.tile + layout.gap)
            val ty = layout.y + pad + row * (layout.tile + layout.gap)
            if (mouseX >= tx && mouseX < tx + layout.tile && mouseY >= ty && mouseY < ty + layout.tile) {
                if (class_437.method_25442()) {
                    StampLibrary.delete(s); toast("Stamp deleted")
                } else {
                    // Clicking the armed stamp disarms it. Any selection change also cancels a
                    // pending capture, so the next left press places rather than captures.
                    StampLibrary.selected = if (StampLibrary.selected == s) null else s
                    StampLibrary.pendingCapture = false
                    toast(if (StampLibrary.selected != null) "Stamp armed — click a face" else "Stamp cleared")
                }
                return true
            }
        }
        return false
    }

    private fun renderCursor(g: class_332, mouseX: Int, mouseY: Int) {
        // The bucket cursor is two rings at radius 8 and 9 plus a 10-pixel cross; every other mode
        // gets the brush ring.
        if (PaintTool.mode == PaintTool.Mode.BUCKET) {
            // Bucket: double ring.
            UiTheme.circleOutline(g, mouseX, mouseY, 8, 0xFFFFFFFF.toInt())
            UiTheme.circleOutline(g, mouseX, mouseY, 9, 0x80000000.toInt())
            // Small crosshair in the middle.
            g.method_25294(mouseX - 1, mouseY - 5, mouseX + 1, mouseY + 5, 0xFFFFFFFF.toInt())
            g.method_25294(mouseX - 5, mouseY - 1, mouseX + 5, mouseY + 1, 0xFFFFFFFF.toInt())
            return
        }
        // Brush preview: ring sized from the brush radius, capped at 20.
        val r = (PaintTool.radius + 4).coerceAtMost(20)
        UiTheme.circleOutline(g, mouseX, mouseY, r, 0xFFFFFFFF.toInt())
        UiTheme.circleOutline(g, mouseX, mouseY, r + 1, 0x80000000.toInt())
        UiTheme.circle(g, mouseX, mouseY, 2, 0xFFFFFFFF.toInt())
    }
}
