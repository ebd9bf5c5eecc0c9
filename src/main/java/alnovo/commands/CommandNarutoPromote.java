package alnovo.commands;

import java.util.ArrayList;
import java.util.List;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ExtraFunctions.SyncRankMessage;
import narutodestination.Mathioks.PacketDispatcher;
import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.config.RankPermissionsConfig;
import alnovo.config.RanksConfig;
import alnovo.data.RankTrackingData;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Command for promoting/demoting players to special ranks.
 * Permission requirements are defined in RankPermissionsConfig.
 */
public class CommandNarutoPromote extends CommandBase {

    private final RankTrackingData trackingData;

    // Available rank IDs that can be assigned via this command
    private static final String[] PROMOTABLE_RANK_IDS = {
        "Advisor",
        "AnbuCaptain",
        "ShadowKage"
    };
    // Legacy rank indices used by RanksConfig, parallel to PROMOTABLE_RANK_IDS
    private static final int[] PROMOTABLE_INDICES = { 32, 14, 33 };

    public CommandNarutoPromote(RankTrackingData trackingData) {
        this.trackingData = trackingData;
    }

    @Override
    public String func_71517_b() {
        return "narutopromote";
    }

    @Override
    public int func_82362_a() {
        // Level 0 lets any player run it. Real gating is done in func_71515_b from rank
        // permissions.
        return 0; // Permission level 0 - no OP required
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return sender instanceof EntityPlayerMP; // Only players can use this command
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/narutopromote <player> <rank> OR /narutopromote <player> remove";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Only players can use this command
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "This command can only be used by players."));
            return;
        }

        EntityPlayerMP promoter = (EntityPlayerMP) sender;
        ExtendedPlayer promoterProps = ExtendedPlayer.get(promoter);
        String promoterRankId = promoterProps.getRank();
        int promoterAffiliation = promoterProps.getAffiliation();

        // Check if promoter can assign any ranks using config
        if (!isLeaderRank(promoterRankId)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Only Kages, ShadowKages, and Akatsuki Leaders can use this command."));
            return;
        }

        // Validate arguments
        if (args.length < 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        String targetName = args[0];
        String action = args[1];

        // Find target player
        EntityPlayerMP target = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(targetName);
        if (target == null) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Player '" + targetName + "' is not online."));
            return;
        }

        // Cannot target self
        if (target.equals(promoter)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You cannot promote yourself."));
            return;
        }

        // Check same affiliation
        ExtendedPlayer targetProps = ExtendedPlayer.get(target);
        int targetAffiliation = targetProps.getAffiliation();
        // Applies to both remove and promote, so a leader cannot demote members of another
        // affiliation.
        if (targetAffiliation != promoterAffiliation) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You can only promote members of your own affiliation."));
            return;
        }

        // Handle remove action
        if (action.equalsIgnoreCase("remove")) {
            handleRemove(sender, target, targetProps, promoterAffiliation, promoterRankId);
            return;
        }

        // Handle promotion - find rank by ID (case-insensitive)
        handlePromotion(sender, target, targetProps, action, promoterAffiliation, promoterRankId);
    }

    /**
     * Check if a rank ID is a "leader" rank that can use the promote command.
     * Uses config to check if they can promote to any rank.
     */
    private boolean isLeaderRank(String rankId) {
        // Lists the same IDs as PROMOTABLE_RANK_IDS. A rank added there must be added here too, or
        // a leader who can only assign that rank is turned away.
        return RankPermissionsConfig.canPromoteTo(rankId, "Advisor") ||
               RankPermissionsConfig.canPromoteTo(rankId, "AnbuCaptain") ||
               RankPermissionsConfig.canPromoteTo(rankId, "ShadowKage");
    }

    /**
     * Check if the promoter can assign the target rank.
     * Uses rank ID-based string comparison for permission checks.
     */
    private boolean canAssignRank(String promoterRankId, String targetRankId) {
        return RankPermissionsConfig.canPromoteTo(promoterRankId, targetRankId);
    }

    /**
     * Check if the promoter can remove the target rank.
     * Uses rank ID-based string comparison for permission checks.
     */
    private boolean canRemoveRank(String promoterRankId, String targetRankId) {
        return RankPermissionsConfig.canDemoteFrom(promoterRankId, targetRankId);
    }

    /**
     * Get the list of ranks that the promoter can assign.
     */
    private String[] getAssignableRanks(String promoterRankId) {
        List<String> assignable = new ArrayList<>();
        for (String rankId : PROMOTABLE_RANK_IDS) {
            if (canAssignRank(promoterRankId, rankId)) {
                assignable.add(rankId);
            }
        }
        return assignable.toArray(new String[0]);
    }

    /**
     * Handle removing a promoted rank from a player.
     * Uses rank ID-based string comparison for permission checks.
     */
    private void handleRemove(ICommandSender sender, EntityPlayerMP target, ExtendedPlayer targetProps,
                              int affiliation, String promoterRankId) {
        String currentRankId = targetProps.getRank();

        // Check if target has a promotable rank
        if (!isPromotableRank(currentRankId)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                target.func_70005_c_() + " does not have a removable rank."));
            return;
        }

        // Check if promoter can remove this rank
        if (!canRemoveRank(promoterRankId, currentRankId)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                "You don't have permission to remove " + currentRankId + " rank."));
            return;
        }

        // The UUID string is the key for all trackingData lookups. The name is stored only
        // alongside it.
        String uuid = target.func_110124_au().toString();

        // Get previous rank before it was overwritten
        String previousRankId = trackingData.getPreviousRank(uuid);
        if (previousRankId == null) {
            previousRankId = NarutoRank.VILLAGER.getId();
        }

        // Clear tracking data for this player
        trackingData.onPlayerLostTrackedRank(uuid);

        // Set back to previous rank
        targetProps.setRank(previousRankId);

        // Sync to client
        PacketDispatcher.sendTo(new SyncRankMessage(target), target);

        // Notify
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN +
            "Removed " + currentRankId + " from " + target.func_70005_c_() + "."));
        target.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW +
            "Your " + currentRankId + " rank has been removed by " + sender.func_70005_c_() + "."));
    }

    /**
     * Handle promoting a player to a new rank.
     * Uses rank ID-based string comparison for permission checks.
     */
    private void handlePromotion(ICommandSender sender, EntityPlayerMP target, ExtendedPlayer targetProps,
                                 String rankName, int affiliation, String promoterRankId) {

        // Find the rank by ID (case-insensitive)
        String targetRankId = null;
        int legacyRankIndex = -1;
        for (int i = 0; i < PROMOTABLE_RANK_IDS.length; i++) {
            if (PROMOTABLE_RANK_IDS[i].equalsIgnoreCase(rankName)) {
                // Stores the array's spelling, not the typed one, so saved ranks match the
                // case-sensitive checks in isPromotableRank and at the already-has check.
                targetRankId = PROMOTABLE_RANK_IDS[i];
                legacyRankIndex = PROMOTABLE_INDICES[i];
                break;
            }
        }

        // If not found, show available ranks
        if (targetRankId == null) {
            // For a leader, this is never empty, because isLeaderRank already required at least
            // one of these ranks to be assignable.
            String[] assignable = getAssignableRanks(promoterRankId);
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                "Invalid rank. Available: " + String.join(", ", assignable)));
            return;
        }

        // Check if promoter can assign this rank
        if (!canAssignRank(promoterRankId, targetRankId)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                "You don't have permission to assign " + targetRankId + " rank."));
            return;
        }

        // Get current rank of target
        String currentRankId = targetProps.getRank();

        // Check if already has this rank
        if (targetRankId.equals(currentRankId)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                target.func_70005_c_() + " already has this rank."));
            return;
        }

        // Overwriting a managed or leader rank takes it away, so it needs the same permission as
        // removing it. For example, a ShadowKage cannot turn the Kage into an Advisor.
        if ((isPromotableRank(currentRankId) || isLeaderRank(currentRankId)) && !canRemoveRank(promoterRankId, currentRankId)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                "You don't have permission to remove " + currentRankId + " rank."));
            return;
        }

        // Check rank limit (uses legacy index for RanksConfig)
        int limit = RanksConfig.getRankLimit(affiliation, legacyRankIndex);
        // The count comes from trackingData per affiliation and legacy index, not from the ranks
        // currently set on players.
        int currentCount = trackingData.getPlayerCountWithRank(affiliation, legacyRankIndex);
        // A negative limit means no limit. Otherwise the promotion is refused once the count
        // reaches the limit. For example, limit 2 with 2 holders is refused, while limit 2 with 1
        // holder is allowed.
        if (limit >= 0 && currentCount >= limit) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                "Cannot promote: " + targetRankId + " limit reached (" + currentCount + "/" + limit + ")."));
            return;
        }

        String uuid = target.func_110124_au().toString();

        // Track the promotion (use the target rank ID)
        if (RanksConfig.isTrackedRank(currentRankId)) {
            // Update existing tracking but keep original previousRank
            String originalPreviousId = trackingData.getPreviousRank(uuid);
            // Read the previous rank before clearing the tracking entry, because clearing drops
            // it. Re-tracking with that original value means a later remove returns the player to
            // the rank held before any promotion, not to a promoted rank. For example, Villager to
            // Advisor to AnbuCaptain, then remove, gives Villager.
            trackingData.onPlayerLostTrackedRank(uuid);
            trackingData.onPlayerReceivedTrackedRank(uuid, target.func_70005_c_(), affiliation, targetRankId, originalPreviousId);
        } else {
            // New tracking - current rank becomes previous
            trackingData.onPlayerReceivedTrackedRank(uuid, target.func_70005_c_(), affiliation, targetRankId, currentRankId);
        }

        // Set the new rank (by ID)
        targetProps.setRank(targetRankId);

        // Sync to client
        PacketDispatcher.sendTo(new SyncRankMessage(target), target);

        // Notify
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN +
            "Promoted " + target.func_70005_c_() + " to " + targetRankId + "."));
        target.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN +
            "You have been promoted to " + targetRankId + " by " + sender.func_70005_c_() + "!"));
    }

    /**
     * Check if this is a promotable rank (Advisor, AnbuCaptain, ShadowKage).
     */
    private boolean isPromotableRank(String rankId) {
        for (String promotable : PROMOTABLE_RANK_IDS) {
            // Case-sensitive, unlike the lookup in handlePromotion. A null rank ID returns false.
            if (promotable.equals(rankId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Tab completion for player names and ranks
        if (args.length == 1) {
            // The first argument completes against online player names.
            return func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
        } else if (args.length == 2) {
            // Suggest ranks based on player's permissions
            List<String> options = new ArrayList<>();
            if (sender instanceof EntityPlayerMP) {
                EntityPlayerMP player = (EntityPlayerMP) sender;
                ExtendedPlayer props = ExtendedPlayer.get(player);
                String promoterRankId = props.getRank();

                // Add assignable ranks
                for (String rank : getAssignableRanks(promoterRankId)) {
                    options.add(rank);
                }
            } else {
                // Fallback for non-players (shouldn't happen due to permission check)
                for (String rank : PROMOTABLE_RANK_IDS) {
                    options.add(rank);
                }
            }
            options.add("remove");
            return func_71530_a(args, options.toArray(new String[0]));
        }
        // No suggestions for any later argument.
        return null;
    }
}
