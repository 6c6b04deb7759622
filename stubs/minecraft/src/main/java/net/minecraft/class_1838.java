// Stand-in for Minecraft's net.minecraft.item.ItemUsageContext (class_1838): who used an item on which
// side of a block.
package net.minecraft;

public class class_1838 {
    private static final class_2350[] BY_YAW = { class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034 };
    private final class_1657 player;
    private final class_3965 hit;

    public class_1838(class_1657 player, class_3965 hit) {
        this.player = player;
        this.hit = hit;
    }

    /** getSide() */
    public class_2350 method_8038() { return hit.method_17780(); }

    /** getHorizontalPlayerFacing(): the horizontal side the player's yaw is nearest. */
    public class_2350 method_8042() {
        return BY_YAW[Math.floorMod((int) Math.floor(player.method_36454() / 90.0 + 0.5), 4)];
    }
}
