// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: GL state calls are no-ops; the shader
// texture bound per unit is kept, and recorded render calls are queued until the next frame.
package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

public final class RenderSystem {
    private RenderSystem() {}

    private static final class_2960[] shaderTextures = new class_2960[12];
    private static final Queue<RenderCall> recordedCalls = new ConcurrentLinkedQueue<>();

    /**
     * These and setShader do nothing here, unlike RenderSystem, which changes GL state.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void setShader(Supplier<class_5944> program) {}

    public static void setShaderTexture(int unit, class_2960 id) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = id;
    }

    /** The texture last bound to the unit, or null. */
    public static class_2960 shaderTexture(int unit) { return shaderTextures[unit]; }

    public static void recordRenderCall(RenderCall call) { recordedCalls.add(call); }

    /** Runs the recorded render calls, in order (the frame renderer does this at the start of each frame). */
    public static void runRecordedCalls() {
        RenderCall call;
        while ((call = recordedCalls.poll()) != null) call.execute();
    }
}
