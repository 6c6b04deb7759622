// Stand-in for Minecraft's net.minecraft.client.render.BuiltBuffer (class_9801): the finished vertices,
// each {x, y, z, u, v}.
package net.minecraft;

import java.util.List;

public record class_9801(class_293.class_5596 drawMode, class_293 format, List<float[]> vertices) {}
