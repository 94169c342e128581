// Stand-in for Bukkit's Material.
package org.bukkit;

public enum Material {
    PLAYER_HEAD, RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, GRASS_BLOCK, NETHERRACK, END_STONE, FEATHER
}
