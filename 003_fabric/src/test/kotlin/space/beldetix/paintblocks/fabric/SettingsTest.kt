/*
 * Tests the settings screen reached from paint mode by clicking at fixed GUI coordinates, then
 * reading the properties file back after each change. BeforeAll starts one host, joins a
 * singleplayer world and opens settings. The ordered tests then share that screen, each starting
 * in the state the previous one left. openSettings and savedSettings are top-level functions, also
 * used by SettingsReadBackTest.
 */
package space.beldetix.paintblocks.fabric

import java.io.File
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import net.minecraft.class_156
import net.minecraft.class_437
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.fabric.ui.AboutScreen
import space.beldetix.paintblocks.fabric.ui.PaintModeScreen
import space.beldetix.paintblocks.fabric.ui.SettingsScreen
import space.beldetix.paintblocks.fabric.ui.UiTheme
import standin.minecraft.FrameRenderer
import standin.minecraft.MinecraftHost

/** Opens settings as the mod does: H for paint mode, then its gear (at 932, 236 in the 960x540 GUI). */
fun openSettings(host: MinecraftHost): class_437 {
    host.tapKey(GLFW.GLFW_KEY_H)
    host.tick()
    assertTrue(host.client.field_1755 is PaintModeScreen)
    host.click(932.0, 236.0)
    host.tick()
    // Returns the open screen, and fails the test if the gear click did not open SettingsScreen.
    return host.client.field_1755.also { assertTrue(it is SettingsScreen) }!!
}

/**
 * Loads paintblocks/settings.properties from dir afresh on each call, so every check sees what was
 * last written to disk.
 */
fun savedSettings(dir: Path) = Properties().apply {
    Files.newInputStream(dir.resolve("paintblocks/settings.properties")).use { load(it) }
}

/**
 * C7: the settings card is 460x338 at (250, 101): theme swatch i at (358 + 36i, 157) 28 px square, toggle rows
 * at y 209 + 30i, the UI scale rail at x 274..626 (y 373), About / Credits at (268, 403), Done at (596, 403).
 * About's card is 460x320 at (250, 110): its link button at (268, 390), Done at (582, 390).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class SettingsTest {
    companion object {
        lateinit var dir: Path
        lateinit var host: MinecraftHost
        lateinit var settings: class_437

        @JvmStatic @BeforeAll
        fun start() {
            dir = Files.createTempDirectory("pb-settings")
            host = MinecraftHost.start(dir)
            host.joinSingleplayer("World")
            settings = openSettings(host)
        }
    }

    @Test @Order(1)
    fun `a theme swatch applies its theme and saves it`() {
        // (408, 171) falls inside swatch 1, which spans x 394..422 and y 157..185.
        host.click(408.0, 171.0)
        host.tick()
        assertEquals(UiTheme.Theme.DARK, UiTheme.getCurrentTheme())
        assertEquals(0xFF1E2230.toInt(), host.frame().getRGB(256, 300))
        assertTrue("Dark" in host.frameTexts())
        assertEquals("dark", savedSettings(dir).getProperty("theme"))
        FrameRenderer.saveFrame(host.client, File("/tmp/pb-settings.png"))
    }

    @Test @Order(2)
    fun `each toggle row flips its setting and saves it`() {
        val keys = listOf("showAuthorHud", "showBrushPreview", "showFaceGrid", "defaultPanelOpen", "confirmClearAll")
        val before = savedSettings(dir)
        keys.forEachIndexed { i, key ->
            host.click(300.0, 219.0 + 30 * i)
            // Each click must flip exactly its own property.
            assertEquals(!before.getProperty(key).toBoolean(), savedSettings(dir).getProperty(key).toBoolean(), key)
        }
        // After one flip each, only showFaceGrid is true.
        assertEquals(listOf(false, false, true, false, false), keys.map { savedSettings(dir).getProperty(it).toBoolean() })
    }

    @Test @Order(3)
    fun `the UI scale slider snaps to steps of 0_05, a drag past either end stops at 0_85 or 1_25, and it is saved`() {
        fun scale() = savedSettings(dir).getProperty("uiScale").toDouble()
        // Pressing at x 450 on the 352 px rail (274..626) is halfway along it: (450 - 274) / 352 =
        // 0.5 of the range 0.85..1.25, which gives 1.05.
        host.moveMouse(450.0, 376.0); host.pressMouse(0)
        assertEquals(1.05, scale(), 1e-9)
        // While the button is held, a drag clamps at the rail ends, even with the pointer far off
        // the rail.
        host.moveMouse(0.0, 376.0)
        assertEquals(0.85, scale(), 1e-9)
        host.moveMouse(960.0, 0.0)
        host.releaseMouse(0)
        assertEquals(1.25, scale(), 1e-9)
        // 291.6 is (17.6 / 352) * 0.4 = 0.02 above 0.85; 0.87 snaps down to 0.85. At 300.4 the
        // offset is 0.03, and 0.88 snaps up to 0.90.
        host.click(291.6, 376.0)
        assertEquals(0.85, scale(), 1e-9)
        host.click(300.4, 376.0)
        assertEquals(0.90, scale(), 1e-9)
        host.tick()
        assertTrue("0.90x" in host.frameTexts())
    }

    @Test @Order(4)
    fun `About - Credits opens About, its link button asks the system to open the link, Done goes back to settings`() {
        // (300, 415) lies on the About / Credits button, whose corner is at (268, 403).
        host.click(300.0, 415.0)
        host.tick()
        assertTrue(host.client.field_1755 is AboutScreen)
        assertTrue("CREDITS" in host.frameTexts())
        FrameRenderer.saveFrame(host.client, File("/tmp/pb-about.png"))
        host.click(300.0, 400.0)
        // The link click is checked through the list of URIs recorded in
        // class_156.class_158.opened.
        assertEquals(listOf(URI("https://donate.example/paintblocks")), class_156.class_158.opened)
        host.click(600.0, 400.0)
        // Done brings back the same settings instance, not a new one.
        assertSame(settings, host.client.field_1755)
    }
}
