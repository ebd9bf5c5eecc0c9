// Stand-in for Minecraft 1.7.10's InventoryPlayer: 36 main slots (0-8 the hotbar), 4 armour slots and the cursor stack.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {

    /** mainInventory */
    public ItemStack[] field_70462_a = new ItemStack[36];
    /** armorInventory, slots 36-39 */
    public ItemStack[] field_70460_b = new ItemStack[4];
    /** player */
    public EntityPlayer field_70458_d;
    private ItemStack cursor;

    public InventoryPlayer(EntityPlayer player) {
        this.field_70458_d = player;
    }

    /** getItemStack: the stack held on the cursor */
    public ItemStack func_70445_o() {
        return cursor;
    }

    /** setItemStack */
    public void func_70437_b(ItemStack stack) {
        cursor = stack;
    }

    /**
     * addItemStackToInventory: merges into main stacks of the same item first, then fills empty
     * main slots. The passed stack's size drops by what went in; true only when all of it did.
     */
    public boolean func_70441_a(ItemStack stack) {
        if (stack == null || stack.field_77994_a <= 0) {
            return false;
        }
        int max = Math.min(stack.func_77976_d(), func_70297_j_());
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            ItemStack slot = field_70462_a[i];
            if (slot != null && slot.isItemEqualWithTag(stack) && slot.field_77994_a < max) {
                int amount = Math.min(stack.field_77994_a, max - slot.field_77994_a);
                slot.field_77994_a += amount;
                stack.field_77994_a -= amount;
            }
        }
        for (int i = 0; i < field_70462_a.length && stack.field_77994_a > 0; i++) {
            if (field_70462_a[i] == null) {
                field_70462_a[i] = stack.func_77979_a(Math.min(stack.field_77994_a, max));
            }
        }
        func_70296_d();
        return stack.field_77994_a == 0;
    }

    @Override
    public int func_70302_i_() {
        return field_70462_a.length + field_70460_b.length;
    }

    @Override
    public ItemStack func_70301_a(int slot) {
        if (slot < field_70462_a.length) {
            return field_70462_a[slot];
        }
        return field_70460_b[slot - field_70462_a.length];
    }

    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        ItemStack stack = func_70301_a(slot);
        if (stack == null) {
            return null;
        }
        ItemStack taken;
        if (stack.field_77994_a <= amount) {
            taken = stack;
            func_70299_a(slot, null);
        } else {
            taken = stack.func_77979_a(amount);
        }
        func_70296_d();
        return taken;
    }

    @Override
    public ItemStack func_70304_b(int slot) {
        ItemStack stack = func_70301_a(slot);
        func_70299_a(slot, null);
        return stack;
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        if (slot < field_70462_a.length) {
            field_70462_a[slot] = stack;
        } else {
            field_70460_b[slot - field_70462_a.length] = stack;
        }
    }

    @Override
    public String func_145825_b() {
        return "container.inventory";
    }

    @Override
    public boolean func_145818_k_() {
        return false;
    }

    @Override
    public int func_70297_j_() {
        return 64;
    }

    /**
     * Minecraft marks the inventory as changed here; this stub records nothing.
     */
    @Override
    public void func_70296_d() {
        // The stand-in host saves no player inventory.
    }

    /**
     * Minecraft accepts any player within squared distance 64 of the owner while the owner is
     * alive; this stub accepts only the owner, at any distance.
     */
    @Override
    public boolean func_70300_a(EntityPlayer player) {
        return player == field_70458_d;
    }

    @Override
    public void func_70295_k_() {
    }

    @Override
    public void func_70305_f() {
    }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return true;
    }
}
