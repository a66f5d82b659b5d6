/*
 * Exposes a player's verification state to PlaceholderAPI under the identifier simpleverify. Each
 * placeholder blocks the calling thread on the verification manager's future with get() until the
 * lookup ends. A failed or interrupted lookup returns "Error", and an unknown placeholder name
 * returns null.
 */
package net.calridex.simpleverify.placeholder;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.database.model.VerifiedAccount;
import net.calridex.simpleverify.util.TimeUtil;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SimpleVerifyExpansion extends PlaceholderExpansion {
    
    private final SimpleVerifyPlugin plugin;

    public SimpleVerifyExpansion(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "simpleverify";
    }

    @Override
    @NotNull
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // Requests without a player get an empty string.
        if (player == null) return "";

        return switch (identifier) {
            case "verified" -> {
                try {
                    // Waits for the lookup, so each request costs a full verification query.
                    boolean verified = plugin.getVerificationManager().isVerified(player.getUniqueId()).get();
                    yield verified ? "Verified" : "Not Verified";
                } catch (InterruptedException | ExecutionException e) {
                    yield "Error";
                }
            }
            
            case "discord" -> {
                try {
                    Optional<VerifiedAccount> account = plugin.getVerificationManager()
                            .getVerification(player.getUniqueId()).get();
                    // Formats the id as Discord mention syntax, so id 123 becomes "<@123>".
                    yield account.map(a -> "<@" + a.getDiscordId() + ">").orElse("N/A");
                } catch (InterruptedException | ExecutionException e) {
                    yield "Error";
                }
            }
            
            case "linked" -> {
                try {
                    // Same check as "verified", worded as Yes or No.
                    boolean verified = plugin.getVerificationManager().isVerified(player.getUniqueId()).get();
                    yield verified ? "Yes" : "No";
                } catch (InterruptedException | ExecutionException e) {
                    yield "Error";
                }
            }
            
            case "date" -> {
                try {
                    Optional<VerifiedAccount> account = plugin.getVerificationManager()
                            .getVerification(player.getUniqueId()).get();
                    yield account.map(a -> TimeUtil.formatTimestamp(a.getVerifiedAt())).orElse("N/A");
                } catch (InterruptedException | ExecutionException e) {
                    yield "Error";
                }
            }
            
            // Returning null tells PlaceholderAPI that this expansion does not handle the
            // requested name.
            default -> null;
        };
    }
}
