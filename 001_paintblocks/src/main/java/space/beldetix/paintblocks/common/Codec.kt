package space.beldetix.paintblocks.common

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream

/**
 * Every payload here starts with a version byte of 1, and the decoders reject any other value.
 * DataOutputStream writes multi-byte fields big-endian.
 */
object Codec {
    fun encodeStroke(s: Stroke): ByteArray {
        val baos = ByteArrayOutputStream(24)
        // The layout is version 1 + coords 12 + face 1 + u,v 2 + argb 4 + radius 1 = 21 bytes, so
        // the 24-byte buffer never has to grow.
        DataOutputStream(baos).use { o ->
            o.writeByte(1)
            o.writeInt(s.worldX); o.writeInt(s.worldY); o.writeInt(s.worldZ)
            o.writeByte(s.face.id)
            // writeByte keeps only the low 8 bits, and the decoder reads them unsigned, so u, v
            // and radius come back in the range 0..255.
            o.writeByte(s.u); o.writeByte(s.v)
            o.writeInt(s.argb)
            o.writeByte(s.radiusPx)
        }
        return baos.toByteArray()
    }

    fun decodeStroke(bytes: ByteArray): Stroke {
        DataInputStream(ByteArrayInputStream(bytes)).use { i ->
            val version = i.readUnsignedByte()
            require(version == 1) { "Unsupported stroke version $version" }
            val x = i.readInt(); val y = i.readInt(); val z = i.readInt()
            val face = Face.of(i.readByte())
            val u = i.readUnsignedByte(); val v = i.readUnsignedByte()
            val argb = i.readInt()
            val r = i.readUnsignedByte()
            return Stroke(x, y, z, face, u, v, argb, r)
        }
    }

    fun encodeChunk(chunkX: Int, chunkZ: Int, canvas: ChunkCanvas): ByteArray {
        val raw = ByteArrayOutputStream()
        // The bytes are taken from raw only after use has closed the stream. Closing flushes and
        // finishes the deflater, and reading earlier would return truncated compressed data.
        val dos = DataOutputStream(DeflaterOutputStream(raw))
        dos.use { o ->
            o.writeByte(1)
            o.writeInt(chunkX); o.writeInt(chunkZ)
            o.writeInt(canvas.faces.size)
            for ((key, fc) in canvas.faces) {
                o.writeByte(key.localX)
                // localY gets two bytes while localX and localZ get one each. It is read back
                // unsigned as 0..65535.
                o.writeShort(key.localY)
                o.writeByte(key.localZ)
                o.writeByte(key.face.id)
                writePixelsRle(o, fc.pixels)
            }
        }
        return raw.toByteArray()
    }

    fun decodeChunk(bytes: ByteArray): Triple<Int, Int, ChunkCanvas> {
        val i = DataInputStream(InflaterInputStream(ByteArrayInputStream(bytes)))
        i.use {
            val version = it.readUnsignedByte()
            require(version == 1) { "Unsupported chunk version $version" }
            val cx = it.readInt(); val cz = it.readInt()
            val n = it.readInt()
            val canvas = ChunkCanvas()
            repeat(n) { _ ->
                val lx = it.readUnsignedByte()
                val ly = it.readUnsignedShort()
                val lz = it.readUnsignedByte()
                val face = Face.of(it.readByte())
                val pixels = readPixelsRle(it)
                canvas.faces[FaceKey(lx, ly, lz, face)] = FaceCanvas(pixels)
            }
            return Triple(cx, cz, canvas)
        }
    }

    private fun writePixelsRle(o: DataOutputStream, pixels: IntArray) {
        var i = 0
        while (i < pixels.size) {
            val color = pixels[i]
            var run = 1
            // A run stops at 0xFFFF. For example, 256 equal pixels become one run of 256, written
            // as the varint bytes 0x80 0x02 followed by the colour.
            while (i + run < pixels.size && pixels[i + run] == color && run < 0xFFFF) run++
            writeVarInt(o, run)
            o.writeInt(color)
            i += run
        }
    }

    private fun readPixelsRle(i: DataInputStream): IntArray {
        // Decoding always yields exactly 256 pixels. A run of zero, or one longer than the space
        // left, fails the require instead of writing past the array.
        val out = IntArray(256)
        var idx = 0
        while (idx < out.size) {
            val run = readVarInt(i)
            require(run >= 1 && run <= out.size - idx) { "Invalid pixel run length $run" }
            val color = i.readInt()
            for (k in 0 until run) out[idx + k] = color
            idx += run
        }
        return out
    }

    private fun writeVarInt(o: DataOutputStream, value: Int) {
        var v = value
        // Seven bits go in each byte, lowest bits first, with the high bit marking that more bytes
        // follow. ushr makes negative values end after five bytes.
        while ((v and 0x7F.inv()) != 0) {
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
            if ((b and 0x80) == 0) break
            shift += 7
            // This guard stops the loop when the continuation bit never clears, so malformed input
            // cannot keep it reading bytes.
            if (shift > 35) throw IllegalArgumentException("VarInt too long")
        }
        return result
    }
}
