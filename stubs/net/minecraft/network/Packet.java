// Stand-in for Minecraft 1.7.10's Packet: the base type of packets sent to a client.
package net.minecraft.network;

public abstract class Packet {
}
