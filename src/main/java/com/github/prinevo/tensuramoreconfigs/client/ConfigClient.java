/*
 * Client-only mod entry that restores the client's own config values after the player leaves a
 * remote server. The constructor registers login and logout handlers on the NeoForge bus, and both
 * share one static flag.
 */
package com.github.prinevo.tensuramoreconfigs.client;

import com.github.prinevo.tensuramoreconfigs.ConfigService;
import com.github.prinevo.tensuramoreconfigs.TensuraMoreConfigs;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@Mod(value = TensuraMoreConfigs.MOD_ID, dist = Dist.CLIENT)
public final class ConfigClient {

    private static boolean remote = false;

    public ConfigClient() {
        NeoForge.EVENT_BUS.addListener(ConfigClient::left);
        NeoForge.EVENT_BUS.addListener(ConfigClient::joined);
    }

    private static void joined(ClientPlayerNetworkEvent.LoggingIn event) {
        // Set to true when no integrated singleplayer server is hosting this session.
        remote = !Minecraft.getInstance().hasSingleplayerServer();
    }

    // After leaving a remote server, put the client's own config values back.
    private static void left(ClientPlayerNetworkEvent.LoggingOut event) {
        // The null check skips the restore while an integrated server is still running.
        if (remote && ServerLifecycleHooks.getCurrentServer() == null) {
            ConfigService.restoreClient();
        }
        // Cleared on every logout, so a later logout without a remote login never restores.
        remote = false;
    }
}
