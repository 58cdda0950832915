// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods the plugin manager registers.
 */
public interface Listener {
}
