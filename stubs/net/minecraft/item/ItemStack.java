// Stand-in for Minecraft 1.7.10's ItemStack: an item, a count, a damage value and an optional tag.
package net.minecraft.item;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {

    /** stackSize */
    public int field_77994_a;
    private final Item item;
    private int itemDamage;
    private NBTTagCompound tag;

    public ItemStack(Block block) {
        this(block, 1, 0);
    }

    public ItemStack(Block block, int size, int damage) {
        this(Item.func_150898_a(block), size, damage);
    }

    public ItemStack(Item item) {
        this(item, 1, 0);
    }

    public ItemStack(Item item, int size) {
        this(item, size, 0);
    }

    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.field_77994_a = size;
        this.itemDamage = damage;
    }

    /** copy */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, itemDamage);
        if (tag != null) {
            copy.tag = (NBTTagCompound) tag.func_74737_b();
        }
        return copy;
    }

    /** getItem */
    public Item func_77973_b() {
        return item;
    }

    /** getItemDamage */
    public int func_77960_j() {
        return itemDamage;
    }

    /** getMaxStackSize */
    public int func_77976_d() {
        return item.getItemStackLimit(this);
    }

    /** isStackable */
    public boolean func_77985_e() {
        return func_77976_d() > 1;
    }

    /** getTagCompound; null when there is none. */
    public NBTTagCompound func_77978_p() {
        return tag;
    }

    /** setTagCompound */
    public void func_77982_d(NBTTagCompound tag) {
        this.tag = tag;
    }

    /** getDisplayName: the tag's display.Name when set, else the item's name. */
    public String func_82833_r() {
        if (tag != null && tag.func_74764_b("display")) {
            NBTTagCompound display = tag.func_74775_l("display");
            if (display.func_74764_b("Name")) {
                return display.func_74779_i("Name");
            }
        }
        return item.func_77653_i(this);
    }

    /** setStackDisplayName */
    public ItemStack func_151001_c(String name) {
        if (tag == null) {
            tag = new NBTTagCompound();
        }
        if (!tag.func_74764_b("display")) {
            tag.func_74782_a("display", new NBTTagCompound());
        }
        tag.func_74775_l("display").func_74778_a("Name", name);
        return this;
    }

    /** splitStack: takes up to amount items off this stack into a new one. */
    public ItemStack func_77979_a(int amount) {
        amount = Math.min(amount, field_77994_a);
        ItemStack split = new ItemStack(item, amount, itemDamage);
        if (tag != null) {
            split.tag = (NBTTagCompound) tag.func_74737_b();
        }
        field_77994_a -= amount;
        return split;
    }

    /** Same item, damage and tag (the size is not compared). */
    public boolean isItemEqualWithTag(ItemStack other) {
        return other != null && item == other.item && itemDamage == other.itemDamage
                && (tag == null ? other.tag == null : tag.equals(other.tag));
    }

    /** areItemStacksEqual: item, damage, size and tag; two nulls are equal. */
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.field_77994_a == b.field_77994_a && a.isItemEqualWithTag(b);
    }

    /** writeToNBT: registry name as "id", "Count", "Damage" and "tag". */
    public NBTTagCompound func_77955_b(NBTTagCompound out) {
        String id = GameData.getItemRegistry().func_148750_c(item);
        out.func_74778_a("id", id == null ? "" : id);
        out.func_74768_a("Count", field_77994_a);
        out.func_74768_a("Damage", itemDamage);
        if (tag != null) {
            out.func_74782_a("tag", tag.func_74737_b());
        }
        return out;
    }

    /** loadItemStackFromNBT: null when the item is not registered. */
    public static ItemStack func_77949_a(NBTTagCompound in) {
        Object item = GameData.getItemRegistry().func_82594_a(in.func_74779_i("id"));
        if (!(item instanceof Item)) {
            return null;
        }
        ItemStack stack = new ItemStack((Item) item, in.func_74762_e("Count"), in.func_74762_e("Damage"));
        if (in.func_74764_b("tag")) {
            stack.tag = (NBTTagCompound) in.func_74775_l("tag").func_74737_b();
        }
        return stack;
    }

    @Override
    public String toString() {
        return field_77994_a + "x" + func_82833_r() + "@" + itemDamage;
    }
}
