// Stand-in for Minecraft's net.minecraft.client.render.Tessellator (class_289).
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    /** getInstance() */
    public static class_289 method_1348() { return INSTANCE; }

    /** begin(drawMode, format): a fresh buffer for one draw. */
    public class_287 method_60827(class_293.class_5596 drawMode, class_293 format) {
        return new class_287(drawMode, format);
    }
}
