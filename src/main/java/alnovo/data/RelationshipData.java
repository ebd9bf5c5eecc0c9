package alnovo.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import alnovo.AlnoVo;
import alnovo.config.RelationshipsConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Stores and manages village relationships with pending alliance system.
 * 
 * KEY STRUCTURE:
 * - relationships map stores: key "Village1:Village2" (alphabetical order)
 * to Relationship object
 * - the order of the two affiliations doesn't matter (we sort them), so both
 * orders update the SAME key
 * 
 * ALLIANCE FLOW:
 * 1. Village 1 proposes alliance → stored as PENDING
 * 2. Village 2 accepts → becomes ALLIED
 * 3. Village 2 declines → reverts to NEUTRAL
 * 
 * WAR/PEACE FLOW (immediate):
 * - Either side can declare WAR immediately
 * - Either side can declare peace
 */
public class RelationshipData {

    /**
     * Relationship types.
     */
    public enum RelationType {
        NEUTRAL("Neutral", EnumChatFormatting.GRAY),
        ALLIED("Allied", EnumChatFormatting.GREEN),
        WAR("War", EnumChatFormatting.RED),
        PENDING_ALLIANCE("Pending Alliance", EnumChatFormatting.YELLOW);

        public final String displayName;
        public final EnumChatFormatting color;

        RelationType(String displayName, EnumChatFormatting color) {
            this.displayName = displayName;
            this.color = color;
        }
    }

    /**
     * Stores full relationship data including metadata.
     */
    public static class Relationship {
        /**
         * Gson fills these through the no-argument constructor; missing JSON fields keep these
         * defaults.
         */
        public RelationType type = RelationType.NEUTRAL;
        public long lastChanged = 0;
        public String changedBy = "";
        /**
         * Only set on PENDING_ALLIANCE records; every other record leaves it null.
         */
        public String pendingFrom = null;

        public Relationship() {
        }

        public Relationship(RelationType type, String changedBy) {
            this.type = type;
            // The timestamp is taken at construction, and each change stores a new object, so this
            // marks the latest change.
            this.lastChanged = System.currentTimeMillis();
            this.changedBy = changedBy;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File dataFile;

    // Key format: "Leaf:Sand" (alphabetically sorted)
    private static Map<String, Relationship> relationships = new HashMap<>();

    /**
     * Initializes the data manager with file location.
     */
    public static void init(File dataDir) {
        dataFile = new File(dataDir, "relationships.json");
        load();
    }

    /**
     * Creates the relationship key from two affiliations.
     * Format: "Village1:Village2" (alphabetically sorted)
     */
    private static String makeKey(String aff1, String aff2) {
        // Sorting makes both argument orders give one key, e.g. ("Sand", "Leaf") and ("Leaf",
        // "Sand") both give "Leaf:Sand". Equal names give "X:X". getRelationshipsFor splits keys
        // on ':', so the two formats must stay in step.
        if (aff1.compareTo(aff2) <= 0) {
            return aff1 + ":" + aff2;
        } else {
            return aff2 + ":" + aff1;
        }
    }

    /**
     * Gets the current relationship type between two villages.
     */
    public static RelationType getRelation(String aff1, String aff2) {
        return getRelationship(aff1, aff2);
    }

    public static RelationType getRelationship(String aff1, String aff2) {
        if (aff1 == null || aff2 == null)
            return RelationType.NEUTRAL;

        // Identical affiliations always read as ALLIED, whatever record may be stored for them.
        if (aff1.equals(aff2))
            return RelationType.ALLIED;

        String key = makeKey(aff1, aff2);
        Relationship rel = relationships.get(key);
        return rel != null ? rel.type : RelationType.NEUTRAL;
    }

    /**
     * Gets the full relationship data including metadata.
     */
    public static Relationship getRelationshipData(String aff1, String aff2) {
        // No null guard here: a null aff1 throws from compareTo inside makeKey. Returns null when
        // the pair has never been set.
        String key = makeKey(aff1, aff2);
        return relationships.get(key);
    }

    /**
     * Checks if a relationship change is on cooldown.
     */
    public static boolean isOnCooldown(String aff1, String aff2) {
        if (RelationshipsConfig.cooldownMinutes <= 0)
            return false;

        Relationship rel = getRelationshipData(aff1, aff2);
        if (rel == null)
            return false;

        // For example, 5 minutes gives 5 * 60 * 1000 = 300,000 ms.
        long cooldownMs = RelationshipsConfig.cooldownMinutes * 60 * 1000L;
        // Measured from the last change of any kind, proposals included. A record with lastChanged
        // 0, from the no-argument constructor or JSON without the field, is never on cooldown.
        return (System.currentTimeMillis() - rel.lastChanged) < cooldownMs;
    }

    /**
     * Gets the remaining cooldown time in milliseconds.
     */
    public static long getCooldownRemaining(String aff1, String aff2) {
        Relationship rel = getRelationshipData(aff1, aff2);
        if (rel == null)
            return 0;

        long cooldownMs = RelationshipsConfig.cooldownMinutes * 60 * 1000L;
        long elapsed = System.currentTimeMillis() - rel.lastChanged;
        // Clamped at 0, so an expired cooldown or a non-positive setting gives 0 rather than a
        // negative value.
        return Math.max(0, cooldownMs - elapsed);
    }

    /**
     * Set relationship with pending alliance support.
     * 
     * ALLIANCE FLOW:
     * - First call: PENDING (waiting for acceptance)
     * - When target village's player sets BACK to ALLIED: ACCEPTED
     * - When either side sets to NEUTRAL: DECLINED or WITHDRAWN
     */
    public static SetResult setRelationship(
            String fromAffiliation, // the sender
            String toAffiliation, // the target
            RelationType newType,
            String playerName) {
        if (fromAffiliation == null || toAffiliation == null) {
            return SetResult.INVALID_AFFILIATION;
        }

        if (fromAffiliation.equals(toAffiliation) && !RelationshipsConfig.allowSameAffiliationWar) {
            return SetResult.SAME_AFFILIATION;
        }

        // Don't allow changing relationships with "None"
        if ("None".equals(fromAffiliation) || "None".equals(toAffiliation)) {
            return SetResult.INVALID_AFFILIATION;
        }

        String key = makeKey(fromAffiliation, toAffiliation);
        Relationship current = relationships.get(key);
        // A pair with no stored record counts as NEUTRAL.
        RelationType currentType = current != null ? current.type : RelationType.NEUTRAL;

        // Handle alliance logic - ONLY for ALLIED attempts, not for declining/war/peace
        if (newType == RelationType.ALLIED && RelationshipsConfig.requireMutualAlliance) {

            // A pending proposal exists: either the other side accepts it, or the
            // proposer is asking again
            if (currentType == RelationType.PENDING_ALLIANCE && current.pendingFrom != null) {
                // Acceptance skips the cooldown check, so the other side can accept right after a
                // proposal even though the proposal just set lastChanged.
                if (!current.pendingFrom.equals(fromAffiliation)) {
                    // fromAffiliation was NOT the one who proposed — they are accepting!
                    // Immediate flip to ALLIED
                    Relationship rel = new Relationship(RelationType.ALLIED, playerName);
                    relationships.put(key, rel);
                    save();
                    announce(fromAffiliation + " has accepted the alliance with " + toAffiliation + "!",
                            EnumChatFormatting.GREEN);
                    logChange(fromAffiliation, toAffiliation, RelationType.ALLIED, playerName,
                            SetResult.ALLIANCE_ACCEPTED);
                    return SetResult.ALLIANCE_ACCEPTED;
                } else {
                    // fromAffiliation IS the one who proposed — already pending
                    return SetResult.ALREADY_PENDING;
                }
            } else if (currentType != RelationType.PENDING_ALLIANCE && currentType != RelationType.ALLIED) {
                // Neither pending nor allied, make it PENDING
                if (isOnCooldown(fromAffiliation, toAffiliation)) {
                    return SetResult.ON_COOLDOWN;
                }
                Relationship rel = new Relationship(RelationType.PENDING_ALLIANCE, playerName);
                // The proposer is recorded so that a later call can tell accepting from
                // re-proposing, and declining from withdrawing.
                rel.pendingFrom = fromAffiliation;
                relationships.put(key, rel);
                save();
                announce(fromAffiliation + " has proposed an alliance with " + toAffiliation + "!",
                        EnumChatFormatting.YELLOW);
                logChange(fromAffiliation, toAffiliation, RelationType.PENDING_ALLIANCE, playerName,
                        SetResult.ALLIANCE_PROPOSED);
                return SetResult.ALLIANCE_PROPOSED;
            }
            // ALLIED, or PENDING_ALLIANCE without a proposer, falls through to the checks below
        }

        // For other relationship types, check cooldown
        if (isOnCooldown(fromAffiliation, toAffiliation)) {
            return SetResult.ON_COOLDOWN;
        }

        // Handle other transitions
        if (newType == RelationType.WAR) {
            // War can be declared from NEUTRAL, ALLIED or PENDING_ALLIANCE alike.
            if (currentType == RelationType.WAR) {
                return SetResult.ALREADY_AT_WAR;
            }
            Relationship rel = new Relationship(RelationType.WAR, playerName);
            relationships.put(key, rel);
            save();
            announce(fromAffiliation + " has declared WAR on " + toAffiliation + "!", EnumChatFormatting.DARK_RED);
            logChange(fromAffiliation, toAffiliation, RelationType.WAR, playerName, SetResult.SUCCESS);
            return SetResult.SUCCESS;
        }

        if (newType == RelationType.NEUTRAL) {
            if (currentType == RelationType.NEUTRAL) {
                return SetResult.ALREADY_NEUTRAL;
            }
            if (currentType == RelationType.WAR && RelationshipsConfig.requireMutualPeace) {
                // Mutual peace is not enforced; one side setting NEUTRAL ends the war
            }

            // Every change stores a new record, so pendingFrom is cleared and lastChanged restarts
            // the cooldown.
            Relationship rel = new Relationship(RelationType.NEUTRAL, playerName);
            relationships.put(key, rel);
            save();

            // Different messages based on what we're ending
            if (currentType == RelationType.WAR) {
                announce(fromAffiliation + " has declared peace with " + toAffiliation + ".", EnumChatFormatting.GRAY);
            } else if (currentType == RelationType.ALLIED) {
                announce(fromAffiliation + " has ended their alliance with " + toAffiliation + ".",
                        EnumChatFormatting.GRAY);
            } else if (currentType == RelationType.PENDING_ALLIANCE) {
                // Determine if this is declining or withdrawing based on WHO proposed
                if (current != null && current.pendingFrom != null && current.pendingFrom.equals(fromAffiliation)) {
                    // WE proposed, WE are withdrawing
                    announce(fromAffiliation + " has withdrawn their alliance proposal to " + toAffiliation + ".",
                            EnumChatFormatting.GRAY);
                } else {
                    // THEY proposed, WE are declining
                    announce(fromAffiliation + " has declined the alliance proposal from " + toAffiliation + ".",
                            EnumChatFormatting.GRAY);
                }
            }
            logChange(fromAffiliation, toAffiliation, RelationType.NEUTRAL, playerName, SetResult.SUCCESS);
            return SetResult.SUCCESS;
        }

        // Only reached when mutual alliance is off, the pair is already allied, or a pending entry
        // has no recorded proposer.
        if (newType == RelationType.ALLIED) {
            if (currentType == RelationType.ALLIED) {
                return SetResult.ALREADY_ALLIED;
            }
            // Instantly allied (mutual alliance not required, or pending entry without proposer)
            Relationship rel = new Relationship(RelationType.ALLIED, playerName);
            relationships.put(key, rel);
            save();
            announce(fromAffiliation + " has formed an alliance with " + toAffiliation + "!", EnumChatFormatting.GREEN);
            logChange(fromAffiliation, toAffiliation, RelationType.ALLIED, playerName, SetResult.SUCCESS);
            return SetResult.SUCCESS;
        }

        // A direct PENDING_ALLIANCE request changes nothing and stores nothing, yet still returns
        // SUCCESS.
        return SetResult.SUCCESS;
    }

    /**
     * Announces a relationship change to all players.
     */
    private static void announce(String message, EnumChatFormatting color) {
        if (!RelationshipsConfig.announceChanges)
            return;

        // Without a running server instance the message is dropped, while the change itself is
        // already saved.
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server != null) {
            server.func_71203_ab().func_148539_a(
                    new ChatComponentText(color + "[Villages] " + message));
        }
    }

    /**
     * Logs a relationship change to the server console.
     */
    private static void logChange(String fromAffiliation, String toAffiliation,
            RelationType newType, String playerName, SetResult result) {
        if (!RelationshipsConfig.logRelationshipChanges)
            return;

        String logMessage = String.format(
                "[Relationships] %s changed %s<->%s to %s (Result: %s)",
                playerName, fromAffiliation, toAffiliation, newType.displayName, result.name());

        AlnoVo.LOGGER.info(logMessage);
    }

    /**
     * Get all relationships.
     */
    public static Map<String, Relationship> getAllRelationships() {
        // Only the map is copied. The Relationship objects are shared, so changing their fields
        // changes stored data.
        return new HashMap<>(relationships);
    }

    /**
     * Get relationships for a specific affiliation.
     */
    public static Map<String, RelationType> getRelationshipsFor(String affiliation) {
        Map<String, RelationType> result = new HashMap<>();

        for (Map.Entry<String, Relationship> entry : relationships.entrySet()) {
            // Relies on the "A:B" key format from makeKey. parts[0] and parts[1] are the two
            // affiliations.
            String[] parts = entry.getKey().split(":");
            if (parts[0].equals(affiliation)) {
                result.put(parts[1], entry.getValue().type);
            } else if (parts[1].equals(affiliation)) {
                result.put(parts[0], entry.getValue().type);
            }
        }

        return result;
    }

    /**
     * Loads relationships from file.
     */
    private static void load() {
        // With no file there is nothing to read. The file is first created by save.
        if (!dataFile.exists()) {
            relationships = new HashMap<>();
            return;
        }

        try (FileReader reader = new FileReader(dataFile)) {
            Type type = new TypeToken<Map<String, Relationship>>() {
            }.getType();
            Map<String, Relationship> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file. That case becomes an empty map so later lookups
            // never see null.
            relationships = loaded != null ? loaded : new HashMap<>();
            AlnoVo.LOGGER.info("Loaded " + relationships.size() + " village relationships");
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error loading relationships: " + e.getMessage());
            relationships = new HashMap<>();
            // The unreadable file is moved aside, so the next save cannot overwrite the
            // relationships it holds.
            File kept = new File(dataFile.getPath() + ".corrupt");
            if (dataFile.renameTo(kept)) {
                AlnoVo.LOGGER.error("Kept the unreadable relationships as " + kept.getName());
            }
        }
    }

    /**
     * Saves relationships to file.
     */
    public static void save() {
        try {
            // Creates the data directory if needed, so the first save also works on a fresh
            // install.
            dataFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(dataFile)) {
                // The whole map is rewritten on every change.
                GSON.toJson(relationships, writer);
            }
        } catch (IOException e) {
            AlnoVo.LOGGER.error("Error saving relationships: " + e.getMessage());
        }
    }

    /**
     * Reloads relationships from file.
     */
    public static void reload() {
        // Replaces the in-memory map with the file contents. Changes are saved as they happen, so
        // normally nothing is lost.
        load();
        AlnoVo.LOGGER.info("Relationships reloaded");
    }

    /**
     * Result of a set relationship attempt.
     */
    public enum SetResult {
        SUCCESS("Relationship updated."),
        ALLIANCE_PROPOSED("Alliance proposal sent. Waiting for acceptance."),
        ALLIANCE_ACCEPTED("Alliance formed!"),
        ALREADY_PENDING("You have already proposed an alliance. Waiting for their response."),
        ALREADY_ALLIED("You are already allied with this village."),
        ALREADY_AT_WAR("You are already at war with this village."),
        ALREADY_NEUTRAL("You are already neutral with this village."),
        ON_COOLDOWN("Cannot change relationship yet. Cooldown active."),
        SAME_AFFILIATION("Cannot change relationship with your own affiliation."),
        INVALID_AFFILIATION("Invalid affiliation.");

        public final String message;

        SetResult(String message) {
            this.message = message;
        }
    }
}
