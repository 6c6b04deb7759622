/*
 * Drives keyboard painting end to end on a client joined to a server, with one block at (0, 65, 2)
 * shared by both ordered tests. Strokes are read back by decoding every stroke_in payload the
 * client sent, and pixels from the client store's north face of that block. Test 1 paints and
 * erases by holding B and V, then opens paint mode and checks that Ctrl+Z undoes one hold at a
 * time. Test 2 builds on the empty history and the sent count that test 1 leaves behind.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import net.minecraft.class_2338
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.input.PaintTool
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import space.beldetix.paintblocks.fabric.store.PaintHistory
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import standin.minecraft.MinecraftHost

/** C4: holding B or V paints or erases at the crosshair, sends each stroke, and makes one undo step per hold. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class KeyPaintTest {
    /**
     * The host starts once for the class, so sent payloads, the paint store and the undo history
     * carry from test 1 into test 2.
     */
    companion object {
        val host: MinecraftHost = MinecraftHost.start(Files.createTempDirectory("pb-keys")).apply {
            joinServer("play.example.org", null)
            placeBlock(0, 65, 2)
        }
    }
    private fun strokes() = host.sentToServer().filter { it.key == "paintblocks:stroke_in" }.map { Codec.decodeStroke(it.value) }
    /**
     * A face with no entry reads as 0, the same value an erased texel has.
     */
    private fun pixel(u: Int, v: Int) = ClientPaintStore.getFace(class_2338(0, 65, 2), Face.NORTH)?.getPixel(u, v) ?: 0
    /**
     * The extra tick after release lets the release be processed before the caller asserts.
     */
    private fun hold(key: Int, ticks: Int) {
        host.pressKey(key)
        host.tick(ticks)
        host.releaseKey(key)
        host.tick()
    }

    @Test @Order(1)
    fun `B paints the crosshair texel each tick held, V erases, and each hold is one undo step`() {
        // The eye (x 0.2, y 65.62) looks south at the north face: seen from the north, u runs west, so u 12, v 6.
        host.placePlayer(0.2, 64.0, 0.5, 0f, 0f)
        // Three ticks held give three identical strokes of radius 1; texel (13, 6) being painted
        // shows that the radius reaches the neighbouring texel.
        hold(GLFW.GLFW_KEY_B, 3)
        val painted = Stroke(0, 65, 2, Face.NORTH, 12, 6, PaintTool.argb, 1)
        assertEquals(List(3) { painted }, strokes())
        assertEquals(PaintTool.argb, pixel(12, 6))
        assertEquals(PaintTool.argb, pixel(13, 6))

        hold(GLFW.GLFW_KEY_V, 1)
        // Erasing sends the same stroke with argb 0.
        assertEquals(painted.copy(argb = 0), strokes().last())
        assertEquals(0, pixel(12, 6))

        host.tapKey(GLFW.GLFW_KEY_H)
        host.tick()
        assertTrue(host.client.field_1755 is PaintModeScreen)
        host.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL)
        // Control stays held across both Z taps: the first undo reverts only the V hold, and the
        // second the whole three-tick B hold, leaving nothing to undo.
        host.tapKey(GLFW.GLFW_KEY_Z)
        assertEquals(PaintTool.argb, pixel(12, 6))
        host.tapKey(GLFW.GLFW_KEY_Z)
        assertEquals(0, pixel(12, 6))
        assertEquals(0, pixel(13, 6))
        assertFalse(PaintHistory.canUndo())
        host.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL)
        // Escape and a tick leave paint mode, so test 2 starts in the world.
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
        host.tick()
    }

    @Test @Order(2)
    fun `B paints nothing aiming at air, nor while a screen is open`() {
        val sent = strokes().size
        // Yaw 180 aims at air, so the hold sends no stroke and adds no undo step.
        host.placePlayer(0.5, 64.0, 0.5, 180f, 0f)
        hold(GLFW.GLFW_KEY_B, 2)
        assertEquals(sent, strokes().size)
        assertFalse(PaintHistory.canUndo())

        host.placePlayer(0.5, 64.0, 0.5, 0f, 0f)
        // B is held for one tick, which sends one stroke. H then opens paint mode while B stays
        // down, and the next three ticks send nothing, so the count rises by exactly one.
        host.pressKey(GLFW.GLFW_KEY_B)
        host.tick()
        host.tapKey(GLFW.GLFW_KEY_H)
        host.tick(3)
        assertTrue(host.client.field_1755 is PaintModeScreen)
        assertEquals(sent + 1, strokes().size)
    }
}
