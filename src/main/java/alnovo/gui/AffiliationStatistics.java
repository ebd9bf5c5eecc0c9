package alnovo.gui;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;
import alnovo.data.RelationshipData;
import alnovo.util.ReflectionCache;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * Collects and caches statistics for all affiliations.
 * Data is refreshed periodically or on demand.
 */
public class AffiliationStatistics {

    // Cached statistics (keyed by affiliation name)
    private static Map<String, AffiliationStats> cachedStats = new HashMap<>();
    private static long lastCacheTime = 0;
    private static final long CACHE_DURATION_MS = 30000; // 30 seconds

    // Cached rank holders (keyed by affiliation index -> rank ID -> list of player names)
    private static Map<Integer, Map<String, List<String>>> cachedRankHolders = new HashMap<>();
    private static long lastRankHoldersCacheTime = 0;
    private static final long RANK_HOLDERS_CACHE_DURATION_MS = 30000; // 30 seconds

    /**
     * Statistics for a single affiliation
     */
    public static class AffiliationStats {
        public final String affiliationName;
        public final int affiliationIndex;

        // Membership stats
        public int memberCount = 0;
        public int onlineCount = 0;

        // Rank distribution (rank ID -> count)
        public Map<String, Integer> rankDistribution = new HashMap<>();

        // Skill level stats
        public long totalSkillPoints = 0;
        public int highestSkillPoints = 0;
        public String topSkillPlayer = "";
        public int averageSkillPoints = 0;

        // Leveling progress stats
        public int highestLevel = 0;
        public String topLevelPlayer = "";
        public int averageLevel = 0;
        public int totalLevel = 0;

        // Relationship stats
        public int allyCount = 0;
        public int warCount = 0;
        public List<String> allies = new ArrayList<>();
        public List<String> enemies = new ArrayList<>();

        public AffiliationStats(String name, int index) {
            this.affiliationName = name;
            this.affiliationIndex = index;
        }
    }

    /**
     * Get statistics for an affiliation. Refreshes cache if needed.
     */
    public static AffiliationStats getStats(String affiliationName) {
        refreshCacheIfNeeded();
        return cachedStats.get(affiliationName);
    }

    /**
     * Get statistics for all affiliations. Refreshes cache if needed.
     */
    public static Map<String, AffiliationStats> getAllStats() {
        refreshCacheIfNeeded();
        // Only the map is copied, so callers can't add or remove entries. The AffiliationStats
        // objects are not copied. A refresh builds new objects instead of changing these.
        return new HashMap<>(cachedStats);
    }

    /**
     * Force refresh the statistics cache
     */
    public static void refreshCache() {
        // Setting the timestamp to 0 makes now - 0 exceed the 30 s window, so the next check
        // always reloads unless the map is empty, which reloads anyway.
        lastCacheTime = 0;
        refreshCacheIfNeeded();
    }

    /**
     * Refresh cache if it has expired
     */
    private static synchronized void refreshCacheIfNeeded() {
        long now = System.currentTimeMillis();
        // The cache is reused only while it is under 30 000 ms old and not empty. An empty map
        // reloads on every call, for example when getAffiliations returns null or an empty array.
        if (now - lastCacheTime < CACHE_DURATION_MS && !cachedStats.isEmpty()) {
            return; // Cache still valid
        }

        try {
            // Load statistics from database
            loadStatisticsFromDatabase();

            // Load relationship stats
            loadRelationshipStats();

            // Count online players
            countOnlinePlayers();

            // The timestamp moves only after all three loaders return without throwing, so an
            // exception makes the next call retry. loadStatisticsFromDatabase catches its own
            // errors, so a failed query still reaches this line and its zeroed entries stay cached
            // for 30 s.
            lastCacheTime = now;

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading affiliation statistics: " + e.getMessage());
        }
    }

    /**
     * Load statistics from the database
     */
    private static void loadStatisticsFromDatabase() {
        // Initialize all affiliations
        cachedStats.clear();
        // Every configured affiliation gets a zeroed entry under its array position i, even with
        // no rows. getStats returns zeros for those and null only for names not in the config.
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) return;

        for (int i = 0; i < affiliations.length; i++) {
            cachedStats.put(affiliations[i], new AffiliationStats(affiliations[i], i));
        }

        // Try to load from database
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            // Get database connection using reflection to access NarutoDestination's ExtendedPlayer
            Class<?> extPlayerClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Method getConnection = extPlayerClass.getMethod("getConnection");
            // invoke(null) only works if getConnection is static. The connection is borrowed,
            // which is why the finally block closes only the result set and statement.
            conn = (Connection) getConnection.invoke(null);

            if (conn == null) {
                AlnoVo.LOGGER.warn("Could not get database connection for statistics");
                return;
            }

            stmt = conn.createStatement();

            // Query player data - aggregate by affiliation
            // Note: NarutoDestination uses 'affiliation', 'rank', 'level', 'total_stats' columns
            // Also note: rank column may contain string IDs (e.g., "yellow_flash") or legacy integers
            String sql = "SELECT affiliation, rank, level, total_stats, player_name FROM player_data WHERE affiliation > 0";
            // Rows with affiliation 0 or below never arrive. Rows whose index maps to null, "None"
            // or a name missing from cachedStats are dropped in the loop.
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                int affIndex = rs.getInt("affiliation");
                String rankRaw = rs.getString("rank");
                int level = rs.getInt("level");
                int totalStats = rs.getInt("total_stats");
                String playerName = rs.getString("player_name");

                String affName = RanksConfig.getAffiliationName(affIndex);
                if (affName == null || "None".equals(affName)) continue;

                AffiliationStats stats = cachedStats.get(affName);
                if (stats == null) continue;

                // Increment member count
                stats.memberCount++;

                // Rank distribution — resolve raw value (numeric or string) to rank ID
                String rankId = resolveRankId(rankRaw);
                if (rankId != null) {
                    // Rows whose rank can't be resolved still count as members, so
                    // rankDistribution can sum to less than memberCount.
                    stats.rankDistribution.merge(rankId, 1, Integer::sum);
                }

                // Skill points tracking
                stats.totalSkillPoints += totalStats;
                // Strict > keeps the first row that reaches the maximum, so ties don't replace it.
                // If no member scores above 0, topSkillPlayer stays "". The query has no ORDER BY,
                // so which tied player wins depends on row order.
                if (totalStats > stats.highestSkillPoints) {
                    stats.highestSkillPoints = totalStats;
                    stats.topSkillPlayer = playerName != null ? playerName : "Unknown";
                }

                // Level tracking
                stats.totalLevel += level;
                if (level > stats.highestLevel) {
                    stats.highestLevel = level;
                    stats.topLevelPlayer = playerName != null ? playerName : "Unknown";
                }
            }

            // Calculate averages
            for (AffiliationStats stats : cachedStats.values()) {
                // This guard avoids dividing by zero. Affiliations with no members keep both
                // averages at 0.
                if (stats.memberCount > 0) {
                    // The division is done on longs and truncates, e.g. 250 points over 3 members
                    // gives 83.
                    stats.averageSkillPoints = (int) (stats.totalSkillPoints / stats.memberCount);
                    stats.averageLevel = stats.totalLevel / stats.memberCount;
                }
            }

        } catch (ClassNotFoundException e) {
            AlnoVo.LOGGER.warn("NarutoDestination ExtendedPlayer class not found, using limited statistics");
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error querying database: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                // Don't close the connection - it's managed by ExtendedPlayer
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Load relationship statistics (allies/enemies/war counts)
     */
    private static void loadRelationshipStats() {
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) return;

        for (String aff1 : affiliations) {
            AffiliationStats stats = cachedStats.get(aff1);
            if (stats == null) continue;

            // Reset relationship counts
            stats.allies.clear();
            stats.enemies.clear();
            stats.allyCount = 0;
            stats.warCount = 0;

            for (String aff2 : affiliations) {
                // Each pair is looked up from both sides, (aff1, aff2) and later (aff2, aff1), so
                // each affiliation's lists are built on their own. "None" is skipped only as a
                // target.
                if (aff1.equals(aff2) || "None".equals(aff2)) continue;

                RelationshipData.RelationType relation = RelationshipData.getRelation(aff1, aff2);
                // Only ALLIED and WAR are counted. Neutral, pending and any other relation types
                // add nothing.
                if (relation == RelationshipData.RelationType.ALLIED) {
                    stats.allies.add(aff2);
                    stats.allyCount++;
                } else if (relation == RelationshipData.RelationType.WAR) {
                    stats.enemies.add(aff2);
                    stats.warCount++;
                }
            }
        }
    }

    /**
     * Count online players for each affiliation
     */
    private static void countOnlinePlayers() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;

        @SuppressWarnings("unchecked")
        List<EntityPlayerMP> players =
            server.func_71203_ab().field_72404_b;

        for (EntityPlayerMP player : players) {
            int affIndex = ReflectionCache.getPlayerAffiliation(player);
            // A negative index means the affiliation couldn't be read. Unlike the database load, a
            // "None" name is not skipped here, so if the config lists it, its entry can have
            // online players but no members.
            if (affIndex < 0) continue; // Unknown affiliation

            String affName = RanksConfig.getAffiliationName(affIndex);
            if (affName == null) continue;

            AffiliationStats stats = cachedStats.get(affName);
            if (stats != null) {
                stats.onlineCount++;
            }
        }
    }

    /**
     * Get total members across all affiliations
     */
    public static int getTotalPlayers() {
        refreshCacheIfNeeded();
        int total = 0;
        for (AffiliationStats stats : cachedStats.values()) {
            total += stats.memberCount;
        }
        return total;
    }

    /**
     * Get total online players across all affiliations
     */
    public static int getTotalOnline() {
        refreshCacheIfNeeded();
        int total = 0;
        for (AffiliationStats stats : cachedStats.values()) {
            total += stats.onlineCount;
        }
        return total;
    }

    /**
     * Get affiliations sorted by member count (descending)
     */
    public static List<AffiliationStats> getStatsSortedByMembers() {
        refreshCacheIfNeeded();
        List<AffiliationStats> sorted = new ArrayList<>(cachedStats.values());
        sorted.sort((a, b) -> Integer.compare(b.memberCount, a.memberCount));
        return sorted;
    }

    /**
     * Get a display name for a rank index.
     * Uses NarutoRank for legacy numeric lookups, falling back to a fixed table.
     */
    public static String getRankDisplayName(int rankIndex) {
        // Try NarutoRank enum first
        NarutoRank rank = NarutoRank.fromLegacyInt(rankIndex);
        // VILLAGER is passed over on purpose so that index 0 reaches the table's "Villager". A
        // null lookup also falls back. Indexes outside 0-37 give "Unknown".
        if (rank != null && rank != NarutoRank.VILLAGER) {
            return rank.getDisplayName();
        }

        // Fallback names by legacy index
        switch (rankIndex) {
            case 1: return "Genin";
            case 2: return "Chunin";
            case 3: return "Tokubetsu Jonin";
            case 4: return "Jonin";
            case 5: return "Missing-Nin";
            case 6: return "Explosion Corps";
            case 7: return "Taka";
            case 8: return "Hebi";
            case 9: return "of the Bloody Mist";
            case 10: return "Samurai";
            case 11: return "Anbu";
            case 12: return "Medical Team";
            case 13: return "Intel Team";
            case 14: return "Anbu Captain";
            case 15: return "Medical Captain";
            case 16: return "Intel Captain";
            case 17: return "Akatsuki";
            case 18: return "Kinkaku Force";
            case 19: return "12 Guardian Ninja";
            case 20: return "Puppet Brigade";
            case 21: return "Academy Student";
            case 22: return "7 Ninja Swordsmen";
            case 23: return "Kage";
            case 24: return "Akatsuki Leader";
            case 25: return "Sannin";
            case 26: return "D-Rank";
            case 27: return "C-Rank";
            case 28: return "B-Rank";
            case 29: return "A-Rank";
            case 30: return "S-Rank";
            case 31: return "Tailed Beast";
            case 32: return "Advisor";
            case 33: return "Shadow Kage";
            case 34: return "White Fang";
            case 35: return "of the Sharingan";
            case 36: return "Yellow Flash";
            case 37: return "Green Beast";
            case 0: return "Villager";
            default: return "Unknown";
        }
    }

    /**
     * Get all rank names for display, ordered by legacy index (0-37)
     */
    public static String[] getAllRankNames() {
        // A new array is built on each call, so callers may modify it. Position i holds the same
        // name as case i in getRankDisplayName's table.
        return new String[] {
            "Villager", "Genin", "Chunin", "Tokubetsu Jonin",      // 0-3
            "Jonin", "Missing-Nin", "Explosion Corps", "Taka",     // 4-7
            "Hebi", "of the Bloody Mist", "Samurai", "Anbu",       // 8-11
            "Medical Team", "Intel Team", "Anbu Captain", "Medical Captain", // 12-15
            "Intel Captain", "Akatsuki", "Kinkaku Force", "12 Guardian Ninja", // 16-19
            "Puppet Brigade", "Academy Student", "7 Ninja Swordsmen", // 20-22
            "Kage", "Akatsuki Leader", "Sannin",                   // 23-25
            "D-Rank", "C-Rank", "B-Rank", "A-Rank", "S-Rank",    // 26-30
            "Tailed Beast", "Advisor", "Shadow Kage", "White Fang", // 31-34
            "of the Sharingan", "Yellow Flash", "Green Beast"      // 35-37
        };
    }

    // ===== Rank Holders from Database =====

    /**
     * Get players currently holding a specific tracked rank in an affiliation.
     * Uses cached database query results.
     */
    public static List<String> getRankHoldersFromDatabase(int affiliationIndex, NarutoRank rank) {
        // A null rank, such as an unmatched legacy int from the int overload, yields an empty list
        // instead of throwing.
        if (rank == null) return new ArrayList<>();
        return getRankHoldersFromDatabase(affiliationIndex, rank.getId());
    }
    
    /**
     * Get players currently holding a specific tracked rank in an affiliation.
     * Accepts a rank ID string (e.g. "first_hokage").
     * Uses cached database query results.
     */
    public static List<String> getRankHoldersFromDatabase(int affiliationIndex, String rankId) {
        refreshRankHoldersCacheIfNeeded();
        
        Map<String, List<String>> rankMap = cachedRankHolders.get(affiliationIndex);
        if (rankMap == null) return new ArrayList<>();
        
        List<String> holders = rankMap.get(rankId);
        // Returns a copy so callers can't change the cached list. A missing affiliation or rank
        // gives an empty list, never null.
        return holders != null ? new ArrayList<>(holders) : new ArrayList<>();
    }
    
    /**
     * Int-based lookup. Converts legacy int to rank ID.
     */
    public static List<String> getRankHoldersFromDatabase(int affiliationIndex, int rankIndex) {
        // If fromLegacyInt gives null, the NarutoRank overload returns an empty list.
        return getRankHoldersFromDatabase(affiliationIndex, NarutoRank.fromLegacyInt(rankIndex));
    }
    
    /**
     * Get all rank holders from database for an affiliation.
     * Returns a map of rank ID -> list of player names.
     */
    public static Map<String, List<String>> getAllRankHoldersForAffiliation(int affiliationIndex) {
        refreshRankHoldersCacheIfNeeded();
        
        Map<String, List<String>> rankMap = cachedRankHolders.get(affiliationIndex);
        // Only the outer map is copied. The per-rank lists inside are the cached ones.
        return rankMap != null ? new HashMap<>(rankMap) : new HashMap<>();
    }
    
    /**
     * Force refresh the rank holders cache
     */
    public static void refreshRankHoldersCache() {
        lastRankHoldersCacheTime = 0;
        refreshRankHoldersCacheIfNeeded();
    }
    
    /**
     * Refresh rank holders cache if expired
     */
    private static synchronized void refreshRankHoldersCacheIfNeeded() {
        long now = System.currentTimeMillis();
        // Same validity rule as the statistics cache. If no tracked rank has any holder, the map
        // stays empty and the query runs on every call.
        if (now - lastRankHoldersCacheTime < RANK_HOLDERS_CACHE_DURATION_MS && !cachedRankHolders.isEmpty()) {
            return; // Cache still valid
        }
        
        try {
            loadRankHoldersFromDatabase();
            lastRankHoldersCacheTime = now;
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading rank holders from database: " + e.getMessage());
        }
    }
    
    /**
     * Load rank holders from the database.
     * Queries ALL tracked ranks in a single query and groups results by affiliation and rank ID.
     */
    private static void loadRankHoldersFromDatabase() {
        // The map is cleared before the query, so a missing connection or failed query leaves it
        // empty and the next call retries at once.
        cachedRankHolders.clear();
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            // Get database connection using reflection
            Class<?> extPlayerClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Method getConnection = extPlayerClass.getMethod("getConnection");
            conn = (Connection) getConnection.invoke(null);
            
            if (conn == null) {
                AlnoVo.LOGGER.warn("Could not get database connection for rank holders query");
                return;
            }
            
            stmt = conn.createStatement();
            
            // Build query containing ALL tracked ranks in a single SELECT
            // Each rank is checked by both string ID and legacy integer to handle
            // databases that may store either format in the rank column.
            StringBuilder rankCondition = new StringBuilder();
            NarutoRank[] trackedRanks = RanksConfig.TRACKED_RANKS_ENUM;
            for (int i = 0; i < trackedRanks.length; i++) {
                if (i > 0) rankCondition.append(" OR ");
                NarutoRank rank = trackedRanks[i];
                // Match by string ID
                rankCondition.append("rank = '").append(rank.getId()).append("'");
                // Also match by legacy integer
                if (rank.getLegacyInt() >= 0) {
                    // Legacy ints are matched both as quoted text and as a bare number, so the
                    // rank column matches whether it holds text or numbers. A legacy int of 7 adds
                    // OR rank = '7' OR rank = 7. Ranks with a negative legacy int are matched by
                    // ID only.
                    rankCondition.append(" OR rank = '").append(rank.getLegacyInt()).append("'");
                    rankCondition.append(" OR rank = ").append(rank.getLegacyInt());
                }
            }
            
            String sql = "SELECT affiliation, rank, player_name FROM player_data WHERE (" + rankCondition + ")";
            rs = stmt.executeQuery(sql);
            
            while (rs.next()) {
                int affIndex = rs.getInt("affiliation");
                String rankRaw = rs.getString("rank");
                String playerName = rs.getString("player_name");
                
                if (playerName != null && !playerName.isEmpty()) {
                    // Resolve rank value (numeric or string ID) to rank ID
                    String rankId = resolveRankId(rankRaw);
                    // The raw value is resolved and checked against isTrackedRank again, because
                    // numeric matches must become IDs. Rows with a null or empty player name are
                    // skipped. Names are not deduplicated, and there is no affiliation > 0 filter,
                    // so index 0 can get a key.
                    if (rankId != null && RanksConfig.isTrackedRank(rankId)) {
                        // Keys are created lazily, so an affiliation or rank appears only if at
                        // least one holder was found.
                        cachedRankHolders
                            .computeIfAbsent(affIndex, k -> new HashMap<>())
                            .computeIfAbsent(rankId, k -> new ArrayList<>())
                            .add(playerName);
                    }
                }
            }
            
            AlnoVo.LOGGER.info("Loaded rank holders from database for " + cachedRankHolders.size() + " affiliations");
            
        } catch (ClassNotFoundException e) {
            AlnoVo.LOGGER.warn("NarutoDestination ExtendedPlayer class not found for rank holders query");
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error querying rank holders from database: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
    
    /**
     * Get count of rank holders for a specific rank in an affiliation
     */
    public static int getRankHolderCount(int affiliationIndex, NarutoRank rank) {
        return getRankHoldersFromDatabase(affiliationIndex, rank).size();
    }
    
    /**
     * Get count of rank holders for a rank ID string in an affiliation.
     */
    public static int getRankHolderCount(int affiliationIndex, String rankId) {
        return getRankHoldersFromDatabase(affiliationIndex, rankId).size();
    }
    
    /**
     * Int-based count. Converts legacy int to rank ID.
     */
    public static int getRankHolderCount(int affiliationIndex, int rankIndex) {
        return getRankHoldersFromDatabase(affiliationIndex, rankIndex).size();
    }
    
    /**
     * Resolve a raw rank value from the database to a rank ID string.
     * Handles both numeric (legacy) and string formats.
     * 
     * @param raw Raw value from database rank column (may be numeric like "32" or string like "yellow_flash")
     * @return Rank ID string, or null if invalid
     */
    private static String resolveRankId(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        
        // Try numeric first (legacy format)
        try {
            // Input is trimmed before parsing, so " 32 " is read as legacy 32. A number with no
            // NarutoRank returns null and does not fall back to text. Non-numeric values are
            // returned trimmed and unchecked against the enum.
            int legacyInt = Integer.parseInt(raw.trim());
            NarutoRank rank = NarutoRank.fromLegacyInt(legacyInt);
            return rank != null ? rank.getId() : null;
        } catch (NumberFormatException e) {
            // Not a number — treat as string ID
        }
        
        // String format — return as-is
        return raw.trim();
    }
}
