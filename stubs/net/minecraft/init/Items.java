// Stand-in for Minecraft 1.7.10's Items: the items the mod reads, registered as "minecraft:<name>".
package net.minecraft.init;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.item.Item;

public class Items {

    public static final Item field_151032_g = register("arrow", 64);
    public static final Item field_151045_i = register("diamond", 64);
    public static final Item field_151043_k = register("gold_ingot", 64);
    public static final Item field_151161_ac = register("diamond_helmet", 1);
    public static final Item field_151137_ax = register("redstone", 64);
    public static final Item field_151121_aF = register("paper", 64);
    public static final Item field_151122_aG = register("book", 64);
    public static final Item field_151114_aO = register("glowstone_dust", 64);
    public static final Item field_151079_bi = register("ender_pearl", 16);
    public static final Item field_151062_by = register("experience_bottle", 64);
    public static final Item field_151166_bC = register("emerald", 64);
    public static final Item field_151144_bL = register("skull", 64);
    public static final Item field_151156_bN = register("nether_star", 64);

    private static Item register(String name, int maxStackSize) {
        // Each entry here is a plain Item with only a name and a stack limit, unlike the game,
        // where for example the diamond helmet is armour with durability.
        Item item = new Item().func_77655_b(name).func_77625_d(maxStackSize);
        GameData.getItemRegistry().func_82595_a("minecraft:" + name, item);
        return item;
    }
}
