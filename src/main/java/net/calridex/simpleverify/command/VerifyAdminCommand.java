/*
 * Handles the admin command. After a permission check, the first argument picks a subcommand:
 * reload configs, unlink or link a player's Discord account, show verification statistics, or
 * force-verify. Database and verification work is started on an async task, and every result is
 * handed back to the main thread with runTask before any message is sent. Target players are
 * looked up by name among online players only.
 */
package net.calridex.simpleverify.command;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.util.ComponentUtil;
import net.calridex.simpleverify.verification.VerificationManager.VerifyResult;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VerifyAdminCommand extends CommandRegistry.RegisteredCommand {
    private final SimpleVerifyPlugin plugin;

    public VerifyAdminCommand(SimpleVerifyPlugin plugin) {
        super("verifyadmin");
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String @NotNull [] args) {
        // The permission check comes before everything else, including the usage output.
        if (!sender.hasPermission("simpleverify.admin")) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.no-permission")));
            return true;
        }
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }
        // Subcommands match case-insensitively. An unknown one prints usage and still returns
        // true, so the server does not add its own usage line.
        return switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "unlink" -> handleUnlink(sender, args);
            case "link" -> handleLink(sender, args);
            case "stats" -> handleStats(sender);
            case "forceverify" -> handleForceVerify(sender, args);
            default -> { sendUsage(sender); yield true; }
        };
    }

    private boolean handleReload(CommandSender sender) {
        plugin.getConfigManager().reloadConfigs();
        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.reload")));
        return true;
    }

    /**
     * Needs the online player's name in args[1]. An offline or misspelled name gets the not-found
     * message, with %player% filled from the raw argument.
     */
    private boolean handleUnlink(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.unlink.usage")));
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.unlink.not-found").replace("%player%", args[1])));
            return true;
        }
        // The success message is sent once forceUnlink's future completes, whatever result it
        // holds. If the future completes exceptionally, no message is sent.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
                plugin.getVerificationManager().forceUnlink(target.getUniqueId()).thenAccept(result ->
                        plugin.getServer().getScheduler().runTask(plugin, () ->
                                sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.unlink.success").replace("%player%", target.getName())))
                        )
                )
        );
        return true;
    }

    /**
     * Expects a player name and a Discord ID. The ID is passed to completeVerification as typed,
     * with no format check here.
     */
    private boolean handleLink(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.link.usage")));
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.invalid-player")));
            return true;
        }
        String discordId = args[2];
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
                plugin.getVerificationManager().completeVerification(target.getUniqueId(), discordId, target.getName()).thenAccept(result ->
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // Any result other than SUCCESS picks the failed template. Both
                            // templates get %player% and %discord% filled in.
                            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw(result == VerifyResult.SUCCESS ? "admin.link.success" : "admin.link.failed")
                                    .replace("%player%", target.getName()).replace("%discord%", discordId)));
                            // Roles are synced only after completeVerification has linked the player.
                            if (result == VerifyResult.SUCCESS) plugin.getRoleSyncManager().syncAllOnJoin(target.getUniqueId());
                        })
                )
        );
        return true;
    }

    /**
     * Starts the four count queries together and waits for all of them. The header and the four
     * lines are then sent in a fixed order on the main thread.
     */
    private boolean handleStats(CommandSender sender) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            CompletableFuture<Integer> total = plugin.getDatabaseManager().getVerificationRepository().countTotal();
            CompletableFuture<Integer> active = plugin.getDatabaseManager().getVerificationRepository().countActive();
            CompletableFuture<Integer> daily = plugin.getDatabaseManager().getVerificationRepository().countToday();
            CompletableFuture<Integer> failed = plugin.getDatabaseManager().getLogRepository().countFailed();
            // If any count fails, allOf completes exceptionally and thenRun is skipped, so no
            // stats lines are sent, only the error message.
            CompletableFuture.allOf(total, active, daily, failed).thenRun(() ->
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.stats.header")));
                        // join returns at once here because allOf has already completed every
                        // future.
                        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.stats.total").replace("%total%", String.valueOf(total.join()))));
                        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.stats.active").replace("%active%", String.valueOf(active.join()))));
                        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.stats.daily").replace("%daily%", String.valueOf(daily.join()))));
                        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.stats.failed").replace("%failed%", String.valueOf(failed.join()))));
                    })
            ).exceptionally(e -> {
                plugin.getServer().getScheduler().runTask(plugin, () ->
                        sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.database"))));
                return null;
            });
        });
        return true;
    }

    /**
     * Checks that args[1] names an online player, then sends a fixed confirmation line that
     * includes that player's name.
     */
    private boolean handleForceVerify(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("admin.forceverify.usage")));
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.invalid-player")));
            return true;
        }
        sender.sendMessage(ComponentUtil.parse("<green>Forcing verify for " + target.getName() + "</green>"));
        return true;
    }

    /**
     * Usage lines are fixed text, not read from the messages config, so a reload does not change
     * them.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(ComponentUtil.parse("<gold>=== SimpleVerify Admin ===</gold>"));
        sender.sendMessage(ComponentUtil.parse("<gray>/verifyadmin reload</gray>"));
        sender.sendMessage(ComponentUtil.parse("<gray>/verifyadmin unlink <player></gray>"));
        sender.sendMessage(ComponentUtil.parse("<gray>/verifyadmin link <player> <discord-id></gray>"));
        sender.sendMessage(ComponentUtil.parse("<gray>/verifyadmin stats</gray>"));
        sender.sendMessage(ComponentUtil.parse("<gray>/verifyadmin forceverify <player></gray>"));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String @NotNull [] args) {
        // Completes the first argument with the five subcommand names.
        if (args.length == 1) {
            return List.of("reload", "unlink", "link", "stats", "forceverify");
        }
        // null lets the server suggest online player names
        if (args.length == 2 && (args[0].equalsIgnoreCase("unlink") || args[0].equalsIgnoreCase("link") || args[0].equalsIgnoreCase("forceverify"))) {
            return null;
        }
        // The Discord ID position for link, and any later argument, gets no suggestions.
        return List.of();
    }
}
