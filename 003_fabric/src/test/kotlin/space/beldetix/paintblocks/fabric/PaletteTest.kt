/*
 * Checks the palette screen that G opens, in a fixed order on one singleplayer host, by clicking
 * GUI coordinates from the layout in the class comment. Results are read from the shared PaintTool
 * colour, opacity and radius, from frame texts and from pixel colours sampled in the rendered
 * frame. Colour, radius and the recent list carry from one test to the next, so each expectation
 * starts from the previous test's end state.
 */
package space.beldetix.paintblocks.fabric

import java.io.File
import java.nio.file.Files
import net.minecraft.class_437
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
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.ui.PaletteScreen
import standin.minecraft.FrameRenderer
import standin.minecraft.MinecraftHost

/**
 * C6: the palette as G opens it in the world. In the 960x540 GUI its card is 660x453 at (150, 43): the picker
 * plane 200x200 at (172, 97) with its hue bar at x 382..394, the HEX field at (422, 101), the R, G, B, A tracks
 * at x 422..756 (rows centred at y 145, 167, 189, 211), preset i centred at (183 + 30i, 348), recent i at
 * (182 + 26i, 395), the brush track at x 172..728 (y 421), Done at (692, 454).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class PaletteTest {
    companion object {
        lateinit var host: MinecraftHost
        val presets = intArrayOf(0xFF1C1C1E.toInt(), 0xFF6D6D72.toInt(), 0xFFFAFAFA.toInt(), 0xFFE53935.toInt(),
            0xFFFB8C00.toInt(), 0xFFFDD835.toInt(), 0xFF7BC273.toInt(), 0xFF43A047.toInt(), 0xFF6FB7E5.toInt(),
            0xFF1E88E5.toInt())

        @JvmStatic @BeforeAll
        fun start() {
            host = MinecraftHost.start(Files.createTempDirectory("pb-palette"))
            host.joinSingleplayer("World")
        }
    }

    private fun openPalette(): class_437 {
        host.tapKey(GLFW.GLFW_KEY_G)
        host.tick()
        // Returns the open screen after asserting it is the palette, so callers can compare its
        // identity or resize it.
        return host.client.field_1755.also { assertTrue(it is PaletteScreen) }!!
    }
    private fun drag(fromX: Double, fromY: Double, toX: Double, toY: Double) {
        host.moveMouse(fromX, fromY); host.pressMouse(0); host.moveMouse(toX, toY); host.releaseMouse(0)
    }
    private fun recentColours(): List<Int> {
        host.tick()
        // Nine slots are sampled, one more than the eight kept, so slot 8 shows how an empty slot
        // renders.
        return (0 until 9).map { host.frame().getRGB(182 + 26 * it, 395) }
    }

    @Test @Order(1)
    fun `G opens the palette, typing #3FA0C2 sets the colour and Done goes back to the world`() {
        openPalette()
        // The click lands inside the HEX field at (422, 101).
        host.click(450.0, 109.0)
        host.type("#3FA0C2")
        // The colour applies while typing, before Enter.
        assertEquals(0xFF3FA0C2.toInt(), PaintTool.argb)
        host.tick()
        assertTrue("#3FA0C2" in host.frameTexts())
        FrameRenderer.saveFrame(host.client, File("/tmp/pb-palette.png"))
        host.click(700.0, 460.0)
        assertNull(host.client.field_1755)
    }

    @Test @Order(2)
    fun `HEX entry - a partial entry reverts, Esc only leaves the field, a digit first gets its #, other characters are refused`() {
        val palette = openPalette()
        host.click(450.0, 109.0)
        host.type("#12")
        // #12 is incomplete, so Enter reverts both the colour and the field to #3FA0C2.
        host.tapKey(GLFW.GLFW_KEY_ENTER)
        host.tick()
        assertEquals(0xFF3FA0C2.toInt(), PaintTool.argb)
        assertTrue("#3FA0C2" in host.frameTexts())

        host.click(450.0, 109.0)
        host.type("#AB")
        host.tapKey(GLFW.GLFW_KEY_BACKSPACE)
        // Esc while editing only leaves the field: the same screen stays open and the text
        // reverts.
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
        host.tick()
        assertSame(palette, host.client.field_1755)
        assertTrue("#3FA0C2" in host.frameTexts())

        host.click(450.0, 109.0)
        // Only hex digits are kept and a # is supplied in front, so x1#2-3a4b5 gives 12 3A 4B,
        // lower-case letters included; the Esc that follows closes the palette.
        host.type("x1#2-3a4b5")
        assertEquals(0xFF123A4B.toInt(), PaintTool.argb)
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
        assertNull(host.client.field_1755)
    }

    @Test @Order(3)
    fun `sliders - R, G and B set their channel only, A the opacity, a drag past the track pins the end, brush gives radius 1 to 8`() {
        openPalette()
        // A drag starting at the R track's left end and carried far past it pins R at FF, while G
        // and B keep 3A and 4B.
        drag(422.0, 145.0, 900.0, 300.0)
        assertEquals(0xFFFF3A4B.toInt(), PaintTool.argb)
        // x 589 is halfway along the 422 to 756 track, 167 of 334 px, which gives 127 (7F); a
        // click at the start, 422, gives 0.
        host.click(589.0, 167.0)
        host.click(422.0, 189.0)
        assertEquals(0xFFFF7F00.toInt(), PaintTool.argb)
        // The A track sets the opacity, shown as 127, while the argb alpha stays FF.
        host.click(589.0, 211.0)
        assertEquals(127, PaintTool.opacity)
        host.tick()
        assertTrue("#FF7F00" in host.frameTexts() && "127" in host.frameTexts())

        // On the brush track from 172 to 728, x 450 is halfway (278 of 556), mapping 1 to 8 onto
        // 4. Drags to x 0 and x 960 pin 1 and 8.
        drag(450.0, 421.0, 0.0, 421.0)
        assertEquals(1, PaintTool.radius)
        host.click(450.0, 421.0)
        assertEquals(4, PaintTool.radius)
        drag(450.0, 421.0, 960.0, 0.0)
        assertEquals(8, PaintTool.radius)
        host.tick()
        assertTrue("8 px" in host.frameTexts())
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
    }

    @Test @Order(4)
    fun `a preset swatch sets its colour, recents keep the 8 newest distinct colours and a recent one is picked again`() {
        openPalette()
        assertTrue("(start picking…)" in host.frameTexts())
        // All ten presets are clicked, then preset 5 again. Preset 5 moves to the front instead of
        // appearing twice, and presets 0 and 1 fall off the eight kept.
        for (i in presets.indices) host.click(183.0 + 30 * i, 348.0)
        assertEquals(presets[9], PaintTool.argb)
        host.click(183.0 + 30 * 5, 348.0)
        val newest = intArrayOf(5, 9, 8, 7, 6, 4, 3, 2).map { presets[it] }
        val shown = recentColours()
        assertEquals(newest, shown.take(8))
        assertFalse(shown[8] in presets)

        // Recent slot 3 holds preset 7; picking it moves it to the front, giving 7, 5, 9, 8.
        host.click(182.0 + 26 * 3, 395.0)
        assertEquals(presets[7], PaintTool.argb)
        assertEquals(listOf(7, 5, 9, 8).map { presets[it] }, recentColours().take(4))
        FrameRenderer.saveFrame(host.client, File("/tmp/pb-palette-recents.png"))
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
    }

    @Test @Order(5)
    fun `the picker - hue bar and plane set the colour, a drag follows the mouse past the plane and adds one recent on release`() {
        openPalette()
        // A click on the hue bar, then on the plane's top-right corner (372, 97), gives 00FFFF.
        host.click(388.0, 197.0)
        host.click(372.0, 97.0)
        assertEquals(0xFF00FFFF.toInt(), PaintTool.argb)
        // The drag starts on the plane's middle row and goes far past its right edge at 372; the
        // pick stays pinned to that edge on row 197, giving 007F7F.
        host.moveMouse(272.0, 197.0); host.pressMouse(0)
        for (x in 280..600 step 40) host.moveMouse(x.toDouble(), 197.0)
        host.releaseMouse(0)
        assertEquals(0xFF007F7F.toInt(), PaintTool.argb)
        val shown = recentColours()
        // The whole drag adds one recent, at release, in front of 00FFFF.
        assertEquals(listOf(0xFF007F7F.toInt(), 0xFF00FFFF.toInt()), shown.take(2))
        assertTrue(shown[2] != shown[8] && shown[3] == shown[8])
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
    }

    @Test @Order(6)
    fun `a short window keeps Done clear of the brush track, a narrow one keeps wrapped presets clear of RECENT`() {
        // 960x400: card 660x340 at (150, 30), Done at (692, 328), the brush track on Done's row.
        openPalette().initScreen(host.client, 960, 400)
        // Clicking (700, 340) inside Done closes the palette, so the brush track on that row does
        // not cover the button.
        host.click(700.0, 340.0)
        assertNull(host.client.field_1755)
        // 560x400: card 440x340 at (60, 30), 13 presets a row, so preset 13 opens a second row at y 297; recent i at (92 + 26i, 344).
        openPalette().initScreen(host.client, 560, 400)
        // (93, 267) is preset 0 and (93, 297) is preset 13, the first of the wrapped row, so the
        // recents become 13 then 0. Recent slot 1 at 92 + 26 = 118 then gives preset 0's colour
        // back, so the wrapped row does not cover RECENT.
        host.click(93.0, 267.0); host.click(93.0, 297.0)
        host.click(118.0, 344.0)
        assertEquals(0xFF1C1C1E.toInt(), PaintTool.argb)
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
    }
}
