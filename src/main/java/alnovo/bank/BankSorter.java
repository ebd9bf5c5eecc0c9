package alnovo.bank;

import cpw.mods.fml.common.registry.GameData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Sorts bank items for an entire affiliation.
 * Items are first STACKED (identical items combined), then SORTED
 * by registry name -> subtype -> display name -> NBT.
 * Items are redistributed starting from page 1.
 */
public class BankSorter {

    /**
     * Sort all unlocked bank pages for an affiliation.
     * Items are stacked and sorted, then redistributed starting from page 1.
     */
    public static void sortBank(BankStorage storage, int affiliationId) {
        // Only unlocked pages are read and rewritten. Items on higher pages stay where they are,
        // as the setPages message says.
        int unlockedPages = storage.getUnlockedPages(affiliationId);

        // Collect all items from unlocked pages
        List<ItemStack> allItems = new ArrayList<ItemStack>();

        for (int page = 0; page < unlockedPages; page++) {
            ItemStack[] pageItems = storage.getPage(affiliationId, page);
            // Only slots 0-44 are read. Each page is later replaced by a new 45-slot array.
            for (int i = 0; i < BankStorage.SLOTS_PER_PAGE; i++) { // 0-44: storage slots only
                if (pageItems[i] != null) {
                    // Copies are taken because stackIdenticalItems changes stack sizes. The stored
                    // stacks stay untouched until setPage replaces them.
                    allItems.add(pageItems[i].func_77946_l());
                }
            }
        }

        // STEP 1: Stack identical items together (max stack size per item)
        List<ItemStack> stackedItems = stackIdenticalItems(allItems);

        // STEP 2: Sort stacked items by registry name -> subtype -> display name -> NBT
        stackedItems.sort(new ItemStackComparator());

        // Redistribute items starting from page 1
        int itemIndex = 0;
        for (int page = 0; page < unlockedPages; page++) {
            ItemStack[] pageItems = new ItemStack[BankStorage.SLOTS_PER_PAGE]; // 0-44: storage slots only

            for (int i = 0; i < BankStorage.SLOTS_PER_PAGE; i++) { // 0-44: storage slots only
                // Slots past the last item become null, which clears what they held before
                // sorting.
                if (itemIndex < stackedItems.size()) {
                    pageItems[i] = stackedItems.get(itemIndex);
                    itemIndex++;
                } else {
                    pageItems[i] = null;
                }
            }

            storage.setPage(affiliationId, page, pageItems);
        }
    }

    /**
     * Stack identical items together up to their max stack size.
     * Two items can stack if they have the same item, damage, and NBT.
     */
    private static List<ItemStack> stackIdenticalItems(List<ItemStack> items) {
        List<ItemStack> result = new ArrayList<ItemStack>();

        for (ItemStack item : items) {
            if (item == null) continue;

            boolean merged = false;

            // Try to stack with existing items in result
            for (ItemStack existing : result) {
                // Every earlier stack is scanned, so the cost grows with the square of the stack
                // count. For example, 100 stacks can take about 4950 checks.
                if (canStack(existing, item)) {
                    int maxStack = existing.func_77976_d();
                    int space = maxStack - existing.field_77994_a;

                    if (space > 0) {
                        int toAdd = Math.min(space, item.field_77994_a);
                        existing.field_77994_a += toAdd;
                        item.field_77994_a -= toAdd;

                        // A partly absorbed item keeps looking for further stacks with room.
                        if (item.field_77994_a <= 0) {
                            merged = true;
                            break;
                        }
                    }
                }
            }

            // If item still has remaining count, create new stacks
            if (!merged && item.field_77994_a > 0) {
                // The remainder is split into max-size pieces. For example, 150 with a max of 64
                // gives 64, 64 and 22.
                while (item.field_77994_a > 0) {
                    int maxStack = item.func_77976_d();
                    int toAdd = Math.min(maxStack, item.field_77994_a);
                    // The copy keeps the item, damage and NBT of the source.
                    ItemStack newStack = item.func_77946_l();
                    newStack.field_77994_a = toAdd;
                    result.add(newStack);
                    item.field_77994_a -= toAdd;
                }
            }
        }

        return result;
    }

    /**
     * Check if two ItemStacks can be stacked together.
     */
    private static boolean canStack(ItemStack a, ItemStack b) {
        if (a == null || b == null) return false;

        // Same item?
        if (a.func_77973_b() != b.func_77973_b()) return false;

        // Same damage/subtype?
        if (a.func_77960_j() != b.func_77960_j()) return false;

        // Not at max stack?
        if (a.field_77994_a >= a.func_77976_d()) return false;

        // Same NBT?
        NBTTagCompound nbtA = a.func_77978_p();
        NBTTagCompound nbtB = b.func_77978_p();

        if (nbtA == null && nbtB == null) return true;
        if (nbtA == null || nbtB == null) return false;
        return nbtA.equals(nbtB);
    }

    /**
     * Comparator for sorting ItemStacks.
     * Order: item registry name -> damage value -> display name -> NBT
     */
    private static class ItemStackComparator implements Comparator<ItemStack> {
        @Override
        public int compare(ItemStack a, ItemStack b) {
            // Null handling
            if (a == null && b == null) return 0;
            // Nulls sort last.
            if (a == null) return 1;
            if (b == null) return -1;

            // 1. Compare by item registry name
            String idA = getRegistryName(a.func_77973_b());
            String idB = getRegistryName(b.func_77973_b());
            // Case is ignored, so names differing only in case fall through to the damage check.
            int cmp = idA.compareToIgnoreCase(idB);
            if (cmp != 0) return cmp;

            // 2. Compare by damage/subtype
            if (a.func_77960_j() != b.func_77960_j()) {
                return Integer.compare(a.func_77960_j(), b.func_77960_j());
            }

            // 3. Compare by display name
            String nameA = a.func_82833_r();
            String nameB = b.func_82833_r();
            cmp = nameA.compareToIgnoreCase(nameB);
            if (cmp != 0) return cmp;

            // 4. Compare by NBT (items without NBT come first)
            NBTTagCompound nbtA = a.func_77978_p();
            NBTTagCompound nbtB = b.func_77978_p();

            if (nbtA == null && nbtB == null) return 0;
            if (nbtA == null) return -1;
            if (nbtB == null) return 1;

            // Both have NBT - compare hash codes for consistent ordering
            return Integer.compare(nbtA.hashCode(), nbtB.hashCode());
        }
    }

    /**
     * Get the registry name for an item.
     */
    private static String getRegistryName(Item item) {
        // A null or unregistered item gives "", which sorts before any registered name.
        if (item == null) return "";
        String name = GameData.getItemRegistry().func_148750_c(item);
        return name != null ? name : "";
    }
}
