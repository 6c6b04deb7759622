// Stand-in for Minecraft's net.minecraft.client.texture.NativeImage (class_1011): an RGBA image held
// in memory. As in the game, colours are packed 0xAABBGGRR (red in the low byte).
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** NativeImage(width, height, useStb): all pixels start transparent black. */
    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        // Pixels live in a Java array here; the game's NativeImage holds them in native memory.
        this.pixels = new int[width * height];
    }

    /** setColor(x, y, 0xAABBGGRR) */
    public void method_4305(int x, int y, int abgr) {
        checkOpen();
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        pixels[y * width + x] = abgr;
    }

    public int width() { return width; }

    public int height() { return height; }

    /** A copy of the pixels, row-major, 0xAABBGGRR: what an upload sends to the GPU. */
    public int[] pixelsCopy() {
        checkOpen();
        return pixels.clone();
    }

    private void checkOpen() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
    }

    @Override public void close() { pixels = null; }
}
