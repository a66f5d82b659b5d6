/*
 * Collects command handlers and binds each one to the server command with the same name, as both
 * its executor and its tab completer. Handlers added after registerAll are not bound. A name with
 * no matching declared command is skipped without any message.
 */
package net.calridex.simpleverify.command;

import java.util.ArrayList;
import java.util.List;

import net.calridex.simpleverify.SimpleVerifyPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

public class CommandRegistry {
    private final List<RegisteredCommand> commands = new ArrayList<>();

    public void register(RegisteredCommand command) {
        commands.add(command);
    }

    public void registerAll() {
        // Depends on the plugin's static instance, so this works only after onEnable has assigned
        // it.
        SimpleVerifyPlugin plugin = SimpleVerifyPlugin.getInstance();
        commands.forEach(cmd -> {
            PluginCommand pluginCommand = plugin.getCommand(cmd.getName());
            if (pluginCommand != null) {
                pluginCommand.setExecutor(cmd);
                pluginCommand.setTabCompleter(cmd);
            }
        });
    }

    public static abstract class RegisteredCommand implements CommandExecutor, TabCompleter {
        private final String name;

        protected RegisteredCommand(String name) {
            this.name = name;
        }

        public String getName() { return name; }

        @Override
        public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String @NotNull [] args) {
            // Default offers no suggestions; subclasses override this to supply completions.
            return List.of();
        }
    }
}
