/*
 * Links Minecraft UUIDs to Discord IDs through the verification repository, and writes a log row
 * after each change. Each method returns a future built by chaining repository lookups and writes.
 * A link checks the Discord ID first and then the UUID, and an existing but inactive UUID row is
 * reused. Unlinking is soft: the row stays with active set to false, so a later link takes the
 * relink path.
 */
package net.calridex.simpleverify.verification;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.database.model.VerificationLog;
import net.calridex.simpleverify.database.model.VerifiedAccount;

/**
 * Manages account linking logic.
 */
public class LinkManager {

    private final SimpleVerifyPlugin plugin;

    public LinkManager(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The Discord check runs first, so if both IDs are already actively linked the result is
     * DISCORD_ALREADY_LINKED. This method completes with SUCCESS, ALREADY_VERIFIED or
     * DISCORD_ALREADY_LINKED, and any failed repository future passes through as an exceptional
     * completion.
     */
    public CompletableFuture<LinkResult> linkAccount(UUID uuid, String username, String discordId) {
        // Check if Discord ID is already linked; a deactivated row counts as no link
        return plugin.getDatabaseManager().getVerificationRepository().findByDiscordId(discordId)
                .thenCompose(existingDiscord -> {
                    if (existingDiscord.isPresent() && existingDiscord.get().isActive()) {
                        return CompletableFuture.completedFuture(LinkResult.DISCORD_ALREADY_LINKED);
                    }

                    // Check if Minecraft UUID is already linked
                    return plugin.getDatabaseManager().getVerificationRepository().findByUuid(uuid)
                            .thenCompose(existingMc -> {
                                if (existingMc.isPresent() && existingMc.get().isActive()) {
                                    return CompletableFuture.completedFuture(LinkResult.ALREADY_VERIFIED);
                                }

                                // If account exists but is deactivated, re-link it
                                if (existingMc.isPresent() && !existingMc.get().isActive()) {
                                    return reLink(existingMc.get(), discordId);
                                }

                                // The link time is stored in epoch seconds.
                                VerifiedAccount account = new VerifiedAccount(uuid, username, discordId, System.currentTimeMillis() / 1000L, true);
                                // The log row is written only after the save completes, and
                                // SUCCESS is returned only after both steps finish.
                                return plugin.getDatabaseManager().getVerificationRepository().save(account)
                                        .thenCompose(v -> logAction(uuid, discordId, "VERIFY_SUCCESS", "Account linked"))
                                        .thenApply(v -> LinkResult.SUCCESS);
                            });
                });
    }

    /**
     * Saves a fresh active row for the same UUID and stored username, with the new Discord ID and
     * a new timestamp, and logs the change as RELINK rather than VERIFY_SUCCESS.
     */
    private CompletableFuture<LinkResult> reLink(VerifiedAccount existing, String newDiscordId) {
        VerifiedAccount updated = new VerifiedAccount(
                existing.getUuid(), existing.getUsername(), newDiscordId, System.currentTimeMillis() / 1000L, true);
        return plugin.getDatabaseManager().getVerificationRepository().save(updated)
                .thenCompose(v -> logAction(existing.getUuid(), newDiscordId, "RELINK", "Account relinked"))
                .thenApply(v -> LinkResult.SUCCESS);
    }

    /**
     * NOT_VERIFIED covers both a missing row and an inactive one. Otherwise the account is marked
     * inactive, its role sync entries are deactivated, and then the change is logged, in that
     * order.
     */
    public CompletableFuture<UnlinkResult> unlinkAccount(UUID uuid) {
        return plugin.getDatabaseManager().getVerificationRepository().findByUuid(uuid)
                .thenCompose(opt -> {
                    if (opt.isEmpty() || !opt.get().isActive()) {
                        return CompletableFuture.completedFuture(UnlinkResult.NOT_VERIFIED);
                    }

                    return plugin.getDatabaseManager().getVerificationRepository().setActive(uuid, false)
                            .thenCompose(v -> plugin.getDatabaseManager().getRoleSyncRepository().deactivateByUuid(uuid))
                            .thenCompose(v -> logAction(uuid, opt.get().getDiscordId(), "UNLINK", "Account unlinked"))
                            .thenApply(v -> UnlinkResult.SUCCESS);
                });
    }

    /**
     * Runs the same steps as unlinkAccount and only relabels SUCCESS as FORCE_UNLINKED, so
     * NOT_VERIFIED passes through unchanged.
     */
    public CompletableFuture<UnlinkResult> forceUnlink(UUID uuid) {
        return unlinkAccount(uuid).thenApply(result -> {
            if (result == UnlinkResult.SUCCESS) {
                return UnlinkResult.FORCE_UNLINKED;
            }
            return result;
        });
    }

    /**
     * A row that exists but is inactive counts as not verified.
     */
    public CompletableFuture<Boolean> isVerified(UUID uuid) {
        return plugin.getDatabaseManager().getVerificationRepository().findByUuid(uuid)
                .thenApply(opt -> opt.isPresent() && opt.get().isActive());
    }

    /**
     * Returns the row even when it is inactive, so callers must check isActive themselves.
     */
    public CompletableFuture<Optional<VerifiedAccount>> getVerification(UUID uuid) {
        return plugin.getDatabaseManager().getVerificationRepository().findByUuid(uuid);
    }

    public CompletableFuture<Optional<VerifiedAccount>> getVerificationByDiscord(String discordId) {
        return plugin.getDatabaseManager().getVerificationRepository().findByDiscordId(discordId);
    }

    private CompletableFuture<Void> logAction(UUID uuid, String discordId, String action, String details) {
        // The log row is built with an id of 0 and a timestamp in epoch seconds.
        VerificationLog log = new VerificationLog(0, uuid, discordId, action, System.currentTimeMillis() / 1000L, details);
        return plugin.getDatabaseManager().getLogRepository().save(log);
    }

    public enum LinkResult {
        SUCCESS,
        ALREADY_VERIFIED,
        DISCORD_ALREADY_LINKED,
        ERROR
    }

    public enum UnlinkResult {
        SUCCESS,
        FORCE_UNLINKED,
        NOT_VERIFIED,
        ERROR
    }
}
