package alnovo.util;

import java.lang.reflect.Method;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Cached reflection methods for ExtendedPlayer access.
 * Initializes once and caches method references.
 */
public class ReflectionCache {
    
    /**
     * Set once by init(). The optional lookups stay null when the loaded class lacks them, and
     * their getters then return 0.
     */
    private static Class<?> extendedPlayerClass;
    private static Method getMethod;
    private static Method getAffiliationMethod;
    private static Method getRankMethod;         // Returns String (rank ID)
    private static Method getRankNameMethod;     // Returns String (display name)
    private static Method getBijuuKindMethod;
    private static Method getAllSkillPointsMethod;  // Total skill points allocated
    
    /**
     * initialized records that init() ran, and available records that it succeeded. Until it
     * succeeds, every accessor returns its fallback value.
     */
    private static boolean initialized = false;
    private static boolean available = false;
    
    /**
     * Initialize reflection cache. Only the first call has any effect.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        
        // Set before the lookups so a failed init is never retried. In that case available stays
        // false for the rest of the run.
        initialized = true;
        
        try {
            // Cache class
            extendedPlayerClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            
            // Cache methods
            getMethod = extendedPlayerClass.getMethod("get", EntityPlayer.class);
            // The class, get and these two methods are required. A missing one lands in the outer
            // catch and disables the whole cache.
            getAffiliationMethod = extendedPlayerClass.getMethod("getAffiliation");
            getRankMethod = extendedPlayerClass.getMethod("getRank");
            
            // Optional methods - may not exist in all versions
            try {
                // Each optional lookup has its own catch, so one missing method doesn't disable
                // the required ones.
                getRankNameMethod = extendedPlayerClass.getMethod("getRankName");
            } catch (NoSuchMethodException e) {
                // getRankName might not exist
                getRankNameMethod = null;
            }
            
            try {
                getBijuuKindMethod = extendedPlayerClass.getMethod("getBijuuKind");
            } catch (NoSuchMethodException e) {
                // getBijuuKind is for jinchuriki, might not exist
                getBijuuKindMethod = null;
            }
            
            try {
                getAllSkillPointsMethod = extendedPlayerClass.getMethod("getAllSkillPoints");
            } catch (NoSuchMethodException e) {
                // getAllSkillPoints might not exist in all versions
                getAllSkillPointsMethod = null;
            }
            
            // Reached only when the class and all required methods resolved.
            available = true;
            AlnoVo.LOGGER.info("ReflectionCache initialized successfully");
            
        } catch (Exception e) {
            available = false;
            AlnoVo.LOGGER.error("Failed to initialize ReflectionCache: " + e.getMessage());
        }
    }
    
    /**
     * Check if reflection is available.
     */
    public static boolean isAvailable() {
        return available;
    }
    
    /**
     * Get ExtendedPlayer instance for a player.
     */
    public static Object getExtendedPlayer(EntityPlayer player) {
        if (!available || player == null) {
            return null;
        }
        
        try {
            // The receiver is null, so get is invoked as a static method. Any failure, including
            // an exception thrown by get itself, becomes null.
            return getMethod.invoke(null, player);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Get player's affiliation (village ID).
     */
    public static int getPlayerAffiliation(EntityPlayer player) {
        Object extPlayer = getExtendedPlayer(player);
        if (extPlayer == null) {
            // -1 is the "no affiliation" value, and getPlayerAffiliationName maps every negative
            // value to "None".
            return -1;
        }
        
        try {
            Object result = getAffiliationMethod.invoke(extPlayer);
            // Only a boxed Integer is accepted. Any other return type yields -1.
            if (result instanceof Integer) {
                return (Integer) result;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Get player's affiliation name.
     */
    public static String getPlayerAffiliationName(EntityPlayer player) {
        int affiliation = getPlayerAffiliation(player);
        if (affiliation < 0) {
            return "None";
        }
        return RanksConfig.getAffiliationName(affiliation);
    }
    
    /**
     * Get player's rank ID as string.
     */
    public static String getPlayerRankId(EntityPlayer player) {
        Object extPlayer = getExtendedPlayer(player);
        if (extPlayer == null) {
            // When the rank can't be read, the player counts as a villager, so isLeaderRank gives
            // false.
            return NarutoRank.VILLAGER.getId();
        }
        
        try {
            Object result = getRankMethod.invoke(extPlayer);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return NarutoRank.VILLAGER.getId();
    }
    
    /**
     * Get player's rank as legacy integer.
     * Converts from NarutoRank enum.
     */
    public static int getPlayerRank(EntityPlayer player) {
        String rankId = getPlayerRankId(player);
        NarutoRank rank = NarutoRank.fromId(rankId);
        // An ID that fromId doesn't resolve gives legacy rank 0.
        return rank != null ? rank.getLegacyInt() : 0;
    }
    
    /**
     * Get player's rank display name, or the raw rank ID if it is unknown.
     */
    public static String getPlayerRankName(EntityPlayer player) {
        String rankId = getPlayerRankId(player);
        NarutoRank rank = NarutoRank.fromId(rankId);
        // An unresolved ID is shown as it is rather than replaced.
        return rank != null ? rank.getDisplayName() : rankId;
    }
    
    /**
     * Get player's bijuu kind (for Jinchuriki type).
     */
    public static int getBijuuKind(EntityPlayer player) {
        // 0 is both the fallback and a possible real value, so callers can't tell a missing method
        // from a zero result.
        if (getBijuuKindMethod == null) {
            return 0;
        }
        
        Object extPlayer = getExtendedPlayer(player);
        if (extPlayer == null) {
            return 0;
        }
        
        try {
            Object result = getBijuuKindMethod.invoke(extPlayer);
            if (result instanceof Integer) {
                return (Integer) result;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Get player's total allocated skill points.
     */
    public static int getAllSkillPoints(EntityPlayer player) {
        // Same fallback rule as getBijuuKind.
        if (getAllSkillPointsMethod == null) {
            return 0;
        }
        
        Object extPlayer = getExtendedPlayer(player);
        if (extPlayer == null) {
            return 0;
        }
        
        try {
            Object result = getAllSkillPointsMethod.invoke(extPlayer);
            if (result instanceof Integer) {
                return (Integer) result;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Check if player is a village leader (Kage) or Akatsuki leader.
     */
    public static boolean isLeaderRank(EntityPlayer player) {
        String rankId = getPlayerRankId(player);
        NarutoRank rank = NarutoRank.fromId(rankId);
        return rank == NarutoRank.KAGE || rank == NarutoRank.AKATSUKI_LEADER;
    }
}
