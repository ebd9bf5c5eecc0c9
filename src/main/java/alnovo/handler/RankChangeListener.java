package alnovo.handler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import narutodestination.Mathioks.ExtendedPlayer;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;
import alnovo.data.RankTrackingData;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * Event listener that watches for rank changes on players
 * Detects when players gain or lose tracked ranks
 */
public class RankChangeListener {

    /**
     * The same tracking data instance is used by RankEnforcementHandler, so changes made here
     * affect which players it counts and demotes.
     */
    private final RankTrackingData trackingData;

    // Cache of player rank states to detect changes
    // Key: player key from getPlayerUuid, Value: Object[] {rank id, affiliation}
    private Map<String, Object[]> playerRankCache = new HashMap<>();

    // Tick counter for periodic checks
    private int tickCounter = 0;
    private static final int CHECK_INTERVAL = 20; // Check every second (20 ticks)

    public RankChangeListener(RankTrackingData trackingData) {
        this.trackingData = trackingData;
    }

    /**
     * Handle player login - add to cache and check for existing tracked rank
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player.field_70170_p.field_72995_K) {
            return;
        }

        EntityPlayer player = event.player;
        // The key must match the format RankEnforcementHandler.findOnlinePlayer and the database
        // rows use, or tracked entries will not line up.
        String uuid = getPlayerUuid(player);

        ExtendedPlayer props = ExtendedPlayer.get(player);
        String currentRankId = props.getRank();
        int currentAffiliation = props.getAffiliation();

        // Add to cache with string rank ID
        playerRankCache.put(uuid, new Object[] { currentRankId, currentAffiliation });

        // If they have a tracked rank but weren't tracked, add them
        if (RanksConfig.isTrackedRank(currentRankId)) {
            // Login reconciles tracking with the actual rank: it adds missing holders, records a
            // switch to another tracked rank, updates a changed affiliation, or drops holders who
            // no longer have a tracked rank.
            if (!trackingData.hasTrackedRank(uuid)) {
                AlnoVo.LOGGER.info("Player " + player.func_70005_c_() +
                        " logged in with tracked rank " + currentRankId + " but wasn't being tracked. Adding to tracking.");
                // A null previous rank makes enforcement fall back to the villager rank if this
                // player is later demoted.
                trackingData.onPlayerReceivedTrackedRank(uuid, player.func_70005_c_(), currentAffiliation, currentRankId, null);
            } else {
                RankTrackingData.PlayerRankData data = trackingData.getPlayerData(uuid);
                if (data != null && !currentRankId.equals(data.currentTrackedRank)) {
                    // Switched to another tracked rank while offline: re-tracked with the current
                    // affiliation, keeping the rank held before any tracked rank, as the tick does
                    trackingData.onPlayerReceivedTrackedRank(uuid, player.func_70005_c_(), currentAffiliation, currentRankId, data.previousRank);
                } else if (data != null && data.currentAffiliation != currentAffiliation) {
                    // Update affiliation if changed
                    trackingData.updatePlayerAffiliation(uuid, currentAffiliation);
                }
            }
        } else if (trackingData.hasTrackedRank(uuid)) {
            // They don't have a tracked rank anymore but were being tracked
            AlnoVo.LOGGER.info("Player " + player.func_70005_c_() +
                    " logged in without a tracked rank but was being tracked. Cleaning up.");
            trackingData.onPlayerLostTrackedRank(uuid);
        }
    }

    /**
     * Handle player logout - remove from cache
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player.field_70170_p.field_72995_K) {
            return;
        }

        String uuid = getPlayerUuid(event.player);
        // Dropping the entry on logout means changes made while offline are reconciled at the next
        // login, not reported as a rank change.
        playerRankCache.remove(uuid);
    }

    /**
     * Periodic check for rank changes
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so tickCounter advances once per server tick and checks run
        // every 20th tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickCounter++;
        if (tickCounter < CHECK_INTERVAL) {
            return;
        }
        tickCounter = 0;

        // Check all online players
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        List<EntityPlayerMP> players = server.func_71203_ab().field_72404_b;

        for (EntityPlayerMP player : players) {
            checkPlayerRankChange(player);
        }
    }

    /**
     * Check a single player for rank changes
     */
    private void checkPlayerRankChange(EntityPlayerMP player) {
        String uuid = getPlayerUuid(player);
        ExtendedPlayer props = ExtendedPlayer.get(player);

        String currentRankId = props.getRank();
        int currentAffiliation = props.getAffiliation();

        // Get cached state
        Object[] cached = playerRankCache.get(uuid);
        // A player first seen here is only cached. No tracking is added until a later change,
        // login or rebuild.
        if (cached == null) {
            // New player not in cache, add them
            playerRankCache.put(uuid, new Object[] { currentRankId, currentAffiliation });
            return;
        }

        String previousRankId = (String) cached[0];
        int previousAffiliation = (int) cached[1];

        // Check for rank change
        boolean rankChanged = !currentRankId.equals(previousRankId);
        boolean affiliationChanged = currentAffiliation != previousAffiliation;

        if (!rankChanged && !affiliationChanged) {
            return;
        }

        // Update cache
        cached[0] = currentRankId;
        cached[1] = currentAffiliation;

        // Handle rank change
        if (rankChanged) {
            // The current affiliation is passed, so a rank and affiliation change in the same
            // check is recorded with the new affiliation.
            handleRankChange(player, uuid, previousRankId, currentRankId, currentAffiliation);
        }

        // Handle affiliation change (if they have a tracked rank)
        if (affiliationChanged && trackingData.hasTrackedRank(uuid)) {
            trackingData.updatePlayerAffiliation(uuid, currentAffiliation);
        }
    }

    /**
     * Handle a rank change event
     */
    private void handleRankChange(EntityPlayerMP player, String uuid, String oldRankId,
            String newRankId, int affiliation) {
        String playerName = player.func_70005_c_();

        // If neither the old nor the new rank is tracked, nothing happens.
        boolean wasTracked = RanksConfig.isTrackedRank(oldRankId);
        boolean isNowTracked = RanksConfig.isTrackedRank(newRankId);

        if (wasTracked && !isNowTracked) {
            // Lost tracked rank
            AlnoVo.LOGGER.info("Player " + playerName + " lost tracked rank " + oldRankId +
                    " (now has rank: " + newRankId + ")");
            trackingData.onPlayerLostTrackedRank(uuid);
        } else if (!wasTracked && isNowTracked) {
            // Gained tracked rank
            AlnoVo.LOGGER.info("Player " + playerName + " received tracked rank " + newRankId +
                    " (was rank: " + oldRankId + ")");
            trackingData.onPlayerReceivedTrackedRank(uuid, playerName, affiliation, newRankId, oldRankId);
        } else if (wasTracked && isNowTracked && !oldRankId.equals(newRankId)) {
            // Changed between tracked ranks
            AlnoVo.LOGGER.info("Player " + playerName + " changed tracked rank from " +
                    oldRankId + " to " + newRankId);

            // Get the ORIGINAL previous rank (not the current tracked rank)
            String originalPreviousRank = trackingData.getPreviousRank(uuid);

            // Remove and re-add, keeping the original previous rank
            trackingData.onPlayerLostTrackedRank(uuid);
            // The previous rank was read before the removal, so it survives the re-add. For
            // example, villager then tracked A then tracked B keeps villager as the rank restored
            // on demotion, not A.
            trackingData.onPlayerReceivedTrackedRank(uuid, playerName, affiliation, newRankId, originalPreviousRank);
        }
    }

    /**
     * Get a key for a player, with world name and world seed appended when func_71264_H holds
     */
    private String getPlayerUuid(EntityPlayer player) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // With func_71264_H true, the key is the UUID string followed by "_", the world name, "_",
        // and the seed. With world "world" and seed 42 that is "<uuid>_world_42". Otherwise it is
        // the bare UUID string, and the two formats never match each other.
        if (server != null && server.func_71264_H()) {
            return player.func_110124_au().toString() + "_" +
                    player.field_70170_p.func_72912_H().func_76065_j() + "_" +
                    player.field_70170_p.func_72905_C();
        }
        return player.func_110124_au().toString();
    }
}
