// Stand-in for Minecraft's net.minecraft.world.World (class_1937): whether it is the client's copy.
package net.minecraft;

public abstract class class_1937 implements class_4538 {
    /** isClient */
    public final boolean field_9236;

    protected class_1937(boolean isClient) { this.field_9236 = isClient; }
}
