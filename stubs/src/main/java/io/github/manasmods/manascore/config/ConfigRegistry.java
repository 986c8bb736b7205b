// Stand-in for ManasCore's ConfigRegistry: the registered configs, and their sync data as TOML text
// keyed by simple class name.
package io.github.manasmods.manascore.config;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRegistry {
    private static final Map<Class<?>, ManasConfig> CONFIGS = new LinkedHashMap<>();

    /** Loads the config from its file, writing the file when there is none. */
    public static void registerConfig(ManasConfig config) {
        config.load();
        CONFIGS.put(config.getClass(), config);
    }

    public static <T extends ManasConfig> T getConfig(Class<T> type) {
        return type.cast(CONFIGS.get(type));
    }

    public static Map<String, String> getConfigSyncData(Class<? extends ManasConfig> type) {
        ManasConfig config = CONFIGS.get(type);
        if (config == null || !type.isAnnotationPresent(SyncToClient.class))
            return Map.of();
        return Map.of(type.getSimpleName(), config.saveToString());
    }

    public static void loadConfigSyncData(Map<String, String> data) {
        CONFIGS.forEach((type, config) -> {
            if (data.containsKey(type.getSimpleName()))
                config.loadFromString(data.get(type.getSimpleName()));
        });
    }
}
