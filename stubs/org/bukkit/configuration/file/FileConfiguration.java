// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Values under dotted paths, with defaults that a read falls back to. With copyDefaults(true) a
 * save writes the defaults that the values lack, and keeps the values. The options live on the
 * configuration itself.
 */
public abstract class FileConfiguration {
    protected Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private boolean copyDefaults = false;
    protected String header = null;
    protected boolean copyHeader = false;

    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public FileConfiguration header(String value) {
        header = value;
        return this;
    }

    public FileConfiguration copyHeader(boolean value) {
        copyHeader = value;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void addDefault(String path, Object value) {
        Map<String, Object> section = defaults;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
        }
        section.put(keys[keys.length - 1], value);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    public abstract void save(File file) throws IOException;

    /**
     * The values to write: with copyDefaults, the missing defaults are merged in first.
     */
    protected Map<String, Object> valuesToSave() {
        if (copyDefaults) {
            merge(defaults, values);
        }
        return values;
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object section, String path) {
        for (String key : path.split("\\.")) {
            if (!(section instanceof Map)) {
                return null;
            }
            section = ((Map<?, ?>) section).get(key);
        }
        return section;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> from, Map<String, Object> into) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object own = into.get(entry.getKey());
            if (own == null) {
                into.put(entry.getKey(), entry.getValue());
            } else if (own instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) own);
            }
        }
    }
}
