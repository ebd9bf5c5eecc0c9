package alnovo.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import alnovo.AlnoVo;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for the PvP loot and attack permission system.
 * Handles village-based attack rules and configurable loot drop tables.
 *
 * This mod provides its own custom PvP system with:
 * - Attack permission rules based on village relationships
 * - Configurable loot drops
 */
public class PvPConfig {

    /**
     * Null until init, and reload() does nothing before then, so every field keeps its initializer
     * until init runs.
     */
    private static Configuration config;

    // === GENERAL ===
    public static boolean pvpEnabled = true;                 // Master switch for PvP system

    // === ATTACK PERMISSIONS BY AFFILIATION ===
    public static boolean allowSameAffiliationPvP = false;   // Same village can fight each other
    public static boolean allowAlliedPvP = false;            // Allied villages can fight each other
    public static boolean allowNeutralPvP = true;            // Neutral villages can fight each other
    public static boolean allowWarPvP = true;                // Villages at war can fight each other
    public static boolean allowNoAffiliationPvP = true;      // Players with no village can fight

    // === LOOT DROPS ===
    public static boolean lootDropsEnabled = true;           // Enable loot drops from kills
    public static boolean dropToKillerInventory = true;      // True = direct to inventory, False = ground
    public static boolean dropToGroundIfInventoryFull = true; // Fall back to ground if inventory full
    public static int maxDropsPerKill = 8;                   // Maximum item stacks dropped per kill
    /**
     * Read through getFloat, so the stored value is a float widened to double. For example, 0.1 in
     * the file becomes about 0.10000000149 here.
     */
    public static double baseDropChance = 1.0;               // Base chance for loot (0.0-1.0)

    // === MULTIPLIERS (Loot Chance) - Based on village relation ===
    public static boolean useRelationMultipliers = true;     // Use multipliers based on relation type
    public static double warLootMultiplier = 1.5;            // Loot chance in wartime
    public static double neutralLootMultiplier = 1.0;        // Loot chance between neutral villages
    public static double alliedLootMultiplier = 0.5;         // Loot chance between allies (if allowed)
    public static double sameAffiliationMultiplier = 0.25; // Loot chance in same village (if allowed)

    // === STRENGTH-BASED MULTIPLIERS (Based on Skill Points) ===
    public static boolean useStrengthMultipliers = true;     // Use strength-based loot bonuses
    /**
     * With the defaults and a victim at 1000 SP, the overpowered cutoff is 2000 SP and the
     * underdog cutoff is 500 SP.
     */
    public static double strengthRatioOverpowered = 2.0;     // If killer SP > victim SP * this = "killer overpowered"
    public static double strengthRatioUnderdog = 0.5;        // If killer SP < victim SP * this = "killer is underdog"
    public static double weakerKillsStrongerMultiplier = 2.0; // Loot multiplier when weaker kills stronger
    public static double strongerKillsWeakerMultiplier = 0.5; // Loot multiplier when stronger kills weaker
    public static double equalStrengthMultiplier = 1.0;      // Loot multiplier when matched

    // === MULTIPLIERS (Loot Chance) - Based on level difference ===
    public static boolean useLevelDifferenceMultipliers = false;  // Use level difference for loot bonus
    public static int levelDifferenceThreshold = 10;         // Level diff to trigger bonus
    public static double underdogLevelMultiplier = 1.5;      // Bonus when lower level kills higher
    public static double overpoweredLevelMultiplier = 0.75;  // Reduction when higher level kills lower

    // === SPECIAL KILLS ===
    public static boolean leaderKillBonus = true;            // Extra loot for killing village leaders
    public static double leaderKillMultiplier = 2.0;         // Multiplier for leader kills
    public static boolean jinchurikiKillBonus = false;       // Extra loot for killing Jinchuriki
    public static double jinchurikiKillMultiplier = 3.0;     // Multiplier for Jinchuriki kills

    // === ANTI-FARM PROTECTION ===
    public static boolean antiFarmEnabled = true;            // Enable anti-farming protection
    public static int antiFarmCooldownSeconds = 120;         // Seconds before same player can drop loot again (default for neutral/allied/same-village)
    public static int warCooldownSeconds = 30;               // Seconds before same player can drop loot again (AT WAR)
    public static int maxKillsPerPlayerPerHour = 8;          // Max times you can get loot from same player per hour (default)
    public static int warMaxKillsPerPlayerPerHour = 0;       // Max times you can get loot from same player per hour (AT WAR) - 0 = use normal limit

    // === ANNOUNCEMENTS ===
    public static boolean announceWarKills = true;           // Announce kills in wartime
    public static boolean announceLeaderKills = true;        // Announce when a leader is killed
    public static boolean announceJinchurikiKills = true;    // Announce Jinchuriki kills

    // === LOOT POOL (parsed from config) ===
    private static List<LootEntry> lootPool = new ArrayList<>();

    /**
     * Represents a single loot drop entry.
     */
    public static class LootEntry {
        /**
         * All fields are final, so an entry cannot change after it is built. Entries built by
         * parse always have damage >= 0, 0 <= minAmount <= maxAmount and weight >= 1.
         */
        public final String itemId;      // e.g., "NarutoDestination:JutsuScroll" or "minecraft:diamond"
        public final int damage;         // Item damage/meta
        public final int minAmount;
        public final int maxAmount;
        public final int weight;         // Higher weight = more likely

        /**
         * The constructor does no validation, and only parse enforces the ranges above.
         */
        public LootEntry(String itemId, int damage, int minAmount, int maxAmount, int weight) {
            this.itemId = itemId;
            this.damage = damage;
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
            this.weight = weight;
        }

        /**
         * Parse a loot entry from config string.
         * Format: modid:item:damage:amount:weight OR modid:item:damage:min-max:weight
         * OR: item:damage:amount:weight (4 parts, item id without mod id)
         * Examples:
         *   "NarutoDestination:JutsuScroll:28:1:50" (damage 28, amount 1, weight 50)
         *   "minecraft:diamond:0:1-3:10" (damage 0, amount 1-3, weight 10)
         * Returns null for entries with fewer than 4 parts or invalid numbers.
         */
        public static LootEntry parse(String entry) {
            // Every failure is caught, logged and turned into null. This covers a null entry, a
            // non-numeric field, and a range with no upper bound such as "1-".
            try {
                // Parts past the fifth are ignored.
                String[] parts = entry.split(":");
                if (parts.length < 4) {
                    return null; // Invalid format
                }

                String itemId;
                int damage;
                String amountPart;
                int weight;

                // With five or more parts, the first two form the item ID. For example,
                // "minecraft:diamond:0:1-3:10" gives ID "minecraft:diamond", damage 0, amount
                // "1-3" and weight 10.
                if (parts.length >= 5) {
                    // Format: modid:item:damage:amount:weight
                    itemId = parts[0] + ":" + parts[1];
                    damage = Integer.parseInt(parts[2]);
                    amountPart = parts[3];
                    weight = Integer.parseInt(parts[4]);
                } else {
                    // Format: item:damage:amount:weight
                    itemId = parts[0];
                    // With exactly four parts, the ID is a single part. For example,
                    // "diamond:0:2:5" gives ID "diamond", damage 0, amount 2 and weight 5.
                    damage = Integer.parseInt(parts[1]);
                    amountPart = parts[2];
                    weight = Integer.parseInt(parts[3]);
                }

                int minAmount, maxAmount;
                // Any minus sign is taken as the range separator. So "-3" splits into an empty
                // first part, fails to parse, and the entry is rejected.
                if (amountPart.contains("-")) {
                    String[] amounts = amountPart.split("-");
                    minAmount = Math.max(0, Integer.parseInt(amounts[0])); // No negative amounts
                    maxAmount = Math.max(0, Integer.parseInt(amounts[1]));
                } else {
                    minAmount = maxAmount = Math.max(0, Integer.parseInt(amountPart)); // No negative amounts
                }

                // Ensure min <= max
                if (minAmount > maxAmount) {
                    int temp = minAmount;
                    minAmount = maxAmount;
                    maxAmount = temp;
                }

                // Ensure damage is non-negative
                damage = Math.max(0, damage);

                // Weight is raised to at least 1, so a weight of 0 or -4 still gives the entry a
                // chance. The total weight is therefore never less than the pool size.
                return new LootEntry(itemId, damage, minAmount, maxAmount, Math.max(1, weight));
            } catch (Exception e) {
                AlnoVo.LOGGER.warn("Failed to parse loot entry: " + entry + " - " + e.getMessage());
                return null;
            }
        }

        @Override
        public String toString() {
            // Produces the same format parse reads, e.g. "minecraft:diamond:0:1-3:10". A fixed
            // amount prints as one number, as in "minecraft:diamond:0:2:10".
            String amount = (minAmount == maxAmount) ? String.valueOf(minAmount) : minAmount + "-" + maxAmount;
            return itemId + ":" + damage + ":" + amount + ":" + weight;
        }
    }

    /**
     * Initialize the configuration from a file.
     */
    public static void init(File configFile) {
        // Only the first init call takes effect, and later calls with another file are ignored.
        if (config == null) {
            config = new Configuration(configFile);
            loadConfig();
        }
    }

    /**
     * Exceptions are logged, not rethrown, so a failure part way leaves earlier fields updated and
     * later ones unchanged. The finally block saves whenever the config changed, which writes
     * missing keys with their defaults.
     */
    private static void loadConfig() {
        try {
            config.load();

            // === GENERAL ===
            pvpEnabled = config.getBoolean(
                "pvpEnabled",
                "attack_permissions",
                true,
                "Master switch for the PvP system. If false, this mod won't affect PvP at all."
            );

            // === ATTACK PERMISSIONS ===
            allowSameAffiliationPvP = config.getBoolean(
                "allowSameAffiliationPvP",
                "attack_permissions",
                false,
                "Allow players from the same village to attack each other."
            );

            allowAlliedPvP = config.getBoolean(
                "allowAlliedPvP",
                "attack_permissions",
                false,
                "Allow players from allied villages to attack each other."
            );

            allowNeutralPvP = config.getBoolean(
                "allowNeutralPvP",
                "attack_permissions",
                true,
                "Allow players from neutral villages to attack each other."
            );

            allowWarPvP = config.getBoolean(
                "allowWarPvP",
                "attack_permissions",
                true,
                "Allow players from villages at war to attack each other."
            );

            allowNoAffiliationPvP = config.getBoolean(
                "allowNoAffiliationPvP",
                "attack_permissions",
                true,
                "Allow players with no village affiliation to participate in PvP."
            );

            // === LOOT DROPS ===
            lootDropsEnabled = config.getBoolean(
                "lootDropsEnabled",
                "loot_drops",
                true,
                "Enable loot drops from PvP kills."
            );

            dropToKillerInventory = config.getBoolean(
                "dropToKillerInventory",
                "loot_drops",
                true,
                "If true, loot goes directly to killer's inventory. If false, drops on ground."
            );

            dropToGroundIfInventoryFull = config.getBoolean(
                "dropToGroundIfInventoryFull",
                "loot_drops",
                true,
                "If dropToKillerInventory is true but inventory is full, drop on ground instead."
            );

            // Clamped to 1–64.
            maxDropsPerKill = config.getInt(
                "maxDropsPerKill",
                "loot_drops",
                8,
                1,
                64,
                "Maximum number of different item stacks that can drop per kill."
            );

            // Clamped to 0.0–1.0. Each multiplier below is clamped separately to 0–10.
            baseDropChance = config.getFloat(
                "baseDropChance",
                "loot_drops",
                1.0f,
                0.0f,
                1.0f,
                "Base chance (0.0-1.0) for loot to drop at all. Multipliers are applied after this."
            );

            // === MULTIPLIERS (by relation) ===
            useRelationMultipliers = config.getBoolean(
                "useRelationMultipliers",
                "multipliers_relation",
                true,
                "Apply loot multipliers based on village relationships."
            );

            warLootMultiplier = config.getFloat(
                "warLootMultiplier",
                "multipliers_relation",
                1.5f,
                0.0f,
                10.0f,
                "Loot multiplier for kills in wartime."
            );

            neutralLootMultiplier = config.getFloat(
                "neutralLootMultiplier",
                "multipliers_relation",
                1.0f,
                0.0f,
                10.0f,
                "Loot multiplier for kills between neutral villages."
            );

            alliedLootMultiplier = config.getFloat(
                "alliedLootMultiplier",
                "multipliers_relation",
                0.5f,
                0.0f,
                10.0f,
                "Loot multiplier for kills between allied villages (if allowed)."
            );

            sameAffiliationMultiplier = config.getFloat(
                "sameAffiliationMultiplier",
                "multipliers_relation",
                0.25f,
                0.0f,
                10.0f,
                "Loot multiplier for same-village kills (if allowed)."
            );

            // === STRENGTH-BASED MULTIPLIERS (by skill points) ===
            useStrengthMultipliers = config.getBoolean(
                "useStrengthMultipliers",
                "multipliers_strength",
                true,
                "Apply loot multipliers based on combat power ratio.\n" +
                "Combat power = Total Skill Points."
            );

            // The 1.1 minimum keeps this ratio above 1, and strengthRatioUnderdog's 0.99 maximum
            // keeps that ratio below 1. So no killer can be both overpowered and underdog.
            strengthRatioOverpowered = config.getFloat(
                "strengthRatioOverpowered",
                "multipliers_strength",
                2.0f,
                1.1f,
                10.0f,
                "If killer's SP are this many times higher than victim's, killer is 'overpowered'.\n" +
                "Example: 2.0 means if killer has 2x or more the victim's power, they get reduced loot."
            );

            strengthRatioUnderdog = config.getFloat(
                "strengthRatioUnderdog",
                "multipliers_strength",
                0.5f,
                0.1f,
                0.99f,
                "If killer's SP are this ratio or less compared to victim, killer is 'underdog'.\n" +
                "Example: 0.5 means if killer has half or less the victim's power, they get bonus loot.\n" +
                "This is the inverse of overpowered - 0.5 here means victim is 2x stronger."
            );

            weakerKillsStrongerMultiplier = config.getFloat(
                "weakerKillsStrongerMultiplier",
                "multipliers_strength",
                2.0f,
                0.0f,
                10.0f,
                "Loot multiplier when a weaker player kills a stronger player (underdog bonus)."
            );

            strongerKillsWeakerMultiplier = config.getFloat(
                "strongerKillsWeakerMultiplier",
                "multipliers_strength",
                0.5f,
                0.0f,
                10.0f,
                "Loot multiplier when a stronger player kills a weaker player (reduced for stomping)."
            );

            equalStrengthMultiplier = config.getFloat(
                "equalStrengthMultiplier",
                "multipliers_strength",
                1.0f,
                0.0f,
                10.0f,
                "Loot multiplier when players are within the strength ratio thresholds."
            );

            // === MULTIPLIERS (by level difference) ===
            useLevelDifferenceMultipliers = config.getBoolean(
                "useLevelDifferenceMultipliers",
                "multipliers_level",
                false,
                "Apply additional multipliers based on level difference."
            );

            levelDifferenceThreshold = config.getInt(
                "levelDifferenceThreshold",
                "multipliers_level",
                10,
                1,
                100000,
                "Level difference needed to trigger level multipliers."
            );

            underdogLevelMultiplier = config.getFloat(
                "underdogLevelMultiplier",
                "multipliers_level",
                1.5f,
                0.0f,
                10.0f,
                "Additional multiplier for lower level player killing higher level."
            );

            overpoweredLevelMultiplier = config.getFloat(
                "overpoweredLevelMultiplier",
                "multipliers_level",
                0.75f,
                0.0f,
                10.0f,
                "Multiplier reduction for higher level player killing lower level."
            );

            // === SPECIAL KILLS ===
            leaderKillBonus = config.getBoolean(
                "leaderKillBonus",
                "special_bonuses",
                true,
                "Apply bonus multiplier for killing village leaders (Kage, etc.)."
            );

            leaderKillMultiplier = config.getFloat(
                "leaderKillMultiplier",
                "special_bonuses",
                2.0f,
                0.0f,
                10.0f,
                "Loot multiplier for killing a village leader."
            );

            jinchurikiKillBonus = config.getBoolean(
                "jinchurikiKillBonus",
                "special_bonuses",
                false,
                "Apply bonus multiplier for killing Jinchuriki."
            );

            jinchurikiKillMultiplier = config.getFloat(
                "jinchurikiKillMultiplier",
                "special_bonuses",
                3.0f,
                0.0f,
                10.0f,
                "Loot multiplier for killing a Jinchuriki."
            );

            // === ANTI-FARM ===
            antiFarmEnabled = config.getBoolean(
                "antiFarmEnabled",
                "anti_farm",
                true,
                "Enable anti-farming protection to prevent loot abuse."
            );

            antiFarmCooldownSeconds = config.getInt(
                "antiFarmCooldownSeconds",
                "anti_farm",
                120,
                0,
                86400,
                "Cooldown in seconds before you can get loot from killing the same player again.\n" +
                "This is the default cooldown for neutral/allied/same-village kills."
            );

            warCooldownSeconds = config.getInt(
                "warCooldownSeconds",
                "anti_farm",
                30,
                0,
                86400,
                "Cooldown in seconds for kills between affiliations at WAR.\n" +
                "Set to 0 to use the normal antiFarmCooldownSeconds for war kills.\n" +
                "Lower values encourage more active warfare."
            );

            // The minimum is 1, so this limit is never 0. Only warMaxKillsPerPlayerPerHour allows
            // 0.
            maxKillsPerPlayerPerHour = config.getInt(
                "maxKillsPerPlayerPerHour",
                "anti_farm",
                8,
                1,
                1000,
                "Maximum times you can get loot from killing the same player per hour.\n" +
                "This is the default limit for neutral/allied/same-village kills."
            );

            warMaxKillsPerPlayerPerHour = config.getInt(
                "warMaxKillsPerPlayerPerHour",
                "anti_farm",
                0,
                0,
                1000,
                "Maximum kills per hour during wartime. Set to 0 to use normal limit.\n" +
                "Higher values allow more frequent loot during active wars."
            );

            // === ANNOUNCEMENTS ===
            announceWarKills = config.getBoolean(
                "announceWarKills",
                "announcements",
                true,
                "Announce kills between villages at war to all players."
            );

            announceLeaderKills = config.getBoolean(
                "announceLeaderKills",
                "announcements",
                true,
                "Announce when a village leader is killed."
            );

            // The file default is false, so the field's initializer of true only holds until the
            // config loads.
            announceJinchurikiKills = config.getBoolean(
                "announceJinchurikiKills",
                "announcements",
                false,
                "Announce when a Jinchuriki is killed."
            );

            // === LOOT POOL ===
            // Default loot pool using Naruto Destination tokens and randomizers:
            // Tokens have damage values: xptoken(1,5,10,50), sptoken(1,5,10,50), jptoken(1,5), rpToken(1)
            // Randomizers have damage: 0 for random generation
            // Format: modid:id:damage:amount:weight
            String[] defaultLoot = {
                // XP/SP/JP Tokens - damage specifies points, amount specifies count
                "NarutoDestination:xptoken:1:1-10:40",
                "NarutoDestination:xptoken:5:1-8:25",
                "NarutoDestination:xptoken:10:1-5:15",
                "NarutoDestination:xptoken:50:1-2:5",
                "NarutoDestination:sptoken:1:1-10:30",
                "NarutoDestination:sptoken:5:1-3:15",
                "NarutoDestination:sptoken:10:1-2:8",
                "NarutoDestination:sptoken:50:1:5",
                "NarutoDestination:jptoken:1:1-2:25",
                "NarutoDestination:jptoken:5:1:12",
                "NarutoDestination:rpToken:1:1:15",
                // DNA
                "NarutoDestination:unidentifieddna:0:1-2:15",
                // Randomizers (damage 0 = random generation)
                "NarutoDestination:kgrandomizer:0:1:5",
                "NarutoDestination:naturerandomizer:0:1:8",
                "NarutoDestination:clanrandomizer:0:1:6",
                "NarutoDestination:sagerandomizer:0:1:4",
            };

            // The default list is written to the file on first load. After that, the file's list
            // replaces it entirely, so deleting a line removes that drop.
            String[] lootEntries = config.getStringList(
                "lootPool",
                "loot_pool",
                defaultLoot,
                "Loot pool for PvP drops.\n" +
                "Format: modid:itemID:damage:amount:weight\n" +
                "Amount can be a single number or range (e.g., 1-5)\n" +
                "Weight determines relative drop chance (higher = more likely)\n" +
                "\n" +
                "Naruto Destination Tokens:\n" +
                "  - xptoken, sptoken, jptoken, rpToken (damage = points: 1, 5, 10, 50)\n" +
                "\n" +
                "Naruto Destination Randomizers (damage 0 = random):\n" +
                "  - kgrandomizer, naturerandomizer, clanrandomizer\n" +
                "  - dojutsurandomizer, sagerandomizer, mangekyourandomizer\n" +
                "  - affrandomizer, landrandomizer, tbrandomizer\n" +
                "  - cursemarkrandomizer, JutsuRandomizerCombat, JutsuRandomizerMobility\n" +
                "\n" +
                "Other Tokens:\n" +
                "  - tokenitem (0=TSO, 1=Puppet, 2=SO6P, 3=ClaimBlock)\n" +
                "  - rankeventtoken, JashinToken"
            );

            // Parse loot entries
            lootPool.clear();
            for (String entry : lootEntries) {
                String trimmed = entry.trim();
                // Blank lines and lines starting with "#" are skipped, so entries can be commented
                // out inside the list.
                if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
                    LootEntry parsed = LootEntry.parse(trimmed);
                    // Unparseable entries were already logged by parse and are dropped here. The
                    // pool may end up empty.
                    if (parsed != null) {
                        lootPool.add(parsed);
                    }
                }
            }

            AlnoVo.LOGGER.info("Loaded " + lootPool.size() + " loot entries for PvP system");

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading PvPConfig: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Get the loot pool for random drops.
     * @return List of loot entries
     */
    public static List<LootEntry> getLootPool() {
        // Returns a copy of the list. Entries are immutable, so nothing done to the copy can alter
        // the pool.
        return new ArrayList<>(lootPool);
    }

    /**
     * Get total weight of loot pool for random selection.
     * @return Total weight
     */
    public static int getTotalLootWeight() {
        // This is the int sum of all weights, and 0 for an empty pool. With the default pool it is
        // 233.
        int total = 0;
        for (LootEntry entry : lootPool) {
            total += entry.weight;
        }
        return total;
    }

    /**
     * Reload the configuration.
     */
    public static void reload() {
        if (config != null) {
            // Cleared first, so if loading fails before the pool is rebuilt, no entries from the
            // old file remain.
            lootPool.clear();
            config.load();
            loadConfig();
            AlnoVo.LOGGER.info("PvPConfig reloaded");
        }
    }
}
