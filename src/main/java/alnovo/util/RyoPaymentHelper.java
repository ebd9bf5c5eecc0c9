package alnovo.util;

import alnovo.AlnoVo;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Helper class to process Ryo payments from NarutoDestination mod items.
 * 
 * Ryo Currency System (exchange rates):
 * - 1 Ryo Bronze = 1 Ryo (base unit)
 * - 1 Ryo Silver = 9 Ryo Bronze
 * - 1 Ryo Gold = 9 Ryo Silver (81 Bronze)
 * - 1 Ryo Diamond = 9 Ryo Gold (729 Bronze)
 * - 1 Ryo Emerald = 9 Ryo Diamond (6561 Bronze)
 */
public class RyoPaymentHelper {
    
    // Ryo denomination values in Bronze (base unit)
    public static final int BRONZE_VALUE = 1;
    /**
     * Each denomination is worth nine of the next lower one, so the values are powers of 9: 9, 81,
     * 729, 6561.
     */
    public static final int SILVER_VALUE = 9;
    public static final int GOLD_VALUE = 81;
    public static final int DIAMOND_VALUE = 729;
    public static final int EMERALD_VALUE = 6561;
    
    private static Item ryoBronze;
    private static Item ryoSilver;
    private static Item ryoGold;
    private static Item ryoDiamond;
    private static Item ryoEmerald;
    /**
     * Set only after all five fields resolve. A failed load leaves it false, so every later call
     * retries the lookup and logs again.
     */
    private static boolean itemsLoaded = false;
    
    /**
     * Load Ryo item references from NarutoDestination mod.
     */
    private static void loadRyoItems() {
        if (itemsLoaded) return;
        
        try {
            Class<?> addedItemsClass = Class.forName("narutodestination.Mathioks.AddedItems");
            // Each field is read with a null receiver and cast to Item. A missing field or a wrong
            // type aborts the remaining loads.
            ryoBronze = (Item) addedItemsClass.getField("RyoBronze").get(null);
            ryoSilver = (Item) addedItemsClass.getField("RyoSilver").get(null);
            ryoGold = (Item) addedItemsClass.getField("RyoGold").get(null);
            ryoDiamond = (Item) addedItemsClass.getField("RyoDiamond").get(null);
            ryoEmerald = (Item) addedItemsClass.getField("RyoEmerald").get(null);
            
            itemsLoaded = true;
            AlnoVo.LOGGER.info("Successfully loaded Ryo items from NarutoDestination");
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Failed to load Ryo items: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Check if Ryo payment system is available.
     * 
     * @return true if Ryo items are available (NarutoDestination mod loaded)
     */
    public static boolean isAvailable() {
        loadRyoItems();
        return ryoBronze != null;
    }
    
    /**
     * Get total Ryo balance in player's inventory (all denominations).
     * 
     * @param player The player to check
     * @return Total value in Bronze equivalent (base unit)
     */
    public static long getPlayerRyoBalance(EntityPlayerMP player) {
        loadRyoItems();
        if (!itemsLoaded) return 0;
        
        long total = 0;
        
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            // Empty slots are null.
            if (stack == null) continue;
            
            Item item = stack.func_77973_b();
            int count = stack.field_77994_a;
            
            if (item == ryoEmerald) {
                // The value is cast to long before multiplying, so the sum can't overflow int even
                // with many emerald stacks. For example, 64 emeralds are 419,904 Bronze.
                total += count * (long)EMERALD_VALUE;
            } else if (item == ryoDiamond) {
                total += count * (long)DIAMOND_VALUE;
            } else if (item == ryoGold) {
                total += count * (long)GOLD_VALUE;
            } else if (item == ryoSilver) {
                total += count * (long)SILVER_VALUE;
            } else if (item == ryoBronze) {
                total += count * (long)BRONZE_VALUE;
            }
        }
        
        return total;
    }
    
    /**
     * Check if player can afford a cost in Ryo.
     * 
     * @param player The player to check
     * @param bronzeAmount The cost in Bronze equivalent
     * @return true if player has enough Ryo
     */
    public static boolean canAfford(EntityPlayerMP player, int bronzeAmount) {
        // Zero or negative costs are always affordable, without touching the inventory.
        if (bronzeAmount <= 0) {
            return true;
        }
        return getPlayerRyoBalance(player) >= bronzeAmount;
    }
    
    /**
     * Process payment from player's inventory, automatically selecting denominations.
     * 
     * HOW IT WORKS:
     * 1. Take coins from inventory, higher denominations first for exact portions
     * 2. If that can't cover the cost exactly, break one larger coin into nine of the next smaller one
     * 3. Then take the full cost again from the updated inventory, breaking coins as needed
     * 
     * @param player The player to take payment from
     * @param bronzeAmount The cost in Bronze equivalent
     * @return true if payment was successful
     */
    public static boolean takePayment(EntityPlayerMP player, int bronzeAmount) {
        loadRyoItems();
        if (!itemsLoaded) return false;
        // Checked after the item load, so a non-positive cost succeeds only when the Ryo items
        // exist.
        if (bronzeAmount <= 0) return true;
        // This check rescans the inventory. From here on the total value covers the cost, though
        // not necessarily in coins that fit it exactly.
        if (!canAfford(player, bronzeAmount)) return false;
        
        int remaining = bronzeAmount;
        
        // Count what we have
        int[] counts = countRyoItems(player);
        // Indexes follow countRyoItems: 0 is Bronze and 4 is Emerald.
        int bronzeCount = counts[0];
        int silverCount = counts[1];
        int goldCount = counts[2];
        int diamondCount = counts[3];
        int emeraldCount = counts[4];
        
        // Track what we'll take
        int emeraldsToTake = 0;
        int diamondsToTake = 0;
        int goldToTake = 0;
        int silverToTake = 0;
        int bronzeToTake = 0;
        
        // Step 1: Take exact portions using higher denominations
        if (remaining >= EMERALD_VALUE && emeraldCount > 0) {
            // Step 1 only plans, and nothing leaves the inventory until the removals below. For
            // example, a cost of 100 with 1 Gold and 30 Bronze plans 1 Gold and 19 Bronze.
            emeraldsToTake = Math.min(remaining / EMERALD_VALUE, emeraldCount);
            remaining -= emeraldsToTake * EMERALD_VALUE;
        }
        if (remaining >= DIAMOND_VALUE && diamondCount > 0) {
            diamondsToTake = Math.min(remaining / DIAMOND_VALUE, diamondCount);
            remaining -= diamondsToTake * DIAMOND_VALUE;
        }
        if (remaining >= GOLD_VALUE && goldCount > 0) {
            goldToTake = Math.min(remaining / GOLD_VALUE, goldCount);
            remaining -= goldToTake * GOLD_VALUE;
        }
        if (remaining >= SILVER_VALUE && silverCount > 0) {
            silverToTake = Math.min(remaining / SILVER_VALUE, silverCount);
            remaining -= silverToTake * SILVER_VALUE;
        }
        if (remaining > 0 && bronzeCount > 0) {
            bronzeToTake = Math.min(remaining, bronzeCount);
            remaining -= bronzeToTake;
        }
        
        // Step 2: If we have a remainder, break a larger coin and redo the payment
        // from the updated inventory
        if (remaining > 0) {
            // Step 1's plan is dropped here: one coin is broken and takeExactPayment charges the
            // full bronzeAmount again. For example, a cost of 5 paid with a single Silver breaks
            // it into 9 Bronze, takes 5 Bronze and leaves 4.
            remaining = handleChangeNeeded(player, remaining, counts, emeraldsToTake, diamondsToTake, goldToTake,
                    silverToTake, bronzeToTake);
            // A non-zero result means no coin could be broken, and nothing has been removed at
            // this point.
            if (remaining > 0) {
                AlnoVo.LOGGER.error("Payment calculation error - couldn't make exact change");
                return false;
            }
            counts = countRyoItems(player);
            return takeExactPayment(player, bronzeAmount, counts);
        }
        
        // Remove the items we determined to take
        removeRyoItems(player, ryoEmerald, emeraldsToTake);
        removeRyoItems(player, ryoDiamond, diamondsToTake);
        removeRyoItems(player, ryoGold, goldToTake);
        removeRyoItems(player, ryoSilver, silverToTake);
        removeRyoItems(player, ryoBronze, bronzeToTake);
        
        return true;
    }
    
    /**
     * Break one unused coin into nine coins of the next lower denomination,
     * picking the smallest coin whose value exceeds the remainder.
     * @return 0 if a coin was broken, otherwise the unchanged remainder
     */
    private static int handleChangeNeeded(EntityPlayerMP player, int remaining, int[] counts, int emeraldsToTake,
            int diamondsToTake, int goldToTake, int silverToTake, int bronzeToTake) {
        // Calculate how much we have left at each level
        int silverAvailable = counts[1] - silverToTake;
        // Only coins not already planned in Step 1 may be broken.
        int goldAvailable = counts[2] - goldToTake;
        int diamondAvailable = counts[3] - diamondsToTake;
        int emeraldAvailable = counts[4] - emeraldsToTake;
        
        // Tiers are tried from the smallest, and only a coin worth more than the remainder is
        // broken. For example, a remainder of 5 with no spare Silver but a spare Gold breaks the
        // Gold into 9 Silver. The returned 0 only signals that a coin was broken; it is not a
        // settled remainder.
        if (remaining > 0 && remaining < SILVER_VALUE && silverAvailable > 0) {
            removeRyoItems(player, ryoSilver, 1);
            giveRyoItems(player, ryoBronze, 9);
            return 0;
        }
        if (remaining > 0 && remaining < GOLD_VALUE && goldAvailable > 0) {
            removeRyoItems(player, ryoGold, 1);
            giveRyoItems(player, ryoSilver, 9);
            return 0;
        }
        if (remaining > 0 && remaining < DIAMOND_VALUE && diamondAvailable > 0) {
            removeRyoItems(player, ryoDiamond, 1);
            giveRyoItems(player, ryoGold, 9);
            return 0;
        }
        if (remaining > 0 && remaining < EMERALD_VALUE && emeraldAvailable > 0) {
            removeRyoItems(player, ryoEmerald, 1);
            giveRyoItems(player, ryoDiamond, 9);
            return 0;
        }
        
        return remaining;
    }
    
    /**
     * Take the full amount from the inventory, recounting after every step and
     * breaking larger coins into smaller ones whenever no exact portion fits.
     * @return false if the inventory runs out of coins before the amount is paid; what was
     *         taken is then given back
     */
    private static boolean takeExactPayment(EntityPlayerMP player, int bronzeAmount, int[] counts) {
        int remaining = bronzeAmount;
        
        while (remaining > 0) {
            // Recounted on every pass because each removal or break changes the inventory.
            counts = countRyoItems(player);
            
            // Exact portions, highest denomination first
            if (remaining >= EMERALD_VALUE && counts[4] > 0) {
                // Each branch ends in continue, so the tiers are checked again from the top after
                // every change.
                int take = Math.min(remaining / EMERALD_VALUE, counts[4]);
                removeRyoItems(player, ryoEmerald, take);
                remaining -= take * EMERALD_VALUE;
                continue;
            }
            if (remaining >= DIAMOND_VALUE && counts[3] > 0) {
                int take = Math.min(remaining / DIAMOND_VALUE, counts[3]);
                removeRyoItems(player, ryoDiamond, take);
                remaining -= take * DIAMOND_VALUE;
                continue;
            }
            if (remaining >= GOLD_VALUE && counts[2] > 0) {
                int take = Math.min(remaining / GOLD_VALUE, counts[2]);
                removeRyoItems(player, ryoGold, take);
                remaining -= take * GOLD_VALUE;
                continue;
            }
            if (remaining >= SILVER_VALUE && counts[1] > 0) {
                int take = Math.min(remaining / SILVER_VALUE, counts[1]);
                removeRyoItems(player, ryoSilver, take);
                remaining -= take * SILVER_VALUE;
                continue;
            }
            // Reached only when no higher coin held fits into remaining.
            if (counts[0] > 0) {
                int take = Math.min(remaining, counts[0]);
                removeRyoItems(player, ryoBronze, take);
                remaining -= take;
                continue;
            }
            
            // No exact portion fits - break the smallest available coin
            if (counts[1] > 0) {
                // Here there is no Bronze, and every coin held is worth more than remaining.
                // Breaking the smallest one moves value down a tier, so Bronze can eventually be
                // taken and the loop ends.
                removeRyoItems(player, ryoSilver, 1);
                giveRyoItems(player, ryoBronze, 9);
                continue;
            }
            if (counts[2] > 0) {
                removeRyoItems(player, ryoGold, 1);
                giveRyoItems(player, ryoSilver, 9);
                continue;
            }
            if (counts[3] > 0) {
                removeRyoItems(player, ryoDiamond, 1);
                giveRyoItems(player, ryoGold, 9);
                continue;
            }
            // With no coins left, the loop ends unpaid. This happens when change from a broken coin
            // did not fit a full inventory and was dropped, so what was already taken is given
            // back, largest coins first.
            if (counts[4] <= 0) {
                int refund = bronzeAmount - remaining;
                Item[] coins = {ryoEmerald, ryoDiamond, ryoGold, ryoSilver, ryoBronze};
                int[] values = {EMERALD_VALUE, DIAMOND_VALUE, GOLD_VALUE, SILVER_VALUE, BRONZE_VALUE};
                for (int i = 0; i < coins.length; i++) {
                    giveRyoItems(player, coins[i], refund / values[i]);
                    refund %= values[i];
                }
                return false;
            }
            removeRyoItems(player, ryoEmerald, 1);
            giveRyoItems(player, ryoDiamond, 9);
        }
        
        return true;
    }
    
    /**
     * Count all Ryo items in player's inventory.
     * @return Array: [bronze, silver, gold, diamond, emerald]
     */
    private static int[] countRyoItems(EntityPlayerMP player) {
        int[] counts = new int[5];
        
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack == null) continue;
            
            Item item = stack.func_77973_b();
            
            if (item == ryoBronze) {
                counts[0] += stack.field_77994_a;
            } else if (item == ryoSilver) {
                counts[1] += stack.field_77994_a;
            } else if (item == ryoGold) {
                counts[2] += stack.field_77994_a;
            } else if (item == ryoDiamond) {
                counts[3] += stack.field_77994_a;
            } else if (item == ryoEmerald) {
                counts[4] += stack.field_77994_a;
            }
        }
        
        return counts;
    }
    
    /**
     * Remove Ryo items from player's inventory.
     * @param player The player
     * @param ryoItem The Ryo item type to remove
     * @param count Number of items to remove
     */
    private static void removeRyoItems(EntityPlayerMP player, Item ryoItem, int count) {
        if (count <= 0 || ryoItem == null) return;
        
        int toRemove = count;
        // Slots are drained front to back. If fewer than count are held, everything present is
        // removed and the method returns normally.
        for (int i = 0; i < player.field_71071_by.func_70302_i_() && toRemove > 0; i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack == null || stack.func_77973_b() != ryoItem) continue;
            
            int removeFromStack = Math.min(toRemove, stack.field_77994_a);
            stack.field_77994_a -= removeFromStack;
            toRemove -= removeFromStack;
            
            if (stack.field_77994_a <= 0) {
                // Emptied stacks are cleared to null, matching the null checks in the scans.
                player.field_71071_by.func_70299_a(i, null);
            }
        }
        
        player.field_71071_by.func_70296_d();
    }
    
    /**
     * Give Ryo items to player.
     * @param player The player
     * @param ryoItem The Ryo item type to give
     * @param count Number of items to give
     */
    private static void giveRyoItems(EntityPlayerMP player, Item ryoItem, int count) {
        if (count <= 0 || ryoItem == null) return;
        
        int maxStack = ryoItem.getItemStackLimit(new ItemStack(ryoItem));
        int remaining = count;
        
        while (remaining > 0) {
            // Splits count into stacks no larger than the item's stack limit.
            int stackSize = Math.min(remaining, maxStack);
            ItemStack stack = new ItemStack(ryoItem, stackSize);
            
            // Try to add to inventory, drop on ground if full
            if (!player.field_71071_by.func_70441_a(stack)) {
                player.func_70099_a(stack, 0.5F);
            }
            
            remaining -= stackSize;
        }
        
        player.field_71071_by.func_70296_d();
    }
    
    /**
     * Format Ryo amount for display.
     * 
     * @param bronzeAmount Amount in Bronze equivalent
     * @return Formatted string like "5 Ryo", or "Free" for zero
     */
    public static String formatRyoAmount(int bronzeAmount) {
        if (bronzeAmount == 0) return "Free";
        
        // %,d groups thousands with the default locale's separator, so 6561 gives "6,561 Ryo" in
        // English. Negative amounts print with their sign.
        return String.format("%,d Ryo", bronzeAmount);
    }
    
    /**
     * Format Ryo amount as a breakdown into denominations plus the total.
     * 
     * @param bronzeAmount Amount in Bronze equivalent
     * @return Formatted string like "3 Golds 5 Silvers (288 total)"
     */
    public static String formatRyoAmountDetailed(int bronzeAmount) {
        if (bronzeAmount == 0) return "Free";
        
        // Break down into components for display breakdown
        StringBuilder sb = new StringBuilder();
        
        int remaining = bronzeAmount;
        // Repeated division by descending values. For example, 1000 is 1 Diamond, 3 Golds, 3
        // Silvers and 1 Bronze, since 729 + 243 + 27 + 1 = 1000.
        int emeralds = remaining / EMERALD_VALUE;
        remaining %= EMERALD_VALUE;
        int diamonds = remaining / DIAMOND_VALUE;
        remaining %= DIAMOND_VALUE;
        int golds = remaining / GOLD_VALUE;
        remaining %= GOLD_VALUE;
        int silvers = remaining / SILVER_VALUE;
        remaining %= SILVER_VALUE;
        int bronzes = remaining;
        
        if (emeralds > 0) sb.append(emeralds).append(" Emerald").append(emeralds > 1 ? "s" : "").append(" ");
        if (diamonds > 0) sb.append(diamonds).append(" Diamond").append(diamonds > 1 ? "s" : "").append(" ");
        if (golds > 0) sb.append(golds).append(" Gold").append(golds > 1 ? "s" : "").append(" ");
        if (silvers > 0) sb.append(silvers).append(" Silver").append(silvers > 1 ? "s" : "").append(" ");
        if (bronzes > 0) sb.append(bronzes).append(" Bronze");
        
        String result = sb.toString().trim();
        // Java division truncates toward zero, so for a negative amount no part is positive and it
        // also shows as "Free".
        if (result.isEmpty()) return "Free";
        
        // Also show the simple total
        return result + " (" + String.format("%,d", bronzeAmount) + " total)";
    }
}
