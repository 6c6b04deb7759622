package space.beldetix.paintblocks.fabric.audio

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_6880
import space.beldetix.paintblocks.fabric.store.PaintSettings

/**
 * Client-side SFX for the paint UX. Every sound:
 *   - is gated by [PaintSettings.soundEnabled] + [PaintSettings.soundVolume],
 *   - is played as a non-positional sound on the client's sound manager.
 *
 * Stroke, erase, spray and UI click throttle themselves (min ms between plays,
 * so drag strokes don't machine-gun).
 */
object PaintSounds {

    private const val STROKE_THROTTLE_MS = 95L
    private const val ERASE_THROTTLE_MS = 110L
    private const val SPRAY_THROTTLE_MS = 75L
    private const val UI_CLICK_THROTTLE_MS = 25L

    /**
     * Zero start means the first call of each throttled sound always plays, since the current time
     * in ms far exceeds the throttle window.
     */
    private var lastStrokeMs = 0L
    private var lastEraseMs = 0L
    private var lastSprayMs = 0L
    private var lastUiClickMs = 0L

    private fun now(): Long = System.currentTimeMillis()

    /** Play a global sound at an explicit pitch/volume, honoring mute + user volume. */
    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        if (!PaintSettings.soundEnabled) return
        val client = class_310.method_1551() ?: return
        val sm = client.method_1483() ?: return
        // The result is clamped to 0..1, so a user volume above 1 cannot push a sound past full
        // level.
        val v = (volume * PaintSettings.soundVolume.toFloat()).coerceIn(0f, 1f)
        // Near-silent plays are skipped instead of being queued on the sound manager.
        if (v <= 0.001f) return
        sm.method_4873(class_1109.method_4757(sound, pitch, v))
    }

    /**
     * Both play overloads erase to the same JVM signature for their generic parameter, so this one
     * needs a distinct JVM name.
     */
    @JvmName("playEntry")
    private fun play(registryEntry: class_6880<class_3414>, pitch: Float, volume: Float) =
        play(registryEntry.comp_349(), pitch, volume)

    /** Small ±[jitter] pitch randomization so repeated clicks don't feel mechanical. */
    private fun jitter(base: Float, jitter: Float): Float =
        base + (Math.random().toFloat() * 2f - 1f) * jitter

    // ── Stroke / erase / spray (throttled) ───────────────────────────────────────

    fun stroke() {
        // The timestamp updates only when the sound plays, so a steady drag yields about one
        // stroke sound per 95 ms, not one per call.
        val t = now(); if (t - lastStrokeMs < STROKE_THROTTLE_MS) return; lastStrokeMs = t
        play(class_3417.field_15226, jitter(1.7f, 0.12f), 0.16f)
    }

    fun erase() {
        val t = now(); if (t - lastEraseMs < ERASE_THROTTLE_MS) return; lastEraseMs = t
        play(class_3417.field_15221, jitter(1.25f, 0.10f), 0.22f)
    }

    fun spray() {
        val t = now(); if (t - lastSprayMs < SPRAY_THROTTLE_MS) return; lastSprayMs = t
        play(class_3417.field_15102, jitter(1.9f, 0.08f), 0.10f)
    }

    // ── One-shots ────────────────────────────────────────────────────────────────

    fun bucket() = play(class_3417.field_14834, jitter(1.35f, 0.05f), 0.35f)

    fun stamp() = play(class_3417.field_14667, jitter(1.10f, 0.05f), 0.45f)

    fun shapeCommit() = play(class_3417.field_26982, jitter(1.4f, 0.06f), 0.30f)

    fun eyedropper() = play(class_3417.field_14583, jitter(1.8f, 0.08f), 0.35f)

    /**
     * Undo and redo share one sound, told apart only by fixed pitch (0.85 below, 1.15 above) with
     * no jitter.
     */
    fun undo() = play(class_3417.field_17481, 0.85f, 0.55f)

    fun redo() = play(class_3417.field_17481, 1.15f, 0.55f)

    fun uiClick() {
        val t = now(); if (t - lastUiClickMs < UI_CLICK_THROTTLE_MS) return; lastUiClickMs = t
        play(class_3417.field_15015, jitter(1.0f, 0.04f), 0.30f)
    }

    /** Screen open sound. */
    fun screenOpen() {
        play(class_3417.field_17604, jitter(1.6f, 0.04f), 0.25f)
    }

    fun screenClose() {
        play(class_3417.field_17603, jitter(1.6f, 0.04f), 0.22f)
    }

    // ── Mode / toggles ──────────────────────────────────────────────────────────

    fun modeEnter() = play(class_3417.field_26980, jitter(1.05f, 0.04f), 0.40f)

    /**
     * Same sound as modeEnter at a lower pitch and volume, so exit reads as the reverse of entry.
     */
    fun modeExit() = play(class_3417.field_26980, jitter(0.75f, 0.03f), 0.30f)

    /**
     * Toggles reuse the UI click sound without jitter or throttle, and only the pitch marks on
     * versus off.
     */
    fun toggleOn() = play(class_3417.field_15015, 1.4f, 0.30f)

    fun toggleOff() = play(class_3417.field_15015, 0.85f, 0.25f)
}
