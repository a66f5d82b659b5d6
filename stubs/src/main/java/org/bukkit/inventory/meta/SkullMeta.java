// Stand-in for Bukkit's SkullMeta: a player head's meta, with its owner.
package org.bukkit.inventory.meta;

import org.bukkit.entity.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public ItemMeta copy() {
        SkullMeta copy = new SkullMeta();
        copy.displayName(displayName());
        copy.lore(lore());
        copy.owner = owner;
        return copy;
    }
}
