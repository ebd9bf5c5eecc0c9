package alnovo.pvp;

import cpw.mods.fml.common.registry.GameRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import alnovo.AlnoVo;
import alnovo.config.PvPConfig;
import alnovo.config.PvPConfig.LootEntry;
import alnovo.util.PvPHelper;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Singleton that rolls PvP loot from a context-based multiplier and keeps an in-memory
 * killer-to-victim kill history for anti-farm limits.
 */
public class PvPLootManager {

    private static PvPLootManager instance;

    // Anti-farm tracking: killerUUID -> victimUUID -> kill timestamps
    private final Map<String, Map<String, List<Long>>> killHistory = new HashMap<>();

    // Maximum entries to prevent memory leaks on long-running servers
    private static final int MAX_TRACKED_KILLERS = 500;
    private static final int MAX_TRACKED_VICTIMS_PER_KILLER = 50;

    private final Random random = new Random();

    private PvPLootManager() {
        // Singleton
    }

    public static PvPLootManager getInstance() {
        // The instance is created lazily on the first call.
        if (instance == null) {
            instance = new PvPLootManager();
        }
        return instance;
    }

    /**
     * Process a PvP kill and potentially drop loot
     * @param killer The player who made the kill
     * @param victim The player who was killed
     * @return true if loot was dropped, false otherwise
     */
    public boolean processKill(EntityPlayerMP killer, EntityPlayerMP victim) {
        if (!PvPConfig.lootDropsEnabled) {
            return false;
        }

        // Get PvP context
        PvPHelper.PvPContext context = PvPHelper.getPvPContext(killer, victim);
        if (context == null) {
            return false;
        }

        // Check anti-farm protection
        if (PvPConfig.antiFarmEnabled && isOnAntiFarmCooldown(killer, victim, context.atWar)) {
            // Blocked kills are not recorded, so the cooldown keeps counting from the last
            // recorded kill. Remaining time can be 0 when only the hourly limit blocks, and then
            // no message is sent.
            int remaining = getRemainingCooldown(killer, victim, context.atWar);
            if (remaining > 0) {
                String timeStr = formatCooldown(remaining);
                killer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GRAY + "[Loot] No loot from " + victim.func_70005_c_() + " for " + timeStr + "."
                ));
            }
            return false;
        }

        // Calculate final multiplier using configurable system
        double multiplier = calculateMultiplier(context);
        // Example: base 0.25 times multiplier 2.0 gives 0.5. At 1.0 or more the roll below never
        // fails, because nextDouble is below 1.0.
        double dropChance = PvPConfig.baseDropChance * multiplier;

        // Check if loot drops (drop chance can exceed 1.0 for guaranteed drops with multipliers)
        if (random.nextDouble() > dropChance) {
            // Record kill for anti-farm tracking even if no loot dropped
            recordKill(killer, victim);
            // Every exit past the cooldown check records the kill, so the cooldown starts whether
            // or not loot dropped.
            return false;
        }

        // Generate loot
        List<ItemStack> loot = generateLoot(context, multiplier);

        if (loot.isEmpty()) {
            recordKill(killer, victim);
            return false;
        }

        // Drop the loot
        dropLoot(killer, victim, loot);

        // Record the kill for anti-farm
        recordKill(killer, victim);

        return true;
    }

    /**
     * Calculate the final loot multiplier based on PvP context.
     * Uses configurable multipliers for relation, strength, and level difference.
     */
    public double calculateMultiplier(PvPHelper.PvPContext context) {
        // Starts at a neutral 1.0. Each enabled factor multiplies in, and the result is not
        // capped.
        double multiplier = 1.0;

        // Apply relation-based multiplier
        if (PvPConfig.useRelationMultipliers) {
            // Same affiliation is checked first, so it wins even if war or alliance flags are also
            // set.
            if (context.sameAffiliation) {
                multiplier *= PvPConfig.sameAffiliationMultiplier;
            } else if (context.atWar) {
                multiplier *= PvPConfig.warLootMultiplier;
            } else if (context.allied) {
                multiplier *= PvPConfig.alliedLootMultiplier;
            } else {
                multiplier *= PvPConfig.neutralLootMultiplier;
            }
        }

        // Apply strength-based multiplier
        if (PvPConfig.useStrengthMultipliers) {
            double powerRatio = getStrengthRatio(context);
            if (powerRatio <= PvPConfig.strengthRatioUnderdog) {
                // Killer is much weaker
                multiplier *= PvPConfig.weakerKillsStrongerMultiplier;
            } else if (powerRatio >= PvPConfig.strengthRatioOverpowered) {
                // Killer is much stronger
                multiplier *= PvPConfig.strongerKillsWeakerMultiplier;
            } else {
                // Similar strength
                multiplier *= PvPConfig.equalStrengthMultiplier;
            }
        }

        // Apply level difference multiplier
        if (PvPConfig.useLevelDifferenceMultipliers) {
            int levelDiff = context.levelDifference;
            // The threshold is strict. With threshold 5, a diff of -5 applies no level multiplier
            // and -6 applies the underdog one.
            if (levelDiff < -PvPConfig.levelDifferenceThreshold) {
                // Killer is much lower level
                multiplier *= PvPConfig.underdogLevelMultiplier;
            } else if (levelDiff > PvPConfig.levelDifferenceThreshold) {
                // Killer is much higher level
                multiplier *= PvPConfig.overpoweredLevelMultiplier;
            }
        }

        // Apply leader/jinchuriki bonuses
        if (PvPConfig.leaderKillBonus && context.defender.isLeader()) {
            multiplier *= PvPConfig.leaderKillMultiplier;
        }
        if (PvPConfig.jinchurikiKillBonus && context.defender.isJinchuriki()) {
            multiplier *= PvPConfig.jinchurikiKillMultiplier;
        }

        // No cap! Drop chance can exceed 1.0

        return multiplier;
    }

    /**
     * Calculate strength ratio (killer power / victim power)
     */
    public double getStrengthRatio(PvPHelper.PvPContext context) {
        int killerPower = context.attacker.getCombatPower();
        int victimPower = context.defender.getCombatPower();

        if (victimPower <= 0) {
            // With a powerless victim, a powered killer counts as overpowered, and both at zero
            // counts as a ratio of 1.0.
            return killerPower > 0 ? Double.MAX_VALUE : 1.0;
        }

        return (double) killerPower / (double) victimPower;
    }

    /**
     * Generate loot items for a PvP kill
     */
    private List<ItemStack> generateLoot(PvPHelper.PvPContext context, double multiplier) {
        List<ItemStack> loot = new ArrayList<>();
        List<LootEntry> pool = PvPConfig.getLootPool();

        if (pool.isEmpty()) {
            return loot;
        }

        // Calculate total weight for weighted selection
        int totalWeight = PvPConfig.getTotalLootWeight();
        if (totalWeight <= 0) {
            return loot;
        }

        // Determine number of drops (scales with multiplier but capped)
        int baseDrops = 1 + random.nextInt(Math.max(1, PvPConfig.maxDropsPerKill));
        // Example with maxDropsPerKill 3: baseDrops 2 and multiplier 1.4 give ceil(2.8) = 3. A
        // multiplier of 0.3 gives ceil(0.6) = 1, and a multiplier of 0 gives 0 drops.
        int numDrops = (int) Math.ceil(baseDrops * Math.min(multiplier, 3.0)); // Cap at 3x for drop count
        numDrops = Math.min(numDrops, PvPConfig.maxDropsPerKill);

        // Select items based on weighted random
        Set<String> droppedItems = new HashSet<>(); // Avoid duplicates

        for (int i = 0; i < numDrops; i++) {
            LootEntry entry = selectWeightedLoot(pool, totalWeight);
            if (entry != null) {
                // Check for duplicate (same item+damage)
                String itemKey = entry.itemId + ":" + entry.damage;
                // A repeated pick is skipped, not rerolled, so the result can hold fewer stacks
                // than numDrops.
                if (!droppedItems.contains(itemKey)) {
                    ItemStack stack = createItemStack(entry, multiplier);
                    if (stack != null) {
                        loot.add(stack);
                        droppedItems.add(itemKey);
                    }
                }
            }
        }

        return loot;
    }

    /**
     * Select a loot entry based on weighted random
     */
    private LootEntry selectWeightedLoot(List<LootEntry> pool, int totalWeight) {
        // totalWeight is positive here because generateLoot checks it first. Example with weights
        // 5, 3, 2: rolls 0-4 pick the first, 5-7 the second and 8-9 the third.
        int roll = random.nextInt(totalWeight);
        int cumulative = 0;

        for (LootEntry entry : pool) {
            cumulative += entry.weight;
            if (roll < cumulative) {
                return entry;
            }
        }

        // Fallback to last entry
        return pool.isEmpty() ? null : pool.get(pool.size() - 1);
    }

    /**
     * Create an ItemStack from a loot entry with amount scaling
     */
    private ItemStack createItemStack(LootEntry entry, double multiplier) {
        try {
            // For "mod:item" the first two parts are used and any further parts are ignored. A
            // plain name looks in the minecraft namespace.
            String[] parts = entry.itemId.split(":");
            Item item;

            if (parts.length >= 2) {
                // Full registry name (mod:item)
                item = GameRegistry.findItem(parts[0], parts[1]);
            } else {
                // Just item name, assume minecraft namespace
                item = GameRegistry.findItem("minecraft", entry.itemId);
            }

            if (item == null) {
                AlnoVo.LOGGER.warn("Could not find item: " + entry.itemId);
                return null;
            }

            // Scale amount based on multiplier (but cap it)
            int baseAmount = entry.minAmount + random.nextInt(entry.maxAmount - entry.minAmount + 1);
            // Example: amount 10 with multiplier 3.0 is capped at 2x and gives 20. Amount 3 with
            // multiplier 0.5 gives ceil(1.5) = 2. The result is then clamped to 1-64.
            int finalAmount = (int) Math.ceil(baseAmount * Math.min(multiplier, 2.0)); // Cap at 2x for amount
            finalAmount = Math.max(1, Math.min(finalAmount, 64)); // Ensure 1-64 range

            return new ItemStack(item, finalAmount, entry.damage);

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error creating loot item " + entry.itemId + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Drop the loot to the killer's inventory or ground
     */
    private void dropLoot(EntityPlayerMP killer, EntityPlayerMP victim, List<ItemStack> loot) {
        // Try to add to inventory or drop on ground
        for (ItemStack stack : loot) {
            if (stack == null) continue;

            boolean added = false;

            if (PvPConfig.dropToKillerInventory) {
                // The stack itself is passed, so after a partial add only the remainder is dropped.
                added = killer.field_71071_by.func_70441_a(stack);
                if (!added && PvPConfig.dropToGroundIfInventoryFull) {
                    // Drop on ground
                    dropItemOnGround(victim, stack);
                    added = true;
                }
            }

            // This runs when inventory delivery is off or the add failed, so the item goes to the
            // victim's position.
            if (!added) {
                dropItemOnGround(victim, stack);
            }
        }

        // Sync the killer's inventory
        if (PvPConfig.dropToKillerInventory) {
            // This runs once after all stacks, not per item.
            killer.field_71069_bz.func_75142_b();
        }
    }

    /**
     * Drop item entities on the ground at victim's location
     */
    private void dropItemOnGround(EntityPlayer player, ItemStack stack) {
        // The item spawns at the victim's position, half a block up.
        EntityItem entityItem = new EntityItem(
            player.field_70170_p,
            player.field_70165_t,
            player.field_70163_u + 0.5,
            player.field_70161_v,
            stack.func_77946_l()
        );
        entityItem.field_145804_b = 10;
        player.field_70170_p.func_72838_d(entityItem);
    }

    /**
     * Check if killer is on anti-farm cooldown for this specific victim
     * War kills use a separate cooldown and limit
     */
    private boolean isOnAntiFarmCooldown(EntityPlayer killer, EntityPlayer victim, boolean isWarKill) {
        String killerUuid = killer.func_110124_au().toString();
        String victimUuid = victim.func_110124_au().toString();

        Map<String, List<Long>> killerHistory = killHistory.get(killerUuid);
        if (killerHistory == null) {
            return false;
        }

        List<Long> kills = killerHistory.get(victimUuid);
        if (kills == null || kills.isEmpty()) {
            return false;
        }

        long now = System.currentTimeMillis();
        long oneHourMs = 3_600_000L;

        // Determine cooldown and limit based on kill type
        int cooldownSeconds;
        int maxKillsPerHour;

        // A war value of 0 or less falls back to the general setting. The hourly limit below
        // follows the same rule.
        if (isWarKill && PvPConfig.warCooldownSeconds > 0) {
            // War kills use separate cooldown
            cooldownSeconds = PvPConfig.warCooldownSeconds;
        } else {
            cooldownSeconds = PvPConfig.antiFarmCooldownSeconds;
        }

        if (isWarKill && PvPConfig.warMaxKillsPerPlayerPerHour > 0) {
            // War kills have their own limit
            maxKillsPerHour = PvPConfig.warMaxKillsPerPlayerPerHour;
        } else {
            maxKillsPerHour = PvPConfig.maxKillsPerPlayerPerHour;
        }

        // The 1000L literal makes the product a long, so large cooldown settings cannot overflow
        // int arithmetic.
        long cooldownMs = cooldownSeconds * 1000L;

        // Check the most recent kill
        long lastKill = kills.get(kills.size() - 1);
        // Timestamps are appended in time order, so the last one is the newest.
        if (now - lastKill < cooldownMs) {
            return true;
        }

        // Check max kills per hour
        int killsInLastHour = 0;
        for (Long killTime : kills) {
            if (now - killTime < oneHourMs) {
                killsInLastHour++;
            }
        }

        // A limit of 0 or less blocks whenever any history exists for this pair.
        return killsInLastHour >= maxKillsPerHour;
    }

    /**
     * Record a kill for anti-farm tracking
     * Includes memory leak prevention with entry limits
     */
    private void recordKill(EntityPlayer killer, EntityPlayer victim) {
        if (!PvPConfig.antiFarmEnabled) {
            return;
        }

        String killerUuid = killer.func_110124_au().toString();
        String victimUuid = victim.func_110124_au().toString();

        // Memory leak prevention: cleanup if too many tracked killers
        if (killHistory.size() >= MAX_TRACKED_KILLERS && !killHistory.containsKey(killerUuid)) {
            cleanupOldData();
            // If still too many, don't track this kill
            if (killHistory.size() >= MAX_TRACKED_KILLERS) {
                return;
            }
        }

        Map<String, List<Long>> killerHistory = killHistory.computeIfAbsent(killerUuid, k -> new HashMap<>());

        // Memory leak prevention: limit victims per killer
        if (killerHistory.size() >= MAX_TRACKED_VICTIMS_PER_KILLER && !killerHistory.containsKey(victimUuid)) {
            return;
        }

        List<Long> kills = killerHistory.computeIfAbsent(victimUuid, k -> new ArrayList<>());
        kills.add(System.currentTimeMillis());

        // Cleanup old entries (older than 1 hour)
        long oneHourAgo = System.currentTimeMillis() - 3_600_000L;
        // Pruning runs after the add, so the current kill is always kept and the list holds at
        // most one hour.
        kills.removeIf(time -> time < oneHourAgo);
    }

    /**
     * Clean up old tracking data to prevent memory growth
     */
    public void cleanupOldData() {
        long oneHourAgo = System.currentTimeMillis() - 3_600_000L;

        // Clean up old kill timestamps
        Iterator<Map.Entry<String, Map<String, List<Long>>>> killerIter = killHistory.entrySet().iterator();
        // Removal goes through the iterators, so entries can be dropped while the maps are walked.
        while (killerIter.hasNext()) {
            Map<String, List<Long>> victims = killerIter.next().getValue();

            Iterator<Map.Entry<String, List<Long>>> victimIter = victims.entrySet().iterator();
            while (victimIter.hasNext()) {
                List<Long> kills = victimIter.next().getValue();
                kills.removeIf(time -> time < oneHourAgo);
                if (kills.isEmpty()) {
                    victimIter.remove();
                }
            }

            // Empty inner maps are removed so the killer count used by the cap actually falls.
            if (victims.isEmpty()) {
                killerIter.remove();
            }
        }
    }

    /**
     * Get remaining cooldown for a specific kill
     */
    public int getRemainingCooldown(EntityPlayer killer, EntityPlayer victim) {
        // This overload always uses the non-war cooldown.
        return getRemainingCooldown(killer, victim, false);
    }

    public int getRemainingCooldown(EntityPlayer killer, EntityPlayer victim, boolean isWarKill) {
        String killerUuid = killer.func_110124_au().toString();
        String victimUuid = victim.func_110124_au().toString();

        Map<String, List<Long>> killerHistory = killHistory.get(killerUuid);
        if (killerHistory == null) {
            return 0;
        }

        List<Long> kills = killerHistory.get(victimUuid);
        if (kills == null || kills.isEmpty()) {
            return 0;
        }

        long now = System.currentTimeMillis();
        long lastKill = kills.get(kills.size() - 1);
        long elapsed = now - lastKill;

        // Get appropriate cooldown based on kill type
        int cooldownSeconds;
        if (isWarKill && PvPConfig.warCooldownSeconds > 0) {
            cooldownSeconds = PvPConfig.warCooldownSeconds;
        } else {
            cooldownSeconds = PvPConfig.antiFarmCooldownSeconds;
        }
        long cooldownMs = cooldownSeconds * 1000L;

        if (elapsed >= cooldownMs) {
            return 0;
        }

        // Integer division truncates, so 2500 ms left reports 2 and 500 ms left reports 0. That is
        // why the caller checks for a value above 0.
        return (int) ((cooldownMs - elapsed) / 1000);
    }

    /**
     * Format cooldown time in a readable format
     */
    private String formatCooldown(int seconds) {
        // Examples: 45 gives "45s", 120 gives "2m" and 125 gives "2m 5s".
        if (seconds < 60) {
            return seconds + "s";
        } else {
            int minutes = seconds / 60;
            int secs = seconds % 60;
            if (secs == 0) {
                return minutes + "m";
            }
            return minutes + "m " + secs + "s";
        }
    }

    /**
     * Get a detailed breakdown of multipliers for debugging/display
     */
    public String getMultiplierBreakdown(PvPHelper.PvPContext context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Multiplier Breakdown:\n");

        double total = 1.0;

        if (PvPConfig.useRelationMultipliers) {
            double relMult;
            String relType;
            if (context.sameAffiliation) {
                relMult = PvPConfig.sameAffiliationMultiplier;
                relType = "Same Village";
            } else if (context.atWar) {
                relMult = PvPConfig.warLootMultiplier;
                relType = "At War";
            } else if (context.allied) {
                relMult = PvPConfig.alliedLootMultiplier;
                relType = "Allied";
            } else {
                relMult = PvPConfig.neutralLootMultiplier;
                relType = "Neutral";
            }
            sb.append("  Relation (").append(relType).append("): x").append(relMult).append("\n");
            total *= relMult;
        }

        if (PvPConfig.useStrengthMultipliers) {
            double powerRatio = getStrengthRatio(context);
            double strMult;
            String strType;
            if (powerRatio <= PvPConfig.strengthRatioUnderdog) {
                strMult = PvPConfig.weakerKillsStrongerMultiplier;
                strType = "Underdog";
            } else if (powerRatio >= PvPConfig.strengthRatioOverpowered) {
                strMult = PvPConfig.strongerKillsWeakerMultiplier;
                strType = "Overpowered";
            } else {
                strMult = PvPConfig.equalStrengthMultiplier;
                strType = "Equal";
            }
            sb.append("  Strength (").append(strType).append(", ratio: ")
              .append(String.format("%.2f", powerRatio)).append("x): x").append(strMult).append("\n");
            total *= strMult;
        }

        if (PvPConfig.useLevelDifferenceMultipliers) {
            double lvlMult = 1.0;
            String lvlType = "Normal";
            int levelDiff = context.levelDifference;
            if (levelDiff < -PvPConfig.levelDifferenceThreshold) {
                lvlMult = PvPConfig.underdogLevelMultiplier;
                lvlType = "Underdog";
            } else if (levelDiff > PvPConfig.levelDifferenceThreshold) {
                lvlMult = PvPConfig.overpoweredLevelMultiplier;
                lvlType = "Overpowered";
            }
            sb.append("  Level (").append(lvlType).append(", diff: ").append(levelDiff).append("): x").append(lvlMult).append("\n");
            total *= lvlMult;
        }

        if (PvPConfig.leaderKillBonus && context.defender.isLeader()) {
            sb.append("  Leader Kill Bonus: x").append(PvPConfig.leaderKillMultiplier).append("\n");
            total *= PvPConfig.leaderKillMultiplier;
        }

        if (PvPConfig.jinchurikiKillBonus && context.defender.isJinchuriki()) {
            sb.append("  Jinchuriki Kill Bonus: x").append(PvPConfig.jinchurikiKillMultiplier).append("\n");
            total *= PvPConfig.jinchurikiKillMultiplier;
        }

        sb.append("  TOTAL: x").append(String.format("%.2f", total));
        return sb.toString();
    }
}
