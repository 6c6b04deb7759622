/*
 * Stores one face's ARGB pixels row-major at index y * FACE_RESOLUTION + x. Writes outside the
 * grid are ignored and reads outside it return 0. A face counts as empty when every pixel has zero
 * alpha.
 */
package space.beldetix.paintblocks.common

/** 16x16 ARGB pixels of one block face. */
class FaceCanvas(val pixels: IntArray = IntArray(256)) {

    fun isEmpty(): Boolean = pixels.all { it ushr 24 == 0 }

    fun setPixel(x: Int, y: Int, argb: Int) {
        if (x !in 0 until Protocol.FACE_RESOLUTION || y !in 0 until Protocol.FACE_RESOLUTION) return
        pixels[y * Protocol.FACE_RESOLUTION + x] = argb
    }

    fun getPixel(x: Int, y: Int): Int {
        if (x !in 0 until Protocol.FACE_RESOLUTION || y !in 0 until Protocol.FACE_RESOLUTION) return 0
        return pixels[y * Protocol.FACE_RESOLUTION + x]
    }

    fun clear() = pixels.fill(0)
}
