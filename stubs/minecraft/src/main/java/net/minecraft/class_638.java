// Stand-in for Minecraft's net.minecraft.client.world.ClientWorld (class_638): the client's blocks by
// position, air where none was placed.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_638 extends class_1937 {
    public static final class_2680 AIR = new class_2248(class_4970.class_2251.method_9637().air()).method_9564();
    private final Map<class_2338, class_2680> blocks = new ConcurrentHashMap<>();

    public class_638() { super(true); }

    @Override public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, AIR); }

    /** Host side: sets the block at a position (air clears it). */
    public void setBlock(class_2338 pos, class_2680 state) {
        if (state.method_26215()) blocks.remove(pos); else blocks.put(pos, state);
    }
}
