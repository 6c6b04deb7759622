// Stand-in for Minecraft's net.minecraft.client.render.GameRenderer (class_757): its camera and the
// position-texture program.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_TEX = new class_5944("position_tex");
    private final class_4184 camera;

    public class_757(class_310 client) { this.camera = new class_4184(client); }

    /** getCamera() */
    public class_4184 method_19418() { return camera; }

    /** getPositionTexProgram() */
    public static class_5944 method_34542() { return POSITION_TEX; }
}
