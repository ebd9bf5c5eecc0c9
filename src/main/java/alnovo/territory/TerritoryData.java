package alnovo.territory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import alnovo.AlnoVo;

/**
 * Central data store for territories.
 * Handles persistence to JSON file and provides thread-safe access.
 */
public class TerritoryData {

    /**
     * Set by init. load and saveInternal use it, so init must run first.
     */
    private static File dataFile;
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    // Thread-safe territory storage keyed by ID
    private static Map<String, Territory> territories = new ConcurrentHashMap<>();

    // Quick lookup by dimension for performance (lists are CopyOnWriteArrayList)
    private static Map<Integer, List<Territory>> territoriesByDimension = new ConcurrentHashMap<>();

    // Save thread
    private static ScheduledExecutorService saveExecutor;
    /**
     * volatile so the save thread sees a flag set by save() or markDirty() on another thread.
     */
    private static volatile boolean dirty = false;

    /**
     * Initialize the territory data system.
     * Must be called before any other methods.
     *
     * @param dataDir The mod data directory
     */
    public static void init(File dataDir) {
        dataFile = new File(dataDir, "territories.json");

        // Start auto-save thread (every 30 seconds if dirty)
        saveExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "TerritoryData-Save");
            // The thread is a daemon, so it does not keep the JVM alive. shutdown performs the
            // final save.
            t.setDaemon(true);
            return t;
        });
        // The first run is 30 s after init and then every 30 s, so a change reaches disk within
        // about 30 s.
        saveExecutor.scheduleAtFixedRate(() -> {
            // The flag is cleared before the write, so a change made during the write stays
            // marked for the next run.
            if (dirty) {
                dirty = false;
                saveInternal();
            }
        }, 30, 30, TimeUnit.SECONDS);

        load();
    }

    /**
     * Load territories from the data file.
     */
    public static void load() {
        // Both maps are cleared first, so loading replaces the data instead of merging. If the
        // file is missing, the store stays empty.
        territories.clear();
        territoriesByDimension.clear();

        if (!dataFile.exists()) {
            AlnoVo.LOGGER.info("No territory data file found, starting fresh.");
            return;
        }

        try (Reader reader = new FileReader(dataFile)) {
            JsonObject root = gson.fromJson(reader, JsonObject.class);

            if (root != null && root.has("territories")) {
                JsonArray territoriesArray = root.getAsJsonArray("territories");
                for (JsonElement elem : territoriesArray) {
                    // Each entry has its own try, so one malformed territory is logged and skipped
                    // while the rest still load.
                    try {
                        Territory territory = Territory.fromJson(elem.getAsJsonObject());
                        // Loading bypasses addTerritory's ID and overlap checks; entries are taken
                        // as stored.
                        territories.put(territory.getId(), territory);
                        addToSpatialIndex(territory);
                    } catch (Exception e) {
                        AlnoVo.LOGGER.error("Failed to load territory: " + e.getMessage());
                    }
                }
            }

            AlnoVo.LOGGER.info("Loaded " + territories.size() + " territories.");
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading TerritoryData: " + e.getMessage());
            e.printStackTrace();
            // The unreadable file is moved aside, so the next save cannot overwrite the
            // territories it holds.
            File kept = new File(dataFile.getPath() + ".corrupt");
            if (dataFile.renameTo(kept)) {
                AlnoVo.LOGGER.error("Kept the unreadable territory data as " + kept.getName());
            }
        }
    }

    /**
     * Mark data as dirty for save on next interval.
     */
    public static void save() {
        dirty = true;
    }

    /**
     * Force immediate save to disk.
     */
    public static void saveNow() {
        dirty = false;
        saveInternal();
    }

    /**
     * Internal save implementation.
     */
    private static synchronized void saveInternal() {
        try {
            JsonObject root = new JsonObject();
            JsonArray territoriesArray = new JsonArray();

            for (Territory territory : territories.values()) {
                territoriesArray.add(territory.toJson());
            }

            root.add("territories", territoriesArray);

            // Write to temp file first
            File tempFile = new File(dataFile.getParentFile(), dataFile.getName() + ".tmp");
            try (Writer writer = new FileWriter(tempFile)) {
                gson.toJson(root, writer);
            }

            // Replace the old file with the temp file
            if (dataFile.exists()) {
                // File.renameTo does not replace an existing target on every platform, so the old
                // file is deleted first.
                dataFile.delete();
            }
            tempFile.renameTo(dataFile);
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error saving TerritoryData: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shutdown the data system. Called on server stop.
     */
    public static void shutdown() {
        // The timer is stopped and a running save gets up to 5 s to finish before the final
        // synchronous save.
        if (saveExecutor != null) {
            saveExecutor.shutdown();
            try {
                saveExecutor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the final save still runs.
                Thread.currentThread().interrupt();
            }
        }
        saveNow();
    }

    // ==================== Spatial Index Management ====================

    /**
     * Add a territory to the spatial index.
     */
    private static void addToSpatialIndex(Territory territory) {
        int dim = territory.getDimensionId();
        // computeIfAbsent creates each dimension's list atomically. CopyOnWriteArrayList lets
        // getTerritoryAt iterate while territories are added or removed.
        territoriesByDimension.computeIfAbsent(dim, k -> new CopyOnWriteArrayList<>()).add(territory);
    }

    /**
     * Remove a territory from the spatial index.
     */
    private static void removeFromSpatialIndex(Territory territory) {
        int dim = territory.getDimensionId();
        List<Territory> list = territoriesByDimension.get(dim);
        if (list != null) {
            list.remove(territory);
        }
    }

    /**
     * Rebuild the entire spatial index.
     */
    private static void rebuildSpatialIndex() {
        territoriesByDimension.clear();
        for (Territory territory : territories.values()) {
            addToSpatialIndex(territory);
        }
    }

    // ==================== Territory CRUD Operations ====================

    /**
     * Add a new territory.
     *
     * @param territory Territory to add
     * @return true if added successfully (false if ID exists or overlaps)
     */
    public static boolean addTerritory(Territory territory) {
        // Check for ID conflict
        if (territories.containsKey(territory.getId())) {
            return false;
        }

        // Check for overlap with existing territories
        for (Territory existing : territories.values()) {
            if (existing.overlaps(territory)) {
                return false;
            }
        }

        territories.put(territory.getId(), territory);
        addToSpatialIndex(territory);
        // This only marks the data dirty. The file is written on the next 30 s tick or by saveNow.
        save();
        return true;
    }

    /**
     * Remove a territory by ID.
     *
     * @param id Territory ID
     * @return true if removed
     */
    public static boolean removeTerritory(String id) {
        Territory removed = territories.remove(id);
        if (removed != null) {
            removeFromSpatialIndex(removed);
            save();
            return true;
        }
        return false;
    }

    /**
     * Get a territory by ID.
     *
     * @param id Territory ID
     * @return Territory or null
     */
    public static Territory getTerritory(String id) {
        return territories.get(id);
    }

    /**
     * Get all territories.
     *
     * @return Unmodifiable collection of all territories
     */
    public static Collection<Territory> getAllTerritories() {
        // This is a live view over the map, so it reflects later adds and removes.
        return Collections.unmodifiableCollection(territories.values());
    }

    /**
     * Get territories in a dimension.
     *
     * @param dimensionId Dimension ID
     * @return List of territories in that dimension
     */
    public static List<Territory> getTerritoriesInDimension(int dimensionId) {
        List<Territory> list = territoriesByDimension.get(dimensionId);
        return list != null ? Collections.unmodifiableList(list) : Collections.emptyList();
    }

    /**
     * Get the territory at a specific position.
     *
     * @param x X coordinate
     * @param z Z coordinate
     * @param dimensionId Dimension ID
     * @return Territory at that position, or null
     */
    public static Territory getTerritoryAt(int x, int z, int dimensionId) {
        List<Territory> inDim = territoriesByDimension.get(dimensionId);
        if (inDim == null) return null;

        // The first match is returned. Territories added through addTerritory cannot overlap, so
        // at most one of them matches.
        for (Territory territory : inDim) {
            if (territory.contains(x, z, dimensionId)) {
                return territory;
            }
        }
        return null;
    }

    /**
     * Get the territory at a specific position.
     * Uses floating point coordinates.
     *
     * @param x X coordinate
     * @param z Z coordinate
     * @param dimensionId Dimension ID
     * @return Territory at that position, or null
     */
    public static Territory getTerritoryAt(double x, double z, int dimensionId) {
        return getTerritoryAt((int) Math.floor(x), (int) Math.floor(z), dimensionId);
    }

    /**
     * Get territories owned by an affiliation.
     *
     * @param affiliation Affiliation name
     * @return List of owned territories
     */
    public static List<Territory> getTerritoriesByOwner(String affiliation) {
        List<Territory> result = new ArrayList<>();
        for (Territory territory : territories.values()) {
            // affiliation must be non-null. The match is case-sensitive, and territories without
            // an owner never match.
            if (affiliation.equals(territory.getOwnerAffiliation())) {
                result.add(territory);
            }
        }
        return result;
    }

    /**
     * Get unclaimed territories.
     *
     * @return List of unclaimed territories
     */
    public static List<Territory> getUnclaimedTerritories() {
        List<Territory> result = new ArrayList<>();
        for (Territory territory : territories.values()) {
            if (!territory.isClaimed()) {
                result.add(territory);
            }
        }
        return result;
    }

    /**
     * Get territories currently being contested.
     *
     * @return List of contested territories
     */
    public static List<Territory> getContestedTerritories() {
        List<Territory> result = new ArrayList<>();
        for (Territory territory : territories.values()) {
            if (territory.isBeingContested()) {
                result.add(territory);
            }
        }
        return result;
    }

    /**
     * Generate a unique territory ID from a name.
     *
     * @param name Territory name
     * @return Unique ID
     */
    public static String generateId(String name) {
        // Example: "Hidden Leaf!" becomes "hidden_leaf_", and if that ID is taken,
        // "hidden_leaf__1". Any character outside a-z and 0-9 becomes an underscore.
        String baseId = name.toLowerCase().replaceAll("[^a-z0-9]", "_");
        if (!territories.containsKey(baseId)) {
            return baseId;
        }

        int counter = 1;
        // Finds the first free numeric suffix. The ID is not reserved until the territory is
        // added.
        while (territories.containsKey(baseId + "_" + counter)) {
            counter++;
        }
        return baseId + "_" + counter;
    }

    /**
     * Check if a territory exists.
     *
     * @param id Territory ID
     * @return true if exists
     */
    public static boolean exists(String id) {
        return territories.containsKey(id);
    }

    /**
     * Get the number of territories.
     */
    public static int getCount() {
        return territories.size();
    }

    /**
     * Mark data as changed.
     */
    public static void markDirty() {
        dirty = true;
    }

    /**
     * Reload all territory data from disk.
     */
    public static void reload() {
        // In-memory changes that have not been saved yet are replaced by the contents of the file.
        load();
        AlnoVo.LOGGER.info("TerritoryData reloaded");
    }
}
