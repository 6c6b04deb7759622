/*
 * Registers the client-only command pb debug welcome on the client command registration event.
 * Running it clears PaintSettings.welcomeShown, queues a WelcomeScreen to be opened, and sends a
 * feedback line to the player.
 */
package space.beldetix.paintblocks.fabric.command

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.minecraft.class_2561
import net.minecraft.class_310
import space.beldetix.paintblocks.fabric.store.PaintSettings
import space.beldetix.paintblocks.fabric.ui.WelcomeScreen

/**
 * Client-side commands.
 *
 * /pb debug welcome -- re-open the welcome popup.
 */
object PbClientCommand {

    /**
     * Only adds a listener; the command tree is built each time the callback fires, using the
     * dispatcher that the callback supplies.
     */
    fun register() {
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("pb")
                    .then(
                        ClientCommandManager.literal("debug")
                            .then(
                                ClientCommandManager.literal("welcome")
                                    .executes { ctx ->
                                        PaintSettings.welcomeShown = false
                                        // Defer so the screen change happens on
                                        // the client thread.
                                        val mc = class_310.method_1551()
                                        mc.method_18858 {
                                            // field_1755 is read inside the queued block, so the
                                            // WelcomeScreen gets whatever that field holds when
                                            // the task runs, not when the command was typed.
                                            mc.method_1507(
                                                WelcomeScreen(mc.field_1755)
                                            )
                                        }
                                        // The feedback is sent at once, before the queued screen
                                        // change has run.
                                        ctx.source.sendFeedback(
                                            class_2561.method_43470("[PaintBlocks] Re-opening welcome popup.")
                                        )
                                        // Returning 1 reports one successful execution to the
                                        // Brigadier dispatcher.
                                        1
                                    }
                            )
                    )
            )
        }
    }
}
