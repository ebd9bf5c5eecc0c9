/*
 * Loads diplomatic settings for alliances, war, peace, cooldowns, announcements and logging from a
 * Forge Configuration file into public static fields, and passes every permission question on to
 * RankPermissionsConfig. init builds the Configuration once and fills the fields through
 * loadConfig, while reload rereads the same file only after init has run. Callers read the static
 * fields directly, so the initial values below are what they see before init runs or when loading
 * throws before a field is reached. The permission methods hold no state; each one forwards its
 * rank argument, sometimes converted, to RankPermissionsConfig.
 */
package alnovo.config;

import java.io.File;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for village relationship settings (alliances, war, peace).
 * Controls how diplomatic relations are managed between villages.
 * 
 * NOTE: Permission checks are delegated to RankPermissionsConfig.
 * This config only handles relationship-specific settings (cooldowns, announcements, etc).
 */
public class RelationshipsConfig {

    /**
     * The one Configuration shared by init, loadConfig and reload; while it is null, init has not
     * run and reload does nothing.
     */
    private static Configuration config;

    // Alliance settings
    public static boolean requireMutualAlliance = true;
    /**
     * Every field initializer here matches the default that loadConfig passes to getBoolean or
     * getInt, so values are the same before a first load and after loading a fresh file.
     */
    public static int allianceProposalExpiryHours = 72;

    // War settings
    public static boolean requireMutualPeace = true;
    /**
     * Off by default both here and in loadConfig; read as a plain flag by whatever code handles
     * war declarations.
     */
    public static boolean allowSameAffiliationWar = false;

    // Cooldown settings (prevents spam)
    public static int cooldownMinutes = 60;

    // Announcement settings
    public static boolean announceChanges = true;
    /**
     * Only the setting is kept here; its config text says false limits announcements to players in
     * the villages involved.
     */
    public static boolean announceToAllPlayers = true;

    // Logging
    public static boolean logRelationshipChanges = true;

    /**
     * A second call is ignored, even with a different file, because config is already set.
     */
    public static void init(File configFile) {
        if (config == null) {
            config = new Configuration(configFile);
            // Filling the fields also writes any missing keys with their defaults, through the
            // save in loadConfig's finally block.
            loadConfig();
        }
    }

    /**
     * Calls config.load() itself, so reload's own load call means the file is read twice on each
     * reload.
     */
    private static void loadConfig() {
        try {
            config.load();

            // === ALLIANCE SETTINGS ===
            requireMutualAlliance = config.getBoolean(
                "requireMutualAlliance",
                "alliance",
                true,
                "If true, both villages must agree to form an alliance.\n" +
                "Village A proposes, Village B must accept.\n" +
                "If false, one village can declare alliance unilaterally."
            );

            // Forge's bounded getInt clamps the stored value into 0..720, so 1000 in the file
            // loads as 720.
            allianceProposalExpiryHours = config.getInt(
                "allianceProposalExpiryHours",
                "alliance",
                72,
                0, 720,
                "Hours before a pending alliance proposal expires and must be re-sent.\n" +
                "Set to 0 to never expire (proposals last forever until accepted/declined)."
            );

            // === WAR SETTINGS ===
            requireMutualPeace = config.getBoolean(
                "requireMutualPeace",
                "war",
                true,
                "If true, both villages must agree to end a war.\n" +
                "If false, either village can declare peace unilaterally."
            );

            allowSameAffiliationWar = config.getBoolean(
                "allowSameAffiliationWar",
                "war",
                false,
                "Allow declaring war on your own affiliation.\n" +
                "Only enable this for special civil war scenarios."
            );

            // === COOLDOWN SETTINGS ===
            cooldownMinutes = config.getInt(
                "cooldownMinutes",
                "cooldown",
                60,
                0, 10080,
                "Minutes before a village can change relationship with the same village again.\n" +
                "This prevents rapid relationship changes and spam.\n" +
                "Set to 0 to disable cooldown entirely."
            );

            // === NOTIFICATION/ANNOUNCEMENT SETTINGS ===
            announceChanges = config.getBoolean(
                "announceChanges",
                "announcements",
                true,
                "Announce relationship changes in chat.\n" +
                "War declarations, alliances, and peace treaties will be broadcast."
            );

            announceToAllPlayers = config.getBoolean(
                "announceToAllPlayers",
                "announcements",
                true,
                "If true, announcements are sent to ALL online players.\n" +
                "If false, only players in the affected villages see announcements."
            );

            // === LOGGING ===
            logRelationshipChanges = config.getBoolean(
                "logRelationshipChanges",
                "security",
                true,
                "Log all relationship changes to the server console.\n" +
                "Includes who made the change and when. Useful for auditing."
            );

        } catch (Exception e) {
            // Errors are logged and swallowed, so fields set before the failure keep their new
            // values and the rest keep their previous ones.
            AlnoVo.LOGGER.error("Error loading RelationshipsConfig: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Saves only when a getter added or changed a property, such as the first run writing
            // every default.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    // =====================================================================
    // PERMISSION CHECKS - DELEGATED TO RankPermissionsConfig
    // =====================================================================

    /**
     * Delegates to RankPermissionsConfig.canManageRelationships().
     */
    public static boolean canManageRelationships(String rankId) {
        // The String and NarutoRank overloads pass the rank straight through without any
        // conversion here.
        return RankPermissionsConfig.canManageRelationships(rankId);
    }

    /**
     * Delegates to RankPermissionsConfig.canManageRelationships().
     */
    public static boolean canManageRelationships(NarutoRank rank) {
        return RankPermissionsConfig.canManageRelationships(rank);
    }

    /**
     * Legacy method for int-based ranks.
     */
    public static boolean canManageRelationships(int rankIndex) {
        // Converts the legacy index with NarutoRank.fromLegacyInt first, unlike the int overloads
        // below, which hand the raw index to hasPermission's int form.
        return RankPermissionsConfig.canManageRelationships(NarutoRank.fromLegacyInt(rankIndex));
    }

    public static boolean canDeclareWar(String rankId) {
        // Each can* pair maps to one Permission constant, and the String and int versions differ
        // only in which hasPermission overload receives the rank.
        return RankPermissionsConfig.hasPermission(rankId, RankPermissionsConfig.Permission.DECLARE_WAR);
    }

    public static boolean canDeclareWar(int rankIndex) {
        return RankPermissionsConfig.hasPermission(rankIndex, RankPermissionsConfig.Permission.DECLARE_WAR);
    }

    public static boolean canProposeAlliance(String rankId) {
        return RankPermissionsConfig.hasPermission(rankId, RankPermissionsConfig.Permission.PROPOSE_ALLIANCE);
    }

    public static boolean canProposeAlliance(int rankIndex) {
        return RankPermissionsConfig.hasPermission(rankIndex, RankPermissionsConfig.Permission.PROPOSE_ALLIANCE);
    }

    public static boolean canAcceptAlliance(String rankId) {
        return RankPermissionsConfig.hasPermission(rankId, RankPermissionsConfig.Permission.ACCEPT_ALLIANCE);
    }

    public static boolean canAcceptAlliance(int rankIndex) {
        return RankPermissionsConfig.hasPermission(rankIndex, RankPermissionsConfig.Permission.ACCEPT_ALLIANCE);
    }

    public static boolean canBreakAlliance(String rankId) {
        return RankPermissionsConfig.hasPermission(rankId, RankPermissionsConfig.Permission.BREAK_ALLIANCE);
    }

    public static boolean canBreakAlliance(int rankIndex) {
        return RankPermissionsConfig.hasPermission(rankIndex, RankPermissionsConfig.Permission.BREAK_ALLIANCE);
    }

    public static boolean canDeclarePeace(String rankId) {
        return RankPermissionsConfig.hasPermission(rankId, RankPermissionsConfig.Permission.DECLARE_PEACE);
    }

    public static boolean canDeclarePeace(int rankIndex) {
        return RankPermissionsConfig.hasPermission(rankIndex, RankPermissionsConfig.Permission.DECLARE_PEACE);
    }

    public static boolean canAccessRelationsGui(String rankId) {
        return RankPermissionsConfig.hasPermission(rankId, RankPermissionsConfig.Permission.ACCESS_RELATIONS_GUI);
    }

    public static boolean canAccessRelationsGui(int rankIndex) {
        return RankPermissionsConfig.hasPermission(rankIndex, RankPermissionsConfig.Permission.ACCESS_RELATIONS_GUI);
    }

    /**
     * Does nothing until init has created config, so calling it early leaves every field at its
     * current value.
     */
    public static void reload() {
        if (config != null) {
            config.load();
            loadConfig();
            AlnoVo.LOGGER.info("RelationshipsConfig reloaded");
        }
    }
}
