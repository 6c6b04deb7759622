// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the game directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private volatile Path gameDir;

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() {
        if (gameDir == null) throw new IllegalStateException("The game has not started");
        return gameDir;
    }

    /** Host side: set as the game starts. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }
}
