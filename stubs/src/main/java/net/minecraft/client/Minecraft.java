// Stand-in for Minecraft's client: whether a singleplayer (integrated) server is running.
package net.minecraft.client;

import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The integrated server of a singleplayer session, else null. */
    public MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }
}
