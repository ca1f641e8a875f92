// Stand-in for Bukkit's Command: executors receive it; the plugin reads nothing from it.
package org.bukkit.command;

public abstract class Command {
}
