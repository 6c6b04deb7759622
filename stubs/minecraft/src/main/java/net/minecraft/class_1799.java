// Stand-in for Minecraft's net.minecraft.item.ItemStack (class_1799): an item, or nothing.
package net.minecraft;

public final class class_1799 {
    /** Host side: the empty stack. */
    public static final class_1799 EMPTY = new class_1799(null);
    private final class_1792 item;

    public class_1799(class_1792 item) { this.item = item; }

    /** Host side: the item, null when empty. */
    public class_1792 item() { return item; }

    /** isEmpty() */
    public boolean method_7960() { return item == null; }
}
