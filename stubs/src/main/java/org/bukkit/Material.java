// Stand-in for Bukkit's Material: the materials the plug-in and its gui.yml name.
package org.bukkit;

public enum Material {
    STONE, PLAYER_HEAD, BLACK_STAINED_GLASS_PANE, EMERALD, PAPER, BARRIER, BOOK;

    /** null for an unknown name, as in Bukkit. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
