/*
 * Pushes a saved config to connected clients with ManasCore's sync payload. broadcast calls send
 * for each online player and logs a failure for that player, so one failure does not stop the
 * rest.
 */
package com.github.prinevo.tensuramoreconfigs;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.config.imp.network.s2c.SyncConfigToClientPayload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ConfigNetwork {
    public static void broadcast(MinecraftServer server, ConfigService editor, ConfigModel.Live live) {
        for (var player : server.getPlayerList().getPlayers()) {
            try {
                send(player, editor, live);
            } catch (RuntimeException exception) {
                TensuraMoreConfigs.LOG.error(
                        "Reincarnation config was saved, but synchronization to {} failed",
                        player.getUUID(), exception);
            }
        }
    }

    public static void send(ServerPlayer player, ConfigService editor, ConfigModel.Live live) {
        // On an integrated server the host player is skipped. Every other player is sent data, as
        // is every player on a dedicated server.
        if (!player.server.isDedicatedServer()
                && player.server.isSingleplayerOwner(player.getGameProfile())) return;
        var syncData = editor.nativeSync(live.config());
        // Nothing is sent when the sync data is empty.
        if (!syncData.isEmpty())
            NetworkManager.sendToPlayer(player,
                    new SyncConfigToClientPayload(syncData));
    }

    private ConfigNetwork() {}
}
