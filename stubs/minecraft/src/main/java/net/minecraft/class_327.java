// Stand-in for Minecraft's net.minecraft.client.font.TextRenderer (class_327): a fixed-width font of
// 6 px per character, so layouts do not depend on the fonts installed.
package net.minecraft;

public class class_327 {
    /** Advance of every character in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    /** getWidth(String) */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }
}
