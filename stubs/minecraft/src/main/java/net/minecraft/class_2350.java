// Stand-in for Minecraft's net.minecraft.util.math.Direction (class_2350): the six sides, in order
// DOWN, UP, NORTH, SOUTH, WEST, EAST.
package net.minecraft;

public enum class_2350 {
    /** DOWN */
    field_11033(0, -1, 0),
    /** UP */
    field_11036(0, 1, 0),
    /** NORTH */
    field_11043(0, 0, -1),
    /** SOUTH */
    field_11035(0, 0, 1),
    /** WEST */
    field_11039(-1, 0, 0),
    /** EAST */
    field_11034(1, 0, 0);

    private final int dx, dy, dz;

    class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    /** getOffsetX() */
    public int method_10148() { return dx; }

    /** getOffsetY() */
    public int method_10164() { return dy; }

    /** getOffsetZ() */
    public int method_10165() { return dz; }

    /** getOpposite(): the pairs sit side by side. */
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }

    /** getAxis() */
    public class_2351 method_10166() { return dx != 0 ? class_2351.X : dy != 0 ? class_2351.Y : class_2351.Z; }

    /** The side a vector points at most. */
    static class_2350 nearest(double x, double y, double z) {
        class_2350 best = field_11043;
        // A zero vector gives DOWN here; the game's getFacing gives NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { best = d; bestDot = dot; }
        }
        return best;
    }

    /** Direction.Axis */
    public enum class_2351 {
        X, Y, Z;

        /** isVertical() */
        public boolean method_10178() { return this == Y; }
    }
}
