/*
 * Covers start-up and shutdown, the in-game /verify command with its code, cooldown and unlink,
 * the clickable menu and the code format settings, all through console lines on the test server.
 * Codes are read from the player's chat with the base class's pattern, and config edits take
 * effect only after a reload.
 */
package net.calridex.simpleverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The in-game /verify jobs and the menu. */
class InGameVerifyTest extends PluginTestBase {

    @Test
    void startCreatesConfigAndDatabaseAndStopDisables() {
        // Start-up copies all five config files and creates the SQLite file.
        for (String file : List.of("config.yml", "database.yml", "discord.yml", "gui.yml", "messages.yml", "database.db")) {
            assertTrue(Files.exists(data(file)), file);
        }
        // The default token is empty, so the bot is skipped with a warning and the plug-in enables
        // anyway.
        assertTrue(out.contains("[WARNING] [SimpleVerify] Discord token not configured. Bot disabled."), out::toString);
        assertTrue(out.contains("[INFO] [SimpleVerify] SimpleVerify Premium v1.0.0 enabled."), out::toString);
        assertEquals(List.of("[INFO] [SimpleVerify] SimpleVerify Premium disabled."), run("stop"));
    }

    @Test
    void verifyShowsCodeAndOpensMenu() {
        run("join Steve");
        List<String> lines = run("as Steve verify");
        String code = codeIn(lines);
        // Default settings give eight uppercase letters and digits, split into two groups of four.
        assertTrue(code.matches("[A-Z0-9]{4}-[A-Z0-9]{4}"), code);
        assertTrue(lines.contains("[Steve] The code expires in 300 seconds."), lines::toString);
        assertTrue(lines.contains("[Steve] In Discord: /verify " + code), lines::toString);
        // Each menu line is the slot, then the name and lore joined by bars. Only filled slots are
        // listed, and the status item shows the current code.
        assertEquals(List.of("[inv] SimpleVerify",
                "[inv] 10: Get a verification code | Click for a new code.",
                "[inv] 12: Discord | Use /verify <code> in our Discord.",
                "[inv] 13: Your status | Status: Not Verified | Discord: N/A | Verified: N/A | Code: " + code,
                "[inv] 14: Unlink your account | Click to unlink.",
                "[inv] 16: Help | Click for help."), run("inv Steve"));
    }

    @Test
    void secondVerifyIsOnCooldownAndConsoleIsRefused() {
        run("join Steve", "as Steve verify");
        List<String> lines = run("as Steve verify");
        assertEquals(1, lines.size(), lines::toString);
        // Either 29 or 30 is accepted because the remaining time is in whole seconds and a second
        // may pass between the two commands.
        assertTrue(lines.get(0).matches("\\[Steve] Please wait (29|30) seconds before requesting a new code."), lines::toString);
        // The console is not a player, so /verify is refused.
        assertEquals(List.of("[console] Only players can use this command."), run("verify"));
    }

    @Test
    void cooldownEndsAfterItsSeconds() throws Exception {
        edit("config.yml", "cooldown: 30", "cooldown: 1");
        run("verifyadmin reload", "join Steve", "as Steve verify");
        // The sleep is just over the one-second cooldown. code() fails when no code is shown, so
        // this proves the cooldown has ended.
        Thread.sleep(1100);
        code("Steve");
    }

    @Test
    void unlinkAsksForConfirmationAndNeedsALink() {
        run("join Steve");
        // Without confirm only the hint is shown. With confirm, an unverified player is told they
        // are not verified.
        assertEquals(List.of("[Steve] Run /verify unlink confirm to unlink your account."), run("as Steve verify unlink"));
        assertEquals(List.of("[Steve] Your account is not verified."), run("as Steve verify unlink confirm"));
    }

    @Test
    void menuClicksRunTheirActionsAndAreCancelled() {
        // Each player already has a code, so Steve's click on slot 10 hits the cooldown.
        run("join Steve", "join Bob", "join Carl", "as Steve verify", "as Bob verify", "as Carl verify");
        List<String> help = run("click Steve 16");
        assertEquals("[Steve] === SimpleVerify Help ===", help.get(0));
        assertEquals("[click] cancelled", help.get(help.size() - 1));
        // Clicks on an empty slot and on the status item do nothing but are still cancelled.
        assertEquals(List.of("[click] cancelled"), run("click Steve 0"));
        assertEquals(List.of("[click] cancelled"), run("click Steve 13"));
        List<String> verify = run("click Steve 10");
        assertTrue(verify.get(0).startsWith("[Steve] Please wait"), verify::toString);
        assertEquals("[click] cancelled", verify.get(1));
        // After these clicks, Steve no longer has an inventory open.
        assertEquals(List.of("[inv] No inventory open"), run("inv Steve"));

        assertEquals(List.of("[Bob] Join our Discord server for verification!", "[click] cancelled"), run("click Bob 12"));
        // The unlink reply comes back from the database after the click.
        assertEquals(List.of("[click] cancelled", "[Carl] Your account is not verified."), run("click Carl 14"));
    }

    @Test
    void codeFormatsAndLength() throws Exception {
        // A cooldown of 0 lets Steve ask for a code twice in one test.
        edit("config.yml", "cooldown: 30", "cooldown: 0");
        run("join Steve");
        edit("config.yml", "code-format: UPPER", "code-format: LOWER");
        run("verifyadmin reload");
        assertTrue(code("Steve").matches("[a-z0-9]{4}-[a-z0-9]{4}"));
        edit("config.yml", "code-format: LOWER", "code-format: DIGITS");
        // Nine digits are split into groups of four, leaving a last group of one, as in
        // 1234-5678-9.
        edit("config.yml", "code-length: 8", "code-length: 9");
        run("verifyadmin reload");
        assertTrue(code("Steve").matches("[0-9]{4}-[0-9]{4}-[0-9]"));
    }
}
