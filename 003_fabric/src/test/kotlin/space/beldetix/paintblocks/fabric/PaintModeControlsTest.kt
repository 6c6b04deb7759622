/*
 * Checks the paint-mode screen's non-painting controls in a fixed order on one singleplayer host.
 * The host's temporary directory also receives the saves and exports. Setup places blocks at x 0
 * and x 3, aims at block 0, opens paint mode with H and opens the More column. A button is clicked
 * only after its hover hint shows in the rendered frame. Results are read from frame texts, from
 * copies of the client store's face pixels and from files under paintblocks. Undo history, tool
 * settings and game options carry from test to test, so later tests rely on earlier ones.
 */
package space.beldetix.paintblocks.fabric

import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import net.minecraft.class_156
import net.minecraft.class_2338
import net.minecraft.class_339
import net.minecraft.class_5498
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW.*
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import space.beldetix.paintblocks.fabric.ui.PaletteScreen
import space.beldetix.paintblocks.fabric.ui.SettingsScreen
import standin.minecraft.MinecraftHost

/** C5 paint mode, part 2: the More column, Ctrl shortcuts, F/G, the wheel, middle-drag, Esc, gear and donation. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class PaintModeControlsTest {
    companion object {
        /**
         * The game directory the host runs in; save and export paths are resolved against it.
         */
        lateinit var dir: Path
        lateinit var host: MinecraftHost

        /** Paint mode (H) with the More column open, aiming from the screen centre at two north faces. */
        @JvmStatic @BeforeAll
        fun start() {
            dir = Files.createTempDirectory("pb-controls")
            host = MinecraftHost.start(dir)
            host.joinSingleplayer("World")
            host.placeBlock(0, 65, 2)
            host.placeBlock(3, 65, 2)
            aimAt(0.5)
            host.tapKey(GLFW_KEY_H)
            host.tick()
            button(34, 430, "More tools")
        }

        // Pitch 6 puts the centre ray on texel (8,8). Buttons of the 960x540 GUI: More (34,430); the More
        // column at x 80: undo 190, redo 222, save 254, export 286, perspective 318, clear 350; donation
        // (932,202) and gear (932,236).
        fun aimAt(x: Double) = host.placePlayer(x, 64.0, 0.5, 0f, 6f)
        fun screen() = host.client.field_1755
        /**
         * Returns a copy, so an array taken before an action keeps its values; a face with no
         * entry counts as 256 zeros, equal to none.
         */
        fun pixels(x: Int) = ClientPaintStore.getFace(class_2338(x, 65, 2), Face.NORTH)?.pixels?.copyOf() ?: IntArray(256)
        val none = IntArray(256)
        /**
         * Ticks once so the frame reflects the last input before its texts are read.
         */
        fun texts(): List<String> { host.tick(); return host.frameTexts() }
        fun click(x: Int, y: Int): List<String> { host.click(x.toDouble(), y.toDouble()); return texts() }
        /**
         * A click at the GUI centre paints where the centre ray lands, texel (8, 8) of the aimed
         * face.
         */
        fun paintCentre() = click(480, 270)
        /** Clicks a tool button after checking its hint shows on hover. */
        fun button(x: Int, y: Int, hint: String): List<String> {
            host.moveMouse(x.toDouble(), y.toDouble())
            assertTrue(hint in texts(), hint)
            return click(x, y)
        }
        fun undo() = button(80, 190, "Undo (Ctrl+Z)")
        fun redo() = button(80, 222, "Redo (Ctrl+Y)")
        fun export() = button(80, 286, "Export face PNG (Ctrl+E)")
        /**
         * Modifiers go down before the tap and up after it, then a tick updates the frame.
         */
        fun key(code: Int, vararg held: Int) {
            held.forEach { host.pressKey(it) }
            host.tapKey(code)
            held.forEach { host.releaseKey(it) }
            host.tick()
        }
        /**
         * No tick follows, so callers check settings right after, not frame text.
         */
        fun wheel(amount: Double, vararg held: Int) { held.forEach { host.pressKey(it) }; host.scroll(amount); held.forEach { host.releaseKey(it) } }
        /**
         * Sorting keeps the listing order stable, and a missing exports directory counts as no
         * exports.
         */
        fun exports(): List<Path> = dir.resolve("paintblocks/exports").let { if (Files.isDirectory(it)) Files.list(it).use { s -> s.sorted().toList() } else listOf() }
    }

    @Test @Order(1)
    fun `undo and redo buttons revert and replay a stroke, then say when there is nothing left`() {
        assertTrue(screen() is PaintModeScreen)
        // One click is one undo step: the first undo blanks the face, a second finds nothing, then
        // redo replays the stroke and a second redo finds nothing.
        paintCentre()
        val painted = pixels(0)
        assertTrue("Undo" in undo())
        assertArrayEquals(none, pixels(0))
        assertTrue("Nothing to undo" in undo())
        assertTrue("Redo" in redo())
        assertArrayEquals(painted, pixels(0))
        assertTrue("Nothing to redo" in redo())
    }

    @Test @Order(2)
    fun `save writes this world's paint file`() {
        val file = dir.resolve("paintblocks/saves/sp-World.dat")
        // The file must be absent first, so its presence afterwards comes from this button.
        assertFalse(Files.exists(file))
        assertTrue("Saved" in button(80, 254, "Save (Ctrl+S)"))
        assertTrue(Files.size(file) > 0)
    }

    @Test @Order(3)
    fun `export writes the face behind the cursor as a 16x16 PNG under paintblocks exports`() {
        aimAt(-1.07) // the painted face now lies behind the export button
        assertTrue("Exported" in export())
        // single() also proves that exactly one PNG was written; its name starts with the block
        // coordinates and the face.
        val png = exports().single()
        assertTrue(png.fileName.toString().startsWith("face-0_65_2-north-"))
        val image = ImageIO.read(png.toFile())
        assertEquals(16, image.width)
        // Texel i is compared with image column i % 16 and row i / 16, so texel 35 is (3, 2).
        // getRGB returns ARGB, so alpha must match as well.
        assertArrayEquals(pixels(0), IntArray(256) { image.getRGB(it % 16, it / 16) })
    }

    @Test @Order(4)
    fun `export refuses the sky and an unpainted face`() {
        aimAt(1.93) // block 3's unpainted face behind the button
        assertTrue("Nothing on that face" in export())
        aimAt(10.0)
        assertTrue("Aim at a block" in export())
        // Neither refusal wrote a file, so the previous test's PNG is still the only one.
        assertEquals(1, exports().size)
        aimAt(0.5)
    }

    @Test @Order(5)
    fun `perspective cycles back, front, first person and back`() {
        // The perspective is read after each of three clicks, giving one reading per click.
        val seen = (1..3).map { button(80, 318, "Cycle perspective"); host.client.field_1690.method_31044() }
        assertEquals(listOf(class_5498.field_26666, class_5498.field_26664, class_5498.field_26665), seen)
    }

    @Test @Order(6)
    fun `clear all wipes every face and one undo brings all back`() {
        // Block 3 gets a dab too, so the clear has two faces to wipe.
        aimAt(3.5); paintCentre(); aimAt(0.5)
        val before = listOf(pixels(0), pixels(3))
        assertTrue("Cleared" in button(80, 350, "Clear all (Ctrl+⇧+C)"))
        assertArrayEquals(none, pixels(0)); assertArrayEquals(none, pixels(3))
        // One undo restores both faces, so the clear is a single history step.
        undo()
        assertArrayEquals(before[0], pixels(0)); assertArrayEquals(before[1], pixels(3))
    }

    @Test @Order(7)
    fun `history keeps whole steps only, a new stroke drops redo and a click on nothing adds no step`() {
        // The stack here holds the block 0 stroke from test 1 and the block 3 dab, with the clear
        // on the redo side, so two undos blank both faces.
        undo(); undo()
        assertArrayEquals(none, pixels(0)); assertArrayEquals(none, pixels(3))
        // A new stroke drops the redo entries, so redo has nothing.
        paintCentre()
        assertTrue("Nothing to redo" in redo())
        // With the aim at x 10 no block is under the centre; that click must add no step, so the
        // next undo reverts the block 0 stroke.
        aimAt(10.0); paintCentre(); aimAt(0.5)
        undo()
        assertArrayEquals(none, pixels(0))
    }

    @Test @Order(8)
    fun `Ctrl shortcuts undo, redo, save, clear, export and hide the panel`() {
        paintCentre()
        val painted = pixels(0)
        key(GLFW_KEY_Z, GLFW_KEY_LEFT_CONTROL); assertArrayEquals(none, pixels(0))
        key(GLFW_KEY_Y, GLFW_KEY_LEFT_CONTROL); assertArrayEquals(painted, pixels(0))
        key(GLFW_KEY_Z, GLFW_KEY_LEFT_CONTROL)
        // Ctrl+Shift+Z acts as redo and brings back the stroke undone just before.
        key(GLFW_KEY_Z, GLFW_KEY_LEFT_CONTROL, GLFW_KEY_LEFT_SHIFT); assertArrayEquals(painted, pixels(0))

        // Ctrl+C without Shift leaves the paint alone; only Ctrl+Shift+C clears, and one Ctrl+Z
        // restores it.
        key(GLFW_KEY_C, GLFW_KEY_LEFT_CONTROL); assertArrayEquals(painted, pixels(0))
        key(GLFW_KEY_C, GLFW_KEY_LEFT_CONTROL, GLFW_KEY_LEFT_SHIFT); assertArrayEquals(none, pixels(0))
        key(GLFW_KEY_Z, GLFW_KEY_LEFT_CONTROL); assertArrayEquals(painted, pixels(0))

        val save = dir.resolve("paintblocks/saves/sp-World.dat")
        // The save is deleted first, so its existence afterwards proves that Ctrl+S wrote it.
        Files.delete(save)
        key(GLFW_KEY_S, GLFW_KEY_LEFT_CONTROL)
        assertTrue(Files.exists(save))
        exports().forEach(Files::delete)
        // Ctrl+E exports the face under the mouse, so the mouse is put on the centre, over block
        // 0.
        host.moveMouse(480.0, 270.0)
        key(GLFW_KEY_E, GLFW_KEY_LEFT_CONTROL)
        assertTrue(exports().single().fileName.toString().startsWith("face-0_65_2-north-"))

        // Ctrl+P hides the tool panel, so hovering its first button no longer shows the Brush
        // hint; a second Ctrl+P brings it back.
        key(GLFW_KEY_P, GLFW_KEY_LEFT_CONTROL)
        host.moveMouse(34.0, 110.0)
        assertFalse("Brush (F)" in texts())
        key(GLFW_KEY_P, GLFW_KEY_LEFT_CONTROL)
        assertTrue("Brush (F)" in texts())
    }

    @Test @Order(9)
    fun `F toggles brush and bucket, G opens the palette`() {
        key(GLFW_KEY_F); assertEquals(PaintTool.Mode.BUCKET, PaintTool.mode)
        key(GLFW_KEY_F); assertEquals(PaintTool.Mode.BRUSH, PaintTool.mode)
        key(GLFW_KEY_G); assertTrue(screen() is PaletteScreen)
        // Escape closes the palette into the world, so H is needed to reopen paint mode for the
        // later tests.
        host.tapKey(GLFW_KEY_ESCAPE); host.tapKey(GLFW_KEY_H); host.tick()
        assertTrue(screen() is PaintModeScreen)
    }

    @Test @Order(10)
    fun `the wheel zooms within 15 to 110, with Shift sets the radius within 1 to 8, with Ctrl the opacity within 16 to 255`() {
        // Each modifier is held only for its own turn: plain turns change the FOV option, Shift
        // turns the radius and Ctrl turns the opacity. Turns of 20 or 30 notches check that each
        // value clamps at both ends.
        val fov = host.client.field_1690.method_41808()
        wheel(1.0); assertEquals(65, fov.method_41753())
        wheel(30.0); assertEquals(15, fov.method_41753())
        wheel(-30.0); assertEquals(110, fov.method_41753())
        wheel(2.0, GLFW_KEY_LEFT_SHIFT); assertEquals(3, PaintTool.radius)
        wheel(20.0, GLFW_KEY_LEFT_SHIFT); assertEquals(8, PaintTool.radius)
        wheel(-20.0, GLFW_KEY_LEFT_SHIFT); assertEquals(1, PaintTool.radius)
        wheel(-1.0, GLFW_KEY_LEFT_CONTROL); assertEquals(239, PaintTool.opacity)
        wheel(-20.0, GLFW_KEY_LEFT_CONTROL); assertEquals(16, PaintTool.opacity)
        wheel(20.0, GLFW_KEY_LEFT_CONTROL); assertEquals(255, PaintTool.opacity)
    }

    @Test @Order(11)
    fun `a middle-drag turns the player, pitch stopping at 90`() {
        // Drag 40 right and 20 down from the centre: yaw goes 0 to 10 and pitch 6 to 11, which is
        // 4 GUI px per degree on both axes. The later move of 730 px down would add 182.5 degrees,
        // but pitch stops at 90.
        host.moveMouse(480.0, 270.0)
        host.pressMouse(2)
        host.moveMouse(520.0, 290.0)
        assertEquals(10f, host.player().method_36454()); assertEquals(11f, host.player().method_36455())
        host.moveMouse(520.0, 1000.0)
        host.releaseMouse(2)
        assertEquals(90f, host.player().method_36455())
        // The drag changed the view, so the aim is reset for the following tests.
        aimAt(0.5)
    }

    @Test @Order(12)
    fun `the gear opens settings, whose Done returns here, and the donation button asks the system to open its link`() {
        val paint = screen()
        button(932, 236, "Settings")
        // The Done button is found by its label among the settings screen's children and clicked 5
        // px inside its corner; the same paint screen instance must come back.
        val done = (screen() as SettingsScreen).children().map { it as class_339 }.single { it.method_25369().string == "Done" }
        host.click(done.method_46426() + 5.0, done.method_46427() + 5.0)
        assertSame(paint, screen())
        button(932, 202, "Support the dev (Ko-fi)")
        // The list of URIs the system was asked to open must hold exactly the donation link.
        assertEquals(listOf(URI("https://ko-fi.com/exampledev")), class_156.class_158.opened)
    }

    @Test @Order(13)
    fun `Esc leaves paint mode and restores perspective and FOV`() {
        // The zoom is changed before Esc, so the restored FOV of 70 is an observable change.
        wheel(3.0)
        host.tapKey(GLFW_KEY_ESCAPE)
        assertNull(screen())
        assertEquals(class_5498.field_26664, host.client.field_1690.method_31044())
        assertEquals(70, host.client.field_1690.method_41808().method_41753())
    }
}
