// Stand-in for Minecraft 1.7.10's S2DPacketOpenWindow: tells the client to open a window.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2DPacketOpenWindow extends Packet {

    private final String windowTitle;

    public S2DPacketOpenWindow(int windowId, int inventoryType, String windowTitle, int slotCount,
            boolean useProvidedTitle) {
        this.windowTitle = windowTitle;
    }

    public String getWindowTitle() {
        return windowTitle;
    }
}
