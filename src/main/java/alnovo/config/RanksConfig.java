package alnovo.config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for tracked village ranks and their limits.
 * The config file uses PascalCase names for the rank keys.
 */
public class RanksConfig {

    /**
     * Created once by init; while it is null, reload does nothing.
     */
    private static Configuration config;

    /**
     * Default tracked ranks (the ones that have village-wide limits).
     * These use NarutoRank enum values — other ranks are ignored by validation.
     */
    public static final NarutoRank[] TRACKED_RANKS_ENUM = {
        NarutoRank.KAGE,
        NarutoRank.ANBU_CAPTAIN,
        NarutoRank.ADVISOR,
        NarutoRank.SHADOW_KAGE,
        NarutoRank.AKATSUKI_LEADER,
        // Per-village Kage ranks
        NarutoRank.HOKAGE,
        NarutoRank.KAZEKAGE,
        NarutoRank.MIZUKAGE,
        NarutoRank.TSUCHIKAGE,
        NarutoRank.RAIKAGE
    };

    /** Config key names for tracked ranks */
    public static final String[] TRACKED_RANKS = {
        "Kage",           // KAGE
        "AnbuCaptain",    // ANBU_CAPTAIN
        "Advisor",        // ADVISOR
        "ShadowKage",     // SHADOW_KAGE
        "AkatsukiLeader", // AKATSUKI_LEADER
        "Hokage",         // HOKAGE
        "Kazekage",       // KAZEKAGE
        "Mizukage",       // MIZUKAGE
        "Tsuchikage",     // TSUCHIKAGE
        "Raikage"         // RAIKAGE
    };

    /**
     * Array of legacy integer indices for the tracked ranks.
     */
    public static final int[] TRACKED_RANK_INDICES = {
        23,
        14,
        32,
        33,
        24
    };

    /**
     * Map from affiliation -> rank config key -> limit
     * Limit of -1 means unlimited, 0 means no one can have it, positive number is max count
     */
    private static Map<String, Map<String, Integer>> affiliationRankLimits = new HashMap<>();

    /** Pre-computed set for O(1) tracked rank lookups */
    private static Set<NarutoRank> trackedRankSet = new HashSet<>();

    /** Affiliations loaded from NarutoDestination */
    private static String[] affiliations;

    /** Interval between compliance checks (in ticks, 20 ticks = 1 second) */
    public static int checkIntervalTicks = 100;

    /**
     * Runs only on the first call; later calls are ignored, so re-reading the file goes through
     * reload. Affiliations must be loaded before loadConfig, which builds one config category per
     * affiliation name.
     */
    public static void init(File configFile) {
        if (config == null) {
            config = new Configuration(configFile);

            // Load affiliations from NarutoDestination's CommandAffiliation
            loadAffiliationsFromNarutoDestination();

            // Build the tracked rank set for O(1) lookups
            buildTrackedRankSet();

            loadConfig();
        }
    }

    /**
     * Build the HashSet of tracked ranks for fast lookups
     */
    private static void buildTrackedRankSet() {
        // Cleared first so a second call cannot leave stale entries; the source array is constant,
        // so reload has no need to rebuild this set.
        trackedRankSet.clear();
        for (NarutoRank rank : TRACKED_RANKS_ENUM) {
            trackedRankSet.add(rank);
        }
    }

    /**
     * Load affiliations list from NarutoDestination's CommandAffiliation using reflection.
     * Falls back to a built-in list if that fails.
     */
    private static void loadAffiliationsFromNarutoDestination() {
        try {
            // Any failure here falls through to the built-in list: a missing class or field, no
            // no-argument constructor, a failed cast, or a null field value failing at .length.
            // After this method, affiliations is never null.
            Class<?> commandClass = Class.forName("narutodestination.Mathioks.Commands.CommandAffiliation");
            Field affiliationsField = commandClass.getDeclaredField("affiliations");
            affiliationsField.setAccessible(true);

            // If the field is static, Field.get ignores the instance; otherwise the constructor or
            // an initializer must have filled it.
            Object instance = commandClass.newInstance();
            affiliations = (String[]) affiliationsField.get(instance);

            AlnoVo.LOGGER.info("Successfully loaded " + affiliations.length + " affiliations from NarutoDestination");
        } catch (Exception e) {
            // Array position is the affiliation index used by getAffiliationName and
            // getAffiliationIndex, so reordering entries changes which limits an index resolves
            // to.
            AlnoVo.LOGGER.warn("Could not load affiliations from NarutoDestination, using defaults: " + e.getMessage());
            // Fallback to the default list
            affiliations = new String[]{
                "None",        // 0
                "Akatsuki",    // 1
                "Amegakure",   // 2
                "Getsugakure", // 3
                "Hoshigakure", // 4
                "Ishigakure",  // 5
                "Iwa",         // 6
                "Jomae",       // 7
                "Kiri",        // 8
                "Konoha",      // 9
                "Kumo",        // 10
                "Kusagakure",  // 11
                "Nadeshiko",   // 12
                "Otogakure",   // 13
                "RyuchiCave",  // 14
                "Shimogakure", // 15
                "Suna",        // 16
                "Takigakure",  // 17
                "Takumi",      // 18
                "Tanigakure",  // 19
                "MountMyoboku",// 20
                "Yugagakure",  // 21
                "Yukigakure",  // 22
                "Yumegakure",  // 23
                "Shikotsu"     // 24
            };
        }
    }

    private static void loadConfig() {
        try {
            // Forge getInt clamps stored values into [min, max]. The interval is held to 20..6000
            // ticks, i.e. 1 second to 5 minutes.
            config.load();

            // General settings
            checkIntervalTicks = config.getInt(
                "checkIntervalTicks",
                "general",
                100,
                20, 6000,
                "How often to check and enforce rank limits (in ticks, 20 = 1 second)"
            );

            // Load rank limits for each affiliation
            for (String affiliation : affiliations) {
                // A fresh map per affiliation, with an entry for every key in TRACKED_RANKS, so a
                // lookup by one of those keys never returns null.
                Map<String, Integer> rankLimits = new HashMap<>();

                for (String rankKey : TRACKED_RANKS) {
                    // Default limit depends on the rank and affiliation
                    int defaultLimit = getDefaultLimit(affiliation, rankKey);

                    // The dot in the category name makes Forge nest it, giving one "affiliation"
                    // section with a subsection per affiliation. Values are clamped to -1..100, so
                    // nothing below -1, the unlimited value, is ever stored.
                    int limit = config.getInt(
                        rankKey,
                        "affiliation." + affiliation,
                        defaultLimit,
                        -1, 100,
                        "Maximum number of " + rankKey + " allowed for " + affiliation + " (-1 = unlimited)"
                    );

                    rankLimits.put(rankKey, limit);
                }

                affiliationRankLimits.put(affiliation, rankLimits);
            }

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading config: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Saving here writes the defaults added for missing keys, so the first run produces a
            // complete file. It also runs when loading failed part way.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Get the default limit for a rank/affiliation combination
     */
    private static int getDefaultLimit(String affiliation, String rankKey) {
        // Used only when a key is absent from the file; values already present are kept, within
        // range. "None" is unlimited for every rank.
        if ("None".equals(affiliation)) {
            return -1; // No limits for None
        }

        // Akatsuki has special limits
        if ("Akatsuki".equals(affiliation)) {
            // Akatsuki allows one leader and bars every village rank.
            switch (rankKey) {
                case "AkatsukiLeader": return 1;
                case "Kage":           return 0;
                case "Hokage":         return 0;
                case "Tsuchikage":     return 0;
                case "Raikage":        return 0;
                case "Mizukage":       return 0;
                case "Kazekage":       return 0;
                case "ShadowKage":     return 0;
                case "Advisor":        return 0;
                case "AnbuCaptain":    return 0;
                default:               return -1;
            }
        }

        // Konoha limits
        if ("Konoha".equals(affiliation)) {
            // The five great villages bar the generic "Kage" and allow only their own Kage title,
            // e.g. Konoha: Hokage 1, Kage 0.
            switch (rankKey) {
                case "Kage":           return 0;
                case "ShadowKage":     return 1;
                case "Advisor":        return 2;
                case "AnbuCaptain":    return 1;
                case "AkatsukiLeader": return 0;
                case "Hokage":         return 1;
                case "Tsuchikage":     return 0;
                case "Raikage":        return 0;
                case "Mizukage":       return 0;
                case "Kazekage":       return 0;
                default:               return -1;
            }
        }

        // Suna limits
        if ("Suna".equals(affiliation)) {
            switch (rankKey) {
                case "Kage":           return 0;
                case "ShadowKage":     return 1;
                case "Advisor":        return 2;
                case "AnbuCaptain":    return 1;
                case "AkatsukiLeader": return 0;
                case "Hokage":         return 0;
                case "Tsuchikage":     return 0;
                case "Raikage":        return 0;
                case "Mizukage":       return 0;
                case "Kazekage":       return 1;
                default:               return -1;
            }
        }

        // Iwa limits
        if ("Iwa".equals(affiliation)) {
            switch (rankKey) {
                case "Kage":           return 0;
                case "ShadowKage":     return 1;
                case "Advisor":        return 2;
                case "AnbuCaptain":    return 1;
                case "AkatsukiLeader": return 0;
                case "Hokage":         return 0;
                case "Tsuchikage":     return 1;
                case "Raikage":        return 0;
                case "Mizukage":       return 0;
                case "Kazekage":       return 0;
                default:               return -1;
            }
        }

        // Kiri limits
        if ("Kiri".equals(affiliation)) {
            switch (rankKey) {
                case "Kage":           return 0;
                case "ShadowKage":     return 1;
                case "Advisor":        return 2;
                case "AnbuCaptain":    return 1;
                case "AkatsukiLeader": return 0;
                case "Hokage":         return 0;
                case "Tsuchikage":     return 0;
                case "Raikage":        return 0;
                case "Mizukage":       return 1;
                case "Kazekage":       return 0;
                default:               return -1;
            }
        }

        // Kumo limits
        if ("Kumo".equals(affiliation)) {
            switch (rankKey) {
                case "Kage":           return 0;
                case "ShadowKage":     return 1;
                case "Advisor":        return 2;
                case "AnbuCaptain":    return 1;
                case "AkatsukiLeader": return 0;
                case "Hokage":         return 0;
                case "Tsuchikage":     return 0;
                case "Raikage":        return 1;
                case "Mizukage":       return 0;
                case "Kazekage":       return 0;
                default:               return -1;
            }
        }

        // All other villages (Amegakure, Getsugakure, etc.) - 1 for Kage, ShadowKage, AnbuCaptain, 2 for Advisor
        switch (rankKey) {
            // Every affiliation not named above lands here, including ones loaded from
            // NarutoDestination: generic Kage 1, every named Kage title 0. A key missing from all
            // the switches defaults to -1, i.e. unlimited.
            case "Kage":           return 1;
            case "ShadowKage":     return 1;
            case "Advisor":        return 2;
            case "AnbuCaptain":    return 1;
            case "AkatsukiLeader": return 0;
            case "Hokage":         return 0;
            case "Tsuchikage":     return 0;
            case "Raikage":        return 0;
            case "Mizukage":       return 0;
            case "Kazekage":       return 0;
            default:               return -1;
        }
    }

    // ==================== ENUM-BASED API ====================

    /**
     * Check if a rank is one of the tracked village ranks (O(1) lookup).
     */
    public static boolean isTrackedRank(NarutoRank rank) {
        // A null rank, e.g. from an unknown id, counts as untracked.
        return rank != null && trackedRankSet.contains(rank);
    }

    /**
     * Check if a rank string (enum ID) is one of the tracked village ranks.
     */
    public static boolean isTrackedRank(String rankId) {
        return isTrackedRank(NarutoRank.fromId(rankId));
    }

    /**
     * Get the rank limit for an affiliation by rank enum.
     */
    public static int getRankLimit(int affiliationIndex, NarutoRank rank) {
        // Every miss resolves to -1, the unlimited value: a null rank, an index out of range, or
        // an affiliation with no limits.
        if (rank == null) return -1;

        String affiliationName = getAffiliationName(affiliationIndex);
        if (affiliationName == null) return -1;

        Map<String, Integer> rankLimits = affiliationRankLimits.get(affiliationName);
        if (rankLimits == null) return -1;

        // Look up the limit by the rank's ID
        Integer limit = rankLimits.get(rank.getId());
        // The map is keyed by the config key names in TRACKED_RANKS, so a rank whose id is not one
        // of those keys gets -1.
        return limit != null ? limit : -1;
    }

    /**
     * Get the rank limit for an affiliation by rank string/id.
     */
    public static int getRankLimit(int affiliationIndex, String rankId) {
        // An unknown id gives a null rank, which the overload above turns into -1.
        return getRankLimit(affiliationIndex, NarutoRank.fromId(rankId));
    }

    /**
     * Get the display name for a rank enum.
     */
    public static String getRankName(NarutoRank rank) {
        return rank != null ? rank.getDisplayName() : null;
    }

    // ==================== LEGACY INT-BASED API ====================

    /**
     * Check if a rank index is one of the tracked village ranks.
     */
    public static boolean isTrackedRank(int rankIndex) {
        return isTrackedRank(NarutoRank.fromLegacyInt(rankIndex));
    }

    /**
     * Get the rank limit for an affiliation by legacy rank index.
     */
    public static int getRankLimit(int affiliationIndex, int rankIndex) {
        return getRankLimit(affiliationIndex, NarutoRank.fromLegacyInt(rankIndex));
    }

    /**
     * Get the rank name from legacy rank index.
     */
    public static String getRankName(int rankIndex) {
        NarutoRank rank = NarutoRank.fromLegacyInt(rankIndex);
        return rank != null ? rank.getDisplayName() : null;
    }

    /**
     * Get the legacy rank index from a rank ID.
     */
    public static int getRankIndex(String rankName) {
        NarutoRank rank = NarutoRank.fromId(rankName);
        // -1 when the id matches no rank.
        return rank != null ? rank.getLegacyInt() : -1;
    }

    // ==================== AFFILIATION METHODS ====================

    /**
     * Get the affiliation name from index
     */
    public static String getAffiliationName(int affiliationIndex) {
        // The index is the position in the affiliations array. An index out of range, or a call
        // before init, gives null, which getRankLimit treats as unlimited.
        if (affiliations == null || affiliationIndex < 0 || affiliationIndex >= affiliations.length) {
            return null;
        }
        return affiliations[affiliationIndex];
    }

    /**
     * Get affiliation index from name
     */
    public static int getAffiliationIndex(String affiliationName) {
        if (affiliations != null) {
            for (int i = 0; i < affiliations.length; i++) {
                // Exact, case-sensitive match; a null name never matches and gives -1.
                if (affiliations[i].equals(affiliationName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Get all affiliations
     */
    public static String[] getAffiliations() {
        // Returns the live array, not a copy, so a caller writing into it changes every index
        // lookup in this class.
        return affiliations;
    }

    /**
     * Reload the configuration
     */
    public static void reload() {
        if (config != null) {
            // Cleared first so each affiliation's map is rebuilt from the file. The affiliation
            // list itself is not re-read and stays as init loaded it.
            affiliationRankLimits.clear();
            config.load();
            loadConfig();
            AlnoVo.LOGGER.info("RanksConfig reloaded");
        }
    }
}
