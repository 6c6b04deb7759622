/*
 * Checks the canvas block through a single-player MinecraftHost that both tests share, in a set
 * order. The first test places canvases against a wall and on a floor and reads their facing
 * property. It then right-clicks a canvas with an empty hand, and PaintModeScreen opens with the
 * aim on the canvas. The second test closes that screen, checks that a held item passes the click
 * through, and turns the block's default state through rotations and mirrors.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import net.minecraft.class_1269
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2350
import net.minecraft.class_2383
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_3965
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.block.CanvasBlock
import space.beldetix.paintblocks.fabric.input.PaintMode
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import standin.minecraft.MinecraftHost

/** C13: the canvas block's facing when placed, rotated and mirrored, and right-clicking it into paint mode. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class CanvasBlockTest {
    /**
     * The host is shared and the tests are ordered, because the second test closes the screen the
     * first one opened.
     */
    companion object {
        val host: MinecraftHost = MinecraftHost.start(Files.createTempDirectory("pb-canvas")).apply { joinSingleplayer("World") }
        val canvas = MinecraftHost.item("paintblocks:canvas")!!
    }
    /**
     * Reads the block state's class_2383.field_11177 property at the given position.
     */
    private fun facing(x: Int, y: Int, z: Int) = host.blockAt(x, y, z).method_11654(class_2383.field_11177)

    @Test @Order(1)
    fun `a canvas faces away from its wall or toward the player on a floor, and empty hands right-click it into paint mode`() {
        // The player aims at the wall block at z 2, so the canvas lands in front of it at z 1.
        host.placeBlock(0, 65, 2)
        host.placePlayer(0.5, 64.0, 0.5, 0f, 0f)
        host.holdInMainHand(class_1799(canvas))
        host.pressMouse(1)
        host.releaseMouse(1)
        // The canvas on the wall faces field_11043, away from the block it was placed on.
        assertEquals(class_2350.field_11043, facing(0, 65, 1))

        // Looking west and down at a floor block: the canvas on it faces east, back at the player.
        host.placeBlock(8, 63, 0)
        host.placePlayer(10.5, 64.0, 0.5, 90f, 45f)
        host.pressMouse(1)
        host.releaseMouse(1)
        // The canvas on top of the floor block faces field_11034, back toward the player.
        assertEquals(class_2350.field_11034, facing(8, 64, 0))

        host.holdInMainHand(class_1799.EMPTY)
        // With an empty hand the player aims at the canvas placed at (0, 65, 1).
        host.placePlayer(0.3, 64.0, -1.5, -10f, 8f)
        host.pressMouse(1)
        // The mouse button is held while the tick runs; a press and tick are enough to open the
        // screen.
        host.tick()
        assertTrue(host.client.field_1755 is PaintModeScreen)
        assertTrue(PaintMode.focused)
        // The screen keeps the aim as a block hit, and its side, z and hit point show that the
        // canvas face was struck.
        val aim = host.client.field_1765 as class_3965
        assertEquals(class_2350.field_11043, aim.method_17780())
        assertEquals(1, aim.method_17777().method_10260())
        // The hit point is at x 0.5 and y 65.5, the middle of the block face, because the view is
        // centred on it.
        assertEquals(0.5, aim.method_17784().field_1352, 1e-6)
        assertEquals(65.5, aim.method_17784().field_1351, 1e-6)
    }

    @Test @Order(2)
    fun `with an item in hand the click passes, and rotation and mirrors turn the facing`() {
        // Escape closes the PaintModeScreen that the previous test left open.
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
        assertNull(host.client.field_1755)
        host.holdInMainHand(class_1799(class_1792(class_1792.class_1793())))
        // Holding any ordinary item makes the click return field_5811 and no screen opens.
        assertEquals(class_1269.field_5811, host.rightClick())
        assertNull(host.client.field_1755)

        val block = MinecraftHost.block("paintblocks:canvas") as CanvasBlock
        // Every rotation and mirror below starts from the block's default state.
        val north = block.method_9564()
        fun CanvasBlock.turned(rotation: class_2470) = north.method_26186(rotation).method_11654(class_2383.field_11177)
        fun CanvasBlock.mirrored(mirror: class_2415) = method_9569(north, mirror).method_11654(class_2383.field_11177)
        assertEquals(class_2350.field_11034, block.turned(class_2470.CLOCKWISE_90))
        assertEquals(class_2350.field_11039, block.turned(class_2470.COUNTERCLOCKWISE_90))
        assertEquals(class_2350.field_11035, block.mirrored(class_2415.LEFT_RIGHT))
        // The FRONT_BACK mirror leaves the facing at field_11043, while LEFT_RIGHT changes it to
        // field_11035.
        assertEquals(class_2350.field_11043, block.mirrored(class_2415.FRONT_BACK))
    }
}
