// Stand-in for Bukkit's TabCompleter.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** null asks the server for the online players' names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
