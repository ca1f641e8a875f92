// Stand-in for Bukkit's JavaPlugin: loaded from a jar or folder by its plugin.yml, with its data folder
// plugins/<name>/ under the working directory, as Bukkit does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private String name;
    private URLClassLoader loader;
    private File configFile;
    private FileConfiguration config;
    private boolean enabled;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public static JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.loader = loader;
        plugin.name = (String) description.get("name");
        plugin.configFile = new File(new File("plugins", plugin.name), "config.yml");
        if (description.get("commands") instanceof Map) {
            for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
                plugin.commands.put((String) command, new PluginCommand());
            }
        }
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Records print straight to System.out as [name/LEVEL] message, without Bukkit's
                // console format.
                System.out.println("[" + plugin.name + "/" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return plugin;
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Only exact names under commands in plugin.yml are found; Bukkit also ignores case and
     * matches aliases.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Calls onEnable or onDisable when the state changes. */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try (Reader in = Files.newBufferedReader(configFile.toPath())) {
            // Unlike Bukkit, the jar's config.yml is not attached as defaults, so keys missing
            // from the file read as empty.
            config = new FileConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot load " + configFile, e);
            config = new FileConfiguration(null);
        }
    }

    /** Copies the config.yml of the plugin's jar into its data folder unless one is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot save " + configFile, e);
        }
    }
}
