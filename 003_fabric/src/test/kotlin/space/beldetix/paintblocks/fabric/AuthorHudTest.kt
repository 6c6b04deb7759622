/*
 * Checks the author HUD on the client. The setup places blocks at x 0 to 4 and delivers a chunk in
 * which two of them have painted north faces. Tests aim the player at one block, tick, and read
 * the frame's texts. The HUD sends one author_q per painted face and draws what the matching
 * author_i answer holds. Because one host serves both tests, the queries sent in the first test
 * remain in the list the second test checks.
 */
package space.beldetix.paintblocks.fabric

import java.nio.file.Files
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import space.beldetix.paintblocks.common.AuthorQuery
import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceAuthor
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.fabric.store.PaintSettings
import standin.minecraft.MinecraftHost

/** C10: the author HUD beside the crosshair on a painted face, asked of the server once per face. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AuthorHudTest {
    /**
     * This setup runs once for the shared host, before either test.
     */
    private val host = MinecraftHost.start(Files.createTempDirectory("pb-hud")).apply {
        joinServer("play.example.net", null)
        val canvas = ChunkCanvas()
        for (x in 0..4) placeBlock(x, 65, 2)
        // North faces of x = 0 and 3 painted; x = 4 not.
        for (x in listOf(0, 3)) canvas.getOrCreate(FaceKey(x, 65, 2, Face.NORTH)).pixels.fill(0xFFCC2233.toInt())
        receiveFromServer("paintblocks:chunk", Codec.encodeChunk(0, 0, canvas))
        tick()
    }

    /**
     * Puts the player in block column x; the tests rely on the crosshair landing on that column's
     * block at z 2, on its north face.
     */
    private fun aimAt(x: Int) = host.placePlayer(x + 0.5, 64.0, 0.5, 0f, 0f)
    private fun queries() = host.sentToServer().filter { it.key == "paintblocks:author_q" }.map { ModCodec.decodeAuthorQuery(it.value) }
    private fun answer(x: Int, name: String, ms: Long) =
        host.receiveFromServer("paintblocks:author_i", ModCodec.encodeFaceAuthor(FaceAuthor(x, 65, 2, Face.NORTH, UUID(7, 7), name, ms)))
    /**
     * Each call ticks once before reading, so every call advances the client by one frame.
     */
    private fun hudTexts(): List<String> { host.tick(); return host.frameTexts() }

    @Test
    fun `aiming at a painted face asks once, then shows Painted by NAME and the date`() {
        aimAt(0)
        // The first frame has no author yet, so the HUD draws nothing instead of a placeholder.
        assertEquals(listOf<String>(), hudTexts())
        hudTexts()
        // By the second frame exactly one query has gone out, for the face under the crosshair.
        assertEquals(listOf(AuthorQuery(0, 65, 2, Face.NORTH)), queries())
        // The time is built in the system zone, so the date the HUD prints matches the local
        // calendar day.
        answer(0, "Alice", LocalDateTime.of(2024, 5, 1, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        assertEquals(listOf("Painted by Alice", "2024-05-01"), hudTexts())
        // The answer is cached: drawing again sends no second query for the same face.
        assertEquals(1, queries().size)
    }

    @Test
    fun `an unpainted face or a hidden HUD shows nothing, though the author is known`() {
        // These answers arrive without any query, yet they are still kept, so the HUD below needs
        // no round trip.
        answer(3, "Bob", 5L)
        answer(4, "Bob", 5L)
        aimAt(3)
        // Turning the global PaintSettings toggle off hides the HUD even when the author is known.
        PaintSettings.showAuthorHud = false
        assertEquals(listOf<String>(), hudTexts())
        PaintSettings.showAuthorHud = true
        assertEquals("Painted by Bob", hudTexts().first())
        aimAt(4)
        // Block x 4 has no painted face, so its cached author is not shown.
        assertEquals(listOf<String>(), hudTexts())
        // No query has gone out for any face except x 0, including the ones first seen in this
        // test.
        assertTrue(queries().none { it.worldX != 0 })
    }
}
