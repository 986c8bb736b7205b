// Stand-in for Minecraft's CustomPacketPayload: data a mod sends over the network.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
