// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.command;

/**
 * A command of plugin.yml, under its own name whatever alias was typed.
 */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
