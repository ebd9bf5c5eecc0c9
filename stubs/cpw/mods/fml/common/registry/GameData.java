// Stand-in for FML 1.7.10's GameData: holds the one item registry.
package cpw.mods.fml.common.registry;

import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;

public class GameData {

    private static final FMLControlledNamespacedRegistry<Item> itemRegistry =
            new FMLControlledNamespacedRegistry<Item>();

    static {
        // Reading these loads Blocks and Items, which register the vanilla entries under
        // "minecraft:<name>", so they can be found before anything else touched those classes.
        Object[] vanilla = {Blocks.field_150486_ae, Items.field_151045_i};
    }

    public static FMLControlledNamespacedRegistry<Item> getItemRegistry() {
        return itemRegistry;
    }
}
