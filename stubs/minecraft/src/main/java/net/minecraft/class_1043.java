// Stand-in for Minecraft's net.minecraft.client.texture.NativeImageBackedTexture (class_1043): a
// texture whose "GPU copy" is the snapshot of its image taken at each upload; drawing uses that copy.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;
    private int[] uploaded;
    private int uploads;

    /** As in the game, creating the texture uploads the image once (not counted by {@link #uploadCount()}). */
    public class_1043(class_1011 image) {
        this.image = image;
        this.uploaded = image.pixelsCopy();
    }

    /** upload(): copies the image's current pixels to the texture. */
    public void method_4524() {
        if (image == null) throw new IllegalStateException("Tried to upload a closed texture");
        uploaded = image.pixelsCopy();
        uploads++;
    }

    /** getImage() */
    public class_1011 method_4525() { return image; }

    /** How many times {@link #method_4524()} ran. */
    public int uploadCount() { return uploads; }

    /** The uploaded pixels (0xAABBGGRR, row-major, image width), or null once closed. */
    public int[] uploadedPixels() { return uploaded; }

    /** Width of the uploaded pixels. */
    public int width() { return image == null ? 0 : image.width(); }

    @Override public void close() {
        if (image != null) image.close();
        image = null;
        uploaded = null;
    }
}
