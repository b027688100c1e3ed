// Stand-in for the server's plug-in manager: knows the loaded plug-ins and keeps the registered extensions by type.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerPluginManager {
    private static ServerPluginManager instance;

    private final Set<String> loadedPlugins;
    private final Map<Class<?>, List<Object>> extensions = new HashMap<>();

    /**
     * Starts the manager of a server with these plug-ins loaded; it becomes the current instance.
     */
    public ServerPluginManager(String... loadedPluginIds) {
        loadedPlugins = Set.of(loadedPluginIds);
        instance = this;
    }

    public static ServerPluginManager getInstance() {
        return instance;
    }

    public boolean isPluginLoaded(String pluginId) {
        return loadedPlugins.contains(pluginId);
    }

    public <T> void register(Class<T> type, T extension) {
        extensions.computeIfAbsent(type, t -> new ArrayList<>()).add(extension);
    }

    public <T> List<T> get(Class<T> type) {
        List<T> result = new ArrayList<>();
        extensions.getOrDefault(type, List.of()).forEach(e -> result.add(type.cast(e)));
        return result;
    }
}
