/*
 * Checks the shared wire formats in Codec and ModCodec. It round-trips strokes, chunk canvases and
 * every mod message. It also checks that decoders reject a wrong version byte, bad pixel runs,
 * overlong varints and strings, and unknown face ids. The other tests pin down where values are
 * cut when written: u, v and radius wrap to one byte, the admin list is capped at 32, and notify
 * text at 240 chars. Some tests hand-build chunk bytes with chunkBytes and then patch single
 * bytes.
 */
package space.beldetix.paintblocks.common

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.UUID
import java.util.zip.DeflaterOutputStream

class CodecTest {

    private val alice = UUID(1L, 2L)

    /**
     * A null target also gets an empty painter name; the round trip in the mod messages test
     * relies on that pairing.
     */
    private fun report(id: Long, target: UUID? = alice) = ReportRecord(
        id, UUID(3L, 4L), "bob", target, if (target == null) "" else "alice",
        10, 64, -20, Face.NORTH, ReportReason.SPAM, "rude words", 1_700_000_000_000L, ReportStatus.OPEN
    )

    /** A chunk message as the encoder frames it, with the face's pixel runs written by [runs]. */
    private fun chunkBytes(runs: DataOutputStream.() -> Unit): ByteArray {
        // Builds the same compressed frame as the encoder: version 1, chunk 0,0, one face, that
        // face's key fields and UP's id, then the pixel runs the caller writes.
        val raw = ByteArrayOutputStream()
        // use closes the deflater stream, which finishes compression before the bytes are read
        // below.
        DataOutputStream(DeflaterOutputStream(raw)).use { o ->
            o.writeByte(1); o.writeInt(0); o.writeInt(0); o.writeInt(1)
            o.writeByte(1); o.writeShort(70); o.writeByte(2); o.writeByte(Face.UP.id.toInt())
            o.runs()
        }
        return raw.toByteArray()
    }

    @Test
    fun `stroke round trip`() {
        val s = Stroke(-5, 70, 123456, Face.EAST, 3, 15, 0xFF3FA0C2.toInt(), 8)
        val bytes = Codec.encodeStroke(s)
        // The 21 bytes are the version (1), three Int coordinates (12), face (1), u and v (2),
        // ARGB (4) and radius (1).
        assertEquals(21, bytes.size)
        assertEquals(s, Codec.decodeStroke(bytes))
    }

    @Test
    fun `chunk canvas round trip keeps every face and pixel`() {
        val canvas = ChunkCanvas()
        // The keys cover local edges 0 and 15 and y values from 0 to 300, so none of these values
        // may be clipped in the encoding.
        canvas.getOrCreate(FaceKey(0, 64, 15, Face.SOUTH)).setPixel(4, 9, 0xFFFF0000.toInt())
        val striped = canvas.getOrCreate(FaceKey(15, 300, 0, Face.DOWN))
        // Sixteen half-transparent pixels along the diagonal, each different from its neighbours,
        // so each run has length 1.
        for (i in 0 until 16) striped.setPixel(i, i, 0x80112233.toInt())
        // A fully filled face encodes as a single run covering all 256 pixels.
        canvas.getOrCreate(FaceKey(7, 0, 7, Face.WEST)).pixels.fill(0xFF00FF00.toInt())

        val (cx, cz, back) = Codec.decodeChunk(Codec.encodeChunk(-3, 7, canvas))
        assertEquals(-3, cx); assertEquals(7, cz)
        assertEquals(canvas.faces.keys, back.faces.keys)
        for ((k, fc) in canvas.faces) assertArrayEquals(fc.pixels, back.faces.getValue(k).pixels)
    }

    @Test
    fun `mod messages round trip`() {
        val q = AuthorQuery(1, -2, 3, Face.UP)
        assertEquals(q, ModCodec.decodeAuthorQuery(ModCodec.encodeAuthorQuery(q)))

        val known = FaceAuthor(1, 2, 3, Face.SOUTH, alice, "alice", 42L)
        assertEquals(known, ModCodec.decodeFaceAuthor(ModCodec.encodeFaceAuthor(known)))
        val nobody = FaceAuthor(1, 2, 3, Face.SOUTH, null, "", 0L)
        assertEquals(nobody, ModCodec.decodeFaceAuthor(ModCodec.encodeFaceAuthor(nobody)))

        val request = ModCodec.decodeReportRequest(ModCodec.encodeReport(report(9)))
        assertEquals(listOf(10, 64, -20), listOf(request.worldX, request.worldY, request.worldZ))
        assertEquals(Face.NORTH, request.face)
        assertEquals(ReportReason.SPAM, request.reason)
        assertEquals("rude words", request.note)

        // The second record has no target, which checks that a null painter round-trips.
        val list = listOf(report(1), report(2, target = null))
        assertEquals(list, ModCodec.decodeAdminList(ModCodec.encodeAdminList(list)))

        val cmd = AdminCommand(AdminAction.CLEAR_FACE, 77L)
        assertEquals(cmd, ModCodec.decodeAdminCommand(ModCodec.encodeAdminCommand(cmd)))

        assertEquals("Report #3 resolved", ModCodec.decodeNotify(ModCodec.encodeNotify("Report #3 resolved")))
    }

    @Test
    fun `decoders reject an unsupported version byte`() {
        // Byte 0 is the version; a stroke with version 2 must be rejected.
        val stroke = Codec.encodeStroke(Stroke(0, 0, 0, Face.UP, 1, 1, -1, 1)).also { it[0] = 2 }
        assertThrows<IllegalArgumentException> { Codec.decodeStroke(stroke) }
        val raw = ByteArrayOutputStream()
        // The chunk version byte sits inside the compressed data, so the bad header has to be
        // deflated too.
        DataOutputStream(DeflaterOutputStream(raw)).use { it.writeByte(2); it.writeInt(0); it.writeInt(0); it.writeInt(0) }
        assertThrows<IllegalArgumentException> { Codec.decodeChunk(raw.toByteArray()) }
        // Author queries reject version 0, so decoders do not accept any version below the one
        // they write.
        val query = ModCodec.encodeAuthorQuery(AuthorQuery(0, 0, 0, Face.UP)).also { it[0] = 0 }
        assertThrows<IllegalArgumentException> { ModCodec.decodeAuthorQuery(query) }
    }

    @Test
    fun `pixel runs must fill the face exactly and varints stop at five bytes`() {
        // A varint run length of 0 followed by a colour is rejected rather than skipped.
        val zeroRun = chunkBytes { writeByte(0); writeInt(-1) }
        assertThrows<IllegalArgumentException> { Codec.decodeChunk(zeroRun) }
        // 200 then 57 pixels: one past the face's 256.
        val pastFace = chunkBytes { writeByte(0x80 or 72); writeByte(1); writeInt(-1); writeByte(57); writeInt(0) }
        // The length bytes form a varint: 72 with the continuation bit, then 1, give 72 + 1 × 128
        // = 200; adding 57 gives 257, which overruns the face's 256 pixels.
        assertThrows<IllegalArgumentException> { Codec.decodeChunk(pastFace) }
        // Six continuation bytes go past the five-byte varint limit, so decoding stops with its
        // own message.
        val longVarInt = chunkBytes { repeat(6) { writeByte(0x80) }; writeByte(1); writeInt(0) }
        val e = assertThrows<IllegalArgumentException> { Codec.decodeChunk(longVarInt) }
        assertEquals("VarInt too long", e.message)
    }

    @Test
    fun `u, v and radius above 255 come back as their low 8 bits`() {
        val back = Codec.decodeStroke(Codec.encodeStroke(Stroke(0, 0, 0, Face.UP, 256 + 3, 511, -1, 300)))
        // Only one byte is kept for each: 259 → 3, 511 → 255, 300 → 44.
        assertEquals(listOf(3, 255, 44), listOf(back.u, back.v, back.radiusPx))
    }

    @Test
    fun `admin list is capped at 32 when written and when read`() {
        // Forty records, so eight go past the cap of 32.
        val many = (1L..40L).map { report(it) }
        val bytes = ModCodec.encodeAdminList(many)
        assertEquals(many.take(32), ModCodec.decodeAdminList(bytes))
        // A count over the cap in the header still reads only 32 records.
        bytes[1] = 0; bytes[2] = 0; bytes[3] = 3; bytes[4] = 0
        // Bytes 1 to 4 are the big-endian count after the version byte; 0,0,3,0 is 768, yet only
        // 32 records are read.
        assertEquals(32, ModCodec.decodeAdminList(bytes).size)
    }

    @Test
    fun `strings over their limit and unknown face ids are rejected`() {
        // The notify frame is the version byte, a two-byte length and the text. The length is set
        // to 961 and padded with zeros to match, which is over the limit.
        val notify = ModCodec.encodeNotify("x").copyOf(3 + 961)
        notify[1] = (961 shr 8).toByte(); notify[2] = (961 and 0xFF).toByte()
        val e = assertThrows<IllegalArgumentException> { ModCodec.decodeNotify(notify) }
        assertEquals("string too long", e.message)
        // A note longer than 240 chars is cut when written.
        assertEquals(240, ModCodec.decodeNotify(ModCodec.encodeNotify("y".repeat(300))).length)

        // Byte 13 follows the version and the three coordinates, so it is the face id; 9 matches
        // no face.
        val stroke = Codec.encodeStroke(Stroke(0, 0, 0, Face.UP, 1, 1, -1, 1)).also { it[13] = 9 }
        // An unknown face fails with IllegalStateException, unlike the IllegalArgumentException
        // used for the framing errors above.
        val f = assertThrows<IllegalStateException> { Codec.decodeStroke(stroke) }
        assertTrue(f.message!!.contains("Unknown face id 9"))
    }
}
