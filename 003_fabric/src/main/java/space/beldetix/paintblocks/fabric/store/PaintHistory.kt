package space.beldetix.paintblocks.fabric.store

import space.beldetix.paintblocks.common.Face

/**
 * Client-side undo/redo stacks for paint. Each [Action] groups every per-pixel
 * write made between `begin()` and `end()` so undo reverts the whole group in
 * a single step, not pixel-by-pixel.
 *
 * Recording is opt-in: callers wrap their work in `begin()` … `end()`. Outside
 * of such a window, [record] is a no-op.
 */
object PaintHistory {

    data class PixelDelta(
        val bx: Int, val by: Int, val bz: Int,
        val face: Face, val u: Int, val v: Int,
        val prev: Int, val next: Int,
    )

    class Action(val deltas: ArrayList<PixelDelta>)

    private val undoStack = ArrayDeque<Action>()
    private val redoStack = ArrayDeque<Action>()
    @Volatile
    private var current: Action? = null

    /** True while a begin/end block is active and `record()` is allowed. */
    fun isRecording(): Boolean = current != null

    /**
     * Starting a new action discards redo, since those entries were built on the state being
     * changed.
     */
    fun begin() { current = Action(ArrayList(64)); redoStack.clear() }

    fun record(bx: Int, by: Int, bz: Int, face: Face, u: Int, v: Int, prev: Int, next: Int) {
        // Equal prev and next carry nothing to undo, so they are dropped before checking for an
        // open action.
        if (prev == next) return
        val a = current ?: return
        a.deltas += PixelDelta(bx, by, bz, face, u, v, prev, next)
    }

    fun end() {
        val a = current ?: return
        current = null
        // An empty group is discarded so undo never consumes a step that changes nothing.
        if (a.deltas.isEmpty()) return
        undoStack.addLast(a)
        // Oldest actions are evicted from the front, capping history at MAX_ACTIONS.
        while (undoStack.size > MAX_ACTIONS) undoStack.removeFirst()
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()
    fun canRedo(): Boolean = redoStack.isNotEmpty()

    /** Pop the top of the undo stack, write back prev pixels, push to redo. */
    fun undo(): Boolean {
        val a = undoStack.removeLastOrNull() ?: return false
        // Deltas are replayed newest-first so a pixel written more than once ends at its earliest
        // prev value.
        for (i in a.deltas.size - 1 downTo 0) {
            val d = a.deltas[i]
            // Raw writes bypass record, so replaying an action never adds deltas to any open
            // action.
            ClientPaintStore.stampPixelRaw(d.bx, d.by, d.bz, d.face, d.u, d.v, d.prev)
        }
        ClientPaintStore.invalidateActionRegion(a)
        redoStack.addLast(a)
        return true
    }

    /** Pop the top of the redo stack, re-apply next pixels, push back to undo. */
    fun redo(): Boolean {
        val a = redoStack.removeLastOrNull() ?: return false
        // Redo replays oldest-first, leaving each pixel at its last next value.
        for (d in a.deltas) {
            ClientPaintStore.stampPixelRaw(d.bx, d.by, d.bz, d.face, d.u, d.v, d.next)
        }
        ClientPaintStore.invalidateActionRegion(a)
        undoStack.addLast(a)
        return true
    }

    fun clearAll() { undoStack.clear(); redoStack.clear(); current = null }

    private const val MAX_ACTIONS = 64
}
