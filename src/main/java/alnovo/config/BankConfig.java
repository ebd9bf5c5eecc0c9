package alnovo.config;

import cpw.mods.fml.common.registry.GameData;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for the Village Bank system.
 * Handles paginated item storage, rank permissions, and item blacklisting.
 */
public class BankConfig {

    /**
     * This stays null until init runs, and reload() does nothing before then.
     */
    private static Configuration config;

    // --- General ---
    public static boolean enabled = true;
    public static int defaultPages = 1;           // Default number of pages for new banks
    public static int maxPages = 10;              // Maximum pages allowed per bank

    /**
     * If true, a "Village Bank" button will appear in the /villages GUI.
     */
    public static boolean enableBankGuiButton = true;

    /**
     * If true, all deposits and withdrawals are logged to a transaction file.
     * Useful for auditing and tracking item flow.
     */
    public static boolean transactionLogging = true;

    // --- Permissions ---
    /** Set of rank IDs read from the leadershipRankIds setting */
    private static Set<String> leadershipRanks = new HashSet<>();

    // --- Item Blacklist ---
    /** Set of item registry names that cannot be stored in the bank */
    private static Set<String> blacklistedItems = new HashSet<>();

    /**
     * Initialize the configuration from a file.
     */
    public static void init(File configFile) {
        // Only the first init call takes effect. Later calls are ignored, even with a different
        // file.
        if (config == null) {
            config = new Configuration(configFile);
            loadConfig();
        }
    }

    /**
     * Any exception is logged and swallowed. Fields read before the failure keep their new values
     * and the rest keep their previous ones. The finally block saves whenever the config changed,
     * which writes missing keys and their defaults back to the file.
     */
    private static void loadConfig() {
        try {
            config.load();

            // --- General settings ---
            enabled = config.getBoolean(
                "enabled",
                "general",
                true,
                "Enable the village bank system"
            );

            // Clamped to 1–10, the same range as maxPages.
            defaultPages = config.getInt(
                "defaultPages",
                "general",
                1,
                1,
                10,
                "Default number of pages for new banks"
            );

            // The config default matches the field's initial value of 10.
            maxPages = config.getInt(
                "maxPages",
                "general",
                10,
                1,
                10,
                "Maximum number of pages for village banks"
            );

            transactionLogging = config.getBoolean(
                "transactionLogging",
                "general",
                true,
                "Log all deposits and withdrawals to a file for auditing"
            );

            enableBankGuiButton = config.getBoolean(
                "enableBankGuiButton",
                "GUI",
                true,
                "Display the button for the village bank in the /villages menu."
            );

            // --- Permissions ---
            String[] defaultLeadershipRanks = {
                "Kage", "Advisor", "ShadowKage", "Hokage", "Kazekage", "Mizukage", "Tsuchikage", "Raikage"
            };
            // The default list is written only when the key is absent. After that, the file's list
            // replaces it entirely.
            String[] leadership = config.get(
                "permissions",
                "leadershipRankIds",
                defaultLeadershipRanks,
                "Rank IDs that can lock pages and manage the bank.\n" +
                "These ranks ignore page mode restrictions.\n" +
                "Use rank IDs like: Kage, Advisor, ShadowKage, AkatsukiLeader"
            ).getStringList();

            // Cleared before refilling, so ranks removed from the file do not survive a reload.
            leadershipRanks.clear();
            for (String rankId : leadership) {
                if (rankId != null && !rankId.trim().isEmpty()) {
                    // Try to parse as integer (legacy support)
                    try {
                        // A numeric entry such as "3" goes through NarutoRank.fromLegacyInt and is
                        // stored under that rank's ID; a number with no rank is skipped. Any other
                        // text is stored trimmed, as given.
                        int legacyInt = Integer.parseInt(rankId.trim());
                        NarutoRank rank = NarutoRank.fromLegacyInt(legacyInt);
                        if (rank != null) {
                            leadershipRanks.add(rank.getId());
                        }
                    } catch (NumberFormatException e) {
                        // It's a string ID
                        leadershipRanks.add(rankId.trim());
                    }
                }
            }

            // --- Item Blacklist ---
            String[] defaultBlacklist = {};
            String[] blacklist = config.get(
                "restrictions",
                "blacklistedItems",
                defaultBlacklist,
                "Items that cannot be stored in village banks.\n" +
                "Use registry names like 'minecraft:diamond' or 'modid:itemname'.\n" +
                "Supports metadata with 'modid:itemname:meta' format."
            ).getStringList();

            // Cleared before refilling, so items removed from the file are no longer blocked after
            // a reload.
            blacklistedItems.clear();
            for (String item : blacklist) {
                if (item != null && !item.isEmpty()) {
                    // Stored lowercased, and isBlacklisted lowercases the registry name too, so
                    // matching ignores case. Unlike rank IDs, these entries are not trimmed.
                    blacklistedItems.add(item.toLowerCase());
                }
            }

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading BankConfig: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    // =========================================================================
    // === PERMISSION HELPERS (Delegated to RankPermissionsConfig) ===
    // =========================================================================

    /**
     * Check if a rank can lock/manage bank settings.
     * Delegates to RankPermissionsConfig.
     * @param rankId The rank ID/name to check
     */
    public static boolean isLeadershipRank(String rankId) {
        // Delegate to RankPermissionsConfig
        return RankPermissionsConfig.canManageBankPages(rankId);
    }

    /**
     * Check if a rank can lock/manage bank settings (by rank index).
     * @param rankIndex The rank index to check
     */
    public static boolean isLeadershipRank(int rankIndex) {
        // Delegate to RankPermissionsConfig
        return RankPermissionsConfig.canManageBankPages(NarutoRank.fromLegacyInt(rankIndex));
    }

    /**
     * Check if a rank can access the bank at all.
     * @param rankId The rank ID/name to check
     */
    public static boolean canAccessBank(String rankId) {
        return RankPermissionsConfig.canAccessBank(rankId);
    }

    /**
     * Check if a rank can access the bank at all (by rank index).
     * @param rankIndex The rank index to check
     */
    public static boolean canAccessBank(int rankIndex) {
        // Each int overload converts the legacy rank index with NarutoRank.fromLegacyInt and then
        // asks RankPermissionsConfig.
        return RankPermissionsConfig.canAccessBank(NarutoRank.fromLegacyInt(rankIndex));
    }

    /**
     * Check if a rank can bypass all bank restrictions (lock overrides, blacklisted items, etc.).
     * @param rankId The rank ID/name to check
     */
    public static boolean canBypassRestrictions(String rankId) {
        return RankPermissionsConfig.canBypassBankRestrictions(rankId);
    }

    /**
     * Check if a rank can bypass all bank restrictions (by rank index).
     * @param rankIndex The rank index to check
     */
    public static boolean canBypassRestrictions(int rankIndex) {
        return RankPermissionsConfig.canBypassBankRestrictions(NarutoRank.fromLegacyInt(rankIndex));
    }

    // =========================================================================
    // === ITEM BLACKLIST ===
    // =========================================================================

    /**
     * Check if an item is blacklisted (cannot be stored in banks).
     * @param stack The item stack to check
     * @return true if the item cannot be stored
     */
    public static boolean isBlacklisted(ItemStack stack) {
        // A null stack, or a stack with no item, is never blacklisted.
        if (stack == null || stack.func_77973_b()== null) return false;

        Item item = stack.func_77973_b();
        String registryName = GameData.getItemRegistry().func_148750_c(item);
        // An item with no registry name is never blacklisted.
        if (registryName == null) return false;

        registryName = registryName.toLowerCase();

        // Check exact match
        if (blacklistedItems.contains(registryName)) {
            return true;
        }

        // Check with metadata (modid:name:meta format)
        String withMeta = registryName + ":" + stack.func_77960_j();
        return blacklistedItems.contains(withMeta);
    }

    /**
     * Get the message shown when an item is blacklisted.
     * Currently just returns a standard message.
     * @param stack The item stack
     * @return Message text
     */
    public static String getBlacklistMessage(ItemStack stack) {
        return "This item cannot be stored in the bank!";
    }

    /**
     * Get all blacklisted item registry names.
     */
    public static Set<String> getBlacklistedItems() {
        // Returns a copy, so changes to it do not affect the live blacklist.
        return new HashSet<>(blacklistedItems);
    }

    // =========================================================================
    // === RELOAD ===
    // =========================================================================

    /**
     * Reload the configuration.
     */
    public static void reload() {
        // Before init there is no file to read, so this does nothing.
        if (config != null) {
            leadershipRanks.clear();
            blacklistedItems.clear();
            config.load();
            loadConfig();
            AlnoVo.LOGGER.info("BankConfig reloaded");
        }
    }
}
