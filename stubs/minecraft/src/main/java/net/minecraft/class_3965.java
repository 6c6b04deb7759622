// Stand-in for Minecraft's net.minecraft.util.hit.BlockHitResult (class_3965): the block a ray hit and
// the side it entered by, or a miss.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final class_2350 side;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean missed) {
        super(pos, missed ? class_240.MISS : class_240.field_1332);
        this.blockPos = blockPos;
        this.side = side;
    }

    /** getBlockPos() */
    public class_2338 method_17777() { return blockPos; }

    /** getSide() */
    public class_2350 method_17780() { return side; }
}
