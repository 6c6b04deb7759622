// Stand-in for Minecraft's net.minecraft.text.MutableText (class_5250): a literal text.
package net.minecraft;

/**
 * Holds only a literal string, without the style and siblings of the game's MutableText.
 */
public class class_5250 implements class_2561 {
    private final String literal;

    class_5250(String literal) { this.literal = literal; }

    @Override public String getString() { return literal; }

    @Override public boolean equals(Object o) { return o instanceof class_5250 t && literal.equals(t.literal); }

    @Override public int hashCode() { return literal.hashCode(); }

    @Override public String toString() { return "literal{" + literal + "}"; }
}
