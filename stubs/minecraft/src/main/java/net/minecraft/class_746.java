// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerEntity (class_746): the local player.
package net.minecraft;

public class class_746 extends class_1657 {
}
