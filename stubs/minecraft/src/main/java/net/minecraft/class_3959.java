// Stand-in for Minecraft's net.minecraft.world.RaycastContext (class_3959): a segment to cast along.
package net.minecraft;

public class class_3959 {
    final class_243 start, end;
    final class_3726 shapeContext = new class_3726() {};

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        // Shape type, fluid handling and entity are ignored here.
        this.start = start;
        this.end = end;
    }

    /** RaycastContext.ShapeType: blocks are hit by their outline. */
    public enum class_3960 {
        /** OUTLINE */
        field_17559
    }

    /** RaycastContext.FluidHandling: the stand-in world holds no fluids. */
    public enum class_242 {
        /** NONE */
        field_1348
    }
}
