// Stand-in for Minecraft's net.minecraft.item.ItemGroup (class_1761): a creative tab; its entries.
package net.minecraft;

public final class class_1761 {
    private class_1761() {}

    /** ItemGroup.Entries */
    public interface class_7704 {
        /** add(ItemStack) */
        void method_45420(class_1799 stack);
    }
}
