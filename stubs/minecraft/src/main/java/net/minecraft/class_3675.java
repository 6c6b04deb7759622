// Stand-in for Minecraft's net.minecraft.client.util.InputUtil (class_3675): the key type only.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
