// Stand-in of a Bukkit server (stubs/), not the real one: loads one plug-in and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml from the class path, enables its main class with the data folder
 * plugins/<name>, then reads console lines from standard input until "stop" or its end:
 * "join NAME", "op NAME", "NAME /command args..." (player NAME types it) and "/command args..."
 * (the console types it). Then it disables the plug-in. Log lines are printed as "[LEVEL] text".
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Set<String> defaultNodes = new HashSet<>();
    private final Map<String, Player> players = new HashMap<>();
    private Map<String, Map<String, Object>> commands;
    private JavaPlugin plugin;

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Throwable thrown = record.getThrown();
                System.out.println("[" + record.getLevel() + "] " + record.getMessage() + (thrown == null ? "" : ": " + thrown));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        new Server().run(new BufferedReader(new InputStreamReader(System.in)));
    }

    @SuppressWarnings("unchecked")
    private void run(BufferedReader console) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((node, permission) -> {
            // Only a default of true gives a node to everyone in this stub. Bukkit also accepts
            // defaults such as op and not op, which this stub treats like false, so such nodes
            // reach only ops, who hold every node here.
            if (Boolean.TRUE.equals(permission.get("default"))) {
                defaultNodes.add(node);
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name);
        plugin.onEnable();

        CommandSender consoleSender = new CommandSender("console", true, defaultNodes);
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" +");
            try {
                if (words.length == 2 && words[0].equals("join")) {
                    pluginManager.callEvent(new PlayerJoinEvent(player(words[1])));
                } else if (words.length == 2 && words[0].equals("op")) {
                    player(words[1]).op = true;
                } else if (words[0].startsWith("/")) {
                    dispatch(consoleSender, words, 0);
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    dispatch(player(words[0]), words, 1);
                }
            } catch (Exception ex) {
                Logger.getLogger(name).log(Level.SEVERE, "Could not run: " + line, ex);
            }
        }
        plugin.onDisable();
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, defaultNodes));
    }

    /**
     * Finds the command by its name or an alias, ignoring case, and shows its usage when the
     * plug-in returns false.
     */
    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
            List<?> aliases = (List<?>) command.getValue().getOrDefault("aliases", List.of());
            if (command.getKey().equalsIgnoreCase(label) || aliases.stream().anyMatch(alias -> label.equalsIgnoreCase(alias.toString()))) {
                if (!plugin.onCommand(sender, new Command(command.getKey()), label, args)) {
                    sender.sendMessage(String.valueOf(command.getValue().get("usage")).replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: " + label);
    }
}
