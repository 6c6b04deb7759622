// Stand-in for Minecraft's net.minecraft.client.gui.screen.Overlay (class_4071): type only (the
// stand-in client shows none).
package net.minecraft;

public abstract class class_4071 {
}
