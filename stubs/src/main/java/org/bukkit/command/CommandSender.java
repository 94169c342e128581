// Stand-in for Bukkit's CommandSender: prints what it is shown after its name.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
    }

    public void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }
}
