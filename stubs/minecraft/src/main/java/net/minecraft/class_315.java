// Stand-in for Minecraft's net.minecraft.client.option.GameOptions (class_315): movement keys,
// perspective, FOV and view distance.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1913 = key("key.left", GLFW.GLFW_KEY_A);
    public final class_304 field_1881 = key("key.back", GLFW.GLFW_KEY_S);
    public final class_304 field_1849 = key("key.right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final class_304 field_1867 = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);

    /**
     * These options stay at fixed values; unlike the game's GameOptions, nothing is read from or
     * written to options.txt.
     */
    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70);
    private final class_7172<Integer> viewDistance = new class_7172<>("options.renderDistance", 12);
    private volatile class_5498 perspective = class_5498.field_26664;

    private static class_304 key(String id, int code) {
        return new class_304(id, class_3675.class_307.field_1668, code, MOVEMENT);
    }

    /** setPerspective() */
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    /** getPerspective() */
    public class_5498 method_31044() { return perspective; }

    /** getFov() */
    public class_7172<Integer> method_41808() { return fov; }

    /** getViewDistance() */
    public class_7172<Integer> method_42503() { return viewDistance; }
}
