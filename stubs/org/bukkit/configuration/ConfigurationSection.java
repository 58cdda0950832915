// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries under one path of a configuration.
 */
public class ConfigurationSection {
    private final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The section's own entries; a nested section comes as its map, whatever deep says.
     */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(values);
    }
}
