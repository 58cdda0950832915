// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit;

/**
 * A chat colour, written into a message as its colour code.
 */
public enum ChatColor {
    GOLD('6'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
