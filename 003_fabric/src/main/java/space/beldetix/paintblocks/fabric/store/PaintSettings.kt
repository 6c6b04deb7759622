package space.beldetix.paintblocks.fabric.store

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

import net.fabricmc.loader.api.FabricLoader

import space.beldetix.paintblocks.fabric.ui.UiTheme

/**
 * Persistent client toggles, stored as a properties file under gameDir/paintblocks.
 */
internal object PaintSettings {
    private val file: Path =
        FabricLoader.getInstance().gameDir.resolve("paintblocks").resolve("settings.properties")

    /**
     * Every setter persists the whole file right away; save does nothing until load has run.
     */
    @Volatile var showAuthorHud: Boolean = true
        set(value) {
            field = value; save()
        }

    @Volatile var confirmClearAll: Boolean = true
        set(value) {
            field = value; save()
        }

    /** Shows the 16x16 texel-grid overlay while painting. Off by default. */
    @Volatile var showFaceGrid: Boolean = false
        set(value) {
            field = value; save()
        }

    /** Open the panel by default. */
    @Volatile var defaultPanelOpen: Boolean = true
        set(value) {
            field = value; save()
        }

    /** Show the brush-size ghost cursor while hovering a face. */
    @Volatile var showBrushPreview: Boolean = true
        set(value) {
            field = value; save()
        }

    /** Panel UI scale multiplier (0.85..1.25). */
    @Volatile var uiScale: Double = 1.0
        set(value) {
            // Out-of-range values are clamped instead of rejected, including values read from the
            // file.
            field = value.coerceIn(0.85, 1.25); save()
        }

    /** Chosen palette theme id (see [UiTheme.Theme]). */
    @Volatile var theme: String = "light"
        set(value) {
            field = value
            // A change of theme takes effect immediately, before it is saved.
            UiTheme.applyTheme(UiTheme.Theme.byId(value))
            save()
        }

    /** Whether the first-open welcome screen has been shown. */
    @Volatile var welcomeShown: Boolean = false
        set(value) {
            field = value; save()
        }

    @Volatile private var loaded = false

    fun load() {
        if (loaded) return
        // The flag is set first, so load runs only once and the setters below can save.
        loaded = true
        try {
            if (Files.exists(file)) {
                val p = Properties()
                Files.newInputStream(file).use { p.load(it) }
                // toBoolean is true only for "true" in any letter case; any other text reads as
                // false.
                showAuthorHud = p.getProperty("showAuthorHud", "true").toBoolean()
                confirmClearAll = p.getProperty("confirmClearAll", "true").toBoolean()
                showFaceGrid = p.getProperty("showFaceGrid", "false").toBoolean()
                defaultPanelOpen = p.getProperty("defaultPanelOpen", "true").toBoolean()
                showBrushPreview = p.getProperty("showBrushPreview", "true").toBoolean()
                // A value that is not a number falls back to 1.0.
                uiScale = p.getProperty("uiScale", "1.0").toDoubleOrNull() ?: 1.0
                theme = p.getProperty("theme", "light")
                welcomeShown = p.getProperty("welcomeShown", "false").toBoolean()
            }
        } catch (e: Throwable) {
            // Default settings are fine.
        }
        // Push the loaded palette into UiTheme (no re-save; loaded guard is set).
        UiTheme.applyTheme(UiTheme.Theme.byId(theme))
    }

    private fun save() {
        if (!loaded) return
        try {
            Files.createDirectories(file.parent)
            val p = Properties()
            p.setProperty("showAuthorHud", showAuthorHud.toString())
            p.setProperty("confirmClearAll", confirmClearAll.toString())
            p.setProperty("showFaceGrid", showFaceGrid.toString())
            p.setProperty("defaultPanelOpen", defaultPanelOpen.toString())
            p.setProperty("showBrushPreview", showBrushPreview.toString())
            p.setProperty("uiScale", uiScale.toString())
            p.setProperty("theme", theme)
            p.setProperty("welcomeShown", welcomeShown.toString())
            // The file is rewritten in full from the current field values each time.
            Files.newOutputStream(file).use { p.store(it, "PaintBlocks settings") }
        } catch (e: Throwable) {
            // Settings persistence is best-effort.
        }
    }
}
