package space.beldetix.paintblocks.common

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.UUID

/**
 * Binary encode/decode for the author, report, admin and notify payloads.
 * Format mirrors Codec (versioned, DataOutputStream-based).
 */
object ModCodec {
    /**
     * These limits count characters when writing and cap the encoded bytes at four times the limit
     * when reading. For example, a note allows up to 960 bytes.
     */
    private const val MAX_NOTE = 240
    private const val MAX_NAME = 32

    // ---- AuthorQuery ----

    fun encodeAuthorQuery(q: AuthorQuery): ByteArray {
        // The query is version 1 + coords 12 + face 1 = 14 bytes.
        val baos = ByteArrayOutputStream(16)
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            o.writeInt(q.worldX); o.writeInt(q.worldY); o.writeInt(q.worldZ)
            o.writeByte(q.face.id)
        }
        return baos.toByteArray()
    }

    fun decodeAuthorQuery(bytes: ByteArray): AuthorQuery {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            if (i.readUnsignedByte() != 1) throw IllegalArgumentException("bad version")
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            return AuthorQuery(x, y, z, face)
        }
    }

    // ---- FaceAuthor ----

    fun encodeFaceAuthor(a: FaceAuthor): ByteArray {
        val baos = ByteArrayOutputStream(64)
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            o.writeInt(a.worldX); o.writeInt(a.worldY); o.writeInt(a.worldZ)
            o.writeByte(a.face.id)
            // A boolean flag goes before the optional UUID, and the decoder reads the two longs
            // only when that flag is true. Writing the UUID without the flag would shift every
            // later field.
            if (a.author == null) {
                o.writeBoolean(false)
            } else {
                o.writeBoolean(true)
                o.writeLong(a.author.mostSignificantBits)
                o.writeLong(a.author.leastSignificantBits)
            }
            writeStr(o, a.authorName, MAX_NAME)
            o.writeLong(a.timestampMs)
        }
        return baos.toByteArray()
    }

    fun decodeFaceAuthor(bytes: ByteArray): FaceAuthor {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            if (i.readUnsignedByte() != 1) throw IllegalArgumentException("bad version")
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            val has = i.readBoolean()
            val uuid = if (has) UUID(i.readLong(), i.readLong()) else null
            val name = readStr(i, MAX_NAME)
            val ts = i.readLong()
            return FaceAuthor(x, y, z, face, uuid, name, ts)
        }
    }

    // ---- ReportRecord (request uses a subset) ----

    fun encodeReport(r: ReportRecord): ByteArray {
        val baos = ByteArrayOutputStream(96)
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            o.writeInt(r.worldX); o.writeInt(r.worldY); o.writeInt(r.worldZ)
            o.writeByte(r.face.id)
            // reason is written as its low 8 bits and read back as a signed byte.
            o.writeByte(r.reason.toInt())
            writeStr(o, r.note, MAX_NOTE)
        }
        return baos.toByteArray()
    }

    fun decodeReportRequest(bytes: ByteArray): ReportRecord {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            if (i.readUnsignedByte() != 1) throw IllegalArgumentException("bad version")
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            val reason = i.readByte()
            val note = readStr(i, MAX_NOTE)
            // Only the request fields are on the wire; the rest are placeholders.
            return ReportRecord(
                id = 0L, reporter = UUID(0, 0), reporterName = "",
                target = null, targetName = "",
                worldX = x, worldY = y, worldZ = z, face = face,
                reason = reason, note = note, timestampMs = 0L, status = 0
            )
        }
    }

    /**
     * The list is capped at 32 records here, and the decoder clamps the count to 0..32 as well. A
     * negative or oversized count therefore never sizes the ArrayList.
     */
    fun encodeAdminList(reports: List<ReportRecord>): ByteArray {
        val baos = ByteArrayOutputStream(256)
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            val capped = reports.take(32)
            o.writeInt(capped.size)
            for (r in capped) writeReport(o, r)
        }
        return baos.toByteArray()
    }

    fun decodeAdminList(bytes: ByteArray): List<ReportRecord> {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            if (i.readUnsignedByte() != 1) throw IllegalArgumentException("bad version")
            val n = i.readInt().coerceIn(0, 32)
            val list = ArrayList<ReportRecord>(n)
            repeat(n) { list.add(readReport(i)) }
            return list
        }
    }

    // ---- ReportRecord private helpers ----

    private fun writeReport(o: DataOutputStream, r: ReportRecord) {
        // Field order must match readReport exactly, because the format has no tags. Reordering
        // either side misaligns every following field.
        o.writeLong(r.id)
        o.writeLong(r.reporter.mostSignificantBits)
        o.writeLong(r.reporter.leastSignificantBits)
        writeStr(o, r.reporterName, MAX_NAME)
        if (r.target == null) {
            o.writeBoolean(false)
        } else {
            o.writeBoolean(true)
            o.writeLong(r.target.mostSignificantBits)
            o.writeLong(r.target.leastSignificantBits)
        }
        writeStr(o, r.targetName, MAX_NAME)
        o.writeInt(r.worldX); o.writeInt(r.worldY); o.writeInt(r.worldZ)
        o.writeByte(r.face.id)
        o.writeByte(r.reason.toInt())
        writeStr(o, r.note, MAX_NOTE)
        o.writeLong(r.timestampMs)
        o.writeByte(r.status.toInt())
    }

    private fun readReport(i: DataInputStream): ReportRecord {
        val id = i.readLong()
        val rep = UUID(i.readLong(), i.readLong())
        val repName = readStr(i, MAX_NAME)
        val has = i.readBoolean()
        val tgt = if (has) UUID(i.readLong(), i.readLong()) else null
        val tgtName = readStr(i, MAX_NAME)
        val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
        val face = Face.of(i.readByte())
        val reason = i.readByte()
        val note = readStr(i, MAX_NOTE)
        val ts = i.readLong()
        val status = i.readByte()
        return ReportRecord(id, rep, repName, tgt, tgtName, x, y, z, face, reason, note, ts, status)
    }

    // ---- AdminCommand ----

    fun encodeAdminCommand(c: AdminCommand): ByteArray {
        val baos = ByteArrayOutputStream(16)
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            o.writeByte(c.action.toInt())
            o.writeLong(c.reportId)
        }
        return baos.toByteArray()
    }

    fun decodeAdminCommand(bytes: ByteArray): AdminCommand {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            if (i.readUnsignedByte() != 1) throw IllegalArgumentException("bad version")
            // The action byte comes before the report id, in the same order that
            // encodeAdminCommand writes them.
            val a = i.readByte(); val id = i.readLong()
            return AdminCommand(a, id)
        }
    }

    // ---- Notify ----

    fun encodeNotify(s: String): ByteArray {
        val baos = ByteArrayOutputStream()
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            // Notify text is truncated to MAX_NOTE characters, the same limit as report notes.
            writeStr(o, s, MAX_NOTE)
        }
        return baos.toByteArray()
    }

    fun decodeNotify(bytes: ByteArray): String {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            if (i.readUnsignedByte() != 1) throw IllegalArgumentException("bad version")
            return readStr(i, MAX_NOTE)
        }
    }

    // ---- Strings ----

    private fun writeStr(o: DataOutputStream, s: String, maxLen: Int) {
        // Truncation counts UTF-16 characters, not bytes. Each one encodes to at most three UTF-8
        // bytes, so 240 characters stay within 720 bytes and fit the unsigned short length.
        val truncated = if (s.length > maxLen) s.substring(0, maxLen) else s
        val bytes = truncated.toByteArray(Charsets.UTF_8)
        o.writeShort(bytes.size)
        o.write(bytes)
    }

    private fun readStr(i: DataInputStream, maxLen: Int): String {
        val n = i.readUnsignedShort()
        // The length is checked before the ByteArray is allocated, so a forged length cannot force
        // a large allocation.
        if (n > maxLen * 4) throw IllegalArgumentException("string too long")
        val b = ByteArray(n)
        i.readFully(b)
        return String(b, Charsets.UTF_8)
    }
}
