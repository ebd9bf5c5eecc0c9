// Stand-in for Minecraft 1.7.10's Container: the server side of an open window, its slots and the base click rules.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {

    /** inventorySlots */
    public List field_75151_b = new ArrayList();
    /** inventoryItemStacks: the slot contents last sent to the crafters. */
    public List field_75153_a = new ArrayList();
    /** windowId */
    public int field_75152_c;
    /** crafters */
    protected List field_75149_d = new ArrayList();

    /** addSlotToContainer: the slot gets the next slot number. */
    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        field_75153_a.add(null);
        return slot;
    }

    /** getSlot */
    public Slot func_75139_a(int slotNumber) {
        return (Slot) field_75151_b.get(slotNumber);
    }

    /** addCraftingToCrafters: the listener is then sent the current contents. */
    public void func_75132_a(ICrafting crafter) {
        if (!field_75149_d.contains(crafter)) {
            field_75149_d.add(crafter);
        }
        func_75142_b();
    }

    /** detectAndSendChanges: every slot that changed since the last call is sent to the crafters. */
    public void func_75142_b() {
        for (int i = 0; i < field_75151_b.size(); i++) {
            ItemStack current = func_75139_a(i).func_75211_c();
            ItemStack last = (ItemStack) field_75153_a.get(i);
            if (!ItemStack.func_77989_b(last, current)) {
                last = current == null ? null : current.func_77946_l();
                field_75153_a.set(i, last);
                for (Object crafter : field_75149_d) {
                    ((ICrafting) crafter).func_71111_a(this, i, last);
                }
            }
        }
    }

    /** canInteractWith */
    public abstract boolean func_75145_c(EntityPlayer player);

    /** transferStackInSlot (shift-click); the base moves nothing. */
    public ItemStack func_82846_b(EntityPlayer player, int slotNumber) {
        return null;
    }

    /**
     * slotClick. Mode 0: button 0 picks up, puts down, merges or swaps the whole cursor stack;
     * button 1 picks up half or puts down one. Mode 1: shift-click through func_82846_b. Other
     * modes do nothing. Returns a copy of the clicked slot's stack as it was before the click.
     */
    public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
        if (slotId < 0 || slotId >= field_75151_b.size()) {
            return null;
        }
        Slot slot = func_75139_a(slotId);
        if (mode == 1) {
            return slot.func_82869_a(player) ? func_82846_b(player, slotId) : null;
        }
        if (mode != 0 || (button != 0 && button != 1)) {
            return null;
        }

        InventoryPlayer inventory = player.field_71071_by;
        ItemStack cursor = inventory.func_70445_o();
        ItemStack inSlot = slot.func_75211_c();
        ItemStack result = inSlot == null ? null : inSlot.func_77946_l();

        if (inSlot == null) {
            // Put down all (left) or one (right) of the cursor stack.
            if (cursor != null && slot.func_75214_a(cursor)) {
                int amount = Math.min(button == 0 ? cursor.field_77994_a : 1, slot.func_75219_a());
                if (amount > 0) {
                    slot.func_75215_d(cursor.func_77979_a(amount));
                }
                if (cursor.field_77994_a == 0) {
                    inventory.func_70437_b(null);
                }
            }
        } else if (slot.func_82869_a(player)) {
            if (cursor == null) {
                // Pick up all (left) or half, rounded up (right).
                int amount = button == 0 ? inSlot.field_77994_a : (inSlot.field_77994_a + 1) / 2;
                ItemStack taken = slot.func_75209_a(amount);
                inventory.func_70437_b(taken);
                if (taken != null) {
                    slot.func_82870_a(player, taken);
                }
            } else if (slot.func_75214_a(cursor)) {
                if (inSlot.isItemEqualWithTag(cursor)) {
                    // Merge the cursor into the slot, up to the slot's and the item's limits.
                    int limit = Math.min(slot.func_75219_a(), cursor.func_77976_d());
                    int amount = Math.min(button == 0 ? cursor.field_77994_a : 1, limit - inSlot.field_77994_a);
                    if (amount > 0) {
                        cursor.func_77979_a(amount);
                        inSlot.field_77994_a += amount;
                        if (cursor.field_77994_a == 0) {
                            inventory.func_70437_b(null);
                        }
                        slot.func_75218_e();
                    }
                } else if (cursor.field_77994_a <= slot.func_75219_a()) {
                    // Swap the cursor with the slot.
                    slot.func_75215_d(cursor);
                    inventory.func_70437_b(inSlot);
                }
            } else if (inSlot.isItemEqualWithTag(cursor)) {
                // The cursor may not go in, but the same item may come out onto it.
                int amount = Math.min(inSlot.field_77994_a, cursor.func_77976_d() - cursor.field_77994_a);
                if (amount > 0) {
                    ItemStack taken = slot.func_75209_a(amount);
                    if (taken != null) {
                        cursor.field_77994_a += taken.field_77994_a;
                        slot.func_82870_a(player, taken);
                    }
                }
            }
        }
        return result;
    }

    /**
     * mergeItemStack: moves the stack into slots start..end-1 (from the end when reverse), first
     * onto stacks of the same item, then into the first empty slot that accepts it. The stack's
     * size is reduced by what moved; true if anything moved.
     */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.func_77985_e()) {
            for (int n = 0; n < end - start && stack.field_77994_a > 0; n++) {
                Slot slot = func_75139_a(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.func_75211_c();
                if (target == null || !target.isItemEqualWithTag(stack)) {
                    continue;
                }
                int limit = Math.min(stack.func_77976_d(), slot.func_75219_a());
                int amount = Math.min(stack.field_77994_a, limit - target.field_77994_a);
                if (amount > 0) {
                    stack.field_77994_a -= amount;
                    target.field_77994_a += amount;
                    slot.func_75218_e();
                    moved = true;
                }
            }
        }
        if (stack.field_77994_a > 0) {
            for (int n = 0; n < end - start; n++) {
                Slot slot = func_75139_a(reverse ? end - 1 - n : start + n);
                if (slot.func_75211_c() == null && slot.func_75214_a(stack)) {
                    slot.func_75215_d(stack.func_77946_l());
                    stack.field_77994_a = 0;
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** onContainerClosed: the cursor stack goes back into the inventory, the rest onto the ground. */
    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        ItemStack cursor = inventory.func_70445_o();
        if (cursor != null) {
            inventory.func_70437_b(null);
            if (!inventory.func_70441_a(cursor)) {
                player.func_70099_a(cursor, 0.0F);
            }
        }
    }
}
