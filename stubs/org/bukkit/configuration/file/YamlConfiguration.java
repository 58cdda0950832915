// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A configuration read from and written to a YAML file in UTF-8, the header as comment lines.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * A missing or empty file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                Map<String, Object> loaded = new Yaml().load(Files.readString(file.toPath()));
                if (loaded != null) {
                    config.values = loaded;
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        if (header != null && copyHeader) {
            for (String line : header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(options).dump(valuesToSave()));
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
