// The stand-in server: loads the plug-in the way Paper does (plugin.yml from the class path, its
// paper-plugin-loader, its main class with data folder plugins/<name>/, its commands and
// permissions) beside stand-in LuckPerms and PlaceholderAPI plug-ins, and runs console lines.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;
import io.papermc.paper.plugin.loader.library.ClassPathLibrary;
import me.clip.placeholderapi.PlaceholderAPI;
import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private final Server server;
    private final LuckPermsStandIn luckPerms = new LuckPermsStandIn();
    private JavaPlugin plugin;
    private DiscordStandIn discord;
    private boolean stopped;

    /** Starts the server with the plug-in enabled; its data folder is workDir/plugins/<name>/. */
    public StandInServer(File workDir, Consumer<String> out) {
        server = new Server(out);
        Bukkit.setServer(server);
        server.getScheduler().runOnMainAndWait(() -> load(workDir));
        server.getScheduler().settle();
    }

    @SuppressWarnings("unchecked")
    private void load(File workDir) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> yml = new Yaml().load(in);
            luckPerms.register(server);
            // These two are registered by name only, with no code loaded or enabled, unlike Paper,
            // which would load their jars.
            server.getPluginManager().addPlugin(() -> "LuckPerms");
            server.getPluginManager().addPlugin(() -> "PlaceholderAPI");

            PluginLoader loader = (PluginLoader) Class.forName((String) yml.get("paper-plugin-loader")).getConstructor().newInstance();
            loader.classloader(new PluginClasspathBuilder() {
                // Paper resolves each library a loader adds and puts it on the plug-in's class
                // path; this builder drops every library, so only classes already on the test
                // class path are found.
                @Override public PluginClasspathBuilder addLibrary(ClassPathLibrary library) { return this; }
            });
            String name = (String) yml.get("name");
            plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
            // The description carries only the name and version, and below only each permission's
            // default is kept, unlike Paper, which also reads dependencies, API version and
            // permission children from plugin.yml.
            plugin.init(server, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(workDir, "plugins/" + name));
            ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()
                    .forEach(command -> server.registerCommand(new PluginCommand(command)));
            ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                    .forEach((permission, settings) -> server.setPermissionDefault(permission, settings.get("default")));
            server.getPluginManager().addPlugin(plugin);
            server.print("[INFO] Enabling " + name + " v" + plugin.getDescription().getVersion());
            plugin.onEnable();
        } catch (Exception | LinkageError e) {
            server.print("[SEVERE] Error occurred while enabling the plug-in: " + e);
            if (plugin != null) plugin.onDisable();
        }
    }

    /** Runs one console line and waits until the server has settled; false once the server stopped. */
    public boolean run(String line) {
        // Only leading blanks go: a trailing one asks tab for the next argument.
        String[] words = line.stripLeading().split(" ", 3);
        if (words[0].isEmpty()) return true;
        if (stopped) return false;
        if (words[0].equals("stop")) {
            stopped = true;
            server.getScheduler().runOnMainAndWait(plugin::onDisable);
            server.getScheduler().shutdown();
            return false;
        }
        server.getScheduler().runOnMainAndWait(() -> handle(words, line.strip()));
        server.getScheduler().settle();
        return true;
    }

    private void handle(String[] words, String line) {
        switch (words[0]) {
            case "join" -> {
                server.addPlayer(words[1], words.length > 2 && words[2].equals("op"));
                server.print("[server] " + words[1] + " joined the game");
            }
            case "discord" -> discord(line.split(" "));
            case "as", "tab", "inv", "click", "papi", "groups" -> {
                Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
                if (player == null) {
                    server.print("[server] No such player online");
                    return;
                }
                playerLine(words[0], player, words.length > 2 ? words[2] : "");
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private void playerLine(String kind, Player player, String rest) {
        switch (kind) {
            case "as" -> server.dispatchCommand(player, rest);
            case "tab" -> server.print("[tab] " + String.join(", ", server.tabComplete(player, rest)));
            case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(player, rest));
            case "groups" -> server.print("[groups] " + String.join(", ", luckPerms.groups(player.getUniqueId())));
            case "inv" -> printInventory(player.getOpenInventory());
            default -> {
                InventoryView view = player.getOpenInventory();
                if (view == null) {
                    server.print("[click] No inventory open");
                    return;
                }
                InventoryClickEvent event = new InventoryClickEvent(view, player, Integer.parseInt(rest.trim()));
                server.getPluginManager().callEvent(event);
                server.print("[click] " + (event.isCancelled() ? "cancelled" : "not cancelled"));
            }
        }
    }

    /** The title, then each slot that holds an item other than the glass-pane border. */
    private void printInventory(InventoryView view) {
        if (view == null) {
            server.print("[inv] No inventory open");
            return;
        }
        server.print("[inv] " + Server.plain(view.title()));
        Inventory inventory = view.getTopInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().name().endsWith("GLASS_PANE")) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta.displayName() == null ? item.getType().name() : Server.plain(meta.displayName());
            List<Component> lore = meta.lore();
            server.print("[inv] " + slot + ": " + name + lore.stream().map(Server::plain).collect(Collectors.joining(" | ", lore.isEmpty() ? "" : " | ", "")));
        }
    }

    /** discord user-id user-name channel-id command [code] */
    private void discord(String[] words) {
        if (words.length < 5) {
            server.print("[server] Usage: discord <user-id> <user-name> <channel-id> <command> [code]");
            return;
        }
        try {
            if (discord == null) discord = new DiscordStandIn((SimpleVerifyPlugin) plugin, server);
            discord.run(words[1], words[2], Long.parseLong(words[3]), words[4], words.length > 5 ? words[5] : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
