/*
 * Runs the operator command that reports and maintains per-affiliation rank tracking. The first
 * argument picks one of four handlers, and the rest are positional filters or names. list and info
 * read limits from RanksConfig and counts or holders from the RankTrackingData instance passed to
 * the constructor. reload re-reads the configuration. rebuild hands that same tracking instance to
 * a new RankEnforcementHandler, so the rebuilt data is what later list and info calls see. Tab
 * completion offers the subcommands, then affiliation names, then tracked rank names.
 */
package alnovo.commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;
import alnovo.data.RankTrackingData;
import alnovo.handler.RankEnforcementHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Command to view rank tracking information.
 * Usage: /villageranks <list|info|reload|rebuild> [affiliation] [rank]
 */
public class CommandVillageRanks extends CommandBase {
    
    /**
     * Shared tracking store supplied at construction. The list and info output read from it, and
     * rebuild refills it in place rather than replacing it.
     */
    private final RankTrackingData trackingData;
    /**
     * One static formatter used only to print holder assignment timestamps in the info output.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public CommandVillageRanks(RankTrackingData trackingData) {
        this.trackingData = trackingData;
    }
    
    @Override
    public String func_71517_b() {
        return "villageranks";
    }
    
    @Override
    public int func_82362_a() {
        return 2; // Requires OP level 2
    }
    
    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/villageranks <list|info|reload|rebuild> [affiliation] [rank]";
    }
    
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // An empty argument list or an unknown first word throws WrongUsageException with the
        // usage string. The subcommand is lower-cased first, so "LIST" and "list" both match.
        if (args.length == 0) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "list":
                handleList(sender, args);
                break;
            case "info":
                handleInfo(sender, args);
                break;
            case "reload":
                handleReload(sender);
                break;
            case "rebuild":
                handleRebuild(sender);
                break;
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }
    
    /**
     * List rank holders for all or specific affiliation.
     */
    private void handleList(ICommandSender sender, String[] args) {
        // The filters are positional. args[1] limits output to one affiliation and args[2] to one
        // rank; when an argument is absent, that filter is off. Both are compared ignoring case.
        String affiliationFilter = args.length > 1 ? args[1] : null;
        String rankFilter = args.length > 2 ? args[2] : null;
        
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Village Ranks Overview ==="));
        
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "No affiliations loaded!"));
            return;
        }
        
        // Loops by index rather than by value because affIndex is the key that getRankLimit and
        // getPlayerCountWithRank use. Filtered-out affiliations are skipped with continue, so the
        // indices stay aligned with the configured array.
        for (int affIndex = 0; affIndex < affiliations.length; affIndex++) {
            String affiliation = affiliations[affIndex];
            
            if (affiliationFilter != null && !affiliationFilter.equalsIgnoreCase(affiliation)) {
                continue;
            }
            
            boolean hasAnyRankHolders = false;
            StringBuilder sb = new StringBuilder();
            sb.append(EnumChatFormatting.YELLOW).append(affiliation).append(": ");
            
            List<String> rankInfos = new ArrayList<>();
            for (String rank : RanksConfig.TRACKED_RANKS) {
                if (rankFilter != null && !rankFilter.equalsIgnoreCase(rank)) {
                    continue;
                }
                
                int rankIndex = RanksConfig.getRankIndex(rank);
                int limit = RanksConfig.getRankLimit(affIndex, rankIndex);
                int current = trackingData.getPlayerCountWithRank(affIndex, rankIndex);
                
                // A rank is shown when someone holds it or its limit is nonzero, so a rank with
                // limit 0 and no holders is hidden. For example, limit -1 with 4 holders prints
                // 4/∞ in green, while limit 2 with 3 holders prints 3/2 in red. A negative limit
                // is treated as unlimited and never turns red.
                if (current > 0 || limit != 0) {
                    hasAnyRankHolders = true;
                    String limitStr = limit < 0 ? "∞" : String.valueOf(limit);
                    EnumChatFormatting color = (limit >= 0 && current > limit) 
                        ? EnumChatFormatting.RED 
                        : EnumChatFormatting.GREEN;
                    
                    rankInfos.add(color + rank + ": " + current + "/" + limitStr);
                }
            }
            
            // hasAnyRankHolders is true exactly when rankInfos is non-empty. Unfiltered output
            // therefore drops affiliations with nothing to show, but an explicit affiliation
            // filter always prints its line, using the placeholder when every rank was hidden.
            if (hasAnyRankHolders || affiliationFilter != null) {
                sb.append(String.join(
                    EnumChatFormatting.GRAY + ", ", 
                    rankInfos
                ));
                
                if (rankInfos.isEmpty()) {
                    sb.append(EnumChatFormatting.GRAY).append("(no tracked ranks)");
                }
                
                sender.func_145747_a(new ChatComponentText(sb.toString()));
            }
        }
    }
    
    /**
     * Show detailed info about a specific rank.
     */
    private void handleInfo(ICommandSender sender, String[] args) {
        // info needs both an affiliation and a rank, so fewer than three arguments throws with the
        // info-specific usage text.
        if (args.length < 3) {
            throw new WrongUsageException("/villageranks info <affiliation> <rank>");
        }
        
        String affiliationName = args[1];
        String rankName = args[2];
        
        // A negative index means the name is not configured. The header printed later uses the
        // names exactly as typed, not the configured spelling.
        int affIndex = RanksConfig.getAffiliationIndex(affiliationName);
        if (affIndex < 0) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Unknown affiliation: " + affiliationName
            ));
            return;
        }
        
        // getRankIndex returns a negative value for names outside the tracked set. The valid names
        // are listed so the operator can retry.
        int rankIndex = RanksConfig.getRankIndex(rankName);
        if (rankIndex < 0) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Unknown tracked rank: " + rankName
            ));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Tracked ranks: " + String.join(", ", RanksConfig.TRACKED_RANKS)
            ));
            return;
        }
        
        int limit = RanksConfig.getRankLimit(affIndex, rankIndex);
        // A negative limit is shown as "unlimited", matching the ∞ used by list.
        String limitStr = limit < 0 ? "unlimited" : String.valueOf(limit);
        
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GOLD + "=== " + rankName + " in " + affiliationName + " ==="
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "Limit: " + EnumChatFormatting.WHITE + limitStr
        ));
        
        List<String> holders = trackingData.getPlayersWithRank(affIndex, rankIndex);
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "Current holders: " + EnumChatFormatting.WHITE + holders.size()
        ));
        
        // Holders are printed in whatever order getPlayersWithRank returns; the "(oldest first)"
        // line is only a label. The position number advances for every uuid, including ones with
        // no player record, which are shown by raw uuid instead.
        if (!holders.isEmpty()) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "(oldest first)"));
            int index = 1;
            for (String uuid : holders) {
                RankTrackingData.PlayerRankData data = trackingData.getPlayerData(uuid);
                if (data != null) {
                    // rankAssignmentTime is taken as epoch milliseconds. Zero or negative values
                    // print "unknown" rather than a 1970 date.
                    String dateStr = data.rankAssignmentTime > 0 
                        ? DATE_FORMAT.format(new Date(data.rankAssignmentTime))
                        : "unknown";
                    
                    sender.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.WHITE + " " + index + ". " + data.playerName + 
                        EnumChatFormatting.GRAY + " (assigned: " + dateStr + ")"
                    ));
                } else {
                    sender.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.WHITE + " " + index + ". " + uuid
                    ));
                }
                index++;
            }
        }
    }
    
    /**
     * Reload the ranks configuration.
     */
    private void handleReload(ICommandSender sender) {
        // Only the configuration is re-read; tracked holders are left as they are, so counts may
        // exceed new limits until enforcement acts.
        RanksConfig.reload();
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "Configuration reloaded!"
        ));
    }
    
    /**
     * Force rebuild rank tracking data from database.
     */
    private void handleRebuild(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "Rebuilding rank tracking data from database..."
        ));
        
        // The rebuild is attempted only when the mod's static instance is set. Otherwise nothing
        // is changed and an error is sent.
        if (AlnoVo.instance != null) {
            // Create a temporary RankEnforcementHandler to rebuild
            RankEnforcementHandler handler = new RankEnforcementHandler(trackingData);
            // The new handler writes into the same trackingData this command holds. The success
            // message follows the call and does not report what changed.
            handler.rebuildFromDatabase();
            
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GREEN + "Rebuild complete! Use '/villageranks list' to see results."
            ));
        } else {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Failed to rebuild: mod instance not available"
            ));
        }
    }
    
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // The first word completes to the four subcommands. For list and info, the second word
        // completes to affiliation names (only when they are loaded) and the third to tracked
        // ranks. Everything else returns null.
        if (args.length == 1) {
            return func_71530_a(args, 
                "list", "info", "reload", "rebuild");
        }
        
        if (args.length == 2 && ("list".equalsIgnoreCase(args[0]) || "info".equalsIgnoreCase(args[0]))) {
            String[] affiliations = RanksConfig.getAffiliations();
            if (affiliations != null) {
                return func_71530_a(args, affiliations);
            }
        }
        
        if (args.length == 3 && ("list".equalsIgnoreCase(args[0]) || "info".equalsIgnoreCase(args[0]))) {
            return func_71530_a(args, RanksConfig.TRACKED_RANKS);
        }
        
        return null;
    }
}
