package space.beldetix.paintblocks.fabric.ui

/**
 * Hover-emphasis value that eases toward 1 while hovered and toward 0 otherwise,
 * stepped by the elapsed time reported by [Anim].
 */
class HoverAnim(private val rate: Double = 14.0) {
    private var value = 0.0
    private var lastMs = Anim.now()

    fun update(hovered: Boolean): Double {
        val now = Anim.now()
        // Clamped at zero so a clock going backwards never reverses the easing.
        val dt = (now - lastMs).coerceAtLeast(0L) / 1000.0
        lastMs = now
        value = Anim.approach(value, if (hovered) 1.0 else 0.0, dt, rate)
        return value
    }

    /**
     * Returns the last eased value without advancing time.
     */
    fun get(): Double = value
}
