// Stand-in of the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A plug-in's main class. Its data folder is plugins/<name> in the working directory, and its
 * config.yml lies there.
 */
public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File configFile;
    private FileConfiguration config = null;

    /**
     * Called by the server before onEnable.
     */
    public void init(Server server, String name) {
        this.server = server;
        this.name = name;
        configFile = new File(new File("plugins", name), "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(configFile);
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save " + configFile, ex);
        }
    }
}
