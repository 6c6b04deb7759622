// Stand-in for Minecraft's net.minecraft.item.BlockItem (class_1747): an item that places a block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** Host side: the block it places. */
    public class_2248 block() { return block; }
}
