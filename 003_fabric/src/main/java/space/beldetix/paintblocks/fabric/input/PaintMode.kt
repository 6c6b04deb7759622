package space.beldetix.paintblocks.fabric.input

import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_310
import net.minecraft.class_5498

/**
 * Paint mode state. Entering saves the perspective + FOV, exiting restores
 * them.
 */
object PaintMode {

    /**
     * Written by enter and exit only; the other paint-mode state lives alongside it on the same
     * object.
     */
    @Volatile var active: Boolean = false
        private set

    // True after enterFocused turned the camera toward a specific face.
    // False = free-look (set by enter).
    @Volatile var focused: Boolean = false
        private set

    private var savedPerspective: class_5498 = class_5498.field_26664
    private var savedFov: Int = 70
    private var savedYaw: Float = 0f
    private var savedPitch: Float = 0f

    // Aim/zoom animation. fov is stepped toward targetFov by tickAnim so the
    // zoom eases instead of snapping.
    @Volatile var fov: Int = 70
    @Volatile var targetFov: Int = 70

    fun enter(client: class_310) {
        if (active) return
        savedPerspective = client.field_1690.method_31044()
        savedFov = client.field_1690.method_41808().method_41753()
        savedYaw = client.field_1724?.method_36454() ?: 0f
        savedPitch = client.field_1724?.method_36455() ?: 0f
        // Third-person view while in paint mode.
        client.field_1690.method_31043(class_5498.field_26665)
        fov = savedFov
        targetFov = savedFov
        focused = false
        active = true
    }

    /**
     * Focused targeting: switch to first person and turn the player to look
     * at the centre of the [facing] side of [pos], then ease the FOV in.
     */
    fun enterFocused(client: class_310, pos: class_2338, facing: class_2350) {
        // Snapshots the state only if paint mode was not already active, so the originals saved by
        // enter are kept when refocusing.
        if (!active) {
            savedPerspective = client.field_1690.method_31044()
            savedFov = client.field_1690.method_41808().method_41753()
            savedYaw = client.field_1724?.method_36454() ?: 0f
            savedPitch = client.field_1724?.method_36455() ?: 0f
            fov = savedFov
            active = true
        }
        // The camera is forced into first person so the aim at the face centre lines up with the
        // view.
        client.field_1690.method_31043(class_5498.field_26664)
        focused = true
        client.field_1724?.let { p ->
            // Centre of the clicked face: the block centre pushed out by 0.5
            // along the face normal.
            val cx = pos.method_10263() + 0.5 + facing.method_10148() * 0.5
            val cy = pos.method_10264() + 0.5 + facing.method_10164() * 0.5
            val cz = pos.method_10260() + 0.5 + facing.method_10165() * 0.5
            val dx = cx - p.method_23317(); val dy = cy - p.method_23320(); val dz = cz - p.method_23321()
            val h = Math.sqrt(dx * dx + dz * dz)
            // Minecraft yaw is 0 facing +Z and grows toward -X, hence atan2(-dx, dz); pitch is
            // positive looking down.
            val yaw = Math.toDegrees(Math.atan2(-dx, dz)).toFloat()
            val pitch = (-Math.toDegrees(Math.atan2(dy, h))).toFloat().coerceIn(-89f, 89f)
            p.method_36456(yaw); p.method_36457(pitch)
        }
        // Ease the FOV in toward 35.
        targetFov = 35
    }

    /** Step fov toward targetFov by 2 per call for smooth aim in/out. */
    fun tickAnim(client: class_310) {
        if (fov != targetFov) {
            val step = if (targetFov > fov) 2 else -2
            // Snaps to the target when within one step, so odd gaps never overshoot: going from 70
            // to 35 takes 18 ticks.
            fov = if (kotlin.math.abs(targetFov - fov) <= 2) targetFov else fov + step
            client.field_1690.method_41808().method_41748(fov)
        }
    }

    fun exit(client: class_310) {
        if (!active) return
        // Restores perspective and FOV, but not the saved yaw and pitch.
        client.field_1690.method_31043(savedPerspective)
        client.field_1690.method_41808().method_41748(savedFov)
        focused = false
        active = false
    }

    /** Set the FOV directly, clamped to 15..110. */
    fun setZoom(client: class_310, newFov: Int) {
        // Setting both fov and targetFov stops tickAnim from easing back toward a previous target.
        fov = newFov.coerceIn(15, 110); targetFov = fov
        client.field_1690.method_41808().method_41748(fov)
    }
}
