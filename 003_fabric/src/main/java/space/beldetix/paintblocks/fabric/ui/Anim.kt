/*
 * Timing and easing helpers: a millisecond clock from System.nanoTime, easing curves over progress
 * clamped to 0..1, clamped linear interpolation, and a smoothing step.
 */
package space.beldetix.paintblocks.fabric.ui

object Anim {
    /** Monotonic clock in milliseconds. */
    fun now(): Long = System.nanoTime() / 1_000_000L

    fun easeOutCubic(t: Double): Double {
        val x = (1.0 - t).coerceIn(0.0, 1.0)
        return 1.0 - x * x * x
    }

    fun easeOutBack(t: Double): Double {
        val c1 = 1.70158
        val c3 = c1 + 1.0
        val x = t.coerceIn(0.0, 1.0)
        // Overshoots before settling at 1; for example, t=0.8 gives about 1.047.
        return 1 + c3 * Math.pow(x - 1, 3.0) + c1 * Math.pow(x - 1, 2.0)
    }

    fun lerp(a: Double, b: Double, t: Double): Double = a + (b - a) * t.coerceIn(0.0, 1.0)
    fun lerpI(a: Int, b: Int, t: Double): Int = (a + (b - a) * t.coerceIn(0.0, 1.0)).toInt()

    /** Frame-rate independent exponential approach. */
    fun approach(current: Double, target: Double, dt: Double, rate: Double = 12.0): Double {
        // With rate 12 and dt 1/60, t = 1-e^-0.2, about 0.18 of the remaining gap per frame.
        val t = (1.0 - Math.exp(-rate * dt)).coerceIn(0.0, 1.0)
        return current + (target - current) * t
    }
}
