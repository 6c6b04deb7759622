/*
 * Checks the J key's report flow on a client joined to a server. J aimed at a painted face opens
 * ReportScreen; a click then picks a reason, typed text fills the note, and submit sends a report
 * payload. J aimed at air, at a face with no canvas, or at a face whose canvas has no set pixels
 * only shows a hint in the action bar. The PER_CLASS lifecycle builds the host once, so both tests
 * share its two blocks and the chunk sent during setup.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import java.util.UUID
import net.minecraft.class_342
import net.minecraft.class_4264
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.lwjgl.glfw.GLFW
import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceAuthor
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.fabric.ui.ReportScreen
import standin.minecraft.MinecraftHost

/** C8: J on a painted face opens the report screen; its reason and note reach the report payload. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReportTest {
    /**
     * The chunk fills the north face of (0,65,2) with one colour. It also creates a canvas for the
     * north face of (1,65,2) but leaves all its pixels zero; that is the wiped case the second
     * test aims at.
     */
    private val host = MinecraftHost.start(Files.createTempDirectory("pb-report")).apply {
        joinServer("play.example.net", null)
        placeBlock(0, 65, 2)
        placeBlock(1, 65, 2)
        placePlayer(0.5, 64.0, 0.5, 0f, 0f)
        // The north faces of (0,65,2) painted, of (1,65,2) once painted and wiped clean.
        val canvas = ChunkCanvas()
        canvas.getOrCreate(FaceKey(0, 65, 2, Face.NORTH)).pixels.fill(0xFFCC2233.toInt())
        canvas.getOrCreate(FaceKey(1, 65, 2, Face.NORTH))
        receiveFromServer("paintblocks:chunk", Codec.encodeChunk(0, 0, canvas))
        tick()
    }

    /**
     * Taps J and ticks once. Returns the newest action-bar message, or null if none has been
     * shown.
     */
    private fun pressJ(): String? {
        host.tapKey(GLFW.GLFW_KEY_J)
        host.tick()
        return host.actionBar().lastOrNull()
    }

    @Test
    fun `J on a painted face opens the report, and the chosen reason and typed note are sent`() {
        // The author payload is received first so the screen's painter line can show the name.
        host.receiveFromServer("paintblocks:author_i", ModCodec.encodeFaceAuthor(FaceAuthor(0, 65, 2, Face.NORTH, UUID(1, 2), "Alice", 1L)))
        host.tick()
        pressJ()
        val screen = host.client.field_1755 as ReportScreen
        assertTrue("Painter: Alice  ·  0,65,2  north" in host.frameTexts())

        // The 380x250 card is centred in the screen, so click points are offsets from its top-left
        // corner. Reason rows start at y 56 and are 22 px apart; row 2 is Griefing, which is sent
        // as reason byte 2.
        val cardX = (screen.field_22789 - 380) / 2.0; val cardY = (screen.field_22790 - 250) / 2.0
        host.click(cardX + 60, cardY + 56 + 2 * 22 + 5) // "Griefing"
        // children() index 0 is the note field and index 2 the submit button. The click focuses
        // the field so the typed text goes into it.
        val note = screen.children()[0] as class_342
        host.click(note.method_46426() + 5.0, note.method_46427() + 5.0)
        host.type("rude words")
        host.tick()
        // The note field is drawn over the card: its black shows at its right end.
        assertEquals(0xFF000000.toInt(), host.frame().getRGB(note.method_46426() + note.field_22758 - 3, note.method_46427() + 9))
        val submit = screen.children()[2] as class_4264
        host.click(submit.method_46426() + 5.0, submit.method_46427() + 5.0)

        // Submitting closes the screen, and the last payload sent is the report itself.
        assertNull(host.client.field_1755)
        val (channel, bytes) = host.sentToServer().last()
        assertEquals("paintblocks:report", channel)
        val sent = ModCodec.decodeReportRequest(bytes)
        assertEquals(listOf(0, 65, 2, Face.NORTH, 2.toByte(), "rude words"), listOf(sent.worldX, sent.worldY, sent.worldZ, sent.face, sent.reason, sent.note))
    }

    @Test
    fun `J at air, at a face never painted or at a wiped face gives the hint and opens nothing`() {
        // Pitch -90 points the view straight up, where no block is hit.
        host.placePlayer(0.5, 64.0, 0.5, 0f, -90f)
        assertEquals("[PaintBlocks] Aim at a painted face to report it.", pressJ())
        // Looking straight down from above (0,65,2) hits its up face, which has never been
        // painted.
        host.placePlayer(0.5, 66.0, 2.5, 0f, 90f)
        assertEquals("[PaintBlocks] That face isn't painted.", pressJ())
        host.placePlayer(1.5, 64.0, 0.5, 0f, 0f)
        // The action bar is cleared so the repeated hint is known to come from this press, not the
        // previous one.
        host.actionBar().clear()
        assertEquals("[PaintBlocks] That face isn't painted.", pressJ())
        assertNull(host.client.field_1755)
    }
}
