/*
 * Base for plugin commands: the constructor binds the subclass as executor of a command declared
 * in plugin.yml. onCommand checks the permission, then calls run and catches and logs any
 * exception it throws.
 */
package me.dortedex.mdonate.commands;

import java.util.logging.Level;

import me.dortedex.mdonate.Refrence;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

public abstract class MDCommand extends Refrence implements CommandExecutor {

    private PluginCommand cmd;
    private String name;
    private String perm;


    public MDCommand(String name, String perm) {
        this.perm = perm;
        this.name = name;
        // getCommand returns null for a name not declared in plugin.yml, so the name must be
        // registered there.
        cmd = getPlugin().getCommand(name);
        cmd.setExecutor(this);
    }

    public abstract boolean run(CommandSender sender, Command cmd, String label, String[] args);


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // A null permission means anyone may run the command.
        if (perm != null && !sender.hasPermission(perm)) {
            getPlugin().config.sendMessage(sender, "&cУ Вас нет прав.");
            return true;
        }

        try {
            run(sender, cmd, label, args);
        } catch (Exception e) {
            getPlugin().config.sendMessage(sender, "&cError on dispatching command, see to console!");
            getPlugin().getLogger().log(Level.WARNING, "Error on dispatching command " + name, e);
            e.printStackTrace();
        }

        // Always reports the command as handled, so Bukkit never prints the usage text; run's own
        // return value is ignored.
        return true;
    }
}
