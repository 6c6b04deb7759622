// Stand-in for Minecraft's net.minecraft.client.util.Window (class_1041): a size in pixels and a GUI scale.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    /**
     * Scaled sizes here round down; the game's Window rounds them up.
     */
    private final int scale;

    public class_1041(int width, int height, int scale) {
        if (width <= 0 || height <= 0 || scale <= 0) throw new IllegalArgumentException("Bad window " + width + "x" + height + " @" + scale);
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** getWidth() */
    public int method_4480() { return width; }

    /** getHeight() */
    public int method_4507() { return height; }

    /** getScaledWidth() */
    public int method_4486() { return width / scale; }

    /** getScaledHeight() */
    public int method_4502() { return height / scale; }

    /** getHandle(): a non-zero handle; GLFW is never initialised, so key queries answer "released". */
    public long method_4490() { return 1L; }
}
