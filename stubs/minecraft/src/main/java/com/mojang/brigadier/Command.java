// Stand-in for Mojang Brigadier's com.mojang.brigadier.Command: what a command does when run.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
