// Stand-in for Minecraft's net.minecraft.util.math.ChunkPos (class_1923): the 16x16 column holding a block.
package net.minecraft;

public class class_1923 {
    /** x */
    public final int field_9181;
    /** z */
    public final int field_9180;

    public class_1923(class_2338 pos) {
        field_9181 = pos.method_10263() >> 4;
        field_9180 = pos.method_10260() >> 4;
    }
}
