package space.beldetix.paintblocks.fabric.input

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_3965

/**
 * Builds a world ray from a screen-space cursor position by inverting the
 * view/projection (FOV + aspect + camera orientation). This is what makes
 * the paint cursor and per-pixel placement correct with the GUI released
 * (paint mode): the resting crosshair only maps onto the block if the mouse
 * is centered. The ray deliberately ignores any current screen so painting
 * works over gameplay and over PaintModeScreen alike.
 */
object CursorRay {

    fun raycast(client: class_310, mouseX: Double, mouseY: Double, range: Double = 64.0): class_3965? {
        val world = client.field_1687 ?: return null
        val cam = client.field_1773.method_19418() ?: return null
        val sw = client.method_22683().method_4486().toDouble()
        val sh = client.method_22683().method_4502().toDouble()
        if (sw <= 0.0 || sh <= 0.0) return null

        // Mouse -> NDC (y up).
        val nx = mouseX / sw * 2.0 - 1.0
        // Screen y grows downward, so it is flipped: mouseY 0 gives ny = 1, mouseY = sh gives ny =
        // -1.
        val ny = 1.0 - mouseY / sh * 2.0

        // The FOV option is taken as the vertical field of view, so only the x offset is scaled by
        // aspect.
        val fovDeg = client.field_1690.method_41808().method_41753().toDouble()
        val tanHalf = tan(Math.toRadians(fovDeg) * 0.5)
        val aspect = sw / sh
        // Example: at 70 degrees tanHalf is about 0.70; on a 16:9 window the right edge (nx = 1)
        // gives cx of about 1.24.
        val cx = nx * aspect * tanHalf
        val cy = ny * tanHalf

        // Camera basis from yaw/pitch: forward
        // (-sinY*cosP, -sinP, cosY*cosP), right horizontal, up = right x forward.
        val yaw = Math.toRadians(cam.method_19330().toDouble())
        val pitch = Math.toRadians(cam.method_19329().toDouble())
        val cosY = cos(yaw); val sinY = sin(yaw)
        val cosP = cos(pitch); val sinP = sin(pitch)
        val fX = -sinY * cosP; val fY = -sinP; val fZ = cosY * cosP
        // Right stays horizontal (rY = 0), so the basis is unchanged by roll; at yaw 0 forward is
        // +Z and right is -X.
        val rX = -cosY;        val rY = 0.0;   val rZ = -sinY
        val uX = rY * fZ - rZ * fY
        val uY = rZ * fX - rX * fZ
        val uZ = rX * fY - rY * fX

        var dx = cx * rX + cy * uX + fX
        var dy = cx * rY + cy * uY + fY
        var dz = cx * rZ + cy * uZ + fZ
        val len = sqrt(dx * dx + dy * dy + dz * dz)
        // Guards the normalisation against a zero-length direction.
        if (len < 1e-9) return null
        dx /= len; dy /= len; dz /= len

        val start = cam.method_19326()
        // The ray starts at the camera position, which in third person is not the player's eye.
        val end = class_243(start.field_1352 + dx * range, start.field_1351 + dy * range, start.field_1350 + dz * range)
        val ctx = class_3959(
            start, end,
            class_3959.class_3960.field_17559,
            class_3959.class_242.field_1348,
            client.field_1724
        )
        val hit = world.method_17742(ctx)
        // Misses and entity results yield null, so callers only ever get a block hit.
        return if (hit.method_17783() == class_239.class_240.field_1332) hit else null
    }
}
