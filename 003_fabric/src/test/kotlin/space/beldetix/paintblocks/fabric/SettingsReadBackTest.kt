/*
 * Writes a settings file before the host starts, then checks that every value takes effect: the
 * theme at startup, the toggle colours and labels on the settings screen, and the scale label.
 * Afterwards the file must still hold exactly the written map.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import space.beldetix.paintblocks.fabric.ui.UiTheme
import standin.minecraft.MinecraftHost

/** C7: the next start reads back every setting the settings screen saved. */
class SettingsReadBackTest {
    @Test
    fun `theme, toggles and UI scale saved by settings are read back on the next start`() {
        val dir = Files.createTempDirectory("pb-readback")
        val saved = mapOf("theme" to "nord", "showAuthorHud" to "false", "showBrushPreview" to "false",
            "showFaceGrid" to "true", "defaultPanelOpen" to "false", "confirmClearAll" to "false",
            "uiScale" to "1.1", "welcomeShown" to "true")
        Files.createDirectories(dir.resolve("paintblocks"))
        // Each Map.Entry prints as key=value, so joining with newlines gives a valid properties
        // file.
        Files.writeString(dir.resolve("paintblocks/settings.properties"), saved.entries.joinToString("\n"))
        val host = MinecraftHost.start(dir)
        assertEquals(UiTheme.Theme.NORD, UiTheme.getCurrentTheme())
        host.joinSingleplayer("World")
        openSettings(host)
        assertEquals(0xFF2E3440.toInt(), host.frame().getRGB(256, 300))
        // One pixel is sampled per toggle row at y 221 + 30i. The on colour should appear only for
        // showFaceGrid, the one row saved as true.
        val toggleOn = (0 until 5).map { host.frame().getRGB(660, 221 + 30 * it) == 0xFFA3BE8C.toInt() }
        assertEquals(listOf(false, false, true, false, false), toggleOn)
        assertTrue(host.frameTexts().containsAll(listOf("Nord", "1.10x")))
        // Opening the screen must rewrite no value. Keys and values are compared as strings.
        assertEquals(saved, savedSettings(dir).entries.associate { it.key.toString() to it.value.toString() })
    }
}
