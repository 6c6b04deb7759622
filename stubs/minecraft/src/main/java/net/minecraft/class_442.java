// Stand-in for Minecraft's net.minecraft.client.gui.screen.TitleScreen (class_442): a plain backdrop
// with the game's name, no buttons.
package net.minecraft;

public class class_442 extends class_437 {
    /**
     * The title is literal text here, while the game's title screen uses a translatable narrator
     * key.
     */
    public class_442() { super(class_2561.method_43470("Title screen")); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xFF2B4B6F);
        context.method_25294(0, field_22790 * 2 / 3, field_22789, field_22790, 0xFF3F6B2E);
        String name = "TITLE SCREEN";
        context.method_51433(field_22793, name, (field_22789 - field_22793.method_1727(name)) / 2, field_22790 / 4, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override public boolean method_25422() { return false; }
}
