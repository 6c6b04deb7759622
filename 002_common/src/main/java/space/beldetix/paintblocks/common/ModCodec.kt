/*
 * Serializes the mod's network messages to and from byte arrays with DataOutputStream and
 * DataInputStream, so numbers are big-endian and fields sit in a fixed order. Every message begins
 * with Protocol.VERSION. Each decoder throws IllegalArgumentException when that byte differs, and
 * EOFException when the input ends early. Each decoder must read its fields in exactly the order
 * its encoder writes them, and writeReport and readReport are the record layout shared by the
 * admin list. Strings go through writeStr and readStr, which bound their length on both sides.
 */
package space.beldetix.paintblocks.common

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.UUID

object ModCodec {

    /**
     * These are character limits for notes and names, and readStr allows up to four bytes per
     * character when reading.
     */
    private const val MAX_NOTE = 240
    private const val MAX_NAME = 32

    // ---- Author query ----

    fun encodeAuthorQuery(q: AuthorQuery): ByteArray {
        // The version byte, three ints and the face byte make 14 bytes, which fits within the
        // 16-byte starting capacity.
        val baos = ByteArrayOutputStream(16)
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            o.writeInt(q.worldX); o.writeInt(q.worldY); o.writeInt(q.worldZ)
            // writeByte keeps only the low 8 bits of the face id.
            o.writeByte(q.face.id.toInt())
        }
        // This is read after use has closed the DataOutputStream, so every written byte is already
        // in baos.
        return baos.toByteArray()
    }

    fun decodeAuthorQuery(bytes: ByteArray): AuthorQuery {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val v = i.readUnsignedByte()
            require(v == Protocol.VERSION) { "bad version" }
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            return AuthorQuery(x, y, z, face)
        }
    }

    // ---- Author info ----

    fun encodeFaceAuthor(a: FaceAuthor): ByteArray {
        val baos = ByteArrayOutputStream(64)
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            o.writeInt(a.worldX); o.writeInt(a.worldY); o.writeInt(a.worldZ)
            o.writeByte(a.face.id.toInt())
            val u = a.author
            // The author UUID is optional: either a false flag alone, or true followed by the two
            // 64-bit halves. decodeFaceAuthor reads the flag first to learn whether 16 more bytes
            // follow.
            if (u == null) { o.writeBoolean(false) }
            else { o.writeBoolean(true); o.writeLong(u.mostSignificantBits); o.writeLong(u.leastSignificantBits) }
            // A name longer than 32 characters is cut before encoding, so it arrives shortened
            // rather than rejected.
            writeStr(o, a.authorName, MAX_NAME)
            o.writeLong(a.timestampMs)
        }
        return baos.toByteArray()
    }

    fun decodeFaceAuthor(bytes: ByteArray): FaceAuthor {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val v = i.readUnsignedByte()
            require(v == Protocol.VERSION) { "bad version" }
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            val has = i.readBoolean()
            val uuid = if (has) UUID(i.readLong(), i.readLong()) else null
            val name = readStr(i, MAX_NAME)
            val ts = i.readLong()
            return FaceAuthor(x, y, z, face, uuid, name, ts)
        }
    }

    // ---- Report ----

    fun encodeReport(r: ReportRecord): ByteArray {
        val baos = ByteArrayOutputStream(96)
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            o.writeInt(r.worldX); o.writeInt(r.worldY); o.writeInt(r.worldZ)
            o.writeByte(r.face.id.toInt())
            // The reason goes out as a raw byte, and neither side checks it against the
            // ReportReason codes.
            o.writeByte(r.reason.toInt())
            writeStr(o, r.note, MAX_NOTE)
        }
        return baos.toByteArray()
    }

    fun decodeReportRequest(bytes: ByteArray): ReportRecord {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val v = i.readUnsignedByte()
            require(v == Protocol.VERSION) { "bad version" }
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            val reason = i.readByte()
            val note = readStr(i, MAX_NOTE)
            // only position, face, reason and note are on the wire; the rest gets blank values
            return ReportRecord(
                id = 0L,
                reporter = UUID(0L, 0L),
                reporterName = "",
                target = null,
                targetName = "",
                worldX = x, worldY = y, worldZ = z,
                face = face, reason = reason, note = note,
                timestampMs = 0L, status = ReportStatus.OPEN
            )
        }
    }

    // ---- Admin list ----

    fun encodeAdminList(reports: List<ReportRecord>): ByteArray {
        val baos = ByteArrayOutputStream(256)
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            // At most ADMIN_PAGE_SIZE (32) reports are sent. For example, with 40 in the list the
            // count is 32 and the last 8 are dropped.
            val capped = reports.take(Protocol.ADMIN_PAGE_SIZE)
            o.writeInt(capped.size)
            for (r in capped) writeReport(o, r)
        }
        return baos.toByteArray()
    }

    fun decodeAdminList(bytes: ByteArray): List<ReportRecord> {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val v = i.readUnsignedByte()
            require(v == Protocol.VERSION) { "bad version" }
            // The count is clamped to 0..32. A negative count gives an empty list, and a larger
            // one reads only 32 records and leaves later bytes unread.
            val n = i.readInt().coerceIn(0, Protocol.ADMIN_PAGE_SIZE)
            val out = ArrayList<ReportRecord>(n)
            repeat(n) { out += readReport(i) }
            return out
        }
    }

    /**
     * readReport must read these same fields in this same order. The reporter UUID is always
     * written in full, while the target uses a presence flag like the author in encodeFaceAuthor.
     */
    private fun writeReport(o: DataOutputStream, r: ReportRecord) {
        o.writeLong(r.id)
        o.writeLong(r.reporter.mostSignificantBits); o.writeLong(r.reporter.leastSignificantBits)
        writeStr(o, r.reporterName, MAX_NAME)
        val t = r.target
        if (t == null) { o.writeBoolean(false) }
        else { o.writeBoolean(true); o.writeLong(t.mostSignificantBits); o.writeLong(t.leastSignificantBits) }
        writeStr(o, r.targetName, MAX_NAME)
        o.writeInt(r.worldX); o.writeInt(r.worldY); o.writeInt(r.worldZ)
        o.writeByte(r.face.id.toInt())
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

    // ---- Admin action ----

    fun encodeAdminCommand(c: AdminCommand): ByteArray {
        val baos = ByteArrayOutputStream(16)
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            // After the version come the action byte and the 8-byte report id, 10 bytes in all.
            o.writeByte(c.action.toInt())
            o.writeLong(c.reportId)
        }
        return baos.toByteArray()
    }

    fun decodeAdminCommand(bytes: ByteArray): AdminCommand {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val v = i.readUnsignedByte()
            require(v == Protocol.VERSION) { "bad version" }
            val a = i.readByte()
            val id = i.readLong()
            return AdminCommand(a, id)
        }
    }

    // ---- Notify ----

    fun encodeNotify(s: String): ByteArray {
        val baos = ByteArrayOutputStream()
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            // Notifications share the 240-character note limit.
            writeStr(o, s, MAX_NOTE)
        }
        return baos.toByteArray()
    }

    fun decodeNotify(bytes: ByteArray): String {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val v = i.readUnsignedByte()
            require(v == Protocol.VERSION) { "bad version" }
            return readStr(i, MAX_NOTE)
        }
    }

    // ---- Helpers ----

    private fun writeStr(o: DataOutputStream, s: String, maxLen: Int) {
        // The cut counts UTF-16 chars, not bytes. For example, 240 chars of three-byte UTF-8 text
        // become 720 bytes, which still fits the unsigned short length written before them.
        val clamped = if (s.length > maxLen) s.substring(0, maxLen) else s
        val b = clamped.toByteArray(Charsets.UTF_8)
        o.writeShort(b.size); o.write(b)
    }

    private fun readStr(i: DataInputStream, maxLen: Int): String {
        val n = i.readUnsignedShort()
        // A name may take up to 128 bytes and a note up to 960. A larger length prefix is refused
        // before the buffer is allocated.
        require(n <= maxLen * 4) { "string too long" }
        // readFully throws EOFException if fewer than n bytes remain.
        val b = ByteArray(n); i.readFully(b)
        return String(b, Charsets.UTF_8)
    }
}
