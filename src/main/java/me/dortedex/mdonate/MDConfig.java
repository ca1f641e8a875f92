/*
 * Holds plugin settings read from the Bukkit config file and formats prefixed chat messages; other
 * classes read its public fields directly after load().
 */
package me.dortedex.mdonate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class MDConfig extends Refrence {

    public String prefix;
    public String table;
    public String success_given;
    public String not_found;
    public String purchases_header;

    public String history_table;

    public boolean multi_servers;
    public boolean history_enable;
    public int server;

    /**
     * Reloads from disk first, so edits made while the server runs are picked up before any field
     * is read.
     */
    public void load() {
        getPlugin().reloadConfig();
        initMessages();

        table = getPlugin().getConfig().getString("mysql.table");
    }

    void initMessages() {
        prefix = getPlugin().getConfig().getString("messages.prefix");
        success_given = getPlugin().getConfig().getString("messages.success-given");
        not_found = getPlugin().getConfig().getString("messages.not-found");
        purchases_header = getPlugin().getConfig().getString("messages.purchases-header");

        history_enable = getPlugin().getConfig().getBoolean("history.enable");
        history_table = getPlugin().getConfig().getString("history.table");


        multi_servers = getPlugin().getConfig().getBoolean("multi-servers.enable");

        // When multi-servers is off, server keeps its previous value, which is 0 on the first
        // load.
        if (multi_servers)
            server = getPlugin().getConfig().getInt("multi-servers.server");
    }

    /**
     * Only valid &-codes in the prefix become colours, but every & in the message becomes §; for
     * example prefix "&6[MD] " and message "&aDone" give "§6[MD] §aDone".
     */
    public void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix)
                .concat(message.replace("&", "§")));
    }
}
