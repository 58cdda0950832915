// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.command;

import java.util.Set;

/**
 * The console or a player. An op holds every permission node, anybody else the nodes that
 * plugin.yml gives by default. Messages are printed as "[NAME] text".
 */
public class CommandSender {
    private final String name;
    private final Set<String> defaultNodes;
    public boolean op;

    public CommandSender(String name, boolean op, Set<String> defaultNodes) {
        this.name = name;
        this.op = op;
        this.defaultNodes = defaultNodes;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String node) {
        return op || defaultNodes.contains(node);
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
