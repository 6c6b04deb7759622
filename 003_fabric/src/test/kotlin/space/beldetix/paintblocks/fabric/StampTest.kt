/*
 * Runs the stamp feature in paint mode from start to finish. The Stamp tool captures the aimed
 * face into StampLibrary, a gallery tile arms a stamp, a paint click places it, and Shift on the
 * tile deletes it; stamps.dat keeps the library on disk. BeforeAll starts one host, places blocks
 * at x 0 and 3, aims at block 0 and opens paint mode with H. The four ordered tests then build on
 * the library and faces the earlier ones left. The helpers click at fixed GUI points and tick,
 * returning the frame's texts so messages can be checked at once.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption.REPLACE_EXISTING
import net.minecraft.class_2338
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.store.StampLibrary
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import standin.minecraft.MinecraftHost

/** C5 stamps: capture, arm from the gallery, place, Shift-delete, stamps.dat. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class StampTest {
    companion object {
        lateinit var dir: Path
        lateinit var host: MinecraftHost

        /** Paint mode over two blocks whose north faces are hit at texel (8,8) from the screen centre. */
        @JvmStatic @BeforeAll
        fun start() {
            dir = Files.createTempDirectory("pb-stamp")
            host = MinecraftHost.start(dir)
            host.joinSingleplayer("World")
            host.placeBlock(0, 65, 2)
            host.placeBlock(3, 65, 2)
            aimAt(0)
            host.tapKey(GLFW.GLFW_KEY_H)
            host.tick()
        }

        // Pitch 6 puts the centre ray on texel (8,8). Buttons of the 960x540 GUI: Stamp tool (34,398),
        // stamps button (932,270), the one-stamp gallery's tile (888,270).
        fun aimAt(x: Int) = host.placePlayer(x + 0.5, 64.0, 0.5, 0f, 6f)
        /**
         * Copies the pixels, so later painting cannot change a saved snapshot. A face with no
         * canvas reads as 256 zero texels.
         */
        fun pixels(x: Int) = ClientPaintStore.getFace(class_2338(x, 65, 2), Face.NORTH)?.pixels?.copyOf() ?: IntArray(256)
        fun hover(x: Int, y: Int): List<String> { host.moveMouse(x.toDouble(), y.toDouble()); host.tick(); return host.frameTexts() }
        /**
         * Shift is held only around the click and released before the tick.
         */
        fun click(x: Int, y: Int, shift: Boolean = false): List<String> {
            if (shift) host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT)
            host.click(x.toDouble(), y.toDouble())
            if (shift) host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT)
            host.tick()
            return host.frameTexts()
        }
        /**
         * A click at the screen centre acts on the aimed face with whatever tool is active.
         */
        fun paintCentre() = click(480, 270)
        /**
         * The tooltip is checked before clicking, so a moved button fails here rather than further
         * on.
         */
        fun stampTool() { assertTrue("Capture face as stamp" in hover(34, 398)); click(34, 398) }
        fun stampsButton() = click(932, 270)
        fun tile(shift: Boolean = false) = click(888, 270, shift)
        fun stampsFile(): Path = dir.resolve("paintblocks/stamps.dat")
    }

    @Test @Order(1)
    fun `a captured face is armed from the gallery, placed over paint leaving it where transparent, then Shift-deleted`() {
        assertTrue(host.client.field_1755 is PaintModeScreen)
        paintCentre()
        val captured = pixels(0)
        stampTool()
        assertTrue("Stamp saved" in paintCentre())
        stampsButton()
        // This tile click reports Stamp cleared, while the next tile click below reports Stamp
        // armed.
        assertTrue("Stamp cleared" in tile())

        aimAt(3)
        // a wider, fainter brush paints under the stamp
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT); host.scroll(2.0); host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT)
        host.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL); host.scroll(-8.0); host.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL)
        paintCentre()
        val before = pixels(3)
        assertTrue("Stamp armed — click a face" in tile())
        assertTrue("Stamped" in paintCentre())
        // Expected: each captured texel whose alpha byte (ushr 24) is nonzero, and the paint
        // already on block 3 everywhere else.
        assertArrayEquals(IntArray(256) { if (captured[it] ushr 24 != 0) captured[it] else before[it] }, pixels(3))
        // Shows the under-paint covers texels the stamp leaves transparent, so the check above is
        // not met trivially.
        assertTrue(before.count { it != 0 } > captured.count { it != 0 })

        assertTrue("Stamp deleted" in tile(shift = true))
        assertTrue("No stamps yet — use the Stamp tool to capture a face." in host.frameTexts())
        assertEquals(emptyList<StampLibrary.Stamp>(), StampLibrary.stamps)
    }

    @Test @Order(2)
    fun `stamps dat keeps the library, reopening paint mode reads back what a capture wrote`() {
        // The capture at block 3 writes stamps.dat. Its bytes are kept, the stamp is deleted,
        // paint mode is closed, and the file is restored before H reopens paint mode. The one
        // stamp found can therefore only come from reading the file.
        aimAt(3); stampTool(); paintCentre()
        val saved = Files.readAllBytes(stampsFile())
        tile(shift = true)
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
        Files.write(stampsFile(), saved)
        host.tapKey(GLFW.GLFW_KEY_H); host.tick()
        assertTrue("Stamps (1)" in hover(932, 270))
        assertArrayEquals(pixels(3), StampLibrary.stamps.single().pixels)
    }

    @Test @Order(3)
    fun `capture is one click and refuses empty faces and the sky, arming cancels it, and a placement is one undo step`() {
        host.placeBlock(6, 65, 2)
        aimAt(6); stampTool()
        assertTrue("Face is empty" in paintCentre())
        // (480, 60) is near the top of the screen, where the ray meets sky.
        stampTool()
        assertTrue("Aim at a painted face" in click(480, 60))
        // The tool is not chosen again, so this click paints block 6 with the brush. The library
        // still holds only the stamp from the previous test.
        paintCentre()
        assertEquals(1, StampLibrary.stamps.size)
        assertTrue(pixels(6).any { it != 0 })

        val before = pixels(0)
        // Arming from the gallery after choosing the Stamp tool cancels the capture. The click
        // then stamps instead of capturing, and the library stays at one.
        aimAt(0); stampTool(); stampsButton(); tile()
        assertTrue("Stamped" in paintCentre())
        assertEquals(1, StampLibrary.stamps.size)
        // One Ctrl+Z restores block 0 to its pixels from before the stamp.
        host.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL); host.tapKey(GLFW.GLFW_KEY_Z); host.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL)
        assertArrayEquals(before, pixels(0))
    }

    @Test @Order(4)
    fun `the library keeps the 32 newest captures, newest first`() {
        val oldest = StampLibrary.stamps.single()
        aimAt(6)
        // 32 captures on top of the one left by earlier tests push that oldest stamp out.
        repeat(32) { stampTool(); paintCentre() }
        assertEquals(32, StampLibrary.stamps.size)
        assertTrue(oldest !in StampLibrary.stamps)
        // ids never increase along the list; equal neighbours pass.
        assertTrue(StampLibrary.stamps.zipWithNext().all { (a, b) -> a.id >= b.id })
    }
}
