/*
 * Loads the fast-travel transport settings from a Forge configuration file into public static
 * fields that other code reads directly. init creates the Configuration once and loadConfig fills
 * every field, while reload reads the same file again. The rank IDs allowed to set locations stay
 * in a private set and are queried through canSetLocation. isTransportAllowed and
 * getTransportPrice map a relationship type string to the matching flag or price, and fall back to
 * the neutral values for null or unknown types.
 */
package alnovo.config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for fast travel transport system.
 */
public class TransportConfig {
    
    /**
     * Shared by init, loadConfig and reload, and null until init runs, so reload does nothing
     * before the first init.
     */
    private static Configuration config;
    
    // Relationship settings
    public static boolean allowTransportWar = false;
    /**
     * Besides the NEUTRAL case, this flag also answers for a null relationship type and for any
     * type that isTransportAllowed does not recognise, CUSTOM included.
     */
    public static boolean allowTransportNeutral = true;
    public static boolean allowTransportAllied = true;
    public static boolean allowTransportSameAffiliation = true;
    public static boolean allowTransportToNone = true;
    public static boolean allowTransportFromNone = true;
    
    /**
     * Read from the "GUI" category, unlike the relationship flags above, which come from
     * "relationships".
     */
    public static boolean enableTransportGuiButton = true;
    // Permission settings
    // Rank IDs that can use /narutotransport set command
    private static Set<String> setLocationRanks = new HashSet<>();
    // Permission level required for /narutotransport set (0 = allowed ranks, 2 = OPs only)
    public static int setLocationPermissionLevel = 2;
    
    // General settings
    public static int transportCooldownSeconds = 30; // 30 seconds default, 0 = no cooldown
    /**
     * The initial values of these fields match the defaults passed in loadConfig, so they hold the
     * same settings before init runs.
     */
    public static boolean requireMinLevel = false;
    /**
     * Loaded in the range 1 to 1000, so a stored 0 is read back as 1.
     */
    public static int minLevelRequired = 1;
    public static boolean announceTransport = false;
    public static boolean showDenialReason = true;
    
    // Payment settings
    public static boolean enablePayment = false;
    /**
     * Every price is loaded in the range 0 to 1000000 Bronze Ryo. Here 0 means that type of
     * transport costs nothing.
     */
    public static int priceAllied = 0;
    public static int priceNeutral = 100;
    public static int priceWar = 500;
    public static int priceSameAffiliation = 0;
    public static int priceToNone = 50;
    public static int priceFromNone = 100;
    /**
     * Only getTransportPrice's "CUSTOM" case returns this price. isTransportAllowed has no CUSTOM
     * case, so it answers with allowTransportNeutral.
     */
    public static int priceCustom = 150;
    
    /**
     * Only the first call loads anything. A later call, even with a different file, is ignored,
     * and reload reads the existing file again.
     */
    public static void init(File configFile) {
        if (config == null) {
            config = new Configuration(configFile);
            loadConfig();
        }
    }
    
    private static void loadConfig() {
        try {
            // After this read, each get call below adds its key with the default when the file
            // lacks it. That marks the configuration as changed, so the finally block writes the
            // completed file back.
            config.load();
            
            // Relationship settings
            allowTransportWar = config.getBoolean(
                "allowTransportWar", "relationships", false,
                "Allow transport to affiliations you are at WAR with."
            );
            allowTransportNeutral = config.getBoolean(
                "allowTransportNeutral", "relationships", true,
                "Allow transport to affiliations you are NEUTRAL with."
            );
            allowTransportAllied = config.getBoolean(
                "allowTransportAllied", "relationships", true,
                "Allow transport to ALLIED affiliations."
            );
            allowTransportSameAffiliation = config.getBoolean(
                "allowTransportSameAffiliation", "relationships", true,
                "Allow transport to your own affiliation's location."
            );
            allowTransportToNone = config.getBoolean(
                "allowTransportToNone", "relationships", true,
                "Allow transport to 'None' affiliation location (if set)."
            );
            allowTransportFromNone = config.getBoolean(
                "allowTransportFromNone", "relationships", true,
                "Allow players with 'None' affiliation to use transport."
            );
            
            enableTransportGuiButton = config.getBoolean(
                    "enableTransportGuiButton", "GUI", true,
                   "Display the button for fast travel in the /villages menu."
                    );

            
            // Permission settings
            String[] defaultSetRanks = {"Kage", "Advisor", "ShadowKage", "AkatsukiLeader"};
            // Entries are plain strings, so a legacy number such as "5" and a rank ID such as
            // "Kage" can share the same list.
            String[] setRanks = config.get("permissions", "setLocationRankIds", defaultSetRanks,
                "Rank IDs that can set transport locations with /narutotransport set.\n" +
                "Only applies if setLocationPermissionLevel is 0.\n" +
                "Use rank IDs like: Kage, Advisor, ShadowKage, AkatsukiLeader").getStringList();
            
            // Convert string ranks to set of IDs
            // Handle backwards compatibility: if a rank is specified as an integer, try to convert it
            setLocationRanks.clear();
            // The set is cleared before this loop, so ranks removed from the file do not survive a
            // reload.
            for (String rankId : setRanks) {
                // Null or blank entries are skipped rather than stored as empty rank IDs.
                if (rankId != null && !rankId.trim().isEmpty()) {
                    try {
                        // Try parsing as integer first (backwards compatibility); a number with
                        // no rank is skipped
                        int legacyInt = Integer.parseInt(rankId.trim());
                        // The trimmed number goes through fromLegacyInt, and the rank's ID is
                        // stored instead of the number. canSetLocation(int) looks up indexes the
                        // same way.
                        NarutoRank rank = NarutoRank.fromLegacyInt(legacyInt);
                        if (rank != null) {
                            setLocationRanks.add(rank.getId());
                        }
                    } catch (NumberFormatException e) {
                        // Not an integer, treat as rank ID string
                        // This allows both "5" (legacy) and "Kage" (new format) to work
                        setLocationRanks.add(rankId.trim());
                    }
                }
            }
            
            // Forge clamps the stored value into 0 to 4, so a value of 7 in the file is read as 4.
            setLocationPermissionLevel = config.getInt(
                "setLocationPermissionLevel", "permissions", 2, 0, 4,
                "Permission level required to use /narutotransport set.\n" +
                "0 = Players with allowed ranks can set locations\n" +
                "2 = Only OPs can set locations"
            );
            
            // General settings
            transportCooldownSeconds = config.getInt(
                "transportCooldownSeconds", "general", 30, 0, 3600,
                "Cooldown between transport uses per player (in seconds). 0 = no cooldown."
            );
            requireMinLevel = config.getBoolean(
                "requireMinLevel", "general", false,
                "Require a minimum Naruto level to use transport."
            );
            minLevelRequired = config.getInt(
                "minLevelRequired", "general", 1, 1, 1000,
                "Minimum Naruto level required to use transport (if enabled)."
            );
            announceTransport = config.getBoolean(
                "announceTransport", "general", false,
                "Announce when players transport to other villages."
            );
            showDenialReason = config.getBoolean(
                "showDenialReason", "general", true,
                "Show players why transport was denied (relationship status)."
            );
            
            // Payment settings
            enablePayment = config.getBoolean(
                "enablePayment", "payment", false,
                "Enable Ryo payment for transport. Prices are in Bronze Ryo."
            );
            priceAllied = config.getInt(
                "priceAllied", "payment", 0, 0, 1000000,
                "Price in Bronze Ryo to transport to ALLIED villages. 0 = free."
            );
            priceNeutral = config.getInt(
                "priceNeutral", "payment", 100, 0, 1000000,
                "Price in Bronze Ryo to transport to NEUTRAL villages. 0 = free."
            );
            priceWar = config.getInt(
                "priceWar", "payment", 500, 0, 1000000,
                "Price in Bronze Ryo to transport to villages at WAR. 0 = free.\n" +
                "Only applies if allowTransportWar is true."
            );
            priceSameAffiliation = config.getInt(
                "priceSameAffiliation", "payment", 0, 0, 1000000,
                "Price in Bronze Ryo to transport to your own affiliation. 0 = free."
            );
            priceToNone = config.getInt(
                "priceToNone", "payment", 50, 0, 1000000,
                "Price in Bronze Ryo to transport to 'None' affiliation location. 0 = free."
            );
            priceFromNone = config.getInt(
                "priceFromNone", "payment", 100, 0, 1000000,
                "Price in Bronze Ryo for players with 'None' affiliation to transport. 0 = free."
            );
            priceCustom = config.getInt(
                "priceCustom", "payment", 150, 0, 1000000,
                "Price in Bronze Ryo to transport to custom (non-affiliation) locations. 0 = free."
            );
            
        } catch (Exception e) {
            // A failure stops the loading at the field that threw. Fields read before it keep
            // their new values, and later fields keep their previous ones.
            AlnoVo.LOGGER.error("Error loading TransportConfig: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so any defaults already added for missing keys are
            // still written to disk.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }
    
    /**
     * Check if a player with the given rank ID can use /narutotransport set
     */
    public static boolean canSetLocation(String rankId) {
        // This is an exact, case-sensitive match against the trimmed IDs from the file, so "kage"
        // does not match "Kage".
        return setLocationRanks.contains(rankId);
    }
    
    /**
     * Check if a player with the given rank int can use /narutotransport set (backwards compatibility)
     */
    public static boolean canSetLocation(int rankIndex) {
        // An index with no rank returns false instead of failing.
        NarutoRank rank = NarutoRank.fromLegacyInt(rankIndex);
        return rank != null && setLocationRanks.contains(rank.getId());
    }
    
    public static HashSet<String> getSetLocationRanks() {
        // Returns a copy, so callers can change the returned set without affecting the stored
        // ranks.
        return new HashSet<>(setLocationRanks);
    }
    
    /**
     * Check if transport is allowed for a given relationship type
     */
    public static boolean isTransportAllowed(String relationshipType) {
        // A missing relationship type is treated like a neutral one.
        if (relationshipType == null) {
            return allowTransportNeutral;
        }
        
        // The match ignores case, so "war" and "War" both reach the WAR case.
        switch (relationshipType.toUpperCase()) {
            case "WAR":
                return allowTransportWar;
            case "ALLIED":
                return allowTransportAllied;
            case "NEUTRAL":
                return allowTransportNeutral;
            case "SAME":
                return allowTransportSameAffiliation;
            case "TO_NONE":
                return allowTransportToNone;
            case "FROM_NONE":
                return allowTransportFromNone;
            default:
                return allowTransportNeutral;
        }
    }
    
    /**
     * Get the price for transport based on relationship type
     */
    public static int getTransportPrice(String relationshipType) {
        // With payment disabled, every type costs 0, including WAR and CUSTOM.
        if (!enablePayment) {
            return 0;
        }
        
        // As in isTransportAllowed, a null type is priced as neutral.
        if (relationshipType == null) {
            return priceNeutral;
        }
        
        switch (relationshipType.toUpperCase()) {
            case "WAR":
                return priceWar;
            case "ALLIED":
                // Allied transport costs priceAllied only while allowTransportAllied is true, and
                // 0 otherwise. No other case looks at its allow flag.
                return allowTransportAllied ? priceAllied : 0;
            case "NEUTRAL":
                return priceNeutral;
            case "SAME":
                return priceSameAffiliation;
            case "TO_NONE":
                return priceToNone;
            case "FROM_NONE":
                return priceFromNone;
            case "CUSTOM":
                return priceCustom;
            default:
                // An unrecognised type is charged priceNeutral. For example, "UNKNOWN" with
                // payment on and the default prices costs 100.
                return priceNeutral;
        }
    }
    
    /**
     * Does nothing if init has not run yet, because there is no file to read.
     */
    public static void reload() {
        if (config != null) {
            setLocationRanks.clear();
            config.load();
            // loadConfig reads the file again itself and handles its own errors, so a failed load
            // still reaches the info log below.
            loadConfig();
            AlnoVo.LOGGER.info("TransportConfig reloaded");
        }
    }
}
