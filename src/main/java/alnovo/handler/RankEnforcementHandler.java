package alnovo.handler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ExtraFunctions.SyncRankMessage;
import narutodestination.Mathioks.PacketDispatcher;
import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;
import alnovo.data.RankTrackingData;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Handles enforcement of rank limits
 * Periodically (or on command) checks if any ranks exceed their limits
 * and demotes excess ranks starting with the oldest holders
 */
public class RankEnforcementHandler {

    private final RankTrackingData trackingData;

    // Ticks since the last check
    private int tickCounter = 0;

    public RankEnforcementHandler(RankTrackingData trackingData) {
        this.trackingData = trackingData;
    }

    /**
     * Periodic check for rank limit violations
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The config value is re-read every tick, so a lowered interval takes effect at once. A
        // value of 0 or less runs the check every tick.
        tickCounter++;

        // Check at configured interval
        if (tickCounter >= RanksConfig.checkIntervalTicks) {
            tickCounter = 0;
            enforceRankLimits();
        }
    }

    /**
     * Check all affiliations and ranks for limit violations
     */
    private void enforceRankLimits() {
        // Affiliations are walked by index, so these indices must match those used by
        // getRankLimit, getAffiliationName and the players' stored affiliation ints.
        String[] affiliations = RanksConfig.getAffiliations();

        if (affiliations == null) {
            return;
        }

        // Check every affiliation
        for (int affiliationIndex = 0; affiliationIndex < affiliations.length; affiliationIndex++) {
            // Check every tracked rank
            for (NarutoRank rank : RanksConfig.TRACKED_RANKS_ENUM) {
                enforceRankLimitForAffiliation(affiliationIndex, rank);
            }
        }
    }

    /**
     * Enforce rank limit for a specific affiliation and rank
     */
    private void enforceRankLimitForAffiliation(int affiliationIndex, NarutoRank rank) {
        int limit = RanksConfig.getRankLimit(affiliationIndex, rank);

        // Negative limit means unlimited
        if (limit < 0) {
            return;
        }

        int currentCount = trackingData.getPlayerCountWithRank(affiliationIndex, rank);

        // Check if over limit
        if (currentCount <= limit) {
            return;
        }

        // For example, 5 holders with a limit of 3 gives toRemove = 2, and the two oldest holders
        // are demoted.
        int toRemove = currentCount - limit;
        String rankName = rank.getDisplayName();
        String affiliationName = RanksConfig.getAffiliationName(affiliationIndex);

        AlnoVo.LOGGER.info("Rank limit exceeded for " + rankName + " in " +
                affiliationName + ": " + currentCount + "/" + limit +
                ". Removing " + toRemove + " oldest holder(s).");

        // Remove oldest holders
        for (int i = 0; i < toRemove; i++) {
            // The oldest holder is re-queried each pass. This relies on removeRankFromPlayer
            // dropping that player from tracking, otherwise the same key would come back. Null
            // ends the loop early.
            String oldestUuid = trackingData.getOldestPlayerWithRank(affiliationIndex, rank);

            if (oldestUuid == null) {
                break;
            }

            removeRankFromPlayer(oldestUuid, rank, affiliationIndex);
        }
    }

    /**
     * Remove a rank from a player and restore their previous rank
     */
    private void removeRankFromPlayer(String uuidString, NarutoRank rank, int affiliationIndex) {
        String playerName = trackingData.getPlayerName(uuidString);
        // Read before onPlayerLostTrackedRank below so the stored previous rank is still
        // available.
        String previousRankId = trackingData.getPreviousRank(uuidString);

        // Default to VILLAGER if no previous rank
        if (previousRankId == null) {
            previousRankId = NarutoRank.VILLAGER.getId();
        }

        String rankName = rank.getDisplayName();
        String affiliationName = RanksConfig.getAffiliationName(affiliationIndex);

        AlnoVo.LOGGER.info("Removing " + rankName + " from " + playerName +
                " (UUID: " + uuidString + ") in " + affiliationName +
                ". Restoring previous rank: " + previousRankId);

        // Remove from tracking first
        trackingData.onPlayerLostTrackedRank(uuidString);

        // Try to update the player's rank
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            return;
        }

        // Try to find player online
        EntityPlayerMP onlinePlayer = findOnlinePlayer(uuidString);

        if (onlinePlayer != null) {
            // Player is online - use ExtendedPlayer
            ExtendedPlayer props = ExtendedPlayer.get(onlinePlayer);
            props.setRank(previousRankId);

            // Sync to client
            PacketDispatcher.sendTo(new SyncRankMessage(onlinePlayer), onlinePlayer);

            // Notify player
            onlinePlayer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.YELLOW + "[Villages] " +
                            EnumChatFormatting.RED + "Your " + rankName +
                            " rank has been removed due to rank limits. " +
                            "Your previous rank has been restored."));

            AlnoVo.LOGGER.info("Updated online player " + playerName + "'s rank");
        } else {
            // Player is offline - update database directly
            if (updateRankInDatabase(uuidString, previousRankId)) {
                AlnoVo.LOGGER.info("Updated offline player " + playerName + "'s rank in database");
            } else {
                AlnoVo.LOGGER
                        .error("Failed to update offline player " + playerName + "'s rank in database");
            }
        }
    }

    /**
     * Find an online player by UUID string
     * Handles both regular UUIDs and the extended key format (UUID_worldName_worldSeed)
     */
    @SuppressWarnings("unchecked")
    private EntityPlayerMP findOnlinePlayer(String uuidString) {
        // Try to parse as UUID first
        try {
            // An extended key makes fromString throw, which switches to the fallback search. A
            // valid UUID with no online match returns null without trying the fallback.
            UUID uuid = UUID.fromString(uuidString);
            MinecraftServer server = MinecraftServer.func_71276_C();
            if (server != null) {
                List<EntityPlayerMP> players = server.func_71203_ab().field_72404_b;
                for (EntityPlayerMP player : players) {
                    if (player.func_110124_au().equals(uuid)) {
                        return player;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Not a regular UUID, might be the extended key format (UUID_worldName_worldSeed)
            MinecraftServer server = MinecraftServer.func_71276_C();
            // The key is rebuilt exactly as RankChangeListener.getPlayerUuid builds it, and only
            // when func_71264_H holds.
            if (server != null && server.func_71264_H()) {
                List<EntityPlayerMP> players = server.func_71203_ab().field_72404_b;
                for (EntityPlayerMP player : players) {
                    String modifiedUuid = player.func_110124_au().toString() + "_" +
                            player.field_70170_p.func_72912_H().func_76065_j() + "_" +
                            player.field_70170_p.func_72905_C();
                    if (modifiedUuid.equals(uuidString)) {
                        return player;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update a player's rank directly in the database
     */
    private boolean updateRankInDatabase(String uuidString, String newRankId) {
        Connection connection = ExtendedPlayer.getConnection();
        if (connection == null) {
            return false;
        }

        // Try-with-resources closes only the statement. The connection from ExtendedPlayer stays
        // open.
        try (PreparedStatement stmt = connection.prepareStatement(
                "UPDATE player_data SET rank = ? WHERE player_uuid = ?")) {
            stmt.setString(1, newRankId);
            stmt.setString(2, uuidString);
            int rowsAffected = stmt.executeUpdate();
            // Returns false when no row has this key, for example a player with no saved data.
            return rowsAffected > 0;
        } catch (SQLException e) {
            AlnoVo.LOGGER.error("Database error updating rank: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Force an immediate check
     */
    public void forceCheck() {
        // The next END tick increments past the interval and runs the check. With an interval of
        // 1200, the counter becomes 1201, which is at least 1200.
        tickCounter = RanksConfig.checkIntervalTicks; // Will trigger on next tick
    }

    /**
     * Rebuild tracking data from database
     */
    public void rebuildFromDatabase() {
        AlnoVo.LOGGER.info("Rebuilding rank tracking data from database...");

        Connection connection = ExtendedPlayer.getConnection();
        if (connection == null) {
            AlnoVo.LOGGER.error("Cannot rebuild: database connection is null");
            return;
        }

        try (PreparedStatement stmt = connection.prepareStatement(
                "SELECT player_uuid, player_name, rank, affiliation FROM player_data")) {
            // The result set closes with the statement at the end of the try block.
            ResultSet rs = stmt.executeQuery();
            int count = 0;

            while (rs.next()) {
                String uuid = rs.getString("player_uuid");
                String playerName = rs.getString("player_name");
                String rankRaw = rs.getString("rank");
                int affiliation = rs.getInt("affiliation");

                // Resolve to string rank ID (handles both old ints and new strings)
                String rankId = resolveRankId(rankRaw);

                // Check if they have a tracked rank
                if (rankId != null && RanksConfig.isTrackedRank(rankId)) {
                    // Only add if not already tracked
                    if (!trackingData.hasTrackedRank(uuid)) {
                        trackingData.onPlayerReceivedTrackedRank(uuid, playerName, affiliation, rankId, null);
                        count++;
                    }
                }
            }

            AlnoVo.LOGGER.info("Rebuilt tracking data: found " + count + " players with tracked ranks");
        } catch (SQLException e) {
            AlnoVo.LOGGER.error("Database error during rebuild: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resolve a raw database rank value to a string rank ID.
     * Handles both legacy int values and new string values.
     */
    private static String resolveRankId(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            // A numeric value such as "3" is read as a legacy int. An int that fromLegacyInt does
            // not know gives null and the row is skipped. Any non-numeric value is returned
            // trimmed as the id.
            int legacyInt = Integer.parseInt(raw.trim());
            NarutoRank rank = NarutoRank.fromLegacyInt(legacyInt);
            return rank != null ? rank.getId() : null;
        } catch (NumberFormatException e) {
            return raw.trim();
        }
    }
}
