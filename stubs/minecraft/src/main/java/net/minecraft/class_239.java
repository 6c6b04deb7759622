// Stand-in for Minecraft's net.minecraft.util.hit.HitResult (class_239): where a ray ended and what it hit.
package net.minecraft;

public abstract class class_239 {
    private final class_243 pos;
    private final class_240 type;

    protected class_239(class_243 pos, class_240 type) { this.pos = pos; this.type = type; }

    /** getType() */
    public class_240 method_17783() { return type; }

    /** getPos() */
    public class_243 method_17784() { return pos; }

    /** HitResult.Type */
    public enum class_240 {
        MISS,
        /** BLOCK */
        field_1332
    }
}
