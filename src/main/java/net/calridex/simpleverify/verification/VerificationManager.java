/*
 * Runs the verification flow in two halves. startVerification issues a stored code for a player,
 * subject to an in-memory cooldown per player. lookupAndClaimCode takes a code from the Discord
 * side, checks it, deletes it, and links the accounts through LinkManager. The cooldown map is
 * shared by the start, check and remaining-time methods and lives only in this object. Linking,
 * unlinking and queries are passed on to the LinkManager built in the constructor.
 */
package net.calridex.simpleverify.verification;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.database.model.VerificationCode;
import net.calridex.simpleverify.database.model.VerifiedAccount;
import net.calridex.simpleverify.util.TimeUtil;

/**
 * Central verification logic manager.
 */
public class VerificationManager {

    private final SimpleVerifyPlugin plugin;
    private final CodeGenerator codeGenerator;
    private final LinkManager linkManager;
    /**
     * Maps a UUID to the TimeUtil.now() value of its last successful start. It is written only
     * once a code has been saved, so refused or failed starts set no cooldown.
     */
    private final ConcurrentHashMap<UUID, Long> cooldowns;

    public VerificationManager(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
        this.codeGenerator = new CodeGenerator(plugin);
        this.linkManager = new LinkManager(plugin);
        this.cooldowns = new ConcurrentHashMap<>();
    }

    /**
     * Returns (false, remaining, null) while on cooldown, (false, 0, null) if the player is
     * already verified, and (true, expiry, code) after the code is saved.
     */
    public CompletableFuture<VerificationStartResult> startVerification(UUID uuid) {
        long now = TimeUtil.now();
        int cooldownSeconds = plugin.getConfigManager().getPluginConfig().verificationCooldown();

        Long lastAttempt = cooldowns.get(uuid);
        // This check uses only the map and touches no database. Example: cooldown 60, last attempt
        // 100, now 130 gives remaining 60 − 30 = 30.
        if (lastAttempt != null && (now - lastAttempt) < cooldownSeconds) {
            long remaining = cooldownSeconds - (now - lastAttempt);
            return CompletableFuture.completedFuture(new VerificationStartResult(false, remaining, null));
        }

        // Check if already verified
        return linkManager.isVerified(uuid).thenCompose(verified -> {
            if (verified) {
                return CompletableFuture.completedFuture(
                        new VerificationStartResult(false, 0, null));
            }

            String code = codeGenerator.generate();
            long expiry = plugin.getConfigManager().getPluginConfig().verificationCodeExpiry();
            // The expiry is measured from the same now used for the cooldown check and the
            // creation time, so the three stay consistent.
            long expiresAt = now + expiry;

            // A new code starts with an attempt count of 0.
            VerificationCode verificationCode = new VerificationCode(uuid, code, now, expiresAt, 0);

            return plugin.getDatabaseManager().getVerificationCodeRepository().save(verificationCode)
                    .thenCompose(v -> plugin.getDatabaseManager().getVerificationCodeRepository().deleteExpired())
                    .thenApply(v -> {
                        cooldowns.put(uuid, now);
                        return new VerificationStartResult(true, expiry, code);
                    });
        });
    }

    /**
     * Checks run in a fixed order: unknown code, expired code, attempts at or above the configured
     * maximum, and then an active link already on the code's UUID. Expired codes and codes over
     * the attempt limit are deleted before the result is returned.
     */
    public CompletableFuture<CodeLookupResult> lookupAndClaimCode(String code, String discordId) {
        return plugin.getDatabaseManager().getVerificationCodeRepository().findByCode(code)
                .thenCompose(opt -> {
                    if (opt.isEmpty()) {
                        return CompletableFuture.completedFuture(
                                new CodeLookupResult(CodeLookupResult.Status.INVALID_CODE, null));
                    }

                    VerificationCode vc = opt.get();

                    if (vc.isExpired()) {
                        return plugin.getDatabaseManager().getVerificationCodeRepository().deleteByCode(code)
                                .thenApply(v -> new CodeLookupResult(CodeLookupResult.Status.EXPIRED_CODE, null));
                    }

                    int maxAttempts = plugin.getConfigManager().getPluginConfig().verificationMaxAttempts();
                    if (vc.getAttempts() >= maxAttempts) {
                        return plugin.getDatabaseManager().getVerificationCodeRepository().deleteByCode(code)
                                .thenApply(v -> new CodeLookupResult(CodeLookupResult.Status.MAX_ATTEMPTS, null));
                    }

                    // Delete the code before linking (single-use)
                    return plugin.getDatabaseManager().getVerificationCodeRepository().deleteByCode(code)
                            .thenCompose(v -> linkManager.getVerification(vc.getUuid()))
                            .thenCompose(optAccount -> {
                                if (optAccount.isPresent() && optAccount.get().isActive()) {
                                    return CompletableFuture.completedFuture(
                                            new CodeLookupResult(CodeLookupResult.Status.ALREADY_VERIFIED, null));
                                }
                                // The username comes from the server's offline-player record for
                                // the code's UUID.
                                return linkManager.linkAccount(vc.getUuid(), plugin.getServer().getOfflinePlayer(vc.getUuid()).getName(), discordId)
                                        .thenApply(linkResult -> switch (linkResult) {
                                            case SUCCESS -> new CodeLookupResult(
                                                    CodeLookupResult.Status.SUCCESS, vc.getUuid());
                                            case DISCORD_ALREADY_LINKED -> new CodeLookupResult(
                                                    CodeLookupResult.Status.DISCORD_LINKED, null);
                                            // Any other LinkResult, including ALREADY_VERIFIED,
                                            // maps to ERROR here.
                                            default -> new CodeLookupResult(
                                                    CodeLookupResult.Status.ERROR, null);
                                        });
                            });
                });
    }

    /**
     * Links the accounts directly, with no code, and maps each LinkResult to the VerifyResult of
     * the same meaning. The code-related values are never produced here.
     */
    public CompletableFuture<VerifyResult> completeVerification(UUID uuid, String discordId, String username) {
        return linkManager.linkAccount(uuid, username, discordId)
                .thenApply(result -> {
                    return switch (result) {
                        case SUCCESS -> VerifyResult.SUCCESS;
                        case ALREADY_VERIFIED -> VerifyResult.ALREADY_VERIFIED;
                        case DISCORD_ALREADY_LINKED -> VerifyResult.DISCORD_LINKED;
                        case ERROR -> VerifyResult.ERROR;
                    };
                });
    }

    /**
     * This method and the four after it pass calls straight through to the LinkManager.
     */
    public CompletableFuture<LinkManager.UnlinkResult> unlink(UUID uuid) {
        return linkManager.unlinkAccount(uuid);
    }

    public CompletableFuture<LinkManager.UnlinkResult> forceUnlink(UUID uuid) {
        return linkManager.forceUnlink(uuid);
    }

    public CompletableFuture<Boolean> isVerified(UUID uuid) {
        return linkManager.isVerified(uuid);
    }

    public CompletableFuture<Optional<VerifiedAccount>> getVerification(UUID uuid) {
        return linkManager.getVerification(uuid);
    }

    public CompletableFuture<Optional<VerifiedAccount>> getVerificationByDiscord(String discordId) {
        return linkManager.getVerificationByDiscord(discordId);
    }

    public LinkManager getLinkManager() {
        return linkManager;
    }

    /**
     * Removes the entry once it has expired. Example: last 100, cooldown 60, now 160 gives
     * remaining 0, so the entry is dropped and false is returned.
     */
    public boolean isOnCooldown(UUID uuid) {
        Long last = cooldowns.get(uuid);
        if (last == null) return false;
        long remaining = last + plugin.getConfigManager().getPluginConfig().verificationCooldown() - TimeUtil.now();
        if (remaining <= 0) {
            cooldowns.remove(uuid);
            return false;
        }
        return true;
    }

    /**
     * Leaves the map unchanged, so after expiry the value is zero or negative: with last 100,
     * cooldown 60 and now 170 it returns −10.
     */
    public long getCooldownRemaining(UUID uuid) {
        Long last = cooldowns.get(uuid);
        if (last == null) return 0;
        return (last + plugin.getConfigManager().getPluginConfig().verificationCooldown() - TimeUtil.now());
    }

    /**
     * expiryOrCooldown holds the code lifetime on success and the cooldown remaining on refusal,
     * and it is 0 when the player is already verified.
     */
    public record VerificationStartResult(boolean success, long expiryOrCooldown, String code) {}

    /**
     * uuid is non-null only when the status is SUCCESS.
     */
    public record CodeLookupResult(CodeLookupResult.Status status, UUID uuid) {
        public enum Status { SUCCESS, INVALID_CODE, EXPIRED_CODE, MAX_ATTEMPTS, ALREADY_VERIFIED, DISCORD_LINKED, ERROR }
    }

    public enum VerifyResult {
        SUCCESS, INVALID_CODE, EXPIRED_CODE, MAX_ATTEMPTS, ALREADY_VERIFIED, DISCORD_LINKED, ERROR
    }
}
