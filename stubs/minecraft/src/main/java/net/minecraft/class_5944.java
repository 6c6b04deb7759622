// Stand-in for Minecraft's net.minecraft.client.gl.ShaderProgram (class_5944): a named program, nothing compiled.
package net.minecraft;

public class class_5944 {
    private final String name;

    public class_5944(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
