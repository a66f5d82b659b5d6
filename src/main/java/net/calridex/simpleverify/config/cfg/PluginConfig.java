/*
 * Exposes general plugin settings from a YAML configuration: verification code rules, sync
 * toggles, per-role mappings and command aliases. Role lookups work in two steps: getRoles lists
 * the names under roles, and each name is then passed to the per-role getters to read its fields.
 */
package net.calridex.simpleverify.config.cfg;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginConfig {

    private final YamlConfiguration config;

    public PluginConfig(YamlConfiguration config) {
        this.config = config;
    }

    public int verificationCodeLength() { return config.getInt("settings.verification.code-length", 8); }
    public String verificationCodeFormat() { return config.getString("settings.verification.code-format", "UPPER"); }
    public int verificationCodeExpiry() { return config.getInt("settings.verification.code-expiry", 300); }
    public int verificationMaxAttempts() { return config.getInt("settings.verification.max-attempts", 5); }
    public int verificationCooldown() { return config.getInt("settings.verification.cooldown", 30); }

    public boolean syncRoles() { return config.getBoolean("settings.sync-roles", true); }
    public boolean syncLuckPerms() { return config.getBoolean("settings.sync-luckperms", true); }
    public boolean autoRoleOnJoin() { return config.getBoolean("settings.auto-role-on-join", true); }

    /**
     * getValues(false) returns only the direct children of roles, so the keys are role names and
     * their nested fields stay inside the values.
     */
    public Map<String, Object> getRoles() {
        return config.getConfigurationSection("roles").getValues(false);
    }

    /**
     * Both role getters return an empty string when the role or field is missing; role admin reads
     * roles.admin.luckperms-group.
     */
    public String getRoleLuckPermsGroup(String role) {
        return config.getString("roles." + role + ".luckperms-group", "");
    }

    public String getRoleDiscordId(String role) {
        return config.getString("roles." + role + ".discord-role-id", "");
    }

    public List<String> getCommandAliases(String command) {
        return config.getStringList("commands." + command + ".aliases");
    }
}
