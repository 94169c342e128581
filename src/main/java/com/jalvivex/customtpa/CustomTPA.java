/*
 * Lets a player ask to go to another online player, or to bring another player to them, and lets
 * the receiver confirm in a chest menu before a three-second countdown moves one of the two. With
 * no argument the commands open a menu of player heads; with a name they store a request in
 * pendingRequests under the receiver's id; tpaccept opens the accept menu for the caller's stored
 * request. The click handler tells the two menus apart by the holder class attached when each was
 * built, and reads the request type or request from that holder. Accepting removes the stored
 * request and starts a repeating task that stops if the moving player leaves their starting spot
 * or either player goes offline.
 */
package com.jalvivex.customtpa;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * One object does three jobs: it is the plugin, the executor for all three commands and the click
 * listener, so every path shares the same pendingRequests map.
 */
public class CustomTPA extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Keyed by the receiver's UUID, so each receiver holds at most one request: a newer tpa or
     * tpahere to the same player overwrites the older one.
     */
    private final Map<UUID, TPRequest> pendingRequests = new HashMap<>();

    @Override
    public void onEnable() {
        // Registering this object as a listener is what routes menu clicks to onInventoryClick.
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("tpa").setExecutor(this);
        getCommand("tpahere").setExecutor(this);
        getCommand("tpaccept").setExecutor(this);
        getLogger().info("CustomTPA has been enabled!");
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Requests are keyed by player UUIDs and the menus must open for a player, so console
        // senders are turned away here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // Computed before the branch so tpa and tpahere share one code path that differs only in
        // this flag.
        boolean isTpaHere = command.getName().equalsIgnoreCase("tpahere");

        if (command.getName().equalsIgnoreCase("tpa") || command.getName().equalsIgnoreCase("tpahere")) {
            // A bare /tpa or /tpahere opens the head menu instead; a click there re-runs the
            // command with the chosen name.
            if (args.length == 0) {
                openPlayerSelectorGUI(player, isTpaHere);
                return true;
            }

            // Bukkit.getPlayer matches online players by name, so an unknown or offline name gives
            // null and stops here.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null || !target.isOnline()) {
                player.sendMessage(Component.text(toSmallCaps("Player not found or offline."), NamedTextColor.BLUE));
                return true;
            }

            if (target.equals(player)) {
                player.sendMessage(Component.text(toSmallCaps("You cannot send a request to yourself."), NamedTextColor.BLUE));
                return true;
            }

            // Stored under the target, not the sender, because tpaccept looks up the caller's own
            // UUID.
            pendingRequests.put(target.getUniqueId(), new TPRequest(player.getUniqueId(), isTpaHere));
            
            String reqType = isTpaHere ? "tpahere" : "tpa";
            player.sendMessage(Component.text(toSmallCaps(reqType + " request sent to " + target.getName() + "."), NamedTextColor.BLUE));
            target.sendMessage(Component.text(toSmallCaps(player.getName() + " has sent you a " + reqType + " request. Type /tpaccept to respond."), NamedTextColor.BLUE));
            return true;

        } else if (command.getName().equalsIgnoreCase("tpaccept")) {
            // Only reads the request; it stays in the map until a button in the accept menu
            // removes it.
            TPRequest request = pendingRequests.get(player.getUniqueId());
            if (request == null) {
                player.sendMessage(Component.text(toSmallCaps("You have no pending teleport requests."), NamedTextColor.BLUE));
                return true;
            }

            Player requester = Bukkit.getPlayer(request.senderId);
            if (requester == null || !requester.isOnline()) {
                player.sendMessage(Component.text(toSmallCaps("The player who requested is no longer online."), NamedTextColor.BLUE));
                // A request whose sender has left can never be completed, so it is dropped here
                // rather than kept.
                pendingRequests.remove(player.getUniqueId());
                return true;
            }

            openAcceptGUI(player, requester, request);
            return true;
        }

        // Any other command name returns false, which makes Bukkit show that command's usage
        // message.
        return false;
    }

    private void openPlayerSelectorGUI(Player sender, boolean isTpaHere) {
        String type = isTpaHere ? "TPAHERE" : "TPA";
        // Holder carries the request type so the click handler knows whether a chosen head means
        // tpa or tpahere.
        Inventory inv = Bukkit.createInventory(new PlayerSelectorHolder(isTpaHere), 54, Component.text(toSmallCaps("Select Player (" + type + ")")));
        
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // The caller is skipped so they cannot pick themselves; addItem fills the next free
            // slot, so with more than 54 other players the rest are not shown.
            if (onlinePlayer.equals(sender)) continue;
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(onlinePlayer);
            meta.displayName(Component.text(toSmallCaps(onlinePlayer.getName()), NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
            head.setItemMeta(meta);
            inv.addItem(head);
        }
        sender.openInventory(inv);
    }

    private void openAcceptGUI(Player target, Player requester, TPRequest request) {
        // The request is kept in the holder, so the click handler reads it from there instead of
        // looking it up in the map again.
        Inventory inv = Bukkit.createInventory(new TPGUIHolder(request), 27, Component.text(toSmallCaps("ACCEPT REQUEST")));

        // Reject Button (Red Glass) - Slot 10
        ItemStack reject = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta rejectMeta = reject.getItemMeta();
        rejectMeta.displayName(Component.text(toSmallCaps("Reject Request"), NamedTextColor.RED).decoration(TextDecoration.ITALIC, false));
        reject.setItemMeta(rejectMeta);
        inv.setItem(10, reject);

        // Dimension Checker - Slot 12
        World.Environment env = requester.getWorld().getEnvironment();
        // Only the icon depends on the dimension; the label below always uses the enum's own name,
        // for example NETHER.
        Material dimMaterial = switch (env) {
            case NETHER -> Material.NETHERRACK;
            case THE_END -> Material.END_STONE;
            default -> Material.GRASS_BLOCK;
        };
        ItemStack dimension = new ItemStack(dimMaterial);
        ItemMeta dimMeta = dimension.getItemMeta();
        dimMeta.displayName(Component.text(toSmallCaps("Dimension: "), NamedTextColor.GRAY)
                .append(Component.text(toSmallCaps(env.name()), NamedTextColor.WHITE))
                .decoration(TextDecoration.ITALIC, false));
        dimension.setItemMeta(dimMeta);
        inv.setItem(12, dimension);

        // Player Head - Slot 13
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        headMeta.setOwningPlayer(requester);
        headMeta.displayName(Component.text(toSmallCaps(requester.getName()), NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        head.setItemMeta(headMeta);
        inv.setItem(13, head);

        // Ping - Slot 14
        ItemStack feather = new ItemStack(Material.FEATHER);
        ItemMeta featherMeta = feather.getItemMeta();
        // Shows the requester's ping as reported by the server at the moment the menu opens; it is
        // not refreshed while the menu stays open.
        featherMeta.displayName(Component.text(toSmallCaps("Ping: " + requester.getPing()), NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
        feather.setItemMeta(featherMeta);
        inv.setItem(14, feather);

        // Accept Button (Lime Glass) - Slot 16
        ItemStack accept = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta acceptMeta = accept.getItemMeta();
        acceptMeta.displayName(Component.text(toSmallCaps("Accept Request"), NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false));
        accept.setItemMeta(acceptMeta);
        inv.setItem(16, accept);

        target.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory returns the top inventory, so clicks in the player's own inventory while
        // this menu is open are matched and cancelled too.
        if (event.getInventory().getHolder() instanceof PlayerSelectorHolder selectorHolder) {
            event.setCancelled(true);
            // Cancelling first keeps heads from being taken even when the click lands on an empty
            // slot or another item.
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() != Material.PLAYER_HEAD) return;
            
            Player sender = (Player) event.getWhoClicked();
            SkullMeta meta = (SkullMeta) event.getCurrentItem().getItemMeta();
            if (meta == null || meta.getOwningPlayer() == null) return;
            
            // getPlayer on the owning player is null when that player is offline, which the check
            // below handles.
            Player target = meta.getOwningPlayer().getPlayer();
            sender.closeInventory();
            
            if (target != null && target.isOnline()) {
                // Goes back through performCommand so the chosen player passes the same online and
                // self checks as a typed name.
                String cmd = selectorHolder.isTpaHere ? "tpahere " : "tpa ";
                sender.performCommand(cmd + target.getName());
            } else {
                sender.sendMessage(Component.text(toSmallCaps("Player is no longer online."), NamedTextColor.BLUE));
            }
            return;
        }

        if (event.getInventory().getHolder() instanceof TPGUIHolder holder) {
            event.setCancelled(true);
            Player target = (Player) event.getWhoClicked();
            TPRequest request = holder.request;

            // Raw slots 10 and 16 are the reject and accept panes placed in openAcceptGUI; every
            // other slot is ignored but still cancelled.
            if (event.getRawSlot() == 10) { // Reject
                target.closeInventory();
                // Removes whatever request is currently stored for this player, which may be newer
                // than the one shown if another arrived while the menu was open.
                pendingRequests.remove(target.getUniqueId());
                target.sendMessage(Component.text(toSmallCaps("Request rejected."), NamedTextColor.BLUE));
                Player requester = Bukkit.getPlayer(request.senderId);
                if (requester != null) {
                    requester.sendMessage(Component.text(toSmallCaps(target.getName() + " rejected your teleport request."), NamedTextColor.BLUE));
                }
            } else if (event.getRawSlot() == 16) { // Accept
                target.closeInventory();
                pendingRequests.remove(target.getUniqueId());
                
                Player requester = Bukkit.getPlayer(request.senderId);
                // The request is already removed at this point, so an offline requester ends it
                // for good.
                if (requester == null || !requester.isOnline()) {
                    target.sendMessage(Component.text(toSmallCaps("The player is no longer online."), NamedTextColor.BLUE));
                    return;
                }

                // For tpahere the receiver moves to the requester; for tpa the requester moves to
                // the receiver.
                Player movingPlayer = request.isTpaHere ? target : requester;
                Player destinationPlayer = request.isTpaHere ? requester : target; 
                
                startTeleportTask(movingPlayer, destinationPlayer);
                
                destinationPlayer.sendMessage(Component.text(toSmallCaps("Request accepted! Teleporting..."), NamedTextColor.BLUE));
            }
        }
    }

    private void startTeleportTask(Player movingPlayer, Player destinationPlayer) {
        // Runs every 20 ticks starting at once: with countdown 3 it shows titles 3, 2 and 1 at
        // ticks 0, 20 and 40 and teleports at tick 60.
        new BukkitRunnable() {
            int countdown = 3;
            // Captured once when the task is built; each tick compares against it, so any drift
            // over the three seconds counts, not just movement between ticks.
            final Location startLocation = movingPlayer.getLocation().clone();

            @Override
            public void run() {
                // Either player leaving ends the task quietly, with no message.
                if (!movingPlayer.isOnline() || !destinationPlayer.isOnline()) {
                    cancel();
                    return;
                }

                // The world is compared first because distanceSquared on locations in different
                // worlds throws; a squared distance over 0.1 means more than about 0.32 blocks,
                // and turning the head alone does not count.
                if (!movingPlayer.getWorld().equals(startLocation.getWorld()) || movingPlayer.getLocation().distanceSquared(startLocation) > 0.1) {
                    movingPlayer.sendMessage(Component.text(toSmallCaps("Teleport cancelled because you moved!"), NamedTextColor.BLUE));
                    movingPlayer.clearTitle();
                    cancel();
                    return;
                }

                // The destination's location is read at this moment, so the moving player lands
                // where the other player stands now, not where they stood at accept time.
                if (countdown <= 0) {
                    movingPlayer.teleport(destinationPlayer.getLocation());
                    Title successTitle = Title.title(
                            Component.text(toSmallCaps("Teleported!"), NamedTextColor.GREEN),
                            Component.empty(),
                            Title.Times.times(Duration.ZERO, Duration.ofSeconds(2), Duration.ofSeconds(1))
                    );
                    movingPlayer.showTitle(successTitle);
                    movingPlayer.sendMessage(Component.text(toSmallCaps("You have been teleported."), NamedTextColor.BLUE));
                    cancel();
                    return;
                }

                Title countdownTitle = Title.title(
                        Component.text(toSmallCaps("Teleporting in " + countdown), NamedTextColor.GOLD),
                        Component.text(toSmallCaps("Do not move!"), NamedTextColor.RED),
                        Title.Times.times(Duration.ZERO, Duration.ofSeconds(2), Duration.ZERO)
                );
                movingPlayer.showTitle(countdownTitle);

                // Decremented after the title is shown, so the number displayed is the seconds
                // left before the teleport.
                countdown--;
            }
        }.runTaskTimer(this, 0L, 20L); // 1 sec
    }

    private String toSmallCaps(String input) {
        String normal = "abcdefghijklmnopqrstuvwxyz";
        // Each lowercase letter found in normal is replaced by the character at the same index
        // here; the input is lowercased first, and digits, spaces and punctuation pass through
        // unchanged.
        String smallCaps = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";
        
        StringBuilder result = new StringBuilder();
        for (char c : input.toLowerCase().toCharArray()) {
            int index = normal.indexOf(c);
            if (index != -1) {
                result.append(smallCaps.charAt(index));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Marks the accept menu so the click handler can recognise it and reach the request it was
     * opened for; getInventory builds a new empty 27-slot inventory rather than returning the menu
     * shown.
     */
    private static class TPGUIHolder implements InventoryHolder {
        public final TPRequest request;
        public TPGUIHolder(TPRequest request) {
            this.request = request;
        }
        @NotNull
        @Override
        public Inventory getInventory() { return Bukkit.createInventory(null, 27); }
    }

    /**
     * Marks the head menu and records which command a chosen head should run.
     */
    private static class PlayerSelectorHolder implements InventoryHolder {
        public final boolean isTpaHere;
        public PlayerSelectorHolder(boolean isTpaHere) {
            this.isTpaHere = isTpaHere;
        }
        @NotNull
        @Override
        public Inventory getInventory() { return Bukkit.createInventory(null, 54); }
    }

    /**
     * senderId is the player who issued the command; isTpaHere true means the receiver is the one
     * who moves.
     */
    private record TPRequest(UUID senderId, boolean isTpaHere) {}
}
