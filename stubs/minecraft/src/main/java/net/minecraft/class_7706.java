// Stand-in for Minecraft's net.minecraft.item.ItemGroups (class_7706): the creative tab keys.
package net.minecraft;

public final class class_7706 {
    private class_7706() {}

    /** FUNCTIONAL */
    public static final class_5321<class_1761> field_40197 = new class_5321<>(class_2960.method_60655("minecraft", "functional_blocks"));
}
