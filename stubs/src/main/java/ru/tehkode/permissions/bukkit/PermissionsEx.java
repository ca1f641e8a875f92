// Stand-in for the PermissionsEx plugin: it keeps each player's groups in memory and logs each change.
package ru.tehkode.permissions.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionsEx extends JavaPlugin {

    private static final Map<String, Set<String>> groups = new HashMap<>();

    public static PermissionUser getUser(Player player) {
        return new PermissionUser(player.getName());
    }

    public static class PermissionUser {

        private final String name;

        PermissionUser(String name) {
            this.name = name;
        }

        /**
         * Stores groups only in a static in-memory map; PermissionsEx itself saves them to its
         * permission backend.
         */
        public void addGroup(String group) {
            Set<String> userGroups = groups.computeIfAbsent(name, key -> new TreeSet<>());
            userGroups.add(group);
            Bukkit.getServer().getPluginManager().getPlugin("PermissionsEx").getLogger()
                    .info(name + " is now in groups " + userGroups);
        }
    }
}
