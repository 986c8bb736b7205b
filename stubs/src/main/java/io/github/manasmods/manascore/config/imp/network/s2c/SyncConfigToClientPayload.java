// Stand-in for ManasCore's SyncConfigToClientPayload: a server's config values, applied on the client.
package io.github.manasmods.manascore.config.imp.network.s2c;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncConfigToClientPayload(Map<String, String> configData) implements CustomPacketPayload {
    /** Runs on the client when the payload arrives. */
    public void handle() {
        ConfigRegistry.loadConfigSyncData(configData);
    }
}
