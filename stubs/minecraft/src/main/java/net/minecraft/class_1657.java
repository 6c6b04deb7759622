// Stand-in for Minecraft's net.minecraft.entity.player.PlayerEntity (class_1657), with the hands of
// LivingEntity: the player's hands and the messages shown to it.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class class_1657 extends class_1297 {
    /** Host side: what the hands hold, and the chat and action-bar lines shown, oldest first. */
    public volatile class_1799 mainHand = class_1799.EMPTY, offHand = class_1799.EMPTY;
    public final List<String> chat = new CopyOnWriteArrayList<>(), actionBar = new CopyOnWriteArrayList<>();

    /**
     * Eye height stays 1.62 here; in the game sneaking lowers it.
     */
    protected class_1657() { super(1.62); }

    /** getMainHandStack() */
    public class_1799 method_6047() { return mainHand; }

    /** getOffHandStack() */
    public class_1799 method_6079() { return offHand; }

    /** sendMessage(Text, overlay): overlay goes to the action bar. */
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message.getString());
    }
}
