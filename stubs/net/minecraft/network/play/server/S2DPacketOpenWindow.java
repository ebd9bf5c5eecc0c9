// Stand-in for Minecraft 1.7.10's S2DPacketOpenWindow: tells the client to open a window.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2DPacketOpenWindow extends Packet {

    private final int windowId;
    private final int inventoryType;
    private final String windowTitle;
    private final int slotCount;
    private final boolean useProvidedTitle;

    public S2DPacketOpenWindow(int windowId, int inventoryType, String windowTitle, int slotCount,
            boolean useProvidedTitle) {
        this.windowId = windowId;
        this.inventoryType = inventoryType;
        this.windowTitle = windowTitle;
        this.slotCount = slotCount;
        this.useProvidedTitle = useProvidedTitle;
    }

    public int getWindowId() {
        return windowId;
    }

    public int getInventoryType() {
        return inventoryType;
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public boolean getUseProvidedTitle() {
        return useProvidedTitle;
    }
}
