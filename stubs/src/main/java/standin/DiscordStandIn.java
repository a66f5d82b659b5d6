// Stand-in for Discord and JDA's dispatch, as Discord can't be reached here: a slash command
// becomes a real JDA SlashCommandInteractionEvent over a stand-in interaction and goes to the three
// listeners DiscordBot registers. Every reply prints as "[discord] ...".
package standin;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.calridex.simpleverify.SimpleVerifyPlugin;
import net.calridex.simpleverify.discord.command.ProfileCommand;
import net.calridex.simpleverify.discord.command.UnlinkCommand;
import net.calridex.simpleverify.discord.command.VerifyCommand;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.unions.MessageChannelUnion;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.utils.data.DataObject;

import org.bukkit.Server;

final class DiscordStandIn {
    private final Server server;
    private final List<ListenerAdapter> listeners;

    DiscordStandIn(SimpleVerifyPlugin plugin, Server server) {
        this.server = server;
        this.listeners = List.of(new VerifyCommand(plugin, plugin.getDiscordBot()),
                new UnlinkCommand(plugin, plugin.getDiscordBot()), new ProfileCommand(plugin, plugin.getDiscordBot()));
    }

    /** A guild member runs /command in the channel, with the code option when code is not null. */
    void run(String userId, String userName, long channelId, String command, String code) throws ReflectiveOperationException {
        User user = Fake.of(User.class, (self, m, a) -> switch (m.getName()) {
            case "getId" -> userId;
            case "getIdLong" -> Long.parseLong(userId);
            case "getName", "getEffectiveName" -> userName;
            case "getDiscriminator" -> "0000";
            case "getAsTag" -> userName + "#0000";
            default -> Fake.DEFAULT;
        });
        Member member = Fake.of(Member.class, (self, m, a) -> switch (m.getName()) {
            case "getUser" -> user;
            case "getId" -> userId;
            case "getEffectiveName" -> userName;
            default -> Fake.DEFAULT;
        });
        MessageChannelUnion channel = Fake.of(MessageChannelUnion.class, (self, m, a) -> switch (m.getName()) {
            case "getIdLong" -> channelId;
            case "getId" -> Long.toString(channelId);
            default -> Fake.DEFAULT;
        });
        List<OptionMapping> options = code == null ? List.of() : List.of((OptionMapping) OptionMapping.class.getConstructors()[0].newInstance(
                DataObject.empty().put("name", "code").put("type", OptionType.STRING.getKey()).put("value", code), null, null, null));
        InteractionHook hook = Fake.of(InteractionHook.class, (self, m, a) -> {
            // A call with no argument, or with an argument other than text or embeds, falls to the
            // interface's default method or throws UnsupportedOperationException, where JDA would
            // send it.
            if (a.length == 0) return Fake.DEFAULT;
            return switch (m.getName()) {
                case "sendMessage" -> a[0] instanceof String text ? reply(m.getReturnType(), "message: " + text) : Fake.DEFAULT;
                case "editOriginal" -> a[0] instanceof String text ? reply(m.getReturnType(), "edit original: " + text) : Fake.DEFAULT;
                case "sendMessageEmbeds" -> a[0] instanceof Collection<?> embeds ? reply(m.getReturnType(), embedLines(embeds)) : Fake.DEFAULT;
                default -> Fake.DEFAULT;
            };
        });
        SlashCommandInteraction interaction = Fake.of(SlashCommandInteraction.class, (self, m, a) -> switch (m.getName()) {
            case "getName" -> command;
            case "getOptions" -> options;
            case "getUser" -> user;
            case "getMember" -> member;
            case "getChannel" -> channel;
            case "getChannelIdLong" -> channelId;
            case "getHook" -> hook;
            case "deferReply" -> a.length == 0 ? reply(m.getReturnType(), "deferred") : Fake.DEFAULT;
            default -> Fake.DEFAULT;
        });
        SlashCommandInteractionEvent event = new SlashCommandInteractionEvent(null, 0, interaction);
        // A listener that throws stops the rest and reaches the caller, while JDA's default event
        // manager logs the error and goes on.
        listeners.forEach(listener -> listener.onEvent(event));
    }

    private static String[] embedLines(Collection<?> embeds) {
        return embeds.stream().map(MessageEmbed.class::cast).flatMap(embed -> Stream.concat(
                Stream.of("embed: " + embed.getTitle()),
                embed.getFields().stream().map(field -> "  " + field.getName() + ": " + field.getValue()))).toArray(String[]::new);
    }

    /** A request that prints its lines when queued; "(ephemeral)" marks a reply only the user sees. */
    private Object reply(Class<?> type, String... lines) {
        boolean[] ephemeral = new boolean[1];
        return Fake.of(type, (self, m, a) -> switch (m.getName()) {
            case "setEphemeral" -> {
                ephemeral[0] = (boolean) a[0];
                yield self;
            }
            // Prints at once on the calling thread and never calls a success or failure callback
            // passed to queue, where JDA sends the request asynchronously and then calls them.
            case "queue" -> {
                for (int i = 0; i < lines.length; i++) {
                    server.print("[discord] " + lines[i] + (i == 0 && ephemeral[0] ? " (ephemeral)" : ""));
                }
                yield null;
            }
            // Any other chained setter returns the action unchanged, so content, embeds or
            // components added that way never print.
            default -> m.getReturnType().isInstance(self) ? self : Fake.DEFAULT;
        });
    }
}
