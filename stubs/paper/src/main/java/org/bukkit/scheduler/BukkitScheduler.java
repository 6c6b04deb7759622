// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: repeating tasks that run as the host ticks
// (on the ticking thread, so runs are in a known order).
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable body;
        final long period;
        long next;

        Task(JavaPlugin plugin, Runnable body, long next, long period) {
            this.plugin = plugin;
            this.body = body;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long now;

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Unlike Bukkit, this returns no BukkitTask and runs the body on the ticking thread.
        tasks.add(new Task(plugin, task, now + Math.max(1, delay), Math.max(1, period)));
    }

    // ---- host part ----

    /** One server tick: runs each task that is due. */
    public void tick() {
        now++;
        for (Task t : tasks) {
            if (t.next > now) continue;
            t.next = now + t.period;
            try {
                t.body.run();
            } catch (RuntimeException e) {
                t.plugin.getLogger().log(Level.WARNING, "A scheduled task failed", e);
            }
        }
    }

    public void cancelTasks(JavaPlugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }
}
