// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {
    public String name;
    public final Map<String, Command> commands = new HashMap<>();

    public void onEnable() {
    }

    /**
     * Reads only this map, while Bukkit's comes from plugin.yml.
     */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Server getServer() {
        return Server.current;
    }
}
