// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext: what the
// mod reads while the world is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

public final class WorldRenderContext {
    private final class_4184 camera;
    private final class_4587 matrixStack;

    public WorldRenderContext(class_4184 camera, class_4587 matrixStack) {
        this.camera = camera;
        this.matrixStack = matrixStack;
    }

    public class_4184 camera() { return camera; }

    public class_4587 matrixStack() { return matrixStack; }
}
