/*
 * Mod entry point that ties the config service to the server lifecycle. The constructor registers
 * four listeners. Server start builds the shared service and server stop drops it. Command
 * registration gives the commands a lookup and a broadcast callback. Player login sends each
 * page's live config to the new player.
 */
package com.github.prinevo.tensuramoreconfigs;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TensuraMoreConfigs.MOD_ID)
public final class TensuraMoreConfigs {
    public static final String MOD_ID = "tensuramoreconfigs";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);
    /**
     * Null before the server starts, after it stops, or when creation failed. Every handler reads
     * it.
     */
    private static ConfigService service;

    public TensuraMoreConfigs() {
        NeoForge.EVENT_BUS.addListener(TensuraMoreConfigs::started);
        NeoForge.EVENT_BUS.addListener(TensuraMoreConfigs::stopped);
        NeoForge.EVENT_BUS.addListener(TensuraMoreConfigs::commands);
        NeoForge.EVENT_BUS.addListener(TensuraMoreConfigs::joined);
    }

    private static void started(ServerStartedEvent event) {
        try {
            service = ConfigService.create();
            LOG.info("Loaded Reincarnation config and {} registry entries; chat commands only",
                    service.items().size());
        } catch (RuntimeException exception) {
            service = null;
            LOG.error("Could not initialize TensuraMoreConfigs", exception);
        }
    }

    private static void stopped(ServerStoppedEvent event) {
        service = null;
    }

    private static void commands(RegisterCommandsEvent event) {
        // The lookup and the callback call editor() on every use, so commands always get the
        // current service rather than whatever existed when they were registered.
        ConfigCommands.register(event.getDispatcher(),
                TensuraMoreConfigs::editor,
                (source, live) -> ConfigNetwork.broadcast(source.getServer(), editor(), live));
    }

    private static void joined(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who logs in while the service is null is sent nothing.
        if (service != null && event.getEntity() instanceof ServerPlayer player) {
            for (var page : service.snapshot().pages())
                ConfigNetwork.send(player, service, service.live(page.id()));
        }
    }

    /**
     * Throws the same exception type as the engine's user errors, so callers can handle it the
     * same way.
     */
    private static ConfigService editor() {
        if (service == null)
            throw new IllegalArgumentException("TensuraMoreConfigs is unavailable. Check the server log.");
        return service;
    }

}
