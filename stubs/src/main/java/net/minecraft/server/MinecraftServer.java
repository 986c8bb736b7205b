// Stand-in for Minecraft's MinecraftServer: its players, whether it is dedicated, and the owner of
// an integrated (singleplayer) server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final boolean dedicated;
    private final String owner;

    /** owner is the name of the singleplayer player, or null. */
    public MinecraftServer(boolean dedicated, String owner) {
        this.dedicated = dedicated;
        this.owner = owner;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return profile.getName().equals(owner);
    }
}
