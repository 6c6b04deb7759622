// Stand-in for Minecraft's net.minecraft.client.gui.screen.narration.NarrationMessageBuilder (class_6382):
// collects what a narrator would say.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_6382 {
    public final List<String> lines = new ArrayList<>();
}
