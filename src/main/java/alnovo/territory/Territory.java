package alnovo.territory;

import com.google.gson.JsonObject;

import alnovo.config.TerritoryConfig;

/**
 * Represents a claimable territory in the world.
 * Territories are square areas centered at a position with configurable radius.
 */
public class Territory {

    // Territory identification
    private String id;
    private String name;

    // Location data
    private int centerX;
    private int centerZ;
    private int radius;  // Half-width of square (bounds are inclusive)
    private int dimensionId;

    // Computed bounds (for efficient lookups)
    private int minX;
    private int maxX;
    private int minZ;
    private int maxZ;

    // Ownership
    private String ownerAffiliation;  // null if unclaimed
    private long claimedTime;

    // Contest state
    private long lastContestTime;
    private boolean claimable = true;
    private boolean contestable = true;

    // PVP settings
    private boolean pvpEnabled = true;

    // Custom messages (null = use config defaults)
    private String enterMessage;
    private String exitMessage;

    // Runtime-only contest state (not persisted)
    private transient String contestingAffiliation;
    private transient int contestProgress;
    private transient long contestStartTime;

    /**
     * Create a new territory.
     *
     * @param id Unique identifier
     * @param name Display name
     * @param centerX Center X coordinate
     * @param centerZ Center Z coordinate
     * @param radius Radius of square (half-width)
     * @param dimensionId Dimension ID
     */
    public Territory(String id, String name, int centerX, int centerZ, int radius, int dimensionId) {
        this.id = id;
        this.name = name;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        this.dimensionId = dimensionId;
        // contains and overlaps read the cached min/max values, so the bounds must be recomputed
        // whenever the center or radius changes. Example: center (100, -50) with radius 16 gives X
        // 84..116 and Z -66..-34, a square 33 blocks wide.
        calculateCorners();
    }

    /**
     * Calculate corner coordinates from center and radius.
     */
    private void calculateCorners() {
        this.minX = centerX - radius;
        this.maxX = centerX + radius;
        this.minZ = centerZ - radius;
        this.maxZ = centerZ + radius;
    }

    // ==================== Locality Methods ====================

    /**
     * Check if a position is within this territory's bounds.
     * The dimension is checked first.
     *
     * @param x X coordinate
     * @param z Z coordinate
     * @param dimension Dimension ID
     * @return true if position is inside the territory
     */
    public boolean contains(int x, int z, int dimension) {
        if (dimension != this.dimensionId) return false;
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Check if a position is within this territory's bounds.
     * Uses floating point coordinates converted to block coordinates.
     */
    public boolean contains(double x, double z, int dimension) {
        // Math.floor rather than a plain cast, so negative positions map to the block they are in:
        // x = -0.5 gives block -1, where a cast would give 0.
        return contains((int) Math.floor(x), (int) Math.floor(z), dimension);
    }

    /**
     * Check if this territory overlaps with another territory.
     *
     * @param other Other territory to check
     * @return true if bounds intersect
     */
    public boolean overlaps(Territory other) {
        if (other.dimensionId != this.dimensionId) return false;
        // Bounds are inclusive on both sides, so territories that share one edge row count as
        // overlapping. If A has maxX 116, B must start at minX 117.
        return other.maxX >= this.minX && other.minX <= this.maxX
            && other.maxZ >= this.minZ && other.minZ <= this.maxZ;
    }

    /**
     * Get the distance from the center to a point.
     *
     * @param x X coordinate
     * @param z Z coordinate
     * @return Distance from center
     */
    public double distanceFromCenter(int x, int z) {
        int dx = x - this.centerX;
        int dz = z - this.centerZ;
        // This is Euclidean distance, while the bounds are square. A corner at radius 16 (dx = dz
        // = 16) lies about 22.63 from the center. The squares are taken as doubles, so a point
        // 50000 blocks away does not overflow int.
        return Math.sqrt((double) dx * dx + (double) dz * dz);
    }

    // ==================== Ownership Methods ====================

    /**
     * Check if the territory is claimed by any affiliation.
     *
     * @return true if claimed
     */
    public boolean isClaimed() {
        return ownerAffiliation != null && !ownerAffiliation.isEmpty();
    }

    /**
     * Claim this territory for an affiliation.
     *
     * @param affiliation Affiliation to claim for
     */
    public void claim(String affiliation) {
        this.ownerAffiliation = affiliation;
        this.claimedTime = System.currentTimeMillis();
        // Claiming also starts the contest cooldown, so a freshly claimed territory reports
        // isOnCooldown for contestCooldownSeconds.
        this.lastContestTime = System.currentTimeMillis();
        resetContest();
    }

    /**
     * Remove ownership of this territory.
     */
    public void unclaim() {
        this.ownerAffiliation = null;
        // lastContestTime is left unchanged here, so a running cooldown continues after the
        // territory is unclaimed.
        this.claimedTime = 0;
        resetContest();
    }

    // ==================== Contest Methods ====================

    /**
     * Check if this territory is currently being contested.
     *
     * @return true if there's an active contest
     */
    public boolean isBeingContested() {
        // Both conditions are required, so a contest that has started but has no progress yet is
        // not reported as contested.
        return contestingAffiliation != null && contestProgress > 0;
    }

    /**
     * Start contesting this territory.
     *
     * @param attackerAffiliation Affiliation starting the contest
     */
    public void startContest(String attackerAffiliation) {
        this.contestingAffiliation = attackerAffiliation;
        this.contestStartTime = System.currentTimeMillis();
        // Progress already above zero is kept, even when a different affiliation starts the
        // contest. Only a value at or below zero is set to 0.
        if (contestProgress <= 0) {
            this.contestProgress = 0;
        }
    }

    /**
     * Add progress to the current contest.
     *
     * @param amount Amount to add (0-100 scale)
     */
    public void addContestProgress(int amount) {
        // Progress is capped at 100. Example: 95 + 10 gives 100.
        this.contestProgress = Math.min(100, contestProgress + amount);
    }

    /**
     * Remove progress from the current contest.
     *
     * @param amount Amount to remove
     */
    public void removeContestProgress(int amount) {
        // When progress reaches 0 the attacker is cleared as well, so isBeingContested turns false
        // and the next startContest begins from nothing.
        this.contestProgress = Math.max(0, contestProgress - amount);
        if (contestProgress <= 0) {
            resetContest();
        }
    }

    /**
     * Reset the contest state.
     */
    public void resetContest() {
        this.contestingAffiliation = null;
        this.contestProgress = 0;
        this.contestStartTime = 0;
    }

    /**
     * Check if the contest has reached 100%.
     *
     * @return true if contest complete
     */
    public boolean isContestComplete() {
        return contestProgress >= 100;
    }

    /**
     * Check if the territory is on cooldown from a recent contest.
     *
     * @return true if on cooldown
     */
    public boolean isOnCooldown() {
        // A value of 0 means the time was never set. This is the case for territories loaded
        // without lastContestTime, and they are never on cooldown.
        if (lastContestTime <= 0) return false;
        long elapsed = System.currentTimeMillis() - lastContestTime;
        // The 1000L multiplier makes this long arithmetic. Example: 300 s becomes 300000 ms.
        return elapsed < TerritoryConfig.contestCooldownSeconds * 1000L;
    }

    /**
     * Get the remaining cooldown time in milliseconds.
     *
     * @return Milliseconds remaining, or 0 if no cooldown
     */
    public long getCooldownRemaining() {
        if (lastContestTime <= 0) return 0;
        long elapsed = System.currentTimeMillis() - lastContestTime;
        long cooldownMs = TerritoryConfig.contestCooldownSeconds * 1000L;
        return Math.max(0, cooldownMs - elapsed);
    }

    // ==================== Message Methods ====================

    /**
     * Get the enter message for this territory.
     * Uses custom message if set, otherwise config default.
     *
     * @return Enter message with placeholders replaced
     */
    public String getEnterMessage() {
        String msg = enterMessage != null ? enterMessage : TerritoryConfig.defaultEnterMessage;
        // Only a null owner shows as "Unclaimed". An empty string is passed through unchanged.
        String owner = ownerAffiliation != null ? ownerAffiliation : "Unclaimed";
        return TerritoryConfig.formatMessage(msg, name, owner, null, contestProgress);
    }

    /**
     * Get the exit message for this territory.
     * Uses custom message if set, otherwise config default.
     *
     * @return Exit message with placeholders replaced
     */
    public String getExitMessage() {
        String msg = exitMessage != null ? exitMessage : TerritoryConfig.defaultExitMessage;
        String owner = ownerAffiliation != null ? ownerAffiliation : "Unclaimed";
        return TerritoryConfig.formatMessage(msg, name, owner, null, contestProgress);
    }

    // ==================== Serialization ====================

    /**
     * Convert to JSON for persistence.
     *
     * @return JsonObject representation
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        obj.addProperty("name", name);
        obj.addProperty("centerX", centerX);
        obj.addProperty("centerZ", centerZ);
        obj.addProperty("radius", radius);
        obj.addProperty("dimensionId", dimensionId);

        // A null owner is left out instead of being written as null. fromJson treats a missing key
        // and a JSON null the same way.
        if (ownerAffiliation != null) {
            obj.addProperty("ownerAffiliation", ownerAffiliation);
        }
        obj.addProperty("claimedTime", claimedTime);
        obj.addProperty("lastContestTime", lastContestTime);

        obj.addProperty("claimable", claimable);
        obj.addProperty("contestable", contestable);
        obj.addProperty("pvpEnabled", pvpEnabled);

        if (enterMessage != null) {
            obj.addProperty("enterMessage", enterMessage);
        }
        if (exitMessage != null) {
            obj.addProperty("exitMessage", exitMessage);
        }

        return obj;
    }

    /**
     * Create a territory from JSON.
     *
     * @param obj JsonObject to deserialize
     * @return New Territory instance
     */
    public static Territory fromJson(JsonObject obj) {
        String id = obj.get("id").getAsString();
        String name = obj.get("name").getAsString();
        int centerX = obj.get("centerX").getAsInt();
        int centerZ = obj.get("centerZ").getAsInt();
        int radius = obj.get("radius").getAsInt();
        // A missing dimensionId defaults to 0. The other keys above are required, and a missing
        // one throws.
        int dimensionId = obj.has("dimensionId") ? obj.get("dimensionId").getAsInt() : 0;

        // Fields are assigned directly after construction. This keeps the stored claimedTime
        // instead of the fresh timestamp that setOwnerAffiliation would write.
        Territory territory = new Territory(id, name, centerX, centerZ, radius, dimensionId);

        if (obj.has("ownerAffiliation") && !obj.get("ownerAffiliation").isJsonNull()) {
            territory.ownerAffiliation = obj.get("ownerAffiliation").getAsString();
        }
        if (obj.has("claimedTime")) {
            territory.claimedTime = obj.get("claimedTime").getAsLong();
        }
        if (obj.has("lastContestTime")) {
            territory.lastContestTime = obj.get("lastContestTime").getAsLong();
        }

        // Flags that are absent keep their field default of true.
        if (obj.has("claimable")) {
            territory.claimable = obj.get("claimable").getAsBoolean();
        }
        if (obj.has("contestable")) {
            territory.contestable = obj.get("contestable").getAsBoolean();
        }
        if (obj.has("pvpEnabled")) {
            territory.pvpEnabled = obj.get("pvpEnabled").getAsBoolean();
        }

        if (obj.has("enterMessage") && !obj.get("enterMessage").isJsonNull()) {
            territory.enterMessage = obj.get("enterMessage").getAsString();
        }
        if (obj.has("exitMessage") && !obj.get("exitMessage").isJsonNull()) {
            territory.exitMessage = obj.get("exitMessage").getAsString();
        }

        return territory;
    }

    // ==================== Getters and Setters ====================

    public String getId() { return id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getCenterX() { return centerX; }
    public int getCenterZ() { return centerZ; }

    public int getRadius() { return radius; }
    /**
     * Bounds stay in sync, but the overlap check in TerritoryData.addTerritory is not run again
     * here.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        calculateCorners();
    }

    public int getDimensionId() { return dimensionId; }

    /**
     * Update the center position and recalculate bounds.
     *
     * @param x New center X
     * @param z New center Z
     */
    public void setCenter(int x, int z) {
        this.centerX = x;
        this.centerZ = z;
        calculateCorners();
    }

    public int getMinX() { return minX; }
    public int getMaxX() { return maxX; }
    public int getMinZ() { return minZ; }
    public int getMaxZ() { return maxZ; }

    public String getOwnerAffiliation() { return ownerAffiliation; }
    /**
     * Unlike claim(), this leaves lastContestTime and contest state untouched. Passing null keeps
     * the old claimedTime.
     */
    public void setOwnerAffiliation(String ownerAffiliation) {
        this.ownerAffiliation = ownerAffiliation;
        if (ownerAffiliation != null) {
            this.claimedTime = System.currentTimeMillis();
        }
    }

    public long getClaimedTime() { return claimedTime; }

    /**
     * Get the time the contest cooldown counts from.
     * @return Timestamp in milliseconds, or 0 if never set.
     */
    public long getLastContestTime() { return lastContestTime; }

    /**
     * Set the time the contest cooldown counts from.
     * @param time Timestamp in milliseconds.
     */
    public void setLastContestTime(long time) { this.lastContestTime = time; }

    public boolean isClaimable() { return claimable; }
    public void setClaimable(boolean claimable) { this.claimable = claimable; }

    public boolean isContestable() { return contestable; }
    public void setContestable(boolean contestable) { this.contestable = contestable; }

    public boolean isPvpEnabled() { return pvpEnabled; }
    public void setPvpEnabled(boolean pvpEnabled) { this.pvpEnabled = pvpEnabled; }

    public void setEnterMessage(String enterMessage) { this.enterMessage = enterMessage; }
    public void setExitMessage(String exitMessage) { this.exitMessage = exitMessage; }

    public String getRawEnterMessage() { return enterMessage; }
    public String getRawExitMessage() { return exitMessage; }

    // Runtime contest state getters
    public String getContestingAffiliation() { return contestingAffiliation; }
    public int getContestProgress() { return contestProgress; }
    public long getContestStartTime() { return contestStartTime; }

    @Override
    public String toString() {
        return String.format("Territory[%s: %s at (%d, %d) r=%d, owner=%s]",
            id, name, centerX, centerZ, radius, ownerAffiliation);
    }
}
