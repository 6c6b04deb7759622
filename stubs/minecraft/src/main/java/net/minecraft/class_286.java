// Stand-in for Minecraft's net.minecraft.client.render.BufferRenderer (class_286): nothing reaches a
// GPU; each primitive drawn is recorded with the texture bound to unit 0 at that moment.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_286 {
    private class_286() {}

    /** One quad drawn: its texture and four vertices {x, y, z, u, v} (camera-relative, as given). */
    public record Quad(class_2960 texture, List<float[]> vertices) {
        @Override public String toString() {
            StringBuilder s = new StringBuilder("Quad[" + texture);
            for (float[] v : vertices) s.append(' ').append(Arrays.toString(v));
            return s.append(']').toString();
        }
    }

    /** Every quad drawn so far; tests read and clear it. */
    public static final List<Quad> drawnQuads = new CopyOnWriteArrayList<>();

    /** drawWithGlobalProgram(buffer) */
    public static void method_43433(class_9801 buffer) {
        int n = buffer.drawMode().verticesPerPrimitive;
        List<float[]> v = buffer.vertices();
        if (v.size() % n != 0) throw new IllegalStateException(v.size() + " vertices do not make whole primitives of " + n);
        for (int i = 0; i < v.size(); i += n) drawnQuads.add(new Quad(RenderSystem.shaderTexture(0), List.copyOf(v.subList(i, i + n))));
    }
}
