// Stand-in for Minecraft's net.minecraft.world.BlockView (class_1922): blocks by position and a
// raycast through them.
package net.minecraft;

public interface class_1922 {
    /** getBlockState() */
    class_2680 method_8320(class_2338 pos);

    /**
     * raycast(): walks the blocks along the segment in order and returns the first whose outline is a
     * full cube, with the exact point and the side where the ray enters it, or a miss at the end.
     */
    default class_3965 method_17742(class_3959 ctx) {
        class_243 a = ctx.start, b = ctx.end;
        double dx = b.field_1352 - a.field_1352, dy = b.field_1351 - a.field_1351, dz = b.field_1350 - a.field_1350;
        int x = (int) Math.floor(a.field_1352), y = (int) Math.floor(a.field_1351), z = (int) Math.floor(a.field_1350);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // Fraction of the segment per block along each axis, and where the next block boundary lies.
        double ddx = Math.abs(1 / dx), ddy = Math.abs(1 / dy), ddz = Math.abs(1 / dz);
        double tx = sx > 0 ? (x + 1 - a.field_1352) * ddx : sx < 0 ? (a.field_1352 - x) * ddx : Double.POSITIVE_INFINITY;
        double ty = sy > 0 ? (y + 1 - a.field_1351) * ddy : sy < 0 ? (a.field_1351 - y) * ddy : Double.POSITIVE_INFINITY;
        double tz = sz > 0 ? (z + 1 - a.field_1350) * ddz : sz < 0 ? (a.field_1350 - z) * ddz : Double.POSITIVE_INFINITY;
        // A ray starting inside a block hits it where it starts, on the side facing back along the ray.
        class_2350 side = class_2350.nearest(-dx, -dy, -dz);
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = method_8320(pos);
            if (!state.method_26215() && state.block().method_9530(state, this, pos, ctx.shapeContext).full) {
                // The hit is never marked inside here; the game marks a ray starting within a full
                // block as inside it.
                return new class_3965(new class_243(a.field_1352 + dx * t, a.field_1351 + dy * t, a.field_1350 + dz * t), side, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; tx += ddx; x += sx; side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (ty <= tz) {
                t = ty; ty += ddy; y += sy; side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tz; tz += ddz; z += sz; side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        class_2338 endPos = new class_2338((int) Math.floor(b.field_1352), (int) Math.floor(b.field_1351), (int) Math.floor(b.field_1350));
        return new class_3965(b, class_2350.nearest(dx, dy, dz), endPos, true);
    }
}
