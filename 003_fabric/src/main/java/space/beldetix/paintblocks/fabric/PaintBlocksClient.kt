package space.beldetix.paintblocks.fabric

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_442
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import space.beldetix.paintblocks.fabric.block.PaintBlocksRegistry
import space.beldetix.paintblocks.fabric.command.PbClientCommand
import space.beldetix.paintblocks.fabric.input.PaintInput
import space.beldetix.paintblocks.fabric.net.ClientNet
import space.beldetix.paintblocks.fabric.render.PaintRenderer
import space.beldetix.paintblocks.fabric.store.PaintPersistence
import space.beldetix.paintblocks.fabric.store.PaintSettings
import space.beldetix.paintblocks.fabric.ui.AuthorHud
import space.beldetix.paintblocks.fabric.ui.WelcomeScreen

class PaintBlocksClient : ClientModInitializer {

    override fun onInitializeClient() {
        log.info("PaintBlocks client initializing")

        // Settings must load before the welcome screen checks whether it was already shown.
        PaintSettings.load()

        // Registration runs before the tick listener below, so blocks and handlers exist once
        // ticks start.
        PaintBlocksRegistry.init()
        ClientNet.register()
        PaintRenderer.register()
        PaintInput.register()
        AuthorHud.register()
        PbClientCommand.register()

        // Track the current world so PaintPersistence is told when a world
        // is joined or left. Runs on client ticks; the check is cheap.
        var lastWorldId: String? = null
        // One listener handles both the welcome check and world tracking; lastWorldId lives in
        // this closure for the whole session.
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { mc ->
            // Welcome screen: shown once, over the title screen, while no
            // overlay is active.
            if (!PaintSettings.welcomeShown && mc.field_1755 is class_442
                && mc.method_18506() == null
            ) {
                // The current title screen is handed to the welcome screen, so closing it returns
                // there.
                mc.method_1507(WelcomeScreen(mc.field_1755))
            }

            // No loaded world counts as no id, so leaving to the title screen triggers onLeave
            // once.
            val id = if (mc.field_1687 == null) null else PaintPersistence.currentWorldId(mc)
            // A change in either direction fires leave before join, so switching straight between
            // worlds closes the old one before opening the new one.
            if (id != lastWorldId) {
                if (lastWorldId != null) PaintPersistence.onLeave()
                if (id != null) PaintPersistence.onJoin(mc)
                lastWorldId = id
            }
        })
    }

    companion object {
        const val MOD_ID = "paintblocks"
        val log: Logger = LoggerFactory.getLogger(MOD_ID)
    }
}
