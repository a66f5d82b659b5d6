/*
 * Sends Discord slash commands through the test server's discord console line, checks the replies
 * the bot prints, and reads the effect back through placeholders. Codes come from a player's
 * in-game /verify, so each case first has a player request one. The last test runs a local HTTP
 * server to catch the webhook post and checks its JSON body.
 */
package net.calridex.simpleverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import net.calridex.simpleverify.discord.WebhookLogger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Discord's /verify, /unlink and /profile through the Discord stand-in, and the webhook log. */
class DiscordCommandTest extends PluginTestBase {
    /**
     * The prefix of a discord line is the user id, user name and channel id, followed by the
     * command and its arguments.
     */
    private static final String ALICE = "discord 222222222222222222 Alice 0 ";
    /**
     * Every command is deferred first as an ephemeral reply. What follows is either a new message
     * or an edit of that deferred reply.
     */
    private static final String DEFERRED = "[discord] deferred (ephemeral)";

    @BeforeEach
    void players() {
        run("join Steve");
    }

    @Test
    void botStartFailureIsLoggedAndThePluginStillEnables() throws Exception {
        // A token that is not empty but not valid makes the bot try to start and fail. The enable
        // line must still be the last output.
        edit("discord.yml", "token: ''", "token: 'not.a.token'");
        restart();
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[SEVERE] [SimpleVerify] Failed to start Discord bot")), out::toString);
        assertEquals("[INFO] [SimpleVerify] SimpleVerify Premium v1.0.0 enabled.", out.get(out.size() - 1));
    }

    @Test
    void verifyWithTheCodeLinksThePlayer() {
        String code = code("Steve");
        // Alice uses the code Steve was given, which links Steve to Alice's id.
        assertEquals(List.of(DEFERRED, "[discord] message: Verification successful! Welcome, **Steve**. (ephemeral)"), run(ALICE + "verify " + code));
        assertEquals(List.of("[papi] Verified <@222222222222222222>"), run("papi Steve %simpleverify_verified% %simpleverify_discord%"));
    }

    @Test
    void verifyErrors() throws Exception {
        assertEquals(List.of(DEFERRED, "[discord] message: Usage: `/verify <code>` (ephemeral)"), run(ALICE + "verify"));
        // A code that was never issued is answered by editing the deferred reply.
        assertEquals(List.of(DEFERRED, "[discord] edit original: Invalid verification code. Please generate a new code in-game with `/verify`."),
                run(ALICE + "verify NONE-NONE"));

        String used = code("Steve");
        // Steve is linked by an admin after his code was issued, so that code is then refused as
        // used.
        run("verifyadmin link Steve 333");
        assertEquals(List.of(DEFERRED, "[discord] edit original: This code has already been used."), run(ALICE + "verify " + used));

        run("join Bob", "verifyadmin link Bob 222222222222222222");
        // A cooldown of 0 lets Carl request several codes below. The reload makes the edit take
        // effect.
        edit("config.yml", "cooldown: 30", "cooldown: 0");
        run("join Carl", "verifyadmin reload");
        assertEquals(List.of(DEFERRED, "[discord] edit original: This Discord account is already linked to another Minecraft account."),
                run(ALICE + "verify " + code("Carl")));

        edit("config.yml", "code-expiry: 300", "code-expiry: 1");
        run("verifyadmin reload");
        String expired = code("Carl");
        // Worked timing: the code is made at t and expires at t+1, and it is checked no earlier
        // than t+2. Dave is a new Discord user, so no link check gets in the way.
        Thread.sleep(2000);
        assertEquals(List.of(DEFERRED, "[discord] edit original: This verification code has expired. Please generate a new code in-game with `/verify`."),
                run("discord 444 Dave 0 verify " + expired));

        edit("discord.yml", "verify-channel-id: 0", "verify-channel-id: 555");
        run("verifyadmin reload");
        // Once verify channel 555 is set, a command from channel 556 is turned away.
        assertEquals(List.of(DEFERRED, "[discord] message: Please use this command in the verification channel. (ephemeral)"),
                run("discord 444 Dave 556 verify " + code("Carl")));
    }

    @Test
    void unlinkRemovesTheLink() {
        run(ALICE + "verify " + code("Steve"));
        assertEquals(List.of(DEFERRED, "[discord] message: Your account has been unlinked. (ephemeral)"), run(ALICE + "unlink"));
        assertEquals(List.of("[papi] Not Verified"), run("papi Steve %simpleverify_verified%"));
        // The second unlink finds no linked account.
        assertEquals(List.of(DEFERRED, "[discord] message: You don't have a linked Minecraft account. (ephemeral)"), run(ALICE + "unlink"));
    }

    @Test
    void profileShowsTheMinecraftNameAndDiscordUser() {
        assertEquals(List.of(DEFERRED, "[discord] message: You don't have a linked Minecraft account. (ephemeral)"), run(ALICE + "profile"));
        run(ALICE + "verify " + code("Steve"));
        List<String> profile = run(ALICE + "profile");
        assertEquals(List.of(DEFERRED, "[discord] embed: Verification Profile (ephemeral)", "[discord]   Minecraft Username: Steve",
                "[discord]   Discord User: Alice#0000"), profile.subList(0, 4));
        // Verified Since is checked by pattern because it is the time of linking.
        assertTrue(profile.get(4).matches("\\[discord]   Verified Since: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), profile::toString);
    }

    @Test
    void webhookLogPostsTheEmbed() throws Exception {
        CompletableFuture<String> received = new CompletableFuture<>();
        // Port 0 picks a free port, and the URL written to discord.yml uses the port actually
        // bound.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/hook", exchange -> {
            received.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with length -1 sends no body, which WebhookLogger counts as success.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        try {
            // One replacement covers both keys, so they must be next to each other in the default
            // file.
            edit("discord.yml", "enabled: false\n  url: ''", "enabled: true\n  url: 'http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook'");
            run("verifyadmin reload");
            // A new logger works because it reads the reloaded config on each call.
            new WebhookLogger(SimpleVerifyPlugin.getInstance()).log("Verification Success", "Steve", "Alice#0000", "VERIFY");
            // The post is asynchronous, so the test waits up to ten seconds for the body.
            String body = received.get(10, TimeUnit.SECONDS);
            assertTrue(body.contains("\"title\":\"Verification Success\""), body);
            assertTrue(body.contains("\"value\":\"Steve\"") && body.contains("\"value\":\"Alice#0000\""), body);
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // bound.
            receiver.stop(0);
        }
    }
}
