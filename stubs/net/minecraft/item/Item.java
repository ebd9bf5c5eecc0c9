// Stand-in for Minecraft 1.7.10's Item: a registered item type with a name and a maximum stack size.
package net.minecraft.item;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.block.Block;

public class Item {

    private String unlocalizedName;
    private int maxStackSize = 64;

    /** setUnlocalizedName */
    public Item func_77655_b(String name) {
        this.unlocalizedName = name;
        return this;
    }

    /** setMaxStackSize */
    public Item func_77625_d(int size) {
        this.maxStackSize = size;
        return this;
    }

    /** getItemStackLimit */
    public int func_77639_j() {
        return maxStackSize;
    }

    /** Forge's stack-aware getItemStackLimit. */
    public int getItemStackLimit(ItemStack stack) {
        return func_77639_j();
    }

    /**
     * getItemStackDisplayName: words of the unlocalized name (or of the registry name without
     * its mod id), each capitalised, e.g. "gold_ingot" gives "Gold Ingot".
     */
    public String func_77653_i(ItemStack stack) {
        String name = unlocalizedName;
        if (name == null) {
            name = GameData.getItemRegistry().func_148750_c(this);
            if (name == null) {
                return "Unnamed";
            }
            name = name.substring(name.indexOf(':') + 1);
        }
        StringBuilder words = new StringBuilder();
        for (String word : name.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (words.length() > 0) {
                words.append(' ');
            }
            words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return words.toString();
    }

    /** getItemFromBlock */
    public static Item func_150898_a(Block block) {
        return block.getItem();
    }
}
