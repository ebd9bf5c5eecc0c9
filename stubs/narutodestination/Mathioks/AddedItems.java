// Stand-in for the other mod's item holder: only the five Ryo fields the mod reads, plus the
// items its default PvP loot pool names, registered under mod id "NarutoDestination".
// Chosen here because the code leaves it open: each Ryo item is registered under its field name
// ("RyoBronze", ...), and every item's unlocalized name equals its registry name.
package narutodestination.Mathioks;

import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.item.Item;

public class AddedItems {

    public static final String MOD_ID = "NarutoDestination";

    public static Item RyoBronze;
    public static Item RyoSilver;
    public static Item RyoGold;
    public static Item RyoDiamond;
    public static Item RyoEmerald;

    static {
        RyoBronze = register("RyoBronze");
        RyoSilver = register("RyoSilver");
        RyoGold = register("RyoGold");
        RyoDiamond = register("RyoDiamond");
        RyoEmerald = register("RyoEmerald");

        String[] lootItems = {
            "xptoken", "sptoken", "jptoken", "rpToken", "unidentifieddna",
            "kgrandomizer", "naturerandomizer", "clanrandomizer", "sagerandomizer"
        };
        for (String name : lootItems) {
            register(name);
        }
    }

    /** Forces the static initializer, which registers the items. */
    public static void init() {
    }

    private static Item register(String name) {
        Item item = new Item();
        item.func_77655_b(name);
        GameRegistry.registerItem(item, name, MOD_ID);
        return item;
    }
}
