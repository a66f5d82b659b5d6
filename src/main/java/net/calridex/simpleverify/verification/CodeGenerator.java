/*
 * Builds random verification codes from uppercase letters and digits, and reads the length and
 * output format from the plugin config on every call.
 */
package net.calridex.simpleverify.verification;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import net.calridex.simpleverify.SimpleVerifyPlugin;

public class CodeGenerator {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SimpleVerifyPlugin plugin;

    public CodeGenerator(SimpleVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Length counts code characters only: a dash goes before every fourth character after the
     * first, so length 8 gives "ABCD-EFGH", nine characters in all.
     */
    public String generate() {
        int length = plugin.getConfigManager().getPluginConfig().verificationCodeLength();
        String format = plugin.getConfigManager().getPluginConfig().verificationCodeFormat();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append('-');
            }
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }

        String code = sb.toString();

        // The format is matched in any case; "DIGITS" swaps letters for digits and keeps dashes,
        // "LOWER" lowercases, and any other value returns the code unchanged.
        return switch (format.toUpperCase()) {
            // Each letter gets its own random digit
            case "DIGITS" -> Pattern.compile("[A-Z]").matcher(code)
                    .replaceAll(m -> String.valueOf(DIGITS.charAt(RANDOM.nextInt(DIGITS.length()))));
            case "LOWER" -> code.toLowerCase();
            default -> code;
        };
    }
}
