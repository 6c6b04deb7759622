package space.beldetix.paintblocks.fabric.render

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_310
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceCanvas
import space.beldetix.paintblocks.common.Protocol
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-(block, face) dynamic texture cache. Each cached entry holds a NativeImage the size of one FaceCanvas
 * face (16×16) and a NativeImageBackedTexture registered with the TextureManager under a per-face identifier.
 *
 * Lifecycle:
 *  - [bind] returns the registered sampler ID; creates+registers a fresh texture on miss and uploads
 *    the canvas's current pixels.
 *  - [invalidate] marks an entry dirty; the next [bind] re-uploads pixels via [uploadCanvas].
 *  - [reset] closes every cached texture and clears the cache.
 */
object PaintTextureCache {
    private val textures = ConcurrentHashMap<Key, Entry>()
    private val dirty: MutableSet<Key> = ConcurrentHashMap.newKeySet()

    fun invalidate(x: Int, y: Int, z: Int, face: Face) {
        dirty.add(Key(x, y, z, face))
    }

    /** Mark every cached face belonging to (cx, cz) chunk dirty. */
    fun invalidateChunk(cx: Int, cz: Int) {
        // Chunk membership uses shr 4, matching the renderer's chunk math, so negative coordinates
        // map to the right chunk.
        for (key in textures.keys.asSequence().filter { it.x shr 4 == cx && it.z shr 4 == cz }) {
            dirty.add(key)
        }
    }

    fun bind(pos: class_2338, face: Face, canvas: FaceCanvas): class_2960 {
        val key = Key(pos.method_10263(), pos.method_10264(), pos.method_10260(), face)
        val entry = textures.getOrPut(key) {
            // A new 16×16 image sized to one FaceCanvas is created for each new face key.
            val img = class_1011(Protocol.FACE_RESOLUTION, Protocol.FACE_RESOLUTION, false)
            val tex = class_1043(img)
            val id = class_2960.method_60655(
                "paintblocks",
                "face/${pos.method_10263()}_${pos.method_10264()}_${pos.method_10260()}_${face.name.lowercase()}",
            )
            class_310.method_1551().method_1531().method_4616(id, tex)
            // A new entry is marked dirty so that the remove below uploads the first pixels.
            dirty.add(key)
            Entry(id, tex)
        }
        // Removing the dirty flag tests and clears it in one step, so each invalidation causes
        // exactly one upload.
        if (dirty.remove(key)) uploadCanvas(entry.tex, canvas)
        return entry.id
    }

    private fun uploadCanvas(tex: class_1043, canvas: FaceCanvas) {
        // If the texture has no image, there is nothing to write and the upload is skipped.
        val img = tex.method_4525() ?: return
        for (y in 0 until Protocol.FACE_RESOLUTION) {
            for (x in 0 until Protocol.FACE_RESOLUTION) {
                // Pixels are row-major, so index = y * 16 + x, and row 0 is the top of the face.
                val argb = canvas.pixels[y * Protocol.FACE_RESOLUTION + x]
                // NativeImage uses 0xAABBGGRR (per-pixel low byte = red). Convert ARGB → ABGR.
                val a = (argb ushr 24) and 0xFF
                val r = (argb ushr 16) and 0xFF
                val g = (argb ushr 8) and 0xFF
                val b = argb and 0xFF
                // Example: ARGB 0xFF112233 becomes 0xFF332211.
                val abgr = (a shl 24) or (b shl 16) or (g shl 8) or r
                img.method_4305(x, y, abgr)
            }
        }
        // The GPU upload is queued on the render thread, while the pixel writes above happen on
        // the calling thread.
        RenderSystem.recordRenderCall { tex.method_4524() }
    }

    fun reset() {
        // Textures are closed before the map is cleared, because afterwards no reference to them
        // remains.
        for (entry in textures.values) entry.tex.close()
        textures.clear()
        dirty.clear()
    }

    /** Per-(block, face) cache key. */
    private data class Key(val x: Int, val y: Int, val z: Int, val face: Face)

    /** Per-key cached payload: the registered id (for shader binding) and the backing texture (kept alive
     * so we can upload + close on reset). */
    private class Entry(val id: class_2960, val tex: class_1043)
}
