// Stand-in for Minecraft's net.minecraft.client.gui.widget.TextFieldWidget (class_342): a one-line field
// that takes typed characters and backspace while focused.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setMaxLength(n): a longer text is cut to it. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /** getText() */
    public String method_1882() { return text; }

    @Override public boolean method_25400(char chr, int modifiers) {
        if (!focused || !field_22763) return false;
        // As in the game: no control characters, no DEL, no section sign.
        if (chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        if (text.length() < maxLength) text += chr;
        return true;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused || !field_22763 || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        // With no cursor, backspace always drops the last character; the game also moves a cursor
        // and erases whole words with Ctrl.
        if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = field_22758, h = field_22759;
        context.method_25294(x, y, x + w, y + h, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        // Only the tail that fits is shown, with a cursor while focused.
        String shown = focused ? text + "_" : text;
        int fit = Math.max(0, (w - 8) / class_327.CHAR_WIDTH);
        if (shown.length() > fit) shown = shown.substring(shown.length() - fit);
        context.method_51433(textRenderer, shown, x + 4, y + (h - 8) / 2, field_22763 ? 0xFFE0E0E0 : 0xFF707070, true);
    }

    @Override protected void method_47399(class_6382 builder) {
        method_37021(builder);
        builder.lines.add(text);
    }
}
