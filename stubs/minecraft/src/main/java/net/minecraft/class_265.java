// Stand-in for Minecraft's net.minecraft.util.shape.VoxelShape (class_265): a full cube or nothing.
package net.minecraft;

public final class class_265 {
    final boolean full;

    class_265(boolean full) { this.full = full; }

    /** Host side: true for the full cube. */
    public boolean isFullCube() { return full; }
}
