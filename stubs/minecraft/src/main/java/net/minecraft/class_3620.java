// Stand-in for Minecraft's net.minecraft.block.MapColor (class_3620): a colour on maps.
package net.minecraft;

public final class class_3620 {
    /** WHITE */
    public static final class_3620 field_16022 = new class_3620(0xFFFFFF);
    final int rgb;

    private class_3620(int rgb) { this.rgb = rgb; }
}
