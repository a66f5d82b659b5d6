/*
 * Turns MiniMessage markup strings into Adventure components, or into legacy section-sign text,
 * through one shared MiniMessage instance.
 */
package net.calridex.simpleverify.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class ComponentUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private ComponentUtil() {}

    public static Component parse(String input) {
        return MINI_MESSAGE.deserialize(input);
    }

    public static String toLegacy(String input) {
        // Parses the MiniMessage markup first, then writes the component back out in the
        // section-sign legacy format.
        return LegacyComponentSerializer.legacySection().serialize(parse(input));
    }

    public static Component parseWithPrefix(String prefix, String message) {
        // Prefix and message are joined with one space and parsed as a single string, so a tag
        // left open in the prefix also styles the message.
        return MINI_MESSAGE.deserialize(prefix + " " + message);
    }
}
