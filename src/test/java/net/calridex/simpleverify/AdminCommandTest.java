/*
 * Drives the admin command, the player's unlink, tab completion, the placeholder expansion and the
 * permission-group hook through console lines on the test server, checking the printed lines
 * exactly. Each test starts with the operator Admin and the ordinary player Steve online. The
 * admin link stores a verified link that the other commands, placeholders and groups then read
 * back.
 */
package net.calridex.simpleverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /verifyadmin, tab completion, placeholders and LuckPerms groups. */
class AdminCommandTest extends PluginTestBase {
    /**
     * An 18-digit id shaped like a Discord id. The tests only need the same value in link and in
     * the placeholder output.
     */
    private static final String ID = "111111111111111111";
    /**
     * Asks for four of Steve's placeholders, in the order verified, linked, Discord mention and
     * verify date. The papi reply joins their values with spaces.
     */
    private static final String STATUS = "papi Steve %simpleverify_verified% %simpleverify_linked% %simpleverify_discord% %simpleverify_date%";

    @BeforeEach
    void players() {
        // Admin joins as an operator so the permission checks pass, while Steve has no
        // permissions.
        run("join Admin op", "join Steve");
    }

    @Test
    void usageAndPermission() {
        List<String> usage = run("as Admin verifyadmin");
        // Six usage lines are printed, with forceverify last. An unknown subcommand prints the
        // same list.
        assertEquals(6, usage.size(), usage::toString);
        assertEquals("[Admin] /verifyadmin forceverify <player>", usage.get(5));
        assertEquals(usage, run("as Admin verifyadmin nothing"));
        assertEquals(List.of("[Steve] You don't have permission to do that."), run("as Steve verifyadmin stats"));
    }

    @Test
    void reloadReadsEditedMessages() throws Exception {
        // The default reload message is replaced on disk first, so the reply proves messages.yml
        // is read again and not held from the start.
        edit("messages.yml", "<green>Configuration reloaded.</green>", "Reloaded again.");
        assertEquals(List.of("[console] Reloaded again."), run("verifyadmin reload"));
    }

    @Test
    void linkVerifiesThePlayerAndGivesTheRoleGroups() {
        assertEquals(List.of("[console] Linked Steve to Discord " + ID + "."), run("verifyadmin link Steve " + ID));
        assertEquals(List.of("[Steve] Your account is already verified."), run("as Steve verify"));
        String status = run(STATUS).get(0);
        // The date is checked only by pattern, since it is the time of linking shown in the
        // server's zone.
        assertTrue(status.matches("\\[papi] Verified Yes <@" + ID + "> \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), status);
        assertEquals(List.of("[groups] verified"), run("groups Steve"));

        run("join Bob");
        // Bob asks for the id Steve already holds, so the link is refused and Bob gets no group.
        assertEquals(List.of("[console] Could not link Bob to Discord " + ID + ": one of them is already linked."), run("verifyadmin link Bob " + ID));
        assertEquals(List.of("[groups] "), run("groups Bob"));

        assertEquals(List.of("[console] Usage: /verifyadmin link <player> <discord-id>"), run("verifyadmin link Steve"));
        // Link needs the player to be online.
        assertEquals(List.of("[console] That player is not online."), run("verifyadmin link Nobody " + ID));
    }

    @Test
    void unlinkDeactivatesTheLink() {
        run("verifyadmin link Steve " + ID);
        assertEquals(List.of("[console] Unlinked Steve."), run("verifyadmin unlink Steve"));
        // After the unlink, verified and linked read false while the Discord mention still shows
        // the stored id.
        assertEquals(List.of("[papi] Not Verified No <@" + ID + ">"), run("papi Steve %simpleverify_verified% %simpleverify_linked% %simpleverify_discord%"));
        assertEquals(List.of("[console] Usage: /verifyadmin unlink <player>"), run("verifyadmin unlink"));
        // Ghost has never joined, so no player is found.
        assertEquals(List.of("[console] Player Ghost not found."), run("verifyadmin unlink Ghost"));
    }

    @Test
    void relinkWithTheSameDiscordIdAfterAnUnlink() {
        run("verifyadmin link Steve " + ID, "verifyadmin unlink Steve");
        // Linking the same id again after an unlink succeeds, so an inactive link no longer blocks
        // that Discord id.
        assertEquals(List.of("[console] Linked Steve to Discord " + ID + "."), run("verifyadmin link Steve " + ID));
        assertEquals(List.of("[papi] Verified"), run("papi Steve %simpleverify_verified%"));
    }

    @Test
    void statsCountFromTheDatabase() {
        run("join Bob", "verifyadmin link Steve " + ID, "verifyadmin link Bob 222", "verifyadmin unlink Bob");
        // Worked count: two links give two verifications, both today. Unlinking Bob leaves one
        // active link, and no code was tried, so there are 0 failed attempts.
        assertEquals(List.of("[console] === Verification Stats ===", "[console] Total verifications: 2",
                "[console] Active links: 1", "[console] Verified today: 2", "[console] Failed attempts: 0"), run("verifyadmin stats"));
    }

    @Test
    void forceVerify() {
        // Only the start message is checked here.
        assertEquals(List.of("[console] Forcing verify for Steve"), run("verifyadmin forceverify Steve"));
        assertEquals(List.of("[console] Usage: /verifyadmin forceverify <player>"), run("verifyadmin forceverify"));
        assertEquals(List.of("[console] That player is not online."), run("verifyadmin forceverify Ghost"));
    }

    @Test
    void playerUnlinkRemovesTheRoleGroups() {
        run("verifyadmin link Steve " + ID);
        // The player's own confirmed unlink takes away the group that the admin link gave.
        assertEquals(List.of("[Steve] Your account has been unlinked."), run("as Steve verify unlink confirm"));
        assertEquals(List.of("[groups] "), run("groups Steve"));
        assertEquals(List.of("[papi] Not Verified No"), run("papi Steve %simpleverify_verified% %simpleverify_linked%"));
    }

    @Test
    void tabCompletion() {
        // An empty argument offers all five subcommands in this order. For players, /verify offers
        // only unlink and then confirm.
        assertEquals(List.of("[tab] reload, unlink, link, stats, forceverify"), run("tab Admin verifyadmin "));
        // Online names are filtered by the typed prefix, so St gives only Steve.
        assertEquals(List.of("[tab] Steve"), run("tab Admin verifyadmin link St"));
        assertEquals(List.of("[tab] unlink"), run("tab Steve verify "));
        assertEquals(List.of("[tab] confirm"), run("tab Steve verify unlink "));
    }

    @Test
    void placeholdersOfAnUnlinkedPlayer() {
        // An unlinked player gets N/A for Discord and date. An unknown placeholder name is left as
        // typed.
        assertEquals(List.of("[papi] Not Verified No N/A N/A %simpleverify_nothing%"),
                run(STATUS.replace("%simpleverify_date%", "%simpleverify_date% %simpleverify_nothing%")));
    }
}
