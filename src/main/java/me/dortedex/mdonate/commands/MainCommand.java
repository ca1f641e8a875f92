/*
 * Handles the /mdonate command for players. With no arguments it prints help filtered by
 * permission; otherwise it picks a subcommand by the first argument, compared without case.
 * Purchases are read from and written to the plugin's DataManager. Listing and claiming work on
 * the caller's own purchases, while the admin subcommands refresh the cache, restart the plugin or
 * add a purchase for any player. An unknown subcommand falls through and does nothing.
 */
package me.dortedex.mdonate.commands;

import java.util.List;

import me.dortedex.mdonate.entry.PurchaseEntry;
import me.dortedex.mdonate.exceptions.MDSupportException;
import me.dortedex.mdonate.exceptions.MDTypeException;
import me.dortedex.mdonate.history.HistoryRecord;
import me.dortedex.mdonate.manager.DataManager;
import me.dortedex.mdonate.type.ReceiveType;
import me.dortedex.mdonate.type.ResponseType;
import me.dortedex.mdonate.utils.Util;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MainCommand extends MDCommand {


    public MainCommand() {
        super("mdonate", "mdonate.use");
    }


    @Override
    public boolean run(CommandSender sender, Command cmd, String label, String[] args) {
        // Every branch below uses the sender as a Player, so other senders stop here.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }

        Player p = (Player) sender;

        // The history and admin lines only appear for senders holding the matching permission.
        if (args.length == 0) {
            sender.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§7List of your purchases - §c/" + label + " list");
            sender.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§7Get purchase - §c/" + label + " take [имя/id]");
            if (p.hasPermission("mdonate.history.use"))
                sender.sendMessage(getPlugin().config.prefix.replace("&", "§") + "View history of your purchases - §c/" + label + " history");
            if (p.hasPermission("mdonate.admin")) {
                sender.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§7Force cache update - §c/" + label + " forceupdate");
                sender.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§7Reload the plugin - §c/" + label + " reload");
                sender.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§7Load purchase - §c/" + label + " load [nickname] [purchase_name] [type] [command name or PEX group name]");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("list")) {
            List<PurchaseEntry> purchases = getPlugin().getManager().getPurchases(p.getName());

            // An empty list gets the configured not-found message instead of a bare header.
            if (purchases.size() == 0) {
                getPlugin().config.sendMessage(sender, getPlugin().config.not_found);
                return true;
            }

            getPlugin().config.sendMessage(sender, getPlugin().config.purchases_header);

            for (PurchaseEntry purchase : purchases) {
                p.sendMessage("§7- §c" + purchase.getName() + " §7ID: §c" + purchase.getId() + " §7Type: §c" + purchase.getReceiveType().getDisplayName());
            }

            return true;
        }

        // History needs its own permission, checked here as well as when the help lines are built.
        if (args[0].equalsIgnoreCase("history")) {

            if (!p.hasPermission("mdonate.history.use")) {
                getPlugin().config.sendMessage(sender, "&cYou dont have permissions.");
                return true;
            }

            DataManager manager = getPlugin().getManager();
            // An empty history array ends with a message; otherwise the records are fetched again
            // for printing.
            if (manager.getHistory(p.getName()).length == 0) {
                getPlugin().config.sendMessage(sender, "&cYour purchases list is empty.");
                return true;
            }

            HistoryRecord[] history = manager.getHistory(p.getName());
            for (int i = 0; i < history.length; i++) {
                // The time shown is each record's age, the current time minus its creation time,
                // formatted by Util.getShortTime.
                sender.sendMessage("§7[§c" + Util.getShortTime(System.currentTimeMillis() - history[i].getCreated()) + "§7]: §6" + history[i].getMessage());
            }

            return true;
        }

        if (args[0].equalsIgnoreCase("forceupdate")) {

            if (!p.hasPermission("mdonate.admin")) {
                getPlugin().config.sendMessage(sender, "&cYou dont have permissions.");
                return true;
            }

            // Refreshes the cache at once instead of waiting for the scheduled timer, then reports
            // the new size.
            getPlugin().getManager().updateCache();
            getPlugin().config.sendMessage(sender, "&aCache updated! Loaded &b" + getPlugin().getManager().getCache().size() + " &apurchases.");
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {

            if (!p.hasPermission("mdonate.admin")) {
                getPlugin().config.sendMessage(sender, "&cYou dont have permissions.");
                return true;
            }

            // Reloading is a full disable and enable, so onDisable closes the database and
            // onEnable reloads the config, reconnects and registers the command again.
            Bukkit.getServer().getPluginManager().disablePlugin(getPlugin());
            Bukkit.getServer().getPluginManager().enablePlugin(getPlugin());

            getPlugin().config.sendMessage(sender, "&aPlugin reloaded!");

            return true;
        }

        if (args[0].equalsIgnoreCase("load")) {

            if (!p.hasPermission("mdonate.admin")) {
                getPlugin().config.sendMessage(sender, "&cYou dont have permissions.");
                return true;
            }

            // Each missing argument gets its own prompt; a full call needs at least five, as in
            // load nick vip command give %player% diamond.
            if (args.length == 1) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cEnter nickname.");
                return true;
            }

            if (args.length == 2) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cEnter the purchase name.");
                return true;
            }

            if (args.length == 3) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cEnter type (command or group).");
                return true;
            }

            if (args.length == 4) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cEnter command name or PEX group name.");
                return true;
            }

            // args[1] is the target player, args[2] the purchase name and args[3] the receive type
            // name; the action may span several words.
            String user = args[1];
            String purchase = args[2];
            String type = args[3];
            String[] action = args[4].split(" ");
            String final_action = null;
            if (action.length != 0) {
                StringBuilder sb = new StringBuilder();
                // Joins args[4] and everything after it with spaces.
                // For example, "give", "%player%", "diamond" becomes "give %player% diamond".
                for (int i = 4; i < args.length; i++) {
                    sb.append(args[i] + " ");
                }
                final_action = sb.toString().trim();
            } else {
                final_action = action[0];
            }

            ReceiveType receiveType;
            try {
                // An unknown type name makes getType throw, which is reported as an invalid type
                // and adds nothing.
                receiveType = ReceiveType.getType(type);
            } catch (MDTypeException e) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cInvalid type!");
                return true;
            }

            PurchaseEntry entry = new PurchaseEntry(purchase, receiveType, final_action, user);

            // In multi-server mode the entry is tagged with this server's number from the config.
            if (getPlugin().config.multi_servers)
                entry.setServer(getPlugin().config.server);

            // The response from addPurchase is shown to the admin as is.
            ResponseType response = getPlugin().getManager().addPurchase(entry, user);
            p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§aPurchase has been added. Response: §b" + response.toString());


            return true;
        }

        if (args[0].equalsIgnoreCase("take")) {
            // Only the caller's own purchases are searched, so a player can only claim entries
            // stored under their name.
            List<PurchaseEntry> purchases = getPlugin().getManager().getPurchases(p.getName());

            if (purchases.size() == 0) {
                getPlugin().config.sendMessage(sender, getPlugin().config.not_found);
                return true;
            }


            if (args.length == 1) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cEnter purchase name.");
                return true;
            }

            String purchase = args[1];
            PurchaseEntry target = null;

            // A numeric argument is matched against ids and anything else against names without
            // case; for example take 7 finds id 7 and take VIP finds vip. The loop does not stop
            // at a match, so the last matching entry wins.
            for (PurchaseEntry entry : purchases) {
                if (!isInt(purchase)) {
                    if (entry.getName().equalsIgnoreCase(purchase)) {
                        target = entry;
                    }
                } else {
                    if (entry.getId() == Integer.parseInt(purchase))
                        target = entry;
                }
            }

            if (target == null) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§cThis purchase not found.");
                return true;
            }


            try {
                // A NOT_FOUND response from process leaves the purchase in place and tells the
                // player to contact the administration.
                ResponseType type = target.process(p);
                if (type == ResponseType.NOT_FOUND) {
                    p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§4Error, contact the administration.");
                    return true;
                }
                getPlugin().config.sendMessage(sender, getPlugin().config.success_given.replace("%purchase%", target.getName()));
                // The purchase is removed by name only after a non-NOT_FOUND result and the
                // success message, so a failed or throwing process keeps it for a later try.
                getPlugin().getManager().removePurchase(p.getName(), target.getName());
                return true;

            } catch (MDSupportException e) {
                p.sendMessage(getPlugin().config.prefix.replace("&", "§") + "§4Error, contact the administration.");
                e.print();
                return true;
            }


        }

        return true;
    }

    /**
     * Any text Integer.parseInt rejects, including numbers beyond int range, counts as a name
     * rather than an id.
     */
    private boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }

    }
}
