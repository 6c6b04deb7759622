// Stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource: who
// runs a client command; feedback goes to the player's chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class FabricClientCommandSource {
    private final class_310 client;

    public FabricClientCommandSource(class_310 client) { this.client = client; }

    public void sendFeedback(class_2561 message) {
        class_746 player = client.field_1724;
        if (player != null) player.method_7353(message, false);
    }
}
