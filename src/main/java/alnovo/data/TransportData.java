package alnovo.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alnovo.AlnoVo;

/**
 * Stores and manages teleportation locations for villages and custom destinations.
 * Data is persisted to YAML files.
 * Supports both affiliation-based locations and custom named locations.
 * Also supports per-player location unlocking.
 */
public class TransportData {
    
    private static File dataFile;
    private static File unlocksFile;
    private static Map<String, TransportLocation> locations = new HashMap<>();
    
    // Player unlocks: UUID -> Set of unlocked location keys
    private static Map<String, Set<String>> playerUnlocks = new HashMap<>();
    
    // Prefix for custom locations to distinguish them from village affiliations
    private static final String CUSTOM_PREFIX = "custom:";
    
    /**
     * Represents a transport location.
     */
    public static class TransportLocation {
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;
        public String dimension;
        public String setBy;
        public long setTime;
        public boolean alwaysUnlocked = true; // Default true
        
        public TransportLocation() {}
        
        public TransportLocation(double x, double y, double z, float yaw, float pitch, String dimension, String setBy) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.dimension = dimension;
            this.setBy = setBy;
            this.setTime = System.currentTimeMillis();
            this.alwaysUnlocked = true; // Default to always unlocked
        }
        
        public String toYamlString(String indent) {
            StringBuilder sb = new StringBuilder();
            sb.append(indent).append("x: ").append(x).append("\n");
            sb.append(indent).append("y: ").append(y).append("\n");
            sb.append(indent).append("z: ").append(z).append("\n");
            sb.append(indent).append("yaw: ").append(yaw).append("\n");
            sb.append(indent).append("pitch: ").append(pitch).append("\n");
            sb.append(indent).append("dimension: \"").append(dimension != null ? dimension : "overworld").append("\"\n");
            sb.append(indent).append("setBy: \"").append(setBy != null ? setBy : "unknown").append("\"\n");
            sb.append(indent).append("setTime: ").append(setTime).append("\n");
            sb.append(indent).append("alwaysUnlocked: ").append(alwaysUnlocked).append("\n");
            return sb.toString();
        }
    }
    
    /**
     * Initialize the transport data system.
     */
    public static void init(File dataDir) {
        dataFile = new File(dataDir, "transport_locations.yml");
        unlocksFile = new File(dataDir, "transport_unlocks.yml");
        load();
        loadUnlocks();
    }
    
    /**
     * Load transport locations from the YAML file.
     */
    public static void load() {
        locations.clear();
        
        if (!dataFile.exists()) {
            AlnoVo.LOGGER.info("No transport locations file found, starting fresh.");
            return;
        }
        
        try (BufferedReader reader = new BufferedReader(new FileReader(dataFile))) {
            String line;
            String currentAffiliation = null;
            TransportLocation currentLocation = null;
            
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                
                // Skip empty lines and comments
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                
                // Check if this is an affiliation header (e.g., "konoha:" or "custom:myhome:")
                if (!line.startsWith(" ") && line.endsWith(":") && !line.contains(" ")) {
                    // Save previous location if exists
                    if (currentAffiliation != null && currentLocation != null) {
                        locations.put(currentAffiliation, currentLocation);
                    }
                    
                    currentAffiliation = line.substring(0, line.length() - 1);
                    currentLocation = new TransportLocation();
                    continue;
                }
                
                // Parse location properties
                if (currentLocation != null && line.contains(":")) {
                    String[] parts = line.split(":", 2);
                    if (parts.length == 2) {
                        String key = parts[0].trim();
                        String value = parts[1].trim();
                        
                        // Remove quotes from string values
                        if (value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                        
                        try {
                            switch (key) {
                                case "x": currentLocation.x = Double.parseDouble(value); break;
                                case "y": currentLocation.y = Double.parseDouble(value); break;
                                case "z": currentLocation.z = Double.parseDouble(value); break;
                                case "yaw": currentLocation.yaw = Float.parseFloat(value); break;
                                case "pitch": currentLocation.pitch = Float.parseFloat(value); break;
                                case "dimension": currentLocation.dimension = value; break;
                                case "setBy": currentLocation.setBy = value; break;
                                case "setTime": currentLocation.setTime = Long.parseLong(value); break;
                                case "alwaysUnlocked": currentLocation.alwaysUnlocked = Boolean.parseBoolean(value); break;
                            }
                        } catch (NumberFormatException e) {
                            AlnoVo.LOGGER.warn("Failed to parse value for " + key + ": " + value);
                        }
                    }
                }
            }
            
            // Save last location if exists
            if (currentAffiliation != null && currentLocation != null) {
                locations.put(currentAffiliation, currentLocation);
            }
            
            AlnoVo.LOGGER.info("Loaded " + locations.size() + " transport locations.");
            
        } catch (IOException e) {
            AlnoVo.LOGGER.error("Error loading transport locations: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Save transport locations to the YAML file.
     */
    public static void save() {
        try {
            // Ensure parent directory exists
            dataFile.getParentFile().mkdirs();
            
            try (PrintWriter writer = new PrintWriter(new FileWriter(dataFile))) {
                writer.println("# AlnoVo Transport Locations");
                writer.println("# Format: affiliation or custom:name -> coordinates");
                writer.println("# Custom locations are prefixed with 'custom:'");
                writer.println("# Do not edit manually unless you know what you're doing");
                writer.println();
                
                for (Map.Entry<String, TransportLocation> entry : locations.entrySet()) {
                    writer.println(entry.getKey() + ":");
                    writer.print(entry.getValue().toYamlString("  "));
                    writer.println();
                }
            }
            
            AlnoVo.LOGGER.debug("Saved " + locations.size() + " transport locations.");
            
        } catch (IOException e) {
            AlnoVo.LOGGER.error("Error saving transport locations: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Set a transport location for a village affiliation.
     */
    public static void setLocation(String affiliation, double x, double y, double z, float yaw, float pitch, String dimension, String setBy) {
        TransportLocation location = new TransportLocation(x, y, z, yaw, pitch, dimension, setBy);
        locations.put(affiliation, location);
        save();
        AlnoVo.LOGGER.info("Transport location set for " + affiliation + " by " + setBy);
    }
    
    /**
     * Get the transport location for an affiliation.
     */
    public static TransportLocation getLocation(String affiliation) {
        return locations.get(affiliation);
    }
    
    /**
     * Check if a transport location exists for an affiliation.
     */
    public static boolean hasLocation(String affiliation) {
        return locations.containsKey(affiliation);
    }
    
    /**
     * Remove a transport location.
     */
    public static boolean removeLocation(String affiliation) {
        if (locations.remove(affiliation) != null) {
            save();
            return true;
        }
        return false;
    }
    
    /**
     * Get list of all village affiliations that have locations set (excludes custom).
     */
    public static String[] getAffiliationsWithLocations() {
        List<String> affiliations = new ArrayList<>();
        for (String key : locations.keySet()) {
            if (!key.startsWith(CUSTOM_PREFIX)) {
                affiliations.add(key);
            }
        }
        return affiliations.toArray(new String[0]);
    }
    
    /**
     * Get all locations (including custom ones).
     */
    public static Map<String, TransportLocation> getAllLocations() {
        return new HashMap<>(locations);
    }
    
    /**
     * Reload transport data from file.
     */
    public static void reload() {
        load();
        loadUnlocks();
        AlnoVo.LOGGER.info("TransportData reloaded");
    }
    
    // ========== PLAYER UNLOCK SYSTEM ==========
    
    /**
     * Load player unlocks from file.
     */
    private static void loadUnlocks() {
        playerUnlocks.clear();
        
        if (!unlocksFile.exists()) {
            return;
        }
        
        try (BufferedReader reader = new BufferedReader(new FileReader(unlocksFile))) {
            String line;
            String currentPlayer = null;
            
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                
                // Skip empty lines and comments
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                
                // Check if this is a player UUID header
                if (!line.startsWith(" ") && trimmed.endsWith(":")) {
                    currentPlayer = trimmed.substring(0, trimmed.length() - 1);
                    playerUnlocks.put(currentPlayer, new HashSet<>());
                    continue;
                }
                
                // Parse unlocked location (format: "  - location_key", quotes optional)
                if (currentPlayer != null && trimmed.startsWith("-")) {
                    String location = trimmed.substring(1).trim();
                    if (location.startsWith("\"") && location.endsWith("\"")) {
                        location = location.substring(1, location.length() - 1);
                    }
                    playerUnlocks.get(currentPlayer).add(location);
                }
            }
            
            AlnoVo.LOGGER.info("Loaded unlocks for " + playerUnlocks.size() + " players.");
            
        } catch (IOException e) {
            AlnoVo.LOGGER.error("Error loading transport unlocks: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Save player unlocks to file.
     */
    private static void saveUnlocks() {
        try {
            unlocksFile.getParentFile().mkdirs();
            
            try (PrintWriter writer = new PrintWriter(new FileWriter(unlocksFile))) {
                writer.println("# AlnoVo Transport Unlocks");
                writer.println("# Format: playerUUID -> list of unlocked locations");
                writer.println("# Do not edit manually unless you know what you're doing");
                writer.println();
                
                for (Map.Entry<String, Set<String>> entry : playerUnlocks.entrySet()) {
                    if (entry.getValue().isEmpty()) continue;
                    
                    writer.println(entry.getKey() + ":");
                    for (String location : entry.getValue()) {
                        writer.println("  - \"" + location + "\"");
                    }
                    writer.println();
                }
            }
            
        } catch (IOException e) {
            AlnoVo.LOGGER.error("Error saving transport unlocks: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Check if a location is unlocked for a specific player.
     * @param playerUUID The player's UUID string
     * @param locationKey The location key (affiliation or custom name)
     * @return true if the location is unlocked for this player
     */
    public static boolean isUnlockedForPlayer(String playerUUID, String locationKey) {
        TransportLocation location = locations.get(locationKey);
        if (location == null) return false;
        
        // If always unlocked, everyone can access
        if (location.alwaysUnlocked) {
            return true;
        }
        
        // Check player-specific unlocks
        Set<String> unlocks = playerUnlocks.get(playerUUID);
        return unlocks != null && unlocks.contains(locationKey);
    }
    
    /**
     * Unlock a location for a specific player.
     * @param playerUUID The player's UUID string
     * @param locationKey The location key to unlock
     * @return true if successfully unlocked (false if already unlocked or location doesn't exist)
     */
    public static boolean unlockForPlayer(String playerUUID, String locationKey) {
        if (!locations.containsKey(locationKey)) {
            return false;
        }
        
        Set<String> unlocks = playerUnlocks.get(playerUUID);
        if (unlocks == null) {
            unlocks = new HashSet<>();
            playerUnlocks.put(playerUUID, unlocks);
        }
        
        if (unlocks.add(locationKey)) {
            saveUnlocks();
            return true;
        }
        return false;
    }
    
    /**
     * Lock a location for a specific player (remove unlock).
     * @param playerUUID The player's UUID string
     * @param locationKey The location key to lock
     * @return true if successfully locked
     */
    public static boolean lockForPlayer(String playerUUID, String locationKey) {
        Set<String> unlocks = playerUnlocks.get(playerUUID);
        if (unlocks != null && unlocks.remove(locationKey)) {
            saveUnlocks();
            return true;
        }
        return false;
    }
    
    /**
     * Get all locations explicitly unlocked for a player.
     * @param playerUUID The player's UUID string
     * @return Copy of the player's unlocked location keys (empty if none)
     */
    public static Set<String> getPlayerUnlocks(String playerUUID) {
        Set<String> unlocks = playerUnlocks.get(playerUUID);
        return unlocks != null ? new HashSet<>(unlocks) : new HashSet<>();
    }
    
    /**
     * Check if a location requires unlocking (is not always unlocked).
     * @param locationKey The location key
     * @return true if the location requires per-player unlocking
     */
    public static boolean requiresUnlock(String locationKey) {
        TransportLocation location = locations.get(locationKey);
        return location != null && !location.alwaysUnlocked;
    }
    
    /**
     * Set whether a location is always unlocked (available to all players).
     * @param locationKey The location key
     * @param alwaysUnlocked Whether it should be always unlocked
     * @return true if successful
     */
    public static boolean setAlwaysUnlocked(String locationKey, boolean alwaysUnlocked) {
        TransportLocation location = locations.get(locationKey);
        if (location == null) {
            return false;
        }
        
        location.alwaysUnlocked = alwaysUnlocked;
        save();
        return true;
    }
    
    // ========== CUSTOM LOCATION METHODS ==========
    
    /**
     * Set a custom transport location with a name.
     * 
     * @param name The custom location name (will be lowercased and prefixed with "custom:")
     * @param x X coordinate
     * @param y Y coordinate
     * @param z Z coordinate
     * @param yaw Facing direction (horizontal)
     * @param pitch Viewing angle (vertical)
     * @param dimension Dimension ID
     * @param setBy Who set this location
     */
    public static void setCustomLocation(String name, double x, double y, double z, float yaw, float pitch, String dimension, String setBy) {
        String key = CUSTOM_PREFIX + name.toLowerCase();
        TransportLocation location = new TransportLocation(x, y, z, yaw, pitch, dimension, setBy);
        locations.put(key, location);
        save();
        AlnoVo.LOGGER.info("Custom transport location '" + name + "' set by " + setBy);
    }
    
    /**
     * Get a custom transport location by name.
     * @param name The custom location name (without prefix)
     * @return The TransportLocation, or null if not found
     */
    public static TransportLocation getCustomLocation(String name) {
        String key = CUSTOM_PREFIX + name.toLowerCase();
        return locations.get(key);
    }
    
    /**
     * Check if a custom location exists by name.
     * @param name The custom location name (without prefix)
     * @return true if the custom location exists
     */
    public static boolean hasCustomLocation(String name) {
        String key = CUSTOM_PREFIX + name.toLowerCase();
        return locations.containsKey(key);
    }
    
    /**
     * Remove a custom transport location by name.
     * @param name The custom location name (without prefix)
     * @return true if the location was removed
     */
    public static boolean removeCustomLocation(String name) {
        String key = CUSTOM_PREFIX + name.toLowerCase();
        if (locations.remove(key) != null) {
            save();
            return true;
        }
        return false;
    }
    
    /**
     * Get list of all custom location names (without the "custom:" prefix).
     * @return Array of custom location names
     */
    public static String[] getCustomLocationNames() {
        List<String> customNames = new ArrayList<>();
        for (String key : locations.keySet()) {
            if (key.startsWith(CUSTOM_PREFIX)) {
                customNames.add(key.substring(CUSTOM_PREFIX.length()));
            }
        }
        return customNames.toArray(new String[0]);
    }
    
    /**
     * Check if a location key is a custom location.
     * @param key The location key (may or may not have prefix)
     * @return true if it's a custom location
     */
    public static boolean isCustomLocation(String key) {
        return key != null && key.startsWith(CUSTOM_PREFIX);
    }
    
    /**
     * Get display name for a location key.
     * For custom locations, returns the name without prefix.
     * For village affiliations, returns as-is.
     * @param key The location key
     * @return Clean display name
     */
    public static String getDisplayName(String key) {
        if (key != null && key.startsWith(CUSTOM_PREFIX)) {
            return key.substring(CUSTOM_PREFIX.length());
        }
        return key;
    }
    
    /**
     * Find the stored key for a location name.
     * Tries the name as a full key, then as a custom location name,
     * then as a village affiliation (case-insensitive).
     * @param name The location name (may or may not have prefix)
     * @return The stored key, or null if no location matches
     */
    public static String findLocationKey(String name) {
        // First check if it's already a full key
        if (locations.containsKey(name)) {
            return name;
        }
        
        // Check if it's a custom location without prefix
        String customKey = CUSTOM_PREFIX + name.toLowerCase();
        if (locations.containsKey(customKey)) {
            return customKey;
        }
        
        // Check village affiliations (case-insensitive)
        for (String key : locations.keySet()) {
            if (!key.startsWith(CUSTOM_PREFIX) && key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        
        return null;
    }
}
