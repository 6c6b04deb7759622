// Stand-in for Minecraft's net.minecraft.client.render.VertexConsumer (class_4588): the calls the mod makes.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** texture(u, v): the texture coordinate of the current vertex. */
    class_4588 method_22913(float u, float v);

    /** vertex(matrix, x, y, z): starts a vertex at the position transformed by the matrix. */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);
}
