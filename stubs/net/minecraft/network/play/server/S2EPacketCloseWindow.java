// Stand-in for Minecraft 1.7.10's S2EPacketCloseWindow: tells the client to close a window.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2EPacketCloseWindow extends Packet {

    public S2EPacketCloseWindow(int windowId) {
    }
}
