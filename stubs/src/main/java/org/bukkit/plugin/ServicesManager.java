// Stand-in for Bukkit's ServicesManager: one provider per service class.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider) { providers.put(service, provider); }

    /** null when no provider is registered. */
    public <T> T load(Class<T> service) { return service.cast(providers.get(service)); }
}
