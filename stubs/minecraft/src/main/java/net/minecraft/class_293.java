// Stand-in for Minecraft's net.minecraft.client.render.VertexFormat (class_293): named by its elements.
package net.minecraft;

public class class_293 {
    private final String elements;

    public class_293(String elements) { this.elements = elements; }

    @Override public String toString() { return elements; }

    /** VertexFormat.DrawMode: only the mode the mod draws with. */
    public enum class_5596 {
        /** QUADS: four vertices per primitive. */
        field_27382(4);

        public final int verticesPerPrimitive;

        class_5596(int verticesPerPrimitive) { this.verticesPerPrimitive = verticesPerPrimitive; }
    }
}
