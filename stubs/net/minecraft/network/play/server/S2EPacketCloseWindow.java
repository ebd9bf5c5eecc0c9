// Stand-in for Minecraft 1.7.10's S2EPacketCloseWindow: tells the client to close a window.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2EPacketCloseWindow extends Packet {

    private final int windowId;

    public S2EPacketCloseWindow(int windowId) {
        this.windowId = windowId;
    }

    public int getWindowId() {
        return windowId;
    }
}
