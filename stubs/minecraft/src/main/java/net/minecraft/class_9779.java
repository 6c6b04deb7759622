// Stand-in for Minecraft's net.minecraft.client.render.RenderTickCounter (class_9779): the mod only
// receives it; it carries the partial tick of the frame.
package net.minecraft;

public class class_9779 {
    private final float tickDelta;

    public class_9779(float tickDelta) { this.tickDelta = tickDelta; }

    public float tickDelta() { return tickDelta; }
}
