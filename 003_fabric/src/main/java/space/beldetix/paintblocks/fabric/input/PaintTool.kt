package space.beldetix.paintblocks.fabric.input

import space.beldetix.paintblocks.fabric.store.CustomBrushLibrary

/** Current paint tool state. Client-only. */
object PaintTool {
    /** Default = opaque red. */
    @Volatile var argb: Int = 0xFFFF3355.toInt()

    /** Brush radius. */
    @Volatile var radius: Int = 1

    @Volatile var mode: Mode = Mode.BRUSH

    /** 0..255 alpha scale applied to [argb] by [effectiveArgb]. */
    @Volatile var opacity: Int = 255

    // ---- Brush settings ----
    /** Mirror along u. */
    @Volatile var mirrorU: Boolean = false
    /** Mirror along v. */
    @Volatile var mirrorV: Boolean = false

    /** Spray density. */
    @Volatile var sprayDensity: Int = 4

    @Volatile var customBrush: CustomBrushLibrary.CustomBrush? = null

    /**
     * EYEDROPPER samples a colour rather than painting; BUCKET and SPRAY work from a single point.
     */
    enum class Mode { BRUSH, BUCKET, LINE, RECT, RECT_FILL, CIRCLE, CIRCLE_FILL, SPRAY, EYEDROPPER }

    /** True if [m] is a two-point tool. */
    fun isTwoPoint(m: Mode): Boolean =
        m == Mode.LINE || m == Mode.RECT || m == Mode.RECT_FILL
            || m == Mode.CIRCLE || m == Mode.CIRCLE_FILL

    /** [argb] with alpha scaled by [opacity]. */
    fun effectiveArgb(): Int {
        if (opacity >= 255) return argb
        // Alpha is scaled by integer division: 255 at opacity 128 gives 128, and opacity 0 gives
        // alpha 0.
        val a = ((argb ushr 24) and 0xFF) * opacity / 255
        // The RGB bits are kept untouched, so only the alpha changes.
        return (a shl 24) or (argb and 0x00FFFFFF)
    }
}
