package alnovo.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;

/**
 * Handles persistent storage of tracked rank assignments.
 * Saves all data to a JSON file.
 * 
 * This tracks who currently has each tracked rank per affiliation.
 */
public class RankTrackingData {
    
    /**
     * playerData is the record that gets saved. rankAssignments is derived from it: it is rebuilt
     * on load, kept in step by each change method, and never written to disk.
     */
    private final File dataFile;
    private final Gson gson;
    
    // Player data: UUID -> PlayerRankData
    private Map<String, PlayerRankData> playerData = new HashMap<>();
    
    // Quick lookup: affiliation -> rank ID -> List of player UUIDs (ordered by assignment time, oldest first)
    // Using rank ID (String) as key instead of rank int
    private Map<Integer, Map<String, List<RankAssignment>>> rankAssignments = new HashMap<>();
    
    /**
     * Data for a single player
     */
    public static class PlayerRankData {
        public String playerName = "Unknown";
        /**
         * Holds a non-tracked rank ID or null. A promotion from a tracked rank leaves it
         * unchanged, so a tracked rank is never stored here.
         */
        public String previousRank = null;           // Rank ID - rank they had before getting their current tracked rank
        public String currentTrackedRank = null;     // Rank ID - their current tracked rank (if any)
        /**
         * Also the outer key under which this player sits in rankAssignments.
         */
        public int currentAffiliation = 0;           // Affiliation when they got their current rank
        /**
         * Milliseconds from System.currentTimeMillis. It is 0 when no tracked rank is held or none
         * was stored.
         */
        public long rankAssignmentTime = 0;          // When they got their current rank (for ordering)
        
        public PlayerRankData() {}
    }
    
    /**
     * Record of a rank assignment for ordering purposes
     */
    private static class RankAssignment {
        final String uuid;
        final long assignmentTime;
        
        RankAssignment(String uuid, long assignmentTime) {
            this.uuid = uuid;
            this.assignmentTime = assignmentTime;
        }
    }
    
    public RankTrackingData(File dataFile) {
        this.dataFile = dataFile;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }
    
    /**
     * Load all player data from the JSON file
     */
    public synchronized void load() {
        // With no file, the maps stay as they are, which is empty on a fresh instance.
        if (!dataFile.exists()) {
            AlnoVo.LOGGER.info("No rank tracking data file found, starting fresh");
            return;
        }
        
        // Entries are merged into playerData without clearing it first. A UUID found in the file
        // replaces the entry in memory.
        try (Reader reader = new FileReader(dataFile)) {
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(reader).getAsJsonObject();
            
            if (root.has("players")) {
                JsonObject playersObj = root.getAsJsonObject("players");
                
                for (Map.Entry<String, JsonElement> entry : playersObj.entrySet()) {
                    String uuid = entry.getKey();
                    JsonObject playerObj = entry.getValue().getAsJsonObject();
                    
                    PlayerRankData data = new PlayerRankData();
                    data.playerName = playerObj.has("playerName") ? playerObj.get("playerName").getAsString() : "Unknown";
                    // Handle backwards compatibility: previousRank could be int (legacy) or String (new)
                    if (playerObj.has("previousRank")) {
                        JsonElement prevElement = playerObj.get("previousRank");
                        // A legacy number with no matching rank becomes null.
                        if (prevElement.isJsonPrimitive() && prevElement.getAsJsonPrimitive().isNumber()) {
                            // Legacy integer format
                            int legacyInt = prevElement.getAsInt();
                            NarutoRank rank = NarutoRank.fromLegacyInt(legacyInt);
                            data.previousRank = rank != null ? rank.getId() : null;
                        } else {
                            // New string format
                            String rankId = prevElement.getAsString();
                            // save writes a null rank as an empty string, so an empty value reads
                            // back as null.
                            data.previousRank = rankId.isEmpty() ? null : rankId;
                        }
                    }
                    if (playerObj.has("currentTrackedRank")) {
                        JsonElement rankElement = playerObj.get("currentTrackedRank");
                        if (rankElement.isJsonPrimitive() && rankElement.getAsJsonPrimitive().isNumber()) {
                            // Legacy integer format
                            int legacyInt = rankElement.getAsInt();
                            // A negative legacy number means the player holds no tracked rank.
                            if (legacyInt < 0) {
                                data.currentTrackedRank = null;
                            } else {
                                NarutoRank rank = NarutoRank.fromLegacyInt(legacyInt);
                                data.currentTrackedRank = rank != null ? rank.getId() : null;
                            }
                        } else {
                            // New string format
                            String rankId = rankElement.getAsString();
                            data.currentTrackedRank = rankId.isEmpty() ? null : rankId;
                        }
                    }
                    // Missing fields default to affiliation 0 and time 0. A time of 0 sorts ahead
                    // of every real assignment time, so such a player counts as oldest.
                    data.currentAffiliation = playerObj.has("currentAffiliation") ? 
                        playerObj.get("currentAffiliation").getAsInt() : 0;
                    data.rankAssignmentTime = playerObj.has("rankAssignmentTime") ? 
                        playerObj.get("rankAssignmentTime").getAsLong() : 0;
                    
                    playerData.put(uuid, data);
                }
            }
            
            // Rebuild quick lookup structure
            rebuildRankAssignments();
            
            AlnoVo.LOGGER.info("Loaded rank tracking data for " + playerData.size() + " players");
            
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading rank tracking data: " + e.getMessage());
            e.printStackTrace();
            // The unreadable file is moved aside, so the next save cannot overwrite the players it
            // holds, and the lookup covers whatever was read before the error.
            File kept = new File(dataFile.getPath() + ".corrupt");
            if (dataFile.renameTo(kept)) {
                AlnoVo.LOGGER.error("Kept the unreadable rank tracking data as " + kept.getName());
            }
            rebuildRankAssignments();
        }
    }
    
    /**
     * Save all player data to the JSON file
     */
    public synchronized void save() {
        try {
            dataFile.getParentFile().mkdirs();
            
            JsonObject root = new JsonObject();
            JsonObject playersObj = new JsonObject();
            
            for (Map.Entry<String, PlayerRankData> entry : playerData.entrySet()) {
                JsonObject playerObj = new JsonObject();
                PlayerRankData data = entry.getValue();
                
                playerObj.addProperty("playerName", data.playerName);
                // Save rank IDs as strings instead of integers
                playerObj.addProperty("previousRank", data.previousRank != null ? data.previousRank : "");
                playerObj.addProperty("currentTrackedRank", data.currentTrackedRank != null ? data.currentTrackedRank : "");
                playerObj.addProperty("currentAffiliation", data.currentAffiliation);
                playerObj.addProperty("rankAssignmentTime", data.rankAssignmentTime);
                
                playersObj.add(entry.getKey(), playerObj);
            }
            
            root.add("players", playersObj);
            
            // Overwrites the whole file with every player on each save.
            try (Writer writer = new FileWriter(dataFile)) {
                gson.toJson(root, writer);
            }
            
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error saving rank tracking data: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuild the quick lookup structure from player data
     */
    private void rebuildRankAssignments() {
        // Only ranks that RanksConfig still treats as tracked are indexed. If a rank stops being
        // tracked, its holders drop out of counts and order while their playerData is kept.
        rankAssignments.clear();
        
        for (Map.Entry<String, PlayerRankData> entry : playerData.entrySet()) {
            String uuid = entry.getKey();
            PlayerRankData data = entry.getValue();
            
            if (data.currentTrackedRank != null && RanksConfig.isTrackedRank(data.currentTrackedRank)) {
                addToRankAssignments(data.currentAffiliation, data.currentTrackedRank, uuid, data.rankAssignmentTime);
            }
        }
    }
    
    /**
     * Add a player to the rank assignments lookup (using rank ID)
     */
    private void addToRankAssignments(int affiliation, String rankId, String uuid, long assignmentTime) {
        // There is no duplicate check, so callers must remove the player's old entry first or the
        // player is counted twice. The list is re-sorted after each add, and the sort is stable,
        // so equal times keep insertion order. For example, times 200 and 100 plus a new 150 give
        // 100, 150, 200.
        Map<String, List<RankAssignment>> affiliationRanks = rankAssignments.computeIfAbsent(affiliation, k -> new HashMap<>());
        List<RankAssignment> assignments = affiliationRanks.computeIfAbsent(rankId, k -> new ArrayList<>());
        
        // Add in order of assignment time (oldest first)
        assignments.add(new RankAssignment(uuid, assignmentTime));
        
        // Sort to maintain order by assignment time
        assignments.sort(Comparator.comparingLong(a -> a.assignmentTime));
    }
    
    /**
     * Remove a player from the rank assignments lookup (using rank ID)
     */
    private void removeFromRankAssignments(int affiliation, String rankId, String uuid) {
        // An unknown affiliation, rank or UUID is a no-op. Emptied lists stay in the map and read
        // as a count of 0.
        Map<String, List<RankAssignment>> affiliationRanks = rankAssignments.get(affiliation);
        if (affiliationRanks != null) {
            List<RankAssignment> assignments = affiliationRanks.get(rankId);
            if (assignments != null) {
                assignments.removeIf(a -> a.uuid.equals(uuid));
            }
        }
    }
    
    /**
     * Called when a player receives a tracked rank.
     * This records who they were (previous rank) before this promotion.
     * 
     * @param uuid Player UUID
     * @param playerName Player name
     * @param affiliation Player's affiliation
     * @param newRank The tracked rank they just received
     * @param previousRank The rank they had before this promotion
     */
    public synchronized void onPlayerReceivedTrackedRank(String uuid, String playerName, int affiliation, NarutoRank newRank, NarutoRank previousRank) {
        // An existing player is first removed from their old rank's list, when that rank is still
        // tracked, so one player does not hold two entries.
        PlayerRankData data = playerData.get(uuid);
        
        if (data == null) {
            data = new PlayerRankData();
            playerData.put(uuid, data);
        } else {
            // If they already had a tracked rank, remove them from that rank's assignments
            if (data.currentTrackedRank != null && RanksConfig.isTrackedRank(data.currentTrackedRank)) {
                removeFromRankAssignments(data.currentAffiliation, data.currentTrackedRank, uuid);
            }
        }
        
        // Only set previousRank if it's NOT a tracked rank
        if (previousRank == null || !RanksConfig.isTrackedRank(previousRank)) {
            data.previousRank = previousRank != null ? previousRank.getId() : null;
        }
        // If previousRank is a tracked rank, don't update it - keep the stored non-tracked rank
        
        data.playerName = playerName;
        // newRank must not be null, because its ID is read here and again below.
        data.currentTrackedRank = newRank.getId();
        data.currentAffiliation = affiliation;
        // A fresh time puts the player last in the order, even when the same rank is given again.
        data.rankAssignmentTime = System.currentTimeMillis();
        
        // Add to rank assignments
        addToRankAssignments(affiliation, newRank.getId(), uuid, data.rankAssignmentTime);
        
        AlnoVo.LOGGER.info("Tracked rank assignment: " + playerName + " (" + uuid + ") received " + 
            newRank.getDisplayName() + " in " + RanksConfig.getAffiliationName(affiliation) + 
            " (previous rank: " + (data.previousRank != null ? data.previousRank : "none") + ")");
        
        // Every change writes the whole file while holding this object's lock.
        save();
    }
    
    /**
     * Variant taking rank IDs
     */
    public synchronized void onPlayerReceivedTrackedRank(String uuid, String playerName, int affiliation, String newRankId, String previousRankId) {
        // A null previous ID passes as a null rank, which clears the stored previousRank.
        onPlayerReceivedTrackedRank(uuid, playerName, affiliation, NarutoRank.fromId(newRankId), previousRankId != null ? NarutoRank.fromId(previousRankId) : null);
    }
    
    /**
     * Variant taking legacy rank ints (backwards compatibility)
     */
    public synchronized void onPlayerReceivedTrackedRank(String uuid, String playerName, int affiliation, int newRankInt, int previousRankInt) {
        // Both numbers go through fromLegacyInt. If it returns null for the previous number, the
        // stored previousRank is cleared.
        onPlayerReceivedTrackedRank(uuid, playerName, affiliation, NarutoRank.fromLegacyInt(newRankInt), NarutoRank.fromLegacyInt(previousRankInt));
    }
    
    /**
     * Called when a player loses their tracked rank
     */
    public synchronized void onPlayerLostTrackedRank(String uuid) {
        PlayerRankData data = playerData.get(uuid);
        // Does nothing if the player is unknown or holds no tracked rank.
        if (data != null && data.currentTrackedRank != null) {
            removeFromRankAssignments(data.currentAffiliation, data.currentTrackedRank, uuid);
            
            AlnoVo.LOGGER.info("Player " + data.playerName + " lost tracked rank " + data.currentTrackedRank);
            
            data.currentTrackedRank = null;
            data.rankAssignmentTime = 0;
            // Note: We keep previousRank and affiliation for reference
            
            save();
        }
    }
    
    /**
     * Get the player's previous rank (before they got their current tracked rank)
     * @return The rank ID or null if no previous rank recorded
     */
    public synchronized String getPreviousRank(String uuid) {
        PlayerRankData data = playerData.get(uuid);
        return data != null ? data.previousRank : null;
    }
    
    /**
     * Get the count of players with a specific rank in an affiliation
     */
    public synchronized int getPlayerCountWithRank(int affiliation, NarutoRank rank) {
        // A null rank counts as 0 instead of being looked up by a null ID.
        if (rank == null) return 0;
        return getPlayerCountWithRank(affiliation, rank.getId());
    }
    
    /**
     * Get the count of players with a specific rank in an affiliation (using rank ID)
     */
    public synchronized int getPlayerCountWithRank(int affiliation, String rankId) {
        Map<String, List<RankAssignment>> affiliationRanks = rankAssignments.get(affiliation);
        if (affiliationRanks != null) {
            List<RankAssignment> assignments = affiliationRanks.get(rankId);
            if (assignments != null) {
                return assignments.size();
            }
        }
        return 0;
    }
    
    /**
     * Get the count of players with a specific rank in an affiliation (backwards compatibility)
     */
    public synchronized int getPlayerCountWithRank(int affiliation, int rankIndex) {
        return getPlayerCountWithRank(affiliation, NarutoRank.fromLegacyInt(rankIndex));
    }
    
    /**
     * Get the oldest player UUID with a specific rank in an affiliation (first to get this rank)
     */
    public synchronized String getOldestPlayerWithRank(int affiliation, NarutoRank rank) {
        if (rank == null) return null;
        return getOldestPlayerWithRank(affiliation, rank.getId());
    }
    
    /**
     * Get the oldest player UUID with a specific rank in an affiliation (first to get this rank)
     */
    public synchronized String getOldestPlayerWithRank(int affiliation, String rankId) {
        Map<String, List<RankAssignment>> affiliationRanks = rankAssignments.get(affiliation);
        if (affiliationRanks != null) {
            List<RankAssignment> assignments = affiliationRanks.get(rankId);
            if (assignments != null && !assignments.isEmpty()) {
                // First in list is oldest (sorted by assignment time)
                return assignments.get(0).uuid;
            }
        }
        return null;
    }
    
    /**
     * Get the oldest player UUID with a specific rank in an affiliation (backwards compatibility)
     */
    public synchronized String getOldestPlayerWithRank(int affiliation, int rankIndex) {
        return getOldestPlayerWithRank(affiliation, NarutoRank.fromLegacyInt(rankIndex));
    }
    
    /**
     * Get all players with a specific rank in an affiliation (ordered by when they got the rank, oldest first)
     */
    public synchronized List<String> getPlayersWithRank(int affiliation, NarutoRank rank) {
        if (rank == null) return Collections.emptyList();
        return getPlayersWithRank(affiliation, rank.getId());
    }
    
    /**
     * Get all players with a specific rank in an affiliation (ordered by when they got the rank, oldest first)
     */
    public synchronized List<String> getPlayersWithRank(int affiliation, String rankId) {
        // Builds a new list on each call, so callers may change it without touching the lookup. An
        // unknown affiliation or rank gives an empty list.
        List<String> result = new ArrayList<>();
        Map<String, List<RankAssignment>> affiliationRanks = rankAssignments.get(affiliation);
        if (affiliationRanks != null) {
            List<RankAssignment> assignments = affiliationRanks.get(rankId);
            if (assignments != null) {
                for (RankAssignment assignment : assignments) {
                    result.add(assignment.uuid);
                }
            }
        }
        return result;
    }
    
    /**
     * Get all players with a specific rank in an affiliation (backwards compatibility)
     */
    public synchronized List<String> getPlayersWithRank(int affiliation, int rankIndex) {
        return getPlayersWithRank(affiliation, NarutoRank.fromLegacyInt(rankIndex));
    }
    
    /**
     * Get player name by UUID
     */
    public synchronized String getPlayerName(String uuid) {
        PlayerRankData data = playerData.get(uuid);
        // An unknown UUID gets the same "Unknown" placeholder used for stored entries without a
        // name.
        return data != null ? data.playerName : "Unknown";
    }
    
    /**
     * Get player data by UUID
     */
    public synchronized PlayerRankData getPlayerData(String uuid) {
        // Returns the stored object itself. Changes made through it bypass rankAssignments and
        // reach the file only at the next save.
        return playerData.get(uuid);
    }
    
    /**
     * Check if a player has a tracked rank
     */
    public synchronized boolean hasTrackedRank(String uuid) {
        PlayerRankData data = playerData.get(uuid);
        // A rank that RanksConfig no longer tracks counts as not tracked here, even though
        // currentTrackedRank is still set.
        return data != null && data.currentTrackedRank != null && RanksConfig.isTrackedRank(data.currentTrackedRank);
    }
    
    /**
     * Update player's affiliation (for when they change affiliation while having a tracked rank)
     */
    public synchronized void updatePlayerAffiliation(String uuid, int newAffiliation) {
        // The original assignment time is kept, so the player carries their place in the order
        // into the new affiliation. Does nothing if the player holds no tracked rank.
        PlayerRankData data = playerData.get(uuid);
        if (data != null && data.currentTrackedRank != null) {
            // Remove from old affiliation
            removeFromRankAssignments(data.currentAffiliation, data.currentTrackedRank, uuid);
            
            int oldAffiliation = data.currentAffiliation;
            data.currentAffiliation = newAffiliation;
            
            // Add to new affiliation, when the rank is still tracked, as rebuildRankAssignments does
            if (RanksConfig.isTrackedRank(data.currentTrackedRank)) {
                addToRankAssignments(newAffiliation, data.currentTrackedRank, uuid, data.rankAssignmentTime);
            }
            
            AlnoVo.LOGGER.info("Player " + data.playerName + " changed affiliation from " + 
                RanksConfig.getAffiliationName(oldAffiliation) + " to " + RanksConfig.getAffiliationName(newAffiliation) + 
                " while having " + data.currentTrackedRank);
            
            save();
        }
    }
}
