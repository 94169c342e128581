// Stand-in for Bukkit's Player, OfflinePlayer and HumanEntity.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends CommandSender {
    private final UUID id = UUID.randomUUID();
    private final int ping;
    public Location location;
    public boolean online = true;
    public Inventory open;

    public Player(String name, Location location, int ping) {
        super(name);
        this.location = location;
        this.ping = ping;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    public Player getPlayer() {
        return online ? this : null;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public int getPing() {
        return ping;
    }

    public void teleport(Location to) {
        // Fires no event and never fails here, unlike Bukkit, whose teleport returns false when
        // cancelled.
        location = to;
        sendMessage("[teleported to " + to + "]");
    }

    public void showTitle(Title title) {
        sendMessage("[title] " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    public void clearTitle() {
        sendMessage("[title cleared]");
    }

    public void openInventory(Inventory inventory) {
        open = inventory;
        sendMessage("[chest] " + inventory);
    }

    public void closeInventory() {
        // No close event is fired, unlike Bukkit's closeInventory.
        open = null;
    }

    public void performCommand(String command) {
        Server.current.dispatch(this, command);
    }
}
