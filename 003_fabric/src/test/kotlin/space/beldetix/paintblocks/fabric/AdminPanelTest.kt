/*
 * Drives the client admin panel through MinecraftHost, with the mouse positions set for a 960 by
 * 540 GUI. Pressing Y and ticking opens AdminScreen, which sends admin_l; the test then delivers
 * an admin_d list and ticks again so the rows are drawn. Clicks on a row's buttons are decoded
 * from the last message sent to the server, and the visible rows are read from the frame's texts.
 * Both tests share one host because the class uses a single instance.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.AdminCommand
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.common.ReportRecord
import space.beldetix.paintblocks.fabric.ui.AdminScreen
import standin.minecraft.MinecraftHost

/** C9: Y opens the admin panel, which asks for the list, shows it, scrolls and acts on a report. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AdminPanelTest {
    /**
     * One host serves both tests, so anything a test leaves open, such as a screen, is seen by the
     * next one.
     */
    private val host = MinecraftHost.start(Files.createTempDirectory("pb-admin")).apply { joinServer("play.example.net", null) }

    private fun reports(n: Int) = (1..n).map {
        // Row n holds report id n, block x n and z -n, so a shown "#n" identifies the record
        // directly.
        ReportRecord(it.toLong(), UUID(0, it.toLong()), "rep$it", null, "painter$it", it, 64, -it, Face.UP, 1, "", 1L, 0)
    }

    private fun openWith(n: Int) {
        host.tapKey(GLFW.GLFW_KEY_Y)
        host.tick()
        // The panel only shows rows once the list arrives, and the tick after it lets the rows be
        // drawn.
        host.receiveFromServer("paintblocks:admin_d", ModCodec.encodeAdminList(reports(n)))
        host.tick()
    }

    private fun lastSent() = host.sentToServer().last().let { it.key to it.value }

    /** Clicks a row's action button (the rows and their buttons are laid out right to left on a 960 px wide GUI). */
    private fun clickAction(row: Int, label: String) {
        // Button widths run leftwards from x 936: Dismiss 62 ends at 874, Resolve 62 at 812, Clear
        // 50 at 762 and TP 32 at 730. Each click lands 3 px inside the button's left edge.
        var x = 936
        for (l in listOf("Dismiss", "Resolve", "Clear", "TP")) { x -= l.length * 6 + 20; if (l == label) break }
        // Rows are 56 px apart, starting at y 56; the button is hit 23 px into its row.
        host.click(x + 3.0, 56 + row * 56 + 18 + 5.0)
    }

    /**
     * Report rows are the only texts starting with "#", and the id is the part before the first
     * space.
     */
    private fun shownIds() = host.frameTexts().filter { it.startsWith("#") }.map { it.substringBefore(' ') }

    @Test
    fun `Y asks for the list, shows its rows, each button sends its action, TP closes, Refresh asks again`() {
        openWith(2)
        assertEquals(listOf("#1", "#2"), shownIds())
        assertEquals("paintblocks:admin_l", lastSent().first)
        // The action codes sent are Dismiss 1, Resolve 0 and Clear 2; TP, checked below, sends 3.
        for ((label, code) in listOf("Dismiss" to 1, "Resolve" to 0, "Clear" to 2)) {
            clickAction(1, label)
            assertEquals("paintblocks:admin_a", lastSent().first)
            assertEquals(AdminCommand(code.toByte(), 2L), ModCodec.decodeAdminCommand(lastSent().second))
        }
        // Refresh sits in the bottom-right corner, 110 px from the right edge and 36 px from the
        // bottom.
        host.click(960 - 110 + 5.0, 540 - 36 + 5.0) // Refresh
        assertEquals("paintblocks:admin_l", lastSent().first)
        assertArrayEquals(byteArrayOf(0), lastSent().second)
        host.tick()
        // Refresh keeps the panel open, while TP below closes it and leaves field_1755 null.
        assertEquals(AdminScreen::class, host.client.field_1755!!::class)
        clickAction(0, "TP")
        assertEquals(AdminCommand(3, 1L), ModCodec.decodeAdminCommand(lastSent().second))
        assertNull(host.client.field_1755)
    }

    @Test
    fun `scrolling stays within the list, rows follow the scroll, and a shorter list pulls it back`() {
        // Ten reports with seven rows visible means three rows of scrolling.
        openWith(10) // seven rows fit
        // A large downward scroll stops at the end, showing #4 to #10.
        host.scroll(-20.0)
        host.tick()
        assertEquals((4..10).map { "#$it" }, shownIds())
        host.scroll(1.0)
        host.tick()
        // One step upward moves the view back by a single row.
        assertEquals((3..9).map { "#$it" }, shownIds())
        clickAction(0, "Resolve")
        // Row 0 now shows report 3, so buttons act on the scrolled row, not the list index.
        assertEquals(AdminCommand(0, 3L), ModCodec.decodeAdminCommand(lastSent().second))
        // With only 8 reports the old offset of 2 is past the end, so it is pulled back to 1 and
        // rows #2 to #8 show.
        host.receiveFromServer("paintblocks:admin_d", ModCodec.encodeAdminList(reports(8)))
        host.tick()
        assertEquals((2..8).map { "#$it" }, shownIds())
        host.scroll(20.0)
        host.tick()
        // A large upward scroll stops at the top.
        assertEquals((1..7).map { "#$it" }, shownIds())
        host.tapKey(GLFW.GLFW_KEY_ESCAPE)
    }
}
