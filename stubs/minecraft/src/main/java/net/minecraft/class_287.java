// Stand-in for Minecraft's net.minecraft.client.render.BufferBuilder (class_287): records vertices
// (transformed position and texture coordinate) until end().
package net.minecraft;

import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

/**
 * Each vertex is kept as a float array of transformed position and UV whatever the format, unlike
 * the game's BufferBuilder, which writes vertex data into native memory laid out by the format.
 */
public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private final List<float[]> vertices = new ArrayList<>();
    private boolean building = true;

    class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    @Override public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        vertices.add(new float[] {p.x, p.y, p.z, 0f, 0f});
        return this;
    }

    @Override public class_4588 method_22913(float u, float v) {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building a vertex");
        float[] last = vertices.get(vertices.size() - 1);
        last[3] = u;
        last[4] = v;
        return this;
    }

    /** end(): the built buffer; an empty one is an error, as in the game. */
    public class_9801 method_60800() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801(drawMode, format, List.copyOf(vertices));
    }
}
