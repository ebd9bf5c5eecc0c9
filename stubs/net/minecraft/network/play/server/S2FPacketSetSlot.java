// Stand-in for Minecraft 1.7.10's S2FPacketSetSlot: sends one changed slot of a window (from Container.func_75142_b).
package net.minecraft.network.play.server;

import net.minecraft.item.ItemStack;
import net.minecraft.network.Packet;

public class S2FPacketSetSlot extends Packet {

    private final int windowId;
    private final int slot;
    private final ItemStack stack;

    public S2FPacketSetSlot(int windowId, int slot, ItemStack stack) {
        this.windowId = windowId;
        this.slot = slot;
        this.stack = stack == null ? null : stack.func_77946_l();
    }

    public int getWindowId() {
        return windowId;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getStack() {
        return stack;
    }
}
