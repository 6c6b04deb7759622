// Stand-in for Bukkit's org.bukkit.World: only what the plugin calls, plus host methods that load and
// unload chunks (firing ChunkLoadEvent / ChunkUnloadEvent) around the players in it.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import standin.paper.PaperServer;

public class World {
    private final PaperServer server;
    private final UUID uid;
    private final String name;
    private final Map<List<Integer>, Chunk> chunks = new ConcurrentHashMap<>();

    public World(PaperServer server, UUID uid, String name) {
        this.server = server;
        this.uid = uid;
        this.name = name;
    }

    public UUID getUID() { return uid; }

    public String getName() { return name; }

    public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }

    // ---- host part ----

    /** Loads the chunk if it is not loaded yet, firing ChunkLoadEvent. */
    public Chunk loadChunk(int x, int z) {
        // Bukkit's loadChunk returns nothing; this one returns the chunk.
        Chunk loaded = chunks.get(List.of(x, z));
        if (loaded != null) return loaded;
        Chunk chunk = new Chunk(x, z);
        chunks.put(List.of(x, z), chunk);
        server.getPluginManager().fire(new ChunkLoadEvent(this, chunk));
        return chunk;
    }

    /** Unloads the chunk if it is loaded, firing ChunkUnloadEvent. */
    public void unloadChunk(int x, int z) {
        // Bukkit's unloadChunk returns whether it unloaded; this returns nothing.
        Chunk chunk = chunks.remove(List.of(x, z));
        if (chunk != null) server.getPluginManager().fire(new ChunkUnloadEvent(this, chunk));
    }

    /** Loads every chunk within the view distance of the location. */
    public void loadAround(Location at) {
        int r = server.viewDistance(), cx = at.getBlockX() >> 4, cz = at.getBlockZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) loadChunk(x, z);
    }

    /** Loads the chunks around each player here and unloads those no player's view covers. */
    public void refreshChunks() {
        List<Player> here = getPlayers();
        here.forEach(p -> loadAround(p.getLocation()));
        int r = server.viewDistance();
        for (Chunk c : getLoadedChunks()) {
            boolean seen = here.stream().anyMatch(p -> Math.abs((p.getLocation().getBlockX() >> 4) - c.getX()) <= r
                    && Math.abs((p.getLocation().getBlockZ() >> 4) - c.getZ()) <= r);
            if (!seen) unloadChunk(c.getX(), c.getZ());
        }
    }
}
