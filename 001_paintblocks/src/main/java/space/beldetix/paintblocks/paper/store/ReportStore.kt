/*
 * Keeps player reports in a synchronized in-memory list and saves them to one gzip-compressed
 * binary file. The constructor loads that file if it exists. submit and setStatus change the list
 * and set the dirty flag, and flush writes a snapshot to a temp file that then replaces the real
 * one. The id counter is saved alongside the records, so ids keep rising across restarts.
 */
package space.beldetix.paintblocks.paper.store

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.ReportRecord
import space.beldetix.paintblocks.common.ReportStatus

class ReportStore(private val file: File) {
    private val all = Collections.synchronizedList(mutableListOf<ReportRecord>())
    /**
     * Replaced by the stored counter on load, raised to at least 1.
     */
    private val nextId = AtomicLong(1)
    @Volatile private var dirty = false

    init {
        file.parentFile?.mkdirs()
        if (file.exists()) load()
    }

    fun submit(reporter: UUID, reporterName: String, target: UUID?, targetName: String,
               bx: Int, by: Int, bz: Int, face: Face, reason: Byte, note: String, world: UUID): ReportRecord {
        // Notes are cut to 240 characters, and every new report starts OPEN with the current time.
        val r = ReportRecord(
            nextId.getAndIncrement(), reporter, reporterName, target, targetName,
            bx, by, bz, face, reason, note.take(240), System.currentTimeMillis(),
            ReportStatus.OPEN, world
        )
        // The synchronized list locks the add itself, so no outer synchronized block is needed
        // here.
        all.add(r); dirty = true; return r
    }

    fun list(status: Byte? = null, limit: Int = 32): List<ReportRecord> = synchronized(all) {
        // The list keeps insertion order, so the newest reports sit at the end.
        val src = if (status == null) all else all.filter { it.status == status }
        // Newest first: with 40 matches and limit 32, reports 40 down to 9 come back; a negative
        // limit makes takeLast throw.
        src.takeLast(limit).reversed()
    }

    fun byId(id: Long): ReportRecord? = synchronized(all) { all.firstOrNull { it.id == id } }

    fun setStatus(id: Long, status: Byte): ReportRecord? = synchronized(all) {
        val idx = all.indexOfFirst { it.id == id }
        // An unknown id returns null and leaves the dirty flag untouched.
        if (idx < 0) return null
        // Records are replaced by a copy, not changed in place, so references handed out earlier
        // keep their old status.
        val updated = all[idx].copy(status = status)
        all[idx] = updated
        dirty = true
        updated
    }

    fun flush() {
        // Nothing has changed since the last flush.
        if (!dirty) return
        // The copy is taken under the list lock so the write can run without holding it; the
        // dirty mark is cleared with it, so a submit or setStatus after the copy marks it again.
        val snapshot = synchronized(all) { dirty = false; all.toList() }
        val tmp = File(file.parentFile, "${file.name}.tmp")
        DataOutputStream(GZIPOutputStream(FileOutputStream(tmp).buffered())).use { o ->
            o.writeByte(2); o.writeLong(nextId.get()); o.writeInt(snapshot.size)
            for (r in snapshot) writeRecord(o, r)
        }
        // If the rename fails, for instance because the target already exists, the old file is
        // deleted and the rename tried once more.
        if (!tmp.renameTo(file)) { file.delete(); tmp.renameTo(file) }
    }

    private fun load() {
        // Any read failure is swallowed; records read before the failure stay in the list.
        runCatching {
            DataInputStream(GZIPInputStream(file.inputStream().buffered())).use { i ->
                val ver = i.readUnsignedByte()
                // Version 1 files hold no world per report; those reports read back with none.
                require(ver == 1 || ver == 2) { "unknown reports version $ver" }
                nextId.set(i.readLong().coerceAtLeast(1))
                val n = i.readInt()
                // A negative count reads nothing.
                repeat(n) { all.add(readRecord(i, ver)) }
            }
        }
    }

    private fun writeRecord(o: DataOutputStream, r: ReportRecord) {
        o.writeLong(r.id)
        o.writeLong(r.reporter.mostSignificantBits); o.writeLong(r.reporter.leastSignificantBits)
        writeStr(o, r.reporterName)
        val tgt = r.target
        // An optional UUID is written as a presence flag followed by its two longs.
        if (tgt == null) o.writeBoolean(false) else { o.writeBoolean(true); o.writeLong(tgt.mostSignificantBits); o.writeLong(tgt.leastSignificantBits) }
        writeStr(o, r.targetName)
        o.writeInt(r.worldX); o.writeInt(r.worldY); o.writeInt(r.worldZ)
        o.writeByte(r.face.id.toInt()); o.writeByte(r.reason.toInt())
        writeStr(o, r.note)
        o.writeLong(r.timestampMs); o.writeByte(r.status.toInt())
        val w = r.world
        if (w == null) o.writeBoolean(false) else { o.writeBoolean(true); o.writeLong(w.mostSignificantBits); o.writeLong(w.leastSignificantBits) }
    }

    private fun readRecord(i: DataInputStream, ver: Int): ReportRecord {
        val id = i.readLong()
        val reporter = UUID(i.readLong(), i.readLong())
        val reporterName = readStr(i)
        val has = i.readBoolean()
        val target = if (has) UUID(i.readLong(), i.readLong()) else null
        val targetName = readStr(i)
        val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
        val face = Face.of(i.readByte())
        val reason = i.readByte()
        val note = readStr(i)
        val ts = i.readLong(); val status = i.readByte()
        // Version 1 files carry no world flag at all, so nothing is read for them.
        val world = if (ver >= 2 && i.readBoolean()) UUID(i.readLong(), i.readLong()) else null
        return ReportRecord(id, reporter, reporterName, target, targetName, x, y, z, face, reason, note, ts, status, world)
    }

    private fun writeStr(o: DataOutputStream, s: String) {
        // Each string is a 2-byte length followed by its UTF-8 bytes; readStr reads the length
        // back as unsigned.
        val b = s.toByteArray(Charsets.UTF_8); o.writeShort(b.size); o.write(b)
    }
    private fun readStr(i: DataInputStream): String {
        val n = i.readUnsignedShort(); val b = ByteArray(n); i.readFully(b); return String(b, Charsets.UTF_8)
    }
}
