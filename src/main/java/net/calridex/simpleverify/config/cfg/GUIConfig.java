/*
 * Reads menu layout settings from a YAML configuration, building per-item keys from an item name
 * passed by the caller and falling back to defaults when keys are missing.
 */
package net.calridex.simpleverify.config.cfg;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public class GUIConfig {

    private final YamlConfiguration config;

    public GUIConfig(YamlConfiguration config) {
        this.config = config;
    }

    public String menuTitle() { return config.getString("menu.title", "<gradient:#7289DA:#5865F2>SimpleVerify</gradient>"); }
    public int menuSize() { return config.getInt("menu.size", 27); }

    /**
     * Item keys are built as items.<item>.<field>; for example itemSlot("verify") reads
     * items.verify.slot and returns 0 if it is absent.
     */
    public int itemSlot(String item) { return config.getInt("items." + item + ".slot", 0); }
    public String itemMaterial(String item) { return config.getString("items." + item + ".material", "STONE"); }
    public String itemName(String item) { return config.getString("items." + item + ".name", ""); }
    public List<String> itemLore(String item) { return config.getStringList("items." + item + ".lore"); }

    public String borderMaterial() { return config.getString("items.borders.material", "BLACK_STAINED_GLASS_PANE"); }
    public String borderName() { return config.getString("items.borders.name", " "); }
}
