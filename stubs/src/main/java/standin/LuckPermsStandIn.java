// Stand-in for the LuckPerms plug-in: the served LuckPerms API, called members only, keeping each
// player's inheritance groups in memory. Registered with LuckPermsProvider and the services manager.
package standin;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.Server;

final class LuckPermsStandIn {
    private final Map<UUID, Set<String>> groups = new ConcurrentHashMap<>();

    void register(Server server) throws ReflectiveOperationException {
        UserManager users = Fake.of(UserManager.class, (self, m, a) -> {
            if (!m.getName().equals("modifyUser")) return Fake.DEFAULT;
            @SuppressWarnings("unchecked")
            Consumer<User> action = (Consumer<User>) a[1];
            // Unlike LuckPerms, which loads the user, applies the action and saves it off the
            // calling thread, this stub runs the action at once on the caller's thread against the
            // in-memory groups, so the returned future is already complete.
            action.accept(user((UUID) a[0]));
            return CompletableFuture.completedFuture(null);
        });
        NodeBuilderRegistry builders = Fake.of(NodeBuilderRegistry.class,
                (self, m, a) -> m.getName().equals("forInheritance") ? inheritanceBuilder() : Fake.DEFAULT);
        LuckPerms api = Fake.of(LuckPerms.class, (self, m, a) -> switch (m.getName()) {
            case "getUserManager" -> users;
            case "getNodeBuilderRegistry" -> builders;
            default -> Fake.DEFAULT;
        });
        // LuckPerms registers itself through this package-private method, as its own plug-in does.
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);
        server.getServicesManager().register(LuckPerms.class, api);
    }

    /** The player's groups, sorted. */
    Set<String> groups(UUID uuid) {
        return new TreeSet<>(groups.getOrDefault(uuid, Set.of()));
    }

    private User user(UUID uuid) {
        Set<String> own = groups.computeIfAbsent(uuid, u -> ConcurrentHashMap.newKeySet());
        NodeMap data = Fake.of(NodeMap.class, (self, m, a) -> {
            // Only inheritance nodes are kept, as a bare group name; any context, expiry or value
            // set on the node is dropped.
            if (a.length != 1 || !(a[0] instanceof InheritanceNode node)) return Fake.DEFAULT;
            boolean changed = switch (m.getName()) {
                case "add" -> own.add(node.getGroupName());
                case "remove" -> own.remove(node.getGroupName());
                default -> throw new UnsupportedOperationException("NodeMap." + m.getName());
            };
            return changed ? DataMutateResult.SUCCESS : DataMutateResult.FAIL;
        });
        return Fake.of(User.class, (self, m, a) -> switch (m.getName()) {
            case "getUniqueId" -> uuid;
            case "data" -> data;
            default -> Fake.DEFAULT;
        });
    }

    private InheritanceNode.Builder inheritanceBuilder() {
        String[] group = new String[1];
        return Fake.of(InheritanceNode.Builder.class, (self, m, a) -> switch (m.getName()) {
            case "group" -> {
                group[0] = (String) a[0];
                yield self;
            }
            case "build" -> node(group[0]);
            default -> Fake.DEFAULT;
        });
    }

    private InheritanceNode node(String group) {
        return Fake.of(InheritanceNode.class, (self, m, a) -> switch (m.getName()) {
            case "getGroupName" -> group;
            case "getKey" -> "group." + group;
            case "equals" -> a[0] instanceof InheritanceNode other && other.getGroupName().equals(group);
            case "hashCode" -> group.hashCode();
            default -> Fake.DEFAULT;
        });
    }
}
