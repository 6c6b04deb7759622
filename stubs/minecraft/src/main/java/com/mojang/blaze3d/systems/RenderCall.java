// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderCall: a task for the render thread.
package com.mojang.blaze3d.systems;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
