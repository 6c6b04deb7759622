/*
 * Tests the welcome popup. On first start it opens over class_442 after one tick, and ignores
 * Escape, Enter and its button during a lock that its label counts down. After the lock, its
 * button returns to class_442 and saves welcomeShown=true. The second test reuses the same host,
 * reopens the popup in a world with /pb debug welcome, and checks each of the other three ways
 * out.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import net.minecraft.class_339
import net.minecraft.class_442
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.ui.WelcomeScreen
import standin.minecraft.MinecraftHost

/** C2: the welcome screen over the title screen, its 2 s lock, its ways out, and /pb debug welcome. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class WelcomeScreenTest {
    companion object {
        lateinit var dir: Path
        lateinit var host: MinecraftHost

        @JvmStatic @BeforeAll
        fun start() {
            dir = Files.createTempDirectory("pb-welcome")
            host = MinecraftHost.start(dir)
        }
    }

    private fun welcome() = host.client.field_1755 as WelcomeScreen
    /**
     * The welcome's only child is its button. The click lands 5 px inside the button's top-left
     * corner.
     */
    private fun clickOk() = (welcome().children().single() as class_339).let {
        host.click(it.method_46426() + 5.0, it.method_46427() + 5.0)
    }
    /**
     * The 480x348 card is centred on screen. The close X sits 25 px left of the card's right edge
     * and 28 px below its top.
     */
    private fun clickCloseX() = welcome().let { host.click((it.field_22789 - 480) / 2 + 480 - 25.0, (it.field_22790 - 348) / 2 + 28.0) }

    @Test @Order(1)
    fun `welcome shows over the title screen, stays 2 s, then Let's go returns to the title screen for good`() {
        assertTrue(host.client.field_1755 is class_442)
        host.tick()
        val shown = welcome()
        assertTrue("Let's go (2)" in host.frameTexts())

        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
        host.tapKey(GLFW.GLFW_KEY_ENTER)
        clickOk()
        host.tick()
        // The same instance means none of the three inputs closed or replaced it during the lock.
        assertSame(shown, host.client.field_1755)

        // play(41) runs the host until the lock ends, shown by the label losing its count.
        host.play(41)
        assertTrue("Let's go" in host.frameTexts())
        clickOk()
        assertTrue(host.client.field_1755 is class_442)
        // The extra ticks confirm the popup does not come back.
        host.tick(3)
        assertTrue(host.client.field_1755 is class_442)
        val saved = Properties().apply { Files.newInputStream(dir.resolve("paintblocks/settings.properties")).use { load(it) } }
        assertEquals("true", saved.getProperty("welcomeShown"))
    }

    @Test @Order(2)
    fun `pb debug welcome shows it again in the world, and Esc, Enter and the close X dismiss it after the lock`() {
        host.joinSingleplayer("World")
        host.sendChat("/pb")
        // /pb alone is rejected; only the debug welcome subcommand opens the popup.
        assertEquals("Unknown or incomplete command: pb", host.chat().last())
        // Each way out is tried after reopening the popup and waiting out the lock, and must leave
        // no screen open.
        for (dismiss in listOf({ host.tapKey(GLFW.GLFW_KEY_ESCAPE) }, { host.tapKey(GLFW.GLFW_KEY_ENTER) }, ::clickCloseX)) {
            host.sendChat("/pb debug welcome")
            assertEquals("[PaintBlocks] Re-opening welcome popup.", host.chat().last())
            host.tick()
            welcome()
            host.play(41)
            dismiss()
            assertNull(host.client.field_1755)
        }
    }
}
