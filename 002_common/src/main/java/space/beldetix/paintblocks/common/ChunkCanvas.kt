/*
 * Holds one chunk's face canvases by FaceKey, creating each lazily on first lookup.
 */
package space.beldetix.paintblocks.common

class ChunkCanvas {
    val faces: MutableMap<FaceKey, FaceCanvas> = HashMap()

    fun getOrCreate(key: FaceKey): FaceCanvas = faces.getOrPut(key) { FaceCanvas() }
}
