// Stand-in for NeoForge's ServerLifecycleHooks: the server running in this process, or null.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    /** Set by the server that starts, cleared when it stops. */
    public static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
