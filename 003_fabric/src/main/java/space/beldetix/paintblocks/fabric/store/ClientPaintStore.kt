package space.beldetix.paintblocks.fabric.store

import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_1923
import net.minecraft.class_2338
import space.beldetix.paintblocks.common.ChunkCanvas
import space.beldetix.paintblocks.common.Face
import space.beldetix.paintblocks.common.FaceCanvas
import space.beldetix.paintblocks.common.FaceKey
import space.beldetix.paintblocks.common.Protocol
import space.beldetix.paintblocks.common.Stroke
import space.beldetix.paintblocks.fabric.render.PaintTextureCache

/**
 * Client-side mirror of paint data, keyed by chunk.
 */
object ClientPaintStore {
    private val byChunk = ConcurrentHashMap<Long, ChunkCanvas>()
    private const val N = Protocol.FACE_RESOLUTION

    /**
     * Packs chunk x into the high 32 bits and z into the low 32; z is masked so a negative z does
     * not sign-extend over x. Example: (1, -1) gives 0x00000001FFFFFFFF.
     */
    fun key(cx: Int, cz: Int): Long = (cx.toLong() shl 32) or (cz.toLong() and 0xFFFFFFFFL)

    fun put(cx: Int, cz: Int, canvas: ChunkCanvas) { byChunk[key(cx, cz)] = canvas }
    fun remove(cx: Int, cz: Int) { byChunk.remove(key(cx, cz)) }
    fun chunk(cx: Int, cz: Int): ChunkCanvas? = byChunk[key(cx, cz)]

    fun getFace(pos: class_2338, face: Face): FaceCanvas? {
        val cp = class_1923(pos)
        val c = byChunk[key(cp.field_9181, cp.field_9180)] ?: return null
        return c.faces[FaceKey(pos.method_10263() and 15, pos.method_10264(), pos.method_10260() and 15, face)]
    }

    fun applyStrokeLocal(s: Stroke) {
        // An alpha byte of zero means erase; the pixel is then stored as 0 rather than as the
        // transparent colour.
        val erase = (s.argb ushr 24) == 0
        AuthorCache.invalidate(s.worldX, s.worldY, s.worldZ, s.face)
        val r = s.radiusPx.coerceAtLeast(0)
        val uDx: Int; val uDy: Int; val uDz: Int
        val vDx: Int; val vDy: Int; val vDz: Int
        when (s.face) {
            // Each face maps texture u and v onto world axes; changing these moves where strokes
            // spill into neighbouring blocks.
            Face.UP    -> { uDx = 1; uDy = 0; uDz = 0; vDx = 0; vDy = 0; vDz = 1 }
            Face.DOWN  -> { uDx = 1; uDy = 0; uDz = 0; vDx = 0; vDy = 0; vDz = -1 }
            Face.NORTH -> { uDx = -1; uDy = 0; uDz = 0; vDx = 0; vDy = -1; vDz = 0 }
            Face.SOUTH -> { uDx = 1; uDy = 0; uDz = 0; vDx = 0; vDy = -1; vDz = 0 }
            Face.WEST  -> { uDx = 0; uDy = 0; uDz = 1; vDx = 0; vDy = -1; vDz = 0 }
            Face.EAST  -> { uDx = 0; uDy = 0; uDz = -1; vDx = 0; vDy = -1; vDz = 0 }
        }
        // Floored at 1 so a radius of 0 still stamps the centre pixel and keeps a radius of 1 to
        // the 3x3 cross.
        val r2 = (r * r).coerceAtLeast(1)
        for (dv in -r..r) for (du in -r..r) {
            if (du * du + dv * dv > r2) continue
            val absU = s.u + du
            val absV = s.v + dv
            // floorDiv rounds towards negative infinity, so u = -1 gives block -1 and local 15
            // instead of block 0 and local -1.
            val bU = Math.floorDiv(absU, N)
            val bV = Math.floorDiv(absV, N)
            val lu = absU - bU * N
            val lv = absV - bV * N
            // Steps whole blocks along the face plane using the per-face u/v axes, so strokes
            // crossing an edge land on the neighbouring block's same face.
            val bx = s.worldX + bU * uDx + bV * vDx
            val by = s.worldY + bU * uDy + bV * vDy
            val bz = s.worldZ + bU * uDz + bV * vDz
            stampPixel(bx, by, bz, s.face, lu, lv, if (erase) 0 else s.argb)
        }
        // Covers every block the stroke's bounding square reaches, including ones whose pixels
        // were unchanged.
        invalidateTouched(s, r, uDx, uDy, uDz, vDx, vDy, vDz)
    }

    /**
     * Single (block, face, u, v) write. Changed pixels are passed to PaintHistory,
     * which keeps them only while a recording is active.
     */
    private fun stampPixel(bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int, argb: Int) {
        val cp = class_1923(class_2338(bx, by, bz))
        val cc = byChunk.getOrPut(key(cp.field_9181, cp.field_9180)) { ChunkCanvas() }
        val fc = cc.getOrCreate(FaceKey(bx and 15, by, bz and 15, face))
        val prev = fc.getPixel(u, v)
        // Unchanged pixels are neither written nor recorded, keeping history free of no-op deltas.
        if (prev == argb) return
        fc.setPixel(u, v, argb)
        PaintHistory.record(bx, by, bz, face, u, v, prev, argb)
    }

    /**
     * Internal write that bypasses PaintHistory — used by undo/redo replay so
     * we don't push the revert into itself.
     */
    fun stampPixelRaw(bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int, argb: Int) {
        val cp = class_1923(class_2338(bx, by, bz))
        val cc = byChunk.getOrPut(key(cp.field_9181, cp.field_9180)) { ChunkCanvas() }
        val fc = cc.getOrCreate(FaceKey(bx and 15, by, bz and 15, face))
        fc.setPixel(u, v, argb)
    }

    /** Re-upload every face touched by [a] after an undo/redo replay. */
    fun invalidateActionRegion(a: PaintHistory.Action) {
        val seen = HashSet<Pair<Long, Face>>()
        for (d in a.deltas) {
            // Dedup key packs x into 26 bits, y into 12 and z into 26, which fills all 64 bits, and
            // pairs it with the face, so each block face is invalidated once per action.
            val key = (d.bx.toLong() and 0x3FFFFFFL) or
                      ((d.by.toLong() and 0xFFFL) shl 26) or
                      ((d.bz.toLong() and 0x3FFFFFFL) shl 38)
            if (seen.add(key to d.face)) PaintTextureCache.invalidate(d.bx, d.by, d.bz, d.face)
        }
    }

    /**
     * Clear every painted pixel as one undoable action and invalidate the
     * affected textures.
     */
    fun clearAll() {
        // The whole clear is one begin/end group, so a single undo restores every pixel.
        PaintHistory.begin()
        for ((key, canvas) in byChunk) {
            val cx = (key shr 32).toInt()
            // toInt keeps only the low 32 bits, which recovers the signed z packed by key().
            val cz = key.toInt()
            for ((fk, fc) in canvas.faces) {
                // Chunk coordinate times 16 plus the local offset gives the world block; y is
                // stored unreduced in the key.
                val bx = (cx shl 4) + fk.localX
                val bz = (cz shl 4) + fk.localZ
                for (v in 0 until N) for (u in 0 until N) {
                    val prev = fc.getPixel(u, v)
                    if (prev != 0) {
                        fc.setPixel(u, v, 0)
                        PaintHistory.record(bx, fk.localY, bz, fk.face, u, v, prev, 0)
                    }
                }
                PaintTextureCache.invalidate(bx, fk.localY, bz, fk.face)
            }
        }
        PaintHistory.end()
    }

    /**
     * Flood fill on a single block face, recorded as one undoable action.
     */
    fun bucketFillFace(bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int, argb: Int) {
        val cp = class_1923(class_2338(bx, by, bz))
        val cc = byChunk.getOrPut(key(cp.field_9181, cp.field_9180)) { ChunkCanvas() }
        val fc = cc.getOrCreate(FaceKey(bx and 15, by, bz and 15, face))
        val target = fc.getPixel(u, v)
        // Filling with the colour already present would loop forever, since filled pixels would
        // still match the target.
        if (target == argb) return
        PaintHistory.begin()
        val stack = ArrayDeque<Int>()
        stack.addLast(v * N + u)
        while (stack.isNotEmpty()) {
            val idx = stack.removeLast()
            val x = idx % N
            val y = idx / N
            // idx - N can go negative; integer division and remainder then leave x or y outside
            // 0..15, and the pixel is skipped.
            if (x !in 0 until N || y !in 0 until N) continue
            val cur = fc.getPixel(x, y)
            if (cur != target) continue
            fc.setPixel(x, y, argb)
            PaintHistory.record(bx, by, bz, face, x, y, target, argb)
            // Horizontal neighbours only within the same row.
            if (x < N - 1) stack.addLast(idx + 1); if (x > 0) stack.addLast(idx - 1)
            stack.addLast(idx + N); stack.addLast(idx - N)
        }
        PaintTextureCache.invalidate(bx, by, bz, face)
        PaintHistory.end()
    }

    /** Snapshot every loaded chunk's paint map (shallow copy — chunks themselves are referenced). */
    fun snapshotAll(): Map<Long, ChunkCanvas> = HashMap(byChunk)

    /** Replace the entire local cache from a snapshot, and invalidate textures. */
    fun loadAll(data: Map<Long, ChunkCanvas>) {
        // Cleared before putAll so chunks absent from the snapshot are dropped rather than kept.
        byChunk.clear()
        byChunk.putAll(data)
        for ((key, canvas) in data) {
            val cx = (key shr 32).toInt()
            val cz = key.toInt()
            for ((fk, _) in canvas.faces) {
                PaintTextureCache.invalidate((cx shl 4) + fk.localX, fk.localY, (cz shl 4) + fk.localZ, fk.face)
            }
        }
        // Loaded data replaces everything, so recorded undo/redo entries no longer apply.
        PaintHistory.clearAll()
    }

    private fun invalidateTouched(s: Stroke, r: Int, uDx: Int, uDy: Int, uDz: Int, vDx: Int, vDy: Int, vDz: Int) {
        val bUmin = Math.floorDiv(s.u - r, N); val bUmax = Math.floorDiv(s.u + r, N)
        val bVmin = Math.floorDiv(s.v - r, N); val bVmax = Math.floorDiv(s.v + r, N)
        for (bv in bVmin..bVmax) for (bu in bUmin..bUmax) {
            val bx = s.worldX + bu * uDx + bv * vDx
            val by = s.worldY + bu * uDy + bv * vDy
            val bz = s.worldZ + bu * uDz + bv * vDz
            PaintTextureCache.invalidate(bx, by, bz, s.face)
        }
    }
}
