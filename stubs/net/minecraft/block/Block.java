// Stand-in for Minecraft 1.7.10's Block: a named block with the item that stands for it in inventories.
package net.minecraft.block;

import net.minecraft.item.ItemBlock;

public class Block {

    private final ItemBlock item;

    public Block(String name) {
        this.item = new ItemBlock();
        this.item.func_77655_b(name);
    }

    /** The block's item (see Item.func_150898_a). */
    public ItemBlock getItem() {
        return item;
    }
}
