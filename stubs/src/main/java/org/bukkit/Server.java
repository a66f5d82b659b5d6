// Stand-in for Paper's server (org.bukkit.Server): online players, commands, permissions from
// plugin.yml, the scheduler, the plugin and services managers, and where every line is printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Object> permissionDefaults = new ConcurrentHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    public Server(Consumer<String> out) {
        this.out = out;
    }

    public void print(String line) {
        out.accept(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    public Player addPlayer(String name, boolean op) {
        Player player = new Player(this, name, op);
        players.put(name.toLowerCase(), player);
        return player;
    }

    /**
     * Only a whole name, in any case, finds a player here, while Bukkit's getPlayer also falls
     * back to an online player whose name starts with the given text.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** A player who joined, or one unknown to the server, whose name is null. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return null; }
        };
    }

    public List<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    /** "default: true" grants every player; "default: op" and undeclared permissions only ops. */
    public void setPermissionDefault(String permission, Object value) { permissionDefaults.put(permission, value); }
    /**
     * Any value but Boolean true, such as "not op", grants non-ops nothing here. In Bukkit, "not
     * op" grants the permission to non-ops. In Bukkit, ops also lack "false" and "not op"
     * permissions, yet Player here grants ops every permission.
     */
    public boolean isGrantedByDefault(String permission) { return Boolean.TRUE.equals(permissionDefaults.get(permission)); }

    public void registerCommand(PluginCommand command) { commands.put(command.getName(), command); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        // A line with no space gives no completions here, where Bukkit completes the command
        // names.
        if (command == null || parts.length < 2) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
