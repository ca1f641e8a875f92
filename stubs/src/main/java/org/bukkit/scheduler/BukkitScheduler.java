// Stand-in for Bukkit's scheduler: repeating tasks run on the server's main thread, one tick at a time.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs due repeating tasks on each tick(); runTaskTimer returns void, unlike Bukkit's, which
 * returns a BukkitTask.
 */
public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs the task after delay ticks, then every period ticks; a disabled plugin can't schedule. */
    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        tasks.add(new Task(plugin, runnable, currentTick + delay, period));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.next > currentTick || !tasks.contains(task)) {
                continue;
            }
            task.next = currentTick + Math.max(1, task.period);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.plugin.getLogger().log(Level.WARNING, "A task generated an exception", e);
            }
        }
    }

    private static class Task {

        private final JavaPlugin plugin;
        private final Runnable runnable;
        private long next;
        private final long period;

        Task(JavaPlugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }
}
