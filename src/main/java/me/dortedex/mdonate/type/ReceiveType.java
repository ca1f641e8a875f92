/*
 * Lists two receive kinds, each tied to a lowercase key that getType parses back and to a display
 * label read from the plugin configuration.
 */
package me.dortedex.mdonate.type;

import me.dortedex.mdonate.MDonate;
import me.dortedex.mdonate.exceptions.MDTypeException;

public enum ReceiveType {

    COMMAND("command"),
    GROUP("group");

    private String name;

    ReceiveType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the label from types.command or types.group each time it is called.
     */
    public String getDisplayName() {
        switch (this) {
            case COMMAND: {
                return MDonate.getInstance().getConfig().getString("types.command");
            }
            case GROUP: {
                return MDonate.getInstance().getConfig().getString("types.group");
            }
            default:
                return "Неизвестно";
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Command" throws MDTypeException, and a null name
     * throws NullPointerException from the string switch.
     */
    public static ReceiveType getType(String name) throws MDTypeException {
        switch (name) {
            case "command": {
                return COMMAND;
            }
            case "group": {
                return GROUP;
            }
            default:
                throw new MDTypeException(name);
        }
    }
}
