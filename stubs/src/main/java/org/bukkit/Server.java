// Stand-in for a Minecraft server running Bukkit: a console host that loads the plugins named on its
// command line, runs their scheduled tasks at 20 ticks a second and reads console lines, all on its
// main thread. Lines: "<command> [args]" as the console, "as <player> <command> [args]",
// "perm <player> <permission>" and "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Sender> players = new HashMap<>();
    private final Sender console = new Sender("CONSOLE") {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Loads each plugin (a jar or a folder with a plugin.yml), calls onLoad, then enables them all. */
    public Server(String... plugins) throws Exception {
        Bukkit.setServer(this);
        for (String plugin : plugins) {
            pluginManager.loadPlugin(new File(plugin));
        }
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(args);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            server.getScheduler().tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (!server.run(line)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    /** Runs one console line; false once it was "stop", which disables every plugin. */
    public boolean run(String line) {
        String[] words = line.trim().split(" ", 3);
        if (words[0].equals("stop")) {
            for (JavaPlugin plugin : pluginManager.getPlugins()) {
                pluginManager.disablePlugin(plugin);
            }
            return false;
        }
        if (words[0].equals("perm") && words.length == 3) {
            player(words[1]).permissions.add(words[2]);
        } else if (words[0].equals("as") && words.length == 3) {
            dispatchCommand(player(words[1]), words[2]);
        } else if (!words[0].isEmpty()) {
            dispatchCommand(console, line.trim());
        }
        return true;
    }

    private Sender player(String name) {
        return players.computeIfAbsent(name, OnlinePlayer::new);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Runs a command of an enabled plugin; any other command is only printed as issued. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null && plugin.isEnabled()) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        System.out.println(sender.getName() + " issued server command: /" + commandLine);
        return false;
    }

    private static class Sender implements CommandSender {

        private final String name;
        private final Set<String> permissions = new HashSet<>();

        Sender(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }

    private static class OnlinePlayer extends Sender implements Player {

        OnlinePlayer(String name) {
            super(name);
        }
    }
}
