/*
 * Starts a host whose settings file already says welcomeShown=true and, after three ticks, expects
 * class_442, the screen the welcome test sees before its popup, still showing rather than the
 * welcome.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import net.minecraft.class_442
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.minecraft.MinecraftHost

/** C2: a start after the welcome was dismissed keeps the title screen. */
class WelcomeRememberedTest {
    @Test
    fun `no welcome when settings say it was shown`() {
        val dir = Files.createTempDirectory("pb-remembered")
        Files.createDirectories(dir.resolve("paintblocks"))
        Files.writeString(dir.resolve("paintblocks/settings.properties"), "welcomeShown=true\n")
        val host = MinecraftHost.start(dir)
        host.tick(3)
        assertTrue(host.client.field_1755 is class_442)
    }
}
