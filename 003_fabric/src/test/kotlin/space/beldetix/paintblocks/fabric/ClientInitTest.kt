/*
 * Boots the game once in a new temporary directory and checks, in one test, everything the mod
 * registers at start. It checks exactly one mod id, the canvas block and its item as the only
 * entry of one creative tab, and six key bindings with their default keys. It also checks six
 * payload ids in each direction and one world-render and one HUD listener. After joining a
 * singleplayer world, it checks that the pb debug welcome command exists.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_1747
import net.minecraft.class_7706
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.block.CanvasBlock
import standin.minecraft.MinecraftHost

/** C1: the mod starts from fabric.mod.json and registers everything it brings. */
class ClientInitTest {
    @Test
    fun `starting the game registers the canvas, its tab entry, six keys, every payload, the renderer, the HUD and pb`() {
        val host = MinecraftHost.start(Files.createTempDirectory("pb-init"))
        assertEquals(listOf("paintblocks"), host.mods)

        val block = MinecraftHost.block("paintblocks:canvas")
        assertTrue(block is CanvasBlock)
        val item = MinecraftHost.item("paintblocks:canvas") as class_1747
        assertSame(block, item.block())
        assertEquals(listOf(item), MinecraftHost.creativeTab(class_7706.field_40197).map { it.item() })

        assertEquals(
            mapOf("paint" to GLFW.GLFW_KEY_B, "erase" to GLFW.GLFW_KEY_V, "palette" to GLFW.GLFW_KEY_G,
                "mode" to GLFW.GLFW_KEY_H, "report" to GLFW.GLFW_KEY_J, "admin" to GLFW.GLFW_KEY_Y),
            KeyBindingHelper.registered().associate { it.method_1431().removePrefix("key.paintblocks.") to it.code })

        // Each id is cut to its path after paintblocks:, and the set ignores order, so only the
        // channel names are compared.
        fun channels(r: PayloadTypeRegistry<*>) = r.ids().map { it.toString().removePrefix("paintblocks:") }.toSet()
        assertEquals(setOf("hello", "chunk", "stroke_out", "author_i", "admin_d", "notify"), channels(PayloadTypeRegistry.playS2C()))
        assertEquals(setOf("hello_client", "stroke_in", "author_q", "report", "admin_l", "admin_a"), channels(PayloadTypeRegistry.playC2S()))
        assertEquals(1, WorldRenderEvents.AFTER_TRANSLUCENT.listeners().size)
        assertEquals(1, HudRenderCallback.EVENT.listeners().size)

        // The command tree is read after joining; the safe-call chain gives null, failing
        // assertNotNull, if pb, debug or welcome is missing or welcome carries no command.
        host.joinSingleplayer("World")
        assertNotNull(host.commands().root.getChild("pb")?.getChild("debug")?.getChild("welcome")?.command)
    }
}
