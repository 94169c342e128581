// Stand-in for a Paper server: loads plug-in jars by their plugin.yml and takes console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static Server current;
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    public long ticks;
    final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("CONSOLE");
    private boolean running = true;

    public Server() {
        current = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        for (String jar : args) server.load(new File(jar));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        while (server.running) {
            try {
                if (input.ready()) server.line(input.readLine());
                server.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread.sleep(50);
        }
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        plugin.name = (String) yml.get("name");
        // Only command names are registered; plugin.yml aliases, usage and permissions are
        // ignored, while Bukkit honours them.
        for (String name : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            plugin.commands.put(name, new Command(name));
        }
        plugins.add(plugin);
        // Enabled at once after loading, with no onLoad call first as Bukkit makes.
        plugin.onEnable();
    }

    public void line(String line) throws Exception {
        String[] words = line.trim().split(" +");
        Player player = Bukkit.getPlayer(words[words.length > 1 ? 1 : 0]);
        switch (words[0]) {
            case "join" -> players.add(new Player(words[1],
                    new Location(new World(World.Environment.valueOf(words.length > 2 ? words[2] : "NORMAL")), 0, 64, 0),
                    words.length > 3 ? Integer.parseInt(words[3]) : 0));
            case "quit" -> {
                players.remove(player);
                player.online = false;
            }
            case "click" -> {
                if (player.open != null) pluginManager.callEvent(new InventoryClickEvent(player, player.open, Integer.parseInt(words[2])));
            }
            case "move" -> player.location = new Location(words.length > 5 ? new World(World.Environment.valueOf(words[5])) : player.getWorld(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "stop" -> running = false;
            default -> {
                if (line.startsWith("/")) dispatch(console, line.substring(1));
                else Bukkit.getPlayer(words[0].replace(":", "")).performCommand(line.substring(line.indexOf('/') + 1));
            }
        }
    }

    public void dispatch(CommandSender sender, String text) {
        String[] words = text.trim().split(" +");
        for (JavaPlugin plugin : plugins) {
            // Lookup uses the lowercased name only and the first plug-in wins; Bukkit also matches
            // aliases and namespaced labels.
            Command command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: /" + words[0]);
    }

    public void tick() {
        ticks++;
        for (BukkitRunnable task : List.copyOf(tasks)) task.tick(ticks);
        tasks.removeIf(BukkitRunnable::isCancelled);
    }
}
