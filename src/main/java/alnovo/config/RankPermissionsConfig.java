package alnovo.config;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;

import net.minecraftforge.common.config.Configuration;

/**
 * Configurable rank permissions for village management.
 *
 * Permissions are keyed by the NarutoRank enum and loaded from the config file.
 */
public class RankPermissionsConfig {

    private static Configuration config;

    /**
     * All configurable permissions that can be assigned to ranks.
     * Each permission has a config key and description.
     */
    public enum Permission {
        // Relationship permissions
        DECLARE_WAR("declareWar", "Declare war on other villages"),
        PROPOSE_ALLIANCE("proposeAlliance", "Send alliance proposals"),
        ACCEPT_ALLIANCE("acceptAlliance", "Accept incoming alliance proposals"),
        DECLINE_ALLIANCE("declineAlliance", "Decline incoming alliance proposals"),
        BREAK_ALLIANCE("breakAlliance", "Break existing alliances"),
        DECLARE_PEACE("declarePeace", "Declare peace to end wars"),
        SET_NEUTRAL("setNeutral", "Set relationship to neutral"),

        // Bank permissions
        ACCESS_BANK("accessBank", "Access the village bank"),
        LOCK_BANK_PAGES("lockBankPages", "Lock/unlock bank page access modes"),
        BYPASS_BANK_RESTRICTIONS("bypassBankRestrictions", "Bypass page mode restrictions"),

        // Promotion permissions
        PROMOTE_ADVISOR("promoteAdvisor", "Promote players to Advisor rank"),
        PROMOTE_ANBU_CAPTAIN("promoteAnbuCaptain", "Promote players to AnbuCaptain rank"),
        PROMOTE_SHADOW_KAGE("promoteShadowKage", "Promote players to ShadowKage rank"),

        // Demotion permissions
        DEMOTE_ADVISOR("demoteAdvisor", "Remove Advisor rank from players"),
        DEMOTE_ANBU_CAPTAIN("demoteAnbuCaptain", "Remove AnbuCaptain rank from players"),
        DEMOTE_SHADOW_KAGE("demoteShadowKage", "Remove ShadowKage rank from players"),

        // Transport permissions
        USE_VILLAGE_TRANSPORT("useVillageTransport", "Use village transport system"),

        // Info permissions
        VIEW_VILLAGE_STATS("viewVillageStats", "View detailed village statistics"),
        VIEW_RELATIONSHIP_DETAILS("viewRelationshipDetails", "View detailed relationship info"),
        VIEW_RANK_MEMBERS("viewRankMembers", "View members with specific ranks"),

        // GUI permissions
        ACCESS_RELATIONS_GUI("accessRelationsGui", "Access the relationship management GUI"),
        ACCESS_ADMIN_GUI("accessAdminGui", "Access admin features in GUI");

        /**
         * The key name in the config file. Renaming it orphans existing entries, and every rank
         * reverts to its default for that permission.
         */
        private final String configKey;
        private final String description;

        Permission(String configKey, String description) {
            this.configKey = configKey;
            this.description = description;
        }

        public String getConfigKey() {
            return configKey;
        }

        public String getDescription() {
            return description;
        }
    }

    // Cache of loaded permissions per rank
    private static Map<NarutoRank, Set<Permission>> rankPermissions = new EnumMap<>(NarutoRank.class);

    // Default permissions for each NarutoRank (config defaults and fallback when a rank isn't loaded)
    private static final Map<NarutoRank, Set<Permission>> DEFAULT_PERMISSIONS = new EnumMap<>(NarutoRank.class);

    static {
        // Build default permissions map; ranks of the same tier get a copy of the tier's set.

        // Tier defaults
        Set<Permission> allPerms = EnumSet.allOf(Permission.class);
        // Shadow Kage gets everything except promoting or demoting other Shadow Kage.
        Set<Permission> shadowKagePerms = EnumSet.allOf(Permission.class);
        shadowKagePerms.remove(Permission.PROMOTE_SHADOW_KAGE);
        shadowKagePerms.remove(Permission.DEMOTE_SHADOW_KAGE);
        // Advisors can handle alliance proposals, the bank and info views. They cannot declare
        // war, break alliances, declare peace, set neutral, promote, demote or open the admin GUI.
        Set<Permission> advisorPerms = EnumSet.of(
            Permission.PROPOSE_ALLIANCE,
            Permission.ACCEPT_ALLIANCE,
            Permission.DECLINE_ALLIANCE,
            Permission.ACCESS_BANK,
            Permission.LOCK_BANK_PAGES,
            Permission.BYPASS_BANK_RESTRICTIONS,
            Permission.USE_VILLAGE_TRANSPORT,
            Permission.VIEW_VILLAGE_STATS,
            Permission.VIEW_RELATIONSHIP_DETAILS,
            Permission.VIEW_RANK_MEMBERS,
            Permission.ACCESS_RELATIONS_GUI
        );
        Set<Permission> anbuCaptainPerms = EnumSet.of(
            Permission.ACCESS_BANK,
            Permission.USE_VILLAGE_TRANSPORT,
            Permission.VIEW_VILLAGE_STATS,
            Permission.VIEW_RELATIONSHIP_DETAILS,
            Permission.VIEW_RANK_MEMBERS
        );
        Set<Permission> joninPerms = EnumSet.of(
            Permission.ACCESS_BANK, Permission.USE_VILLAGE_TRANSPORT, Permission.VIEW_VILLAGE_STATS
        );
        Set<Permission> chuninPerms = EnumSet.of(
            Permission.ACCESS_BANK, Permission.USE_VILLAGE_TRANSPORT
        );
        Set<Permission> geninPerms = EnumSet.of(Permission.ACCESS_BANK);
        Set<Permission> noPerms = EnumSet.noneOf(Permission.class);

        // Leadership
        DEFAULT_PERMISSIONS.put(NarutoRank.KAGE, EnumSet.copyOf(allPerms));
        // Each full-permission rank gets its own copy of allPerms rather than sharing one
        // instance.
        DEFAULT_PERMISSIONS.put(NarutoRank.AKATSUKI_LEADER, EnumSet.copyOf(allPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.SHADOW_KAGE, shadowKagePerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.ADVISOR, advisorPerms);

        // Named Kage ranks — same as KAGE
        DEFAULT_PERMISSIONS.put(NarutoRank.HOKAGE, EnumSet.copyOf(allPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.KAZEKAGE, EnumSet.copyOf(allPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.MIZUKAGE, EnumSet.copyOf(allPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.TSUCHIKAGE, EnumSet.copyOf(allPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.RAIKAGE, EnumSet.copyOf(allPerms));

        // Command cadre — ANBU captain tier
        DEFAULT_PERMISSIONS.put(NarutoRank.ANBU_CAPTAIN, anbuCaptainPerms);
        // ANBU_CAPTAIN holds anbuCaptainPerms itself, while these ranks and SENIOR_AKATSUKI hold
        // copies.
        DEFAULT_PERMISSIONS.put(NarutoRank.MEDICAL_CAPTAIN, EnumSet.copyOf(anbuCaptainPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.INTEL_CAPTAIN, EnumSet.copyOf(anbuCaptainPerms));

        // JONIN tier
        DEFAULT_PERMISSIONS.put(NarutoRank.JONIN, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.TOKUBETSU_JONIN, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.ANBU, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.SAMURAI, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.SEVEN_NINJA_SWORDSMEN, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.SANNIN, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.TAILED_BEAST, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.TWELVE_GUARDIAN_NINJA, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.WHITE_FANG, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.OF_THE_SHARINGAN, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.YELLOW_FLASH, EnumSet.copyOf(joninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.GREEN_BEAST, EnumSet.copyOf(joninPerms));

        // CHUNIN tier
        DEFAULT_PERMISSIONS.put(NarutoRank.CHUNIN, chuninPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.MEDICAL_TEAM, EnumSet.copyOf(chuninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.INTEL_TEAM, EnumSet.copyOf(chuninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.AKATSUKI, EnumSet.copyOf(chuninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.KINKAKU_FORCE, EnumSet.copyOf(chuninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.PUPPET_BRIGADE, EnumSet.copyOf(chuninPerms));

        // Senior Akatsuki — same as ANBU_CAPTAIN
        DEFAULT_PERMISSIONS.put(NarutoRank.SENIOR_AKATSUKI, EnumSet.copyOf(anbuCaptainPerms));

        // GENIN tier
        DEFAULT_PERMISSIONS.put(NarutoRank.GENIN, geninPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.VILLAGER, EnumSet.copyOf(geninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.ACADEMY_STUDENT, EnumSet.copyOf(geninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.D_RANK, EnumSet.copyOf(geninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.C_RANK, EnumSet.copyOf(geninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.B_RANK, EnumSet.copyOf(geninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.A_RANK, EnumSet.copyOf(geninPerms));
        DEFAULT_PERMISSIONS.put(NarutoRank.S_RANK, EnumSet.copyOf(geninPerms));

        // No permissions
        DEFAULT_PERMISSIONS.put(NarutoRank.MISSING_NIN, noPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.EXPLOSION_CORPS, noPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.TAKA, noPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.HEBI, noPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.OF_THE_BLOODY_MIST, noPerms);
        DEFAULT_PERMISSIONS.put(NarutoRank.ROGUE, noPerms);
    }

    /**
     * Initialize the config system.
     */
    public static void init(File configFile) {
        // Only the first call builds and loads the Configuration; later calls are ignored even
        // with a different file, so use reload() to pick up edits.
        if (config == null) {
            config = new Configuration(configFile);
            loadConfig();
        }
    }

    /**
     * Load or create config entries for each rank.
     */
    private static void loadConfig() {
        try {
            config.load();
            config.setCategoryComment("permissions",
                "Per-rank permission configuration.\n" +
                "Categories use 'rank_<legacyIndex>_<name>' for legacy ranks and 'rank_<id>' for new ranks.\n" +
                "Existing config files from before the rank system upgrade are automatically compatible.");

            // From here until each rank is put again, lookups for that rank fall back to
            // DEFAULT_PERMISSIONS rather than the configured values.
            rankPermissions.clear();

            for (NarutoRank rank : NarutoRank.values()) {
                // A rank with no entry here gets every key written as false.
                Set<Permission> defaults = DEFAULT_PERMISSIONS.getOrDefault(rank, EnumSet.noneOf(Permission.class));
                Set<Permission> perms = EnumSet.noneOf(Permission.class);

                // Use legacy-compatible category key so existing config files still match
                String category;
                // The category name is the only link to a rank's saved values. If getId() or
                // getLegacyInt() changes, the old section no longer matches and that rank silently
                // reverts to its defaults.
                if (rank.getLegacyInt() >= 0) {
                    category = "rank_" + rank.getLegacyInt() + "_" + rank.getId();
                } else {
                    // Ranks without a legacy index use an id-only key
                    category = "rank_" + rank.getId();
                }
                // Setting the comment also ensures the category exists, so it appears in the file
                // even when all its values are already present.
                config.setCategoryComment(category, "Permissions for " + rank.getDisplayName());

                for (Permission perm : Permission.values()) {
                    boolean defaultValue = defaults.contains(perm);
                    // A missing key is written with the default value, which marks the config
                    // changed so the finally block saves it. That is how a fresh file gets every
                    // rank and key filled in.
                    boolean value = config.getBoolean(
                        perm.getConfigKey(),
                        category,
                        defaultValue,
                        perm.getDescription()
                    );
                    // Only true values are kept, so a permission is granted exactly when its key
                    // reads true in this rank's category.
                    if (value) {
                        perms.add(perm);
                    }
                }

                // Replaces any earlier set for this rank, so loading twice leaves one entry per
                // rank.
                rankPermissions.put(rank, perms);
            }

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading RankPermissionsConfig: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // This runs even after an exception, so entries written before the failure are still
            // saved to disk.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    // ==================== Permission Check Methods ====================

    /**
     * Check if a NarutoRank has a specific permission.
     */
    public static boolean hasPermission(NarutoRank rank, Permission permission) {
        // A null rank has no permissions.
        if (rank == null) return false;
        Set<Permission> perms = rankPermissions.get(rank);
        // This covers a rank missing from the loaded map, for example before init() or after a
        // failed load.
        if (perms == null) {
            perms = DEFAULT_PERMISSIONS.getOrDefault(rank, EnumSet.noneOf(Permission.class));
        }
        return perms.contains(permission);
    }

    /**
     * Check if a rank ID string has a specific permission.
     */
    public static boolean hasPermission(String rankId, Permission permission) {
        // Resolves the id to a rank, and a null result has no permissions.
        return hasPermission(NarutoRank.fromId(rankId), permission);
    }

    /**
     * Check if a legacy rank integer has a specific permission.
     */
    public static boolean hasPermission(int rankIndex, Permission permission) {
        // Legacy indices resolve through NarutoRank, and a null result has no permissions.
        return hasPermission(NarutoRank.fromLegacyInt(rankIndex), permission);
    }

    // ==================== Convenience Methods ====================

    /**
     * Check if a rank can manage relationships (leader permissions).
     */
    public static boolean canManageRelationships(NarutoRank rank) {
        // Any one of these six is enough, and DECLINE_ALLIANCE alone does not count. With
        // defaults, ADVISOR returns true through PROPOSE_ALLIANCE and ANBU_CAPTAIN returns false.
        return hasPermission(rank, Permission.DECLARE_WAR) ||
               hasPermission(rank, Permission.PROPOSE_ALLIANCE) ||
               hasPermission(rank, Permission.ACCEPT_ALLIANCE) ||
               hasPermission(rank, Permission.BREAK_ALLIANCE) ||
               hasPermission(rank, Permission.DECLARE_PEACE) ||
               hasPermission(rank, Permission.SET_NEUTRAL);
    }

    /**
     * Check if a rank can manage relationships (by rank ID string).
     */
    public static boolean canManageRelationships(String rankId) {
        return canManageRelationships(NarutoRank.fromId(rankId));
    }

    /**
     * Check if a rank can manage relationships (by legacy rank index).
     */
    public static boolean canManageRelationships(int rankIndex) {
        return canManageRelationships(NarutoRank.fromLegacyInt(rankIndex));
    }

    /**
     * Check if a rank is a leader.
     */
    public static boolean isLeaderRank(NarutoRank rank) {
        // Any one of these five makes a rank a leader. With defaults, ADVISOR counts as a leader
        // through PROPOSE_ALLIANCE, and SHADOW_KAGE counts through PROMOTE_ADVISOR.
        return hasPermission(rank, Permission.DECLARE_WAR) ||
               hasPermission(rank, Permission.PROPOSE_ALLIANCE) ||
               hasPermission(rank, Permission.PROMOTE_ADVISOR) ||
               hasPermission(rank, Permission.PROMOTE_ANBU_CAPTAIN) ||
               hasPermission(rank, Permission.PROMOTE_SHADOW_KAGE);
    }

    /**
     * Check if a rank is a leader (by rank ID string).
     */
    public static boolean isLeaderRank(String rankId) {
        return isLeaderRank(NarutoRank.fromId(rankId));
    }

    /**
     * Check if a rank can promote to a specific target rank.
     */
    public static boolean canPromoteTo(NarutoRank promoterRank, NarutoRank targetRank) {
        // Only ADVISOR, ANBU_CAPTAIN and SHADOW_KAGE are promotable targets. Any other target, or
        // a null target, returns false even for KAGE.
        if (targetRank == NarutoRank.ADVISOR) {
            return hasPermission(promoterRank, Permission.PROMOTE_ADVISOR);
        } else if (targetRank == NarutoRank.ANBU_CAPTAIN) {
            return hasPermission(promoterRank, Permission.PROMOTE_ANBU_CAPTAIN);
        } else if (targetRank == NarutoRank.SHADOW_KAGE) {
            return hasPermission(promoterRank, Permission.PROMOTE_SHADOW_KAGE);
        }
        return false;
    }

    /**
     * Check if a rank can promote to a target rank (by rank ID strings).
     */
    public static boolean canPromoteTo(String promoterRankId, String targetRankId) {
        return canPromoteTo(NarutoRank.fromId(promoterRankId), NarutoRank.fromId(targetRankId));
    }

    /**
     * Check if a rank can promote to a target rank (by legacy rank indices).
     */
    public static boolean canPromoteTo(int promoterRankInt, int targetRankInt) {
        return canPromoteTo(NarutoRank.fromLegacyInt(promoterRankInt), NarutoRank.fromLegacyInt(targetRankInt));
    }

    /**
     * Check if a rank can demote from a specific source rank.
     */
    public static boolean canDemoteFrom(NarutoRank promoterRank, NarutoRank targetRank) {
        // Mirrors canPromoteTo: only the three managed ranks can be demoted through this check,
        // and a null promoter yields false through hasPermission.
        if (targetRank == NarutoRank.ADVISOR) {
            return hasPermission(promoterRank, Permission.DEMOTE_ADVISOR);
        } else if (targetRank == NarutoRank.ANBU_CAPTAIN) {
            return hasPermission(promoterRank, Permission.DEMOTE_ANBU_CAPTAIN);
        } else if (targetRank == NarutoRank.SHADOW_KAGE) {
            return hasPermission(promoterRank, Permission.DEMOTE_SHADOW_KAGE);
        }
        return false;
    }

    /**
     * Check if a rank can demote from a target rank (by rank ID strings).
     */
    public static boolean canDemoteFrom(String promoterRankId, String targetRankId) {
        return canDemoteFrom(NarutoRank.fromId(promoterRankId), NarutoRank.fromId(targetRankId));
    }

    /**
     * Check if a rank can manage bank pages (lock/unlock).
     */
    public static boolean canManageBankPages(NarutoRank rank) {
        return hasPermission(rank, Permission.LOCK_BANK_PAGES);
    }

    /**
     * Check if a rank can manage bank pages (by rank ID string).
     */
    public static boolean canManageBankPages(String rankId) {
        return canManageBankPages(NarutoRank.fromId(rankId));
    }

    /**
     * Check if a rank can bypass bank restrictions.
     */
    public static boolean canBypassBankRestrictions(NarutoRank rank) {
        return hasPermission(rank, Permission.BYPASS_BANK_RESTRICTIONS);
    }

    /**
     * Check if a rank can bypass bank restrictions (by rank ID string).
     */
    public static boolean canBypassBankRestrictions(String rankId) {
        return canBypassBankRestrictions(NarutoRank.fromId(rankId));
    }

    /**
     * Check if a rank can access the bank.
     */
    public static boolean canAccessBank(NarutoRank rank) {
        return hasPermission(rank, Permission.ACCESS_BANK);
    }

    /**
     * Check if a rank can access the bank (by rank ID string).
     */
    public static boolean canAccessBank(String rankId) {
        return canAccessBank(NarutoRank.fromId(rankId));
    }

    /**
     * Check if a rank can use village transport.
     */
    public static boolean canUseTransport(NarutoRank rank) {
        return hasPermission(rank, Permission.USE_VILLAGE_TRANSPORT);
    }

    /**
     * Check if a rank can use village transport (by rank ID string).
     */
    public static boolean canUseTransport(String rankId) {
        return canUseTransport(NarutoRank.fromId(rankId));
    }

    /**
     * Check if a rank can access the relationships GUI.
     */
    public static boolean canAccessRelationsGui(NarutoRank rank) {
        return hasPermission(rank, Permission.ACCESS_RELATIONS_GUI);
    }

    /**
     * Check if a rank can access the relationships GUI (by rank ID string).
     */
    public static boolean canAccessRelationsGui(String rankId) {
        return canAccessRelationsGui(NarutoRank.fromId(rankId));
    }

    /**
     * Get all permissions for a rank.
     * @param rank The NarutoRank to check
     * @return Set of Permissions the rank has
     */
    public static Set<Permission> getPermissions(NarutoRank rank) {
        if (rank == null) return EnumSet.noneOf(Permission.class);
        Set<Permission> perms = rankPermissions.get(rank);
        if (perms == null) {
            perms = DEFAULT_PERMISSIONS.getOrDefault(rank, EnumSet.noneOf(Permission.class));
        }
        // Returns a copy so callers cannot change the cached or default sets. Every stored set is
        // an EnumSet, which lets EnumSet.copyOf succeed even when the set is empty.
        return EnumSet.copyOf(perms);
    }

    /**
     * Reload the configuration.
     */
    public static void reload() {
        // Does nothing before init(), because there is no file to read.
        if (config != null) {
            rankPermissions.clear();
            config.load();
            loadConfig();
            AlnoVo.LOGGER.info("RankPermissionsConfig reloaded");
        }
    }
}
