package space.beldetix.paintblocks.fabric.store

import space.beldetix.paintblocks.common.FaceCanvas

object BrushApply {
    fun stamp(canvas: FaceCanvas, cu: Int, cv: Int, argb: Int, radius: Int) {
        // Radius 0 stamps the centre pixel alone and radius 1 a plus of five pixels.
        val r2 = (radius * radius).coerceAtLeast(1)
        // Any colour with zero alpha erases the pixel instead of painting it.
        val erase = (argb ushr 24) == 0
        for (dv in -radius..radius) for (du in -radius..radius) {
            if (du * du + dv * dv > r2) continue
            val u = cu + du
            val v = cv + dv
            if (erase) canvas.setPixel(u, v, 0) else canvas.setPixel(u, v, argb)
        }
    }
}
