// Stand-in for Minecraft 1.7.10's ICrafting: a listener told about changed container slots.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public interface ICrafting {

    /** sendSlotContents */
    void func_71111_a(Container container, int slotNumber, ItemStack stack);
}
