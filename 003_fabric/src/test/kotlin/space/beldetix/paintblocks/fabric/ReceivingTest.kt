/*
 * Drives a client host through the payloads a server sends and checks where each one lands: the
 * paint store, the face textures, the chat, the author cache and the admin inbox. The host lives
 * in the companion object, so both tests share one connection and one canvas. The OrderAnnotation
 * orderer makes the second test start from what the first left. Every receive is followed by a
 * tick before anything is checked. The second test also shows that malformed payloads are logged
 * rather than applied, and that rejoining drops cached author and report data.
 */
package space.beldetix.paintblocks.fabric

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.util.UUID
import net.minecraft.class_1043
import net.minecraft.class_2338
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import space.beldetix.paintblocks.common.AuthorQuery
import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Codec
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceAuthor
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.ModCodec
import space.beldetix.paintblocks.common.ReportRecord
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.store.AdminInbox
import space.beldetix.paintblocks.fabric.store.AuthorCache
import space.beldetix.paintblocks.fabric.store.ClientPaintStore
import standin.minecraft.MinecraftHost

/** C3: what the client does with each payload from the server, and on joining. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ReceivingTest {
    /**
     * Started once for the class and joined to a server before any test runs. This join is what
     * sends the single hello the first test checks for.
     */
    companion object {
        val host: MinecraftHost = MinecraftHost.start(Files.createTempDirectory("pb-receive")).apply {
            joinServer("play.example.org", null)
            placeBlock(0, 65, 2)
            placePlayer(0.5, 64.0, 0.5, 0f, 0f)
        }
    }
    /**
     * Reads the north (or given) face of the block at (x, 65, 2) from the client store. Null means
     * the store holds no canvas for that face, hence the !! at each use.
     */
    private fun face(x: Int, face: Face = Face.NORTH) = ClientPaintStore.getFace(class_2338(x, 65, 2), face)
    /**
     * Builds a chunk (0, 0) payload whose only set texel is (3, 4) on the north face of (0, 65,
     * 2). A second call with another colour therefore overwrites that same texel.
     */
    private fun chunk(argb: Int) = Codec.encodeChunk(0, 0, ChunkCanvas().apply { getOrCreate(FaceKey(0, 65, 2, Face.NORTH)).setPixel(3, 4, argb) })
    /**
     * Bodies of every hello_client payload sent so far, as byte lists. A result of one [1] means
     * exactly one hello went out.
     */
    private fun hellos() = host.sentToServer().filter { it.key == "paintblocks:hello_client" }.map { it.value.toList() }

    @Test @Order(1)
    fun `joining says hello, chunk, stroke and notify payloads reach the store, the textures and the chat`() {
        assertEquals(listOf(listOf<Byte>(1)), hellos())
        host.receiveFromServer("paintblocks:chunk", chunk(0xFFFF0000.toInt()))
        host.tick(2)
        assertEquals(0xFFFF0000.toInt(), face(0)!!.getPixel(3, 4))
        // The texture id is built from the face's block coordinates and side. The first chunk
        // gives it exactly one upload.
        val texture = host.client.method_1531().texture(class_2960.method_60655("paintblocks", "face/0_65_2_north")) as class_1043
        assertEquals(1, texture.uploadCount())

        host.receiveFromServer("paintblocks:chunk", chunk(0xFF00FF00.toInt()))
        host.tick(2)
        // The second chunk uploads the same texture object again rather than creating a new one.
        // uploadedPixels is row-major with 16 texels per row, so texel (3, 4) is at index 4 * 16 +
        // 3 = 67.
        assertEquals(2, texture.uploadCount())
        assertEquals(0xFF00FF00.toInt(), texture.uploadedPixels()[4 * 16 + 3]) // NativeImage is ABGR: green stays

        // u 15 with radius 1 crosses the face's right edge (west, as seen from the north) onto block -1.
        host.receiveFromServer("paintblocks:stroke_out", Codec.encodeStroke(Stroke(0, 65, 2, Face.NORTH, 15, 8, 0xFF0000FF.toInt(), 1)))
        host.tick()
        // Radius 1 paints the centre (15, 8) and its four neighbours. The fifth, (16, 8), falls
        // off the face and is checked next on block -1 at u 0.
        for ((u, v) in listOf(14 to 8, 15 to 8, 15 to 7, 15 to 9)) assertEquals(0xFF0000FF.toInt(), face(0)!!.getPixel(u, v))
        assertEquals(0xFF0000FF.toInt(), face(-1)!!.getPixel(0, 8))
        // Only one texel spills over the edge: u 1 on the neighbouring face stays unpainted.
        assertEquals(0, face(-1)!!.getPixel(1, 8))

        host.receiveFromServer("paintblocks:notify", ModCodec.encodeNotify("Report #7 received."))
        host.tick()
        // The notify text reaches chat with the mod's prefix added.
        assertEquals("[PaintBlocks] Report #7 received.", host.chat().last())
    }

    @Test @Order(2)
    fun `a malformed chunk or stroke is logged and leaves the store, a rejoin empties the author and admin caches`() {
        // A known texel is painted first, so the malformed chunk can be shown not to overwrite it.
        host.receiveFromServer("paintblocks:chunk", chunk(0xFFFF0000.toInt()))
        host.tick()
        // The chat size is kept to prove the malformed notify adds no line.
        val chat = host.chat().size
        val err = ByteArrayOutputStream()
        val oldErr = System.err
        // System.err is redirected so the decode errors can be read. The finally block restores it
        // even if a receive throws.
        System.setErr(PrintStream(err, true))
        try {
            host.receiveFromServer("paintblocks:chunk", byteArrayOf(1, 2, 3))
            host.receiveFromServer("paintblocks:stroke_out", byteArrayOf(9, 0, 0))
            host.receiveFromServer("paintblocks:notify", byteArrayOf(2))
            host.tick()
        } finally {
            System.setErr(oldErr)
        }
        // Only the chunk and stroke errors are looked for in the log. The bad notify is checked
        // through the unchanged chat size instead.
        assertTrue("Bad chunk payload" in err.toString(), err.toString())
        assertTrue("Bad stroke payload" in err.toString())
        assertEquals(0xFFFF0000.toInt(), face(0)!!.getPixel(3, 4))
        assertEquals(chat, host.chat().size)

        // The author cache and admin inbox are filled first, so the rejoin below has something to
        // empty.
        val info = FaceAuthor(0, 65, 2, Face.NORTH, UUID(1, 2), "Alex", 1_700_000_000_000L)
        host.receiveFromServer("paintblocks:author_i", ModCodec.encodeFaceAuthor(info))
        val report = ReportRecord(5, UUID(3, 4), "Sam", UUID(1, 2), "Alex", 0, 65, 2, Face.NORTH, 0, "", 1L, 0)
        host.receiveFromServer("paintblocks:admin_d", ModCodec.encodeAdminList(listOf(report)))
        host.tick()
        assertEquals(info, AuthorCache.query(0, 65, 2, Face.NORTH))
        assertEquals(listOf(report), AdminInbox.list())

        // After the rejoin both caches are empty. The last payload sent is an author query for the
        // same face whose cached author was just dropped.
        host.joinServer("play.example.org", null)
        assertEquals(listOf(listOf<Byte>(1)), hellos())
        assertNull(AuthorCache.query(0, 65, 2, Face.NORTH))
        assertEquals(listOf<ReportRecord>(), AdminInbox.list())
        assertArrayEquals(ModCodec.encodeAuthorQuery(AuthorQuery(0, 65, 2, Face.NORTH)), host.sentToServer().last().value)
    }
}
