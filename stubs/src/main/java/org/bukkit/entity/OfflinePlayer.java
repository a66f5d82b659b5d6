// Stand-in for Bukkit's OfflinePlayer.
package org.bukkit.entity;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
