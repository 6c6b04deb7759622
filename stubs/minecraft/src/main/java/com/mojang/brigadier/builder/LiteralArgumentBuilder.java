// Stand-in for Mojang Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder: a literal word of
// a command tree, its following words and what runs when the line ends here (the builder is the node).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A repeated word replaces the earlier child. Brigadier merges the two.
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public String getLiteral() { return literal; }

    public Command<S> getCommand() { return command; }

    /** The following word of that name, or null. */
    public LiteralArgumentBuilder<S> getChild(String name) { return children.get(name); }
}
