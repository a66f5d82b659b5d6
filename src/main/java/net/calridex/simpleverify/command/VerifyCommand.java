/*
 * Handles the player verify command. Used with no arguments, it starts verification and shows the
 * returned code in chat and through the GUI manager; the unlink argument instead goes through a
 * two-step confirmation. Permission and cooldown checks run on the main thread before any async
 * work is scheduled. The verification manager's futures are started on an async task, and their
 * results are sent back to the player on the main thread via runTask.
 */
package net.calridex.simpleverify.command;

import java.util.List;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.util.ComponentUtil;
import net.calridex.simpleverify.verification.VerificationManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VerifyCommand extends CommandRegistry.RegisteredCommand {
    private final SimpleVerifyPlugin plugin;

    public VerifyCommand(SimpleVerifyPlugin plugin) {
        super("verify");
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String @NotNull [] args) {
        // Console and other non-player senders get the player-only error, because verification is
        // tied to a player UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.player-only")));
            return true;
        }
        if (!player.hasPermission("simpleverify.use")) {
            player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.no-permission")));
            return true;
        }
        // Unlink is checked before the cooldown, so a player on cooldown can still unlink.
        if (args.length > 0 && args[0].equalsIgnoreCase("unlink")) {
            handleUnlink(player, args);
            return true;
        }
        VerificationManager vm = plugin.getVerificationManager();
        if (vm.isOnCooldown(player.getUniqueId())) {
            long remaining = vm.getCooldownRemaining(player.getUniqueId());
            // The remaining value from getCooldownRemaining is inserted into %time% unchanged.
            player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.cooldown").replace("%time%", String.valueOf(remaining))));
            return true;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
                vm.startVerification(player.getUniqueId()).thenAccept(result -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // A failure with a null code is shown as already verified. A failure that
                    // carries a code sends nothing.
                    if (!result.success()) {
                        if (result.code() == null) {
                            player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.already-verified")));
                        }
                        return;
                    }
                    // The code fills %code% in both line2 and line4, and expiryOrCooldown fills
                    // %expiry% in line3.
                    player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.start")));
                    player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.code.title")));
                    player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.code.line1")));
                    player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.code.line2").replace("%code%", result.code())));
                    player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.code.line3").replace("%expiry%", String.valueOf(result.expiryOrCooldown()))));
                    player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.code.line4").replace("%code%", result.code())));
                    // The GUI is shown after all chat lines have been sent.
                    plugin.getGuiManager().showVerificationCode(player, result.code());
                }))
        );
        return true;
    }

    private void handleUnlink(Player player, String[] args) {
        if (!player.hasPermission("simpleverify.unlink")) {
            player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("errors.no-permission")));
            return;
        }
        // Only "unlink confirm" (any case) performs the unlink. Plain "unlink" just sends the
        // confirm prompt and changes nothing.
        if (args.length >= 2 && args[1].equalsIgnoreCase("confirm")) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->
                    plugin.getVerificationManager().unlink(player.getUniqueId()).thenAccept(result ->
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                // Results other than SUCCESS and NOT_VERIFIED send no message.
                                // removeLuckPermsGroup runs only after a SUCCESS result.
                                switch (result) {
                                    case SUCCESS -> {
                                        player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.unlink.success")));
                                        plugin.getRoleSyncManager().removeLuckPermsGroup(player.getUniqueId());
                                    }
                                    case NOT_VERIFIED -> player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.unlink.not-verified")));
                                }
                            })
                    )
            );
            return;
        }
        player.sendMessage(ComponentUtil.parse(plugin.getConfigManager().getMessagesConfig().raw("verify.unlink.confirm")));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String @NotNull [] args) {
        // Suggests "unlink" first, then "confirm" only after "unlink".
        if (args.length == 1) return List.of("unlink");
        if (args.length == 2 && args[0].equalsIgnoreCase("unlink")) return List.of("confirm");
        return List.of();
    }
}
