// Stand-in for Bukkit's PluginManager: the loaded plugins, enabled and disabled as Bukkit does.
package org.bukkit.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<JavaPlugin> plugins = new ArrayList<>();

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public JavaPlugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public void loadPlugin(File file) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(file);
        plugins.add(plugin);
        plugin.onLoad();
    }

    /** An exception thrown from onEnable is logged, and the server runs on. */
    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    /** Cancels the plugin's tasks, then disables it. */
    public void disablePlugin(JavaPlugin plugin) {
        Bukkit.getScheduler().cancelTasks(plugin);
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
    }
}
