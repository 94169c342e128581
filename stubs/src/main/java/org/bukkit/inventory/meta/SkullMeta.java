// Stand-in for Bukkit's SkullMeta.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
    private Player owner;

    public Player getOwningPlayer() {
        return owner;
    }

    /**
     * Returns nothing here, while Bukkit's returns a boolean.
     */
    public void setOwningPlayer(Player owner) {
        this.owner = owner;
    }
}
