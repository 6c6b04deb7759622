/*
 * Turns strokes and chunk canvases into bytes and back. A stroke is a fixed uncompressed record. A
 * chunk is a deflated stream holding a header, a face count and one entry per face, each entry's
 * pixels run-length encoded with varint run lengths. Each decoder reads fields in exactly the
 * order its encoder writes them and rejects any leading version byte that differs from
 * Protocol.VERSION.
 */
package space.beldetix.paintblocks.common

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream

/** Binary encoding of strokes and chunk canvases. */
object Codec {

    // ---- Stroke ----

    fun encodeStroke(s: Stroke): ByteArray {
        // Version byte, three ints, face and u/v bytes, argb int and radius byte: 21 bytes in all.
        val baos = ByteArrayOutputStream(24)
        // writeByte keeps only the low 8 bits of face id, u, v and radiusPx, and decodeStroke
        // reads u, v and radius back unsigned, so only values 0..255 round-trip unchanged.
        DataOutputStream(baos).use { o ->
            o.writeByte(Protocol.VERSION)
            o.writeInt(s.worldX)
            o.writeInt(s.worldY)
            o.writeInt(s.worldZ)
            o.writeByte(s.face.id.toInt())
            o.writeByte(s.u)
            o.writeByte(s.v)
            o.writeInt(s.argb)
            o.writeByte(s.radiusPx)
        }
        return baos.toByteArray()
    }

    fun decodeStroke(bytes: ByteArray): Stroke {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val version = i.readUnsignedByte()
            // Any other version is rejected before the payload is read.
            require(version == Protocol.VERSION) { "Unsupported stroke version $version" }
            val x = i.readInt()
            val y = i.readInt()
            val z = i.readInt()
            // Face.of throws on an id that matches no Face, so a corrupt face byte fails the
            // decode.
            val face = Face.of(i.readByte())
            val u = i.readUnsignedByte()
            val v = i.readUnsignedByte()
            val argb = i.readInt()
            val radius = i.readUnsignedByte()
            return Stroke(x, y, z, face, u, v, argb, radius)
        }
    }

    // ---- Chunk canvas (DEFLATE + per-face RLE of the 256 ARGB pixels) ----

    fun encodeChunk(chunkX: Int, chunkZ: Int, canvas: ChunkCanvas): ByteArray {
        val raw = ByteArrayOutputStream()
        // Closing the stream via use finishes the deflater, so raw holds the complete compressed
        // data only after this block ends.
        DataOutputStream(DeflaterOutputStream(raw)).use { o ->
            o.writeByte(Protocol.VERSION)
            o.writeInt(chunkX)
            o.writeInt(chunkZ)
            // The face count comes first so decodeChunk knows how many entries to read.
            o.writeInt(canvas.faces.size)
            for ((key, fc) in canvas.faces) {
                // localX and localZ take one byte and localY two; the decoder reads them unsigned,
                // giving 0..255 and 0..65535.
                o.writeByte(key.localX)
                o.writeShort(key.localY)
                o.writeByte(key.localZ)
                o.writeByte(key.face.id.toInt())
                writePixelsRle(o, fc.pixels)
            }
        }
        return raw.toByteArray()
    }

    fun decodeChunk(bytes: ByteArray): Triple<Int, Int, ChunkCanvas> {
        DataInputStream(InflaterInputStream(ByteArrayInputStream(bytes))).use { i ->
            val version = i.readUnsignedByte()
            require(version == Protocol.VERSION) { "Unsupported chunk version $version" }
            val cx = i.readInt()
            val cz = i.readInt()
            // Entries with a repeated FaceKey overwrite earlier ones, so the canvas may end up
            // with fewer than n faces.
            val n = i.readInt()
            val canvas = ChunkCanvas()
            repeat(n) {
                val lx = i.readUnsignedByte()
                val ly = i.readUnsignedShort()
                val lz = i.readUnsignedByte()
                val face = Face.of(i.readByte())
                canvas.faces[FaceKey(lx, ly, lz, face)] = FaceCanvas(readPixelsRle(i))
            }
            return Triple(cx, cz, canvas)
        }
    }

    private fun writePixelsRle(o: DataOutputStream, pixels: IntArray) {
        var i = 0
        while (i < pixels.size) {
            val color = pixels[i]
            var run = 1
            // Example: 256 identical pixels give one run of 256, written as varint bytes 0x80 0x02
            // plus the 4-byte color, 6 bytes in all.
            while (i + run < pixels.size && pixels[i + run] == color && run < 0xFFFF) run++
            writeVarInt(o, run)
            o.writeInt(color)
            i += run
        }
    }

    private fun readPixelsRle(i: DataInputStream): IntArray {
        // one 16x16 face
        val out = IntArray(256)
        var idx = 0
        while (idx < out.size) {
            val run = readVarInt(i)
            // A zero run or one past the remaining slots is rejected, so exactly 256 pixels are
            // filled.
            require(run in 1..(out.size - idx)) { "Invalid pixel run length $run" }
            val color = i.readInt()
            for (k in 0 until run) out[idx + k] = color
            idx += run
        }
        return out
    }

    private fun writeVarInt(o: DataOutputStream, value: Int) {
        var v = value
        // Emits 7 bits per byte, low bits first, with the high bit marking that more bytes follow;
        // ushr makes negative values end after five bytes.
        while (v and 0x7F.inv() != 0) {
            o.writeByte((v and 0x7F) or 0x80)
            v = v ushr 7
        }
        o.writeByte(v and 0x7F)
    }

    private fun readVarInt(i: DataInputStream): Int {
        var result = 0
        var shift = 0
        while (true) {
            val b = i.readUnsignedByte()
            result = result or ((b and 0x7F) shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
            // Caps how many continuation bytes are read, so a stream of bytes with the high bit
            // set cannot be consumed indefinitely.
            require(shift <= 35) { "VarInt too long" }
        }
    }
}
