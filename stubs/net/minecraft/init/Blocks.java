// Stand-in for Minecraft 1.7.10's Blocks: the blocks the mod reads, their items registered as "minecraft:<name>".
package net.minecraft.init;

import cpw.mods.fml.common.registry.GameData;
import net.minecraft.block.Block;

public class Blocks {

    public static final Block field_150486_ae = register("chest");
    public static final Block field_150325_L = register("wool");
    public static final Block field_150479_bC = register("tripwire_hook");
    public static final Block field_150438_bZ = register("hopper");
    public static final Block field_150397_co = register("stained_glass_pane");

    private static Block register(String name) {
        Block block = new Block(name);
        GameData.getItemRegistry().func_82595_a("minecraft:" + name, block.getItem());
        return block;
    }
}
