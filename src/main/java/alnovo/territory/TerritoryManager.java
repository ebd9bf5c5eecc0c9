package alnovo.territory;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import alnovo.AlnoVo;
import alnovo.config.TerritoryConfig;
import alnovo.data.RelationshipData;
import alnovo.util.PvPHelper;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Main territory management system that tracks player locations,
 * calculates contest progress, and handles territory capture.
 *
 * Runs on server tick and manages all territory state.
 */
public class TerritoryManager {

    /**
     * Set by init and cleared by shutdown. getInstance returns null outside that window.
     */
    private static TerritoryManager instance;

    // Cached player-territory associations
    // Maps: Player UUID -> Territory ID they're currently in
    private Map<UUID, String> playerTerritories = new ConcurrentHashMap<>();

    // Maps: Territory ID -> (Affiliation -> set of player UUIDs)
    private Map<String, Map<String, Set<UUID>>> territoryPresence = new ConcurrentHashMap<>();

    // Tick counter for update intervals
    private int tickCounter = 0;
    private static final int CONTEST_UPDATE_INTERVAL = 20; // Update contests every second (20 ticks)

    /**
     * Gets the singleton instance.
     */
    public static TerritoryManager getInstance() {
        return instance;
    }

    /**
     * Initializes the territory system.
     */
    public static void init(File dataDir) {
        // The instance is created before TerritoryData is initialised and before it is registered
        // for ticks.
        instance = new TerritoryManager();
        TerritoryData.init(dataDir);

        // Register tick handler
        FMLCommonHandler.instance().bus().register(instance);

        AlnoVo.LOGGER.info("TerritoryManager initialized");
    }

    /**
     * Shuts down the territory system.
     */
    public static void shutdown() {
        if (instance != null) {
            // The instance is unregistered first so no further tick reaches TerritoryData after it
            // shuts down.
            FMLCommonHandler.instance().bus().unregister(instance);
            TerritoryData.shutdown();
            instance = null;
        }
    }

    /**
     * Called every server tick.
     * Updates contest progress for contested territories.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Both START and END phases fire each tick, so filtering on END makes the counter advance
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!TerritoryConfig.enabled) return;

        tickCounter++;

        // Update contest progress at regular intervals
        if (tickCounter % CONTEST_UPDATE_INTERVAL == 0) {
            updateContestProgress();
        }
    }

    /**
     * Updates contest progress for all contestable territories based on player presence.
     */
    private void updateContestProgress() {
        for (Territory territory : TerritoryData.getAllTerritories()) {
            // Unclaimed, non-contestable and cooling-down territories neither gain nor lose
            // progress here.
            if (!territory.isContestable() || !territory.isClaimed() || territory.isOnCooldown()) {
                continue;
            }

            String owner = territory.getOwnerAffiliation();
            Map<String, Set<UUID>> presence = territoryPresence.get(territory.getId());

            // Presence entries are pruned when their last player leaves, so a missing entry is the
            // normal "nobody tracked here" case.
            if (presence == null || presence.isEmpty()) {
                // No players in territory - apply decay if being contested
                if (territory.isBeingContested()) {
                    territory.removeContestProgress(TerritoryConfig.contestDecayPerSecond);

                    // Checked after the decay, so the end message goes out only on the pass that
                    // drops the contest.
                    if (!territory.isBeingContested()) {
                        // Contest ended
                        broadcastToTerritory(territory, TerritoryConfig.contestEndMessage,
                            null, territory.getContestingAffiliation());
                    }
                    TerritoryData.markDirty();
                }
                continue;
            }

            // Count defenders and attackers
            int defenderCount = 0;
            Map<String, Integer> attackerCounts = new HashMap<>();

            for (Map.Entry<String, Set<UUID>> entry : presence.entrySet()) {
                String affiliation = entry.getKey();
                int count = entry.getValue().size();

                // Affiliations that are neither the owner nor allowed to contest the owner are
                // ignored. They neither defend nor attack.
                if (affiliation.equals(owner)) {
                    defenderCount += count;
                } else if (canContest(affiliation, owner)) {
                    attackerCounts.put(affiliation, count);
                }
            }

            // Find dominant attacker (most players)
            String dominantAttacker = null;
            int maxAttackers = 0;
            for (Map.Entry<String, Integer> entry : attackerCounts.entrySet()) {
                // Strict comparison means a tie keeps the entry reached first, and HashMap
                // iteration order is not defined.
                if (entry.getValue() > maxAttackers) {
                    maxAttackers = entry.getValue();
                    dominantAttacker = entry.getKey();
                }
            }

            // Contest logic:
            // - If attackers present and defenders absent: attacker gains contest progress
            // - If defenders present: contest progress decays (even if some attackers present)

            if (maxAttackers > 0 && defenderCount == 0) {
                // Only attackers present - increase contest
                if (!territory.isBeingContested() ||
                    !dominantAttacker.equals(territory.getContestingAffiliation())) {

                    // Start new contest or switch attacker
                    if (!territory.isBeingContested()) {
                        // The start message is sent only for a fresh contest. Switching to a
                        // different dominant attacker calls startContest again without a message.
                        broadcastToTerritory(territory, TerritoryConfig.contestStartMessage,
                            dominantAttacker, null);
                    }
                    territory.startContest(dominantAttacker);
                }

                // Add contest progress
                territory.addContestProgress(TerritoryConfig.contestProgressPerSecondPresence);

                // Check for capture
                if (territory.isContestComplete()) {
                    // Capture is checked right after progress is added, so it happens on the pass
                    // that completes the contest.
                    captureTerritory(territory, dominantAttacker);
                }

                TerritoryData.markDirty();

            } else if (territory.isBeingContested()) {
                // Defenders present or no attackers - decay contest progress
                territory.removeContestProgress(TerritoryConfig.contestDecayPerSecond);

                if (!territory.isBeingContested()) {
                    // Contest defended
                    broadcastToTerritory(territory, TerritoryConfig.territoryDefendedMessage,
                        null, territory.getContestingAffiliation());
                }
                TerritoryData.markDirty();
            }
        }
    }

    /**
     * Checks if an attacking affiliation can contest a defending affiliation.
     */
    public boolean canContest(String attacker, String defender) {
        // Null affiliations and an affiliation contesting itself are rejected before any config or
        // relationship lookup.
        if (attacker == null || defender == null) return false;
        if (attacker.equals(defender)) return false;

        // Check if attacker type is allowed to contest
        if (!TerritoryConfig.isAffiliationAllowed(attacker)) return false;

        // Check if defender type can be contested
        if (!TerritoryConfig.isAffiliationAllowed(defender)) return false;

        // If war required, check relationship
        if (TerritoryConfig.requireWarToContest) {
            // With requireWarToContest on, any relationship other than WAR blocks contesting.
            return RelationshipData.getRelationship(attacker, defender) == RelationshipData.RelationType.WAR;
        }

        return true;
    }

    /**
     * Captures a territory for a new owner.
     */
    private void captureTerritory(Territory territory, String newOwner) {
        String oldOwner = territory.getOwnerAffiliation();

        // Broadcast capture message
        broadcastGlobal(TerritoryConfig.formatMessage(TerritoryConfig.territoryCapturedMessage,
            territory.getName(), oldOwner, newOwner, 100));

        // Update ownership
        territory.claim(newOwner);
        // The contest is reset after the ownership change so the new owner does not start with the
        // old contest still running.
        territory.resetContest();

        // A capture saves immediately instead of only marking the data dirty.
        TerritoryData.saveNow();

        AlnoVo.LOGGER.info("Territory " + territory.getName() +
            " captured by " + newOwner + " (from " + oldOwner + ")");
    }

    // Track player affiliations for presence updates
    private Map<UUID, String> playerAffiliations = new ConcurrentHashMap<>();

    /**
     * Called when a player's location is updated.
     * Updates territory presence tracking.
     * Also handles affiliation changes while inside a territory.
     */
    public Territory updatePlayerLocation(EntityPlayerMP player) {
        if (!TerritoryConfig.enabled) return null;

        UUID uuid = player.func_110124_au();
        String currentAffiliation = PvPHelper.getAffiliationName(player);
        String previousAffiliation = playerAffiliations.get(uuid);

        // Math.floor keeps negative coordinates on the right block: -0.5 becomes -1, while a plain
        // cast would give 0.
        int x = (int) Math.floor(player.field_70165_t);
        int z = (int) Math.floor(player.field_70161_v);
        int dim = player.field_71093_bK;

        // Try cached territory first
        String previousTerritoryId = playerTerritories.get(uuid);
        Territory currentTerritory = null;

        // The cached territory is tested first so a player who stays inside one territory skips
        // the full position lookup.
        if (previousTerritoryId != null) {
            Territory prevTerritory = TerritoryData.getTerritory(previousTerritoryId);
            // Check if player is still in the same territory
            if (prevTerritory != null && prevTerritory.contains(x, z, dim)) {
                currentTerritory = prevTerritory;
            }
        }

        // If not in cached territory, look up the territory at this position
        if (currentTerritory == null) {
            currentTerritory = TerritoryData.getTerritoryAt(x, z, dim);
        }

        String currentTerritoryId = currentTerritory != null ? currentTerritory.getId() : null;

        // Handle affiliation change while in same territory
        if (previousTerritoryId != null &&
            !Objects.equals(currentAffiliation, previousAffiliation)) {

            // Remove from old affiliation in territory
            if (previousAffiliation != null) {
                // This re-files the player under the new affiliation in the previously cached
                // territory before any territory change is handled. It runs only when a territory
                // was cached.
                removePlayerFromTerritory(uuid, previousTerritoryId, previousAffiliation);
            }

            // Add to new affiliation in territory
            if (currentAffiliation != null && !"None".equals(currentAffiliation)) {
                addPlayerToTerritory(uuid, previousTerritoryId, currentAffiliation);
            }
        }

        // Update affiliation tracking
        if (currentAffiliation != null && !"None".equals(currentAffiliation)) {
            // "None" is treated like no affiliation, so such players are never tracked here.
            playerAffiliations.put(uuid, currentAffiliation);
        } else {
            playerAffiliations.remove(uuid);
        }

        // Handle territory change
        if (!Objects.equals(currentTerritoryId, previousTerritoryId)) {
            // Leaving previous territory
            if (previousTerritoryId != null) {
                Territory previousTerritory = TerritoryData.getTerritory(previousTerritoryId);
                if (previousTerritory != null) {
                    // currentAffiliation is used here because the affiliation-change step above
                    // has already moved the player under it in the previous territory.
                    removePlayerFromTerritory(uuid, previousTerritoryId, currentAffiliation);

                    // Send exit message
                    if (TerritoryConfig.enableEnterExitMessages) {
                        player.func_145747_a(new ChatComponentText(previousTerritory.getExitMessage()));
                    }
                }
            }

            // Entering new territory
            if (currentTerritoryId != null) {
                addPlayerToTerritory(uuid, currentTerritoryId, currentAffiliation);

                // Send enter message
                if (TerritoryConfig.enableEnterExitMessages) {
                    player.func_145747_a(new ChatComponentText(currentTerritory.getEnterMessage()));
                }

                // Contest info
                if (TerritoryConfig.showContestProgress && currentTerritory.isBeingContested()) {
                    player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                        "This territory is being contested! (" + currentTerritory.getContestProgress() + "%)"));
                }
            }

            // Update cache after processing
            if (currentTerritoryId != null) {
                playerTerritories.put(uuid, currentTerritoryId);
            } else {
                playerTerritories.remove(uuid);
            }
        }

        return currentTerritory;
    }

    /**
     * Called when a player logs out.
     * Removes them from all tracking.
     */
    public void onPlayerLogout(EntityPlayerMP player) {
        UUID uuid = player.func_110124_au();
        String territoryId = playerTerritories.remove(uuid);
        String affiliation = playerAffiliations.remove(uuid);

        // Players without a tracked affiliation were never added to presence, so there is nothing
        // to remove for them.
        if (territoryId != null && affiliation != null) {
            removePlayerFromTerritory(uuid, territoryId, affiliation);
        }
    }

    private void addPlayerToTerritory(UUID uuid, String territoryId, String affiliation) {
        // Null and "None" players never enter presence, so they never count as defenders or
        // attackers.
        if (affiliation == null || "None".equals(affiliation)) return;

        territoryPresence
            .computeIfAbsent(territoryId, k -> new ConcurrentHashMap<>())
            .computeIfAbsent(affiliation, k -> ConcurrentHashMap.newKeySet())
            .add(uuid);
    }

    private void removePlayerFromTerritory(UUID uuid, String territoryId, String affiliation) {
        Map<String, Set<UUID>> presence = territoryPresence.get(territoryId);
        if (presence == null) return;

        Set<UUID> players = presence.get(affiliation);
        if (players != null) {
            players.remove(uuid);
            // Empty sets and maps are removed so a territory with nobody tracked reads as absent.
            // Decay and broadcasting rely on that.
            if (players.isEmpty()) {
                presence.remove(affiliation);
            }
        }

        if (presence.isEmpty()) {
            territoryPresence.remove(territoryId);
        }
    }

    /**
     * Called when a player kills another player.
     * Awards contest progress if applicable.
     */
    public void onPlayerKill(EntityPlayerMP killer, EntityPlayerMP victim) {
        if (!TerritoryConfig.enabled) return;
        if (!TerritoryConfig.enableContesting) return;

        String killerAffiliation = PvPHelper.getAffiliationName(killer);
        String victimAffiliation = PvPHelper.getAffiliationName(victim);

        int x = (int) Math.floor(victim.field_70165_t);
        int z = (int) Math.floor(victim.field_70161_v);

        // Territory at the victim's position
        Territory territory = TerritoryData.getTerritoryAt(x, z, victim.field_71093_bK);

        // Only claimed, contestable territories at the victim's position are affected by kills,
        // and, as with presence, none that is cooling down.
        if (territory == null || !territory.isClaimed() || !territory.isContestable() || territory.isOnCooldown()) return;

        String owner = territory.getOwnerAffiliation();

        // Killing a defender boosts contest
        if (victimAffiliation.equals(owner) && canContest(killerAffiliation, owner)) {
            // startContest is called only when no contest is running. A kill by another eligible
            // affiliation therefore adds to the current contest without changing who is contesting
            // it.
            if (!territory.isBeingContested()) {
                territory.startContest(killerAffiliation);
                broadcastToTerritory(territory, TerritoryConfig.contestStartMessage,
                    killerAffiliation, null);
            }

            territory.addContestProgress(TerritoryConfig.contestProgressPerKill);

            // Notify killer
            killer.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN +
                "+" + TerritoryConfig.contestProgressPerKill + "% contest progress for killing a defender!"));

            // A kill alone can complete the capture, just like presence can.
            if (territory.isContestComplete()) {
                captureTerritory(territory, killerAffiliation);
            }

            TerritoryData.markDirty();
        }

        // Killing the contester reduces contest (defense)
        if (territory.isBeingContested() &&
            killerAffiliation.equals(owner) &&
            victimAffiliation.equals(territory.getContestingAffiliation())) {

            // Applies only when the owner kills a member of the affiliation currently contesting.
            territory.removeContestProgress(TerritoryConfig.contestProgressLossPerDeath);

            killer.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN +
                "Contest progress reduced by " + TerritoryConfig.contestProgressLossPerDeath + "%!"));

            // If this loss ends the contest, the defended message names the victim's affiliation
            // as the defender argument.
            if (!territory.isBeingContested()) {
                broadcastToTerritory(territory, TerritoryConfig.territoryDefendedMessage,
                    null, victimAffiliation);
            }

            TerritoryData.markDirty();
        }
    }

    /**
     * Broadcasts a message to all players in a territory.
     */
    private void broadcastToTerritory(Territory territory, String messageTemplate,
                                       String attacker, String defender) {
        // The end and defended messages pass the contesting affiliation as defender, with no
        // attacker; it fills %attacker% then.
        String message = TerritoryConfig.formatMessage(messageTemplate,
            territory.getName(), territory.getOwnerAffiliation(), attacker != null ? attacker : defender,
            territory.getContestProgress());

        // Only tracked players, those with an affiliation, receive territory messages.
        Map<String, Set<UUID>> presence = territoryPresence.get(territory.getId());
        if (presence == null) return;

        // The server can be null when it is not running, and then nothing is sent.
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;

        for (Set<UUID> players : presence.values()) {
            for (UUID uuid : players) {
                EntityPlayerMP player = getPlayerByUUID(server, uuid);
                if (player != null) {
                    player.func_145747_a(new ChatComponentText(message));
                }
            }
        }
    }

    /**
     * Broadcasts a message to all online players.
     */
    private void broadcastGlobal(String message) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;

        server.func_71203_ab().func_148539_a(new ChatComponentText(message));
    }

    /**
     * Gets a player by UUID.
     */
    private EntityPlayerMP getPlayerByUUID(MinecraftServer server, UUID uuid) {
        // This is a linear scan of the online player list for every UUID, so a broadcast costs
        // players times online players.
        for (Object obj : server.func_71203_ab().field_72404_b) {
            if (obj instanceof EntityPlayerMP) {
                EntityPlayerMP player = (EntityPlayerMP) obj;
                if (uuid.equals(player.func_110124_au())) {
                    return player;
                }
            }
        }
        return null;
    }

    // ========================================
    // PUBLIC QUERY METHODS
    // ========================================

    /**
     * Gets the territory a player is currently in.
     */
    public Territory getPlayerTerritory(EntityPlayerMP player) {
        String territoryId = playerTerritories.get(player.func_110124_au());
        return territoryId != null ? TerritoryData.getTerritory(territoryId) : null;
    }

    /**
     * Gets all players in a territory, grouped by affiliation.
     */
    public Map<String, Set<UUID>> getPlayersInTerritory(String territoryId) {
        Map<String, Set<UUID>> presence = territoryPresence.get(territoryId);
        // The returned map is a read-only view of the live map, and the inner sets are the live
        // sets.
        return presence != null ? Collections.unmodifiableMap(presence) : Collections.emptyMap();
    }

    /**
     * Gets the count of players from a specific affiliation in a territory.
     */
    public int getPlayerCount(String territoryId, String affiliation) {
        Map<String, Set<UUID>> presence = territoryPresence.get(territoryId);
        if (presence == null) return 0;

        Set<UUID> players = presence.get(affiliation);
        return players != null ? players.size() : 0;
    }

    /**
     * Gets the total player count in a territory.
     */
    public int getTotalPlayerCount(String territoryId) {
        Map<String, Set<UUID>> presence = territoryPresence.get(territoryId);
        if (presence == null) return 0;

        return presence.values().stream().mapToInt(Set::size).sum();
    }
}
