// Stand-in for Minecraft's net.minecraft.util.BlockMirror (class_2415): LEFT_RIGHT swaps north and
// south, FRONT_BACK swaps west and east.
package net.minecraft;

public enum class_2415 {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** getRotation(Direction): a facing across the mirror's axis turns round. */
    public class_2470 method_10345(class_2350 direction) {
        class_2350.class_2351 axis = direction.method_10166();
        boolean flips = (this == LEFT_RIGHT && axis == class_2350.class_2351.Z) || (this == FRONT_BACK && axis == class_2350.class_2351.X);
        return flips ? class_2470.CLOCKWISE_180 : class_2470.NONE;
    }
}
