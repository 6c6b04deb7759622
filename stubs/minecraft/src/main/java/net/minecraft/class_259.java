// Stand-in for Minecraft's net.minecraft.util.shape.VoxelShapes (class_259).
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(false), FULL = new class_265(true);

    private class_259() {}

    /** empty() */
    public static class_265 method_1073() { return EMPTY; }

    /** fullCube() */
    public static class_265 method_1077() { return FULL; }
}
