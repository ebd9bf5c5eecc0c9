// Stand-in for FML 1.7.10's GameRegistry: item registration and look-up by mod id and name.
package cpw.mods.fml.common.registry;

import net.minecraft.item.Item;

public class GameRegistry {

    /** Registers the item under "modId:name". */
    public static Item registerItem(Item item, String name, String modId) {
        GameData.getItemRegistry().func_82595_a(modId + ":" + name, item);
        return item;
    }

    /** The item registered under "modId:name", or null. */
    public static Item findItem(String modId, String name) {
        return (Item) GameData.getItemRegistry().func_82594_a(modId + ":" + name);
    }
}
