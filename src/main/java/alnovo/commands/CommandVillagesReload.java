/*
 * Reloads the village subsystems' settings, and some stored data, at a sender's request without a
 * restart. The first argument, lowercased, picks one subsystem. With no argument, or any word that
 * matches no case, everything is reloaded. Relations, transport, bank and territory each reload a
 * config class and then its data holder, while ranks, pvp and permissions reload only a config
 * class. Each branch ends by sending the sender one green chat line, and completion suggests the
 * target words for the first argument.
 */
package alnovo.commands;

import java.util.List;

import alnovo.bank.BankManager;
import alnovo.config.BankConfig;
import alnovo.config.PvPConfig;
import alnovo.config.RankPermissionsConfig;
import alnovo.config.RanksConfig;
import alnovo.config.RelationshipsConfig;
import alnovo.config.TerritoryConfig;
import alnovo.config.TransportConfig;
import alnovo.data.RelationshipData;
import alnovo.data.TransportData;
import alnovo.territory.TerritoryData;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Admin command to reload village configuration files without restarting the server.
 * 
 * Usage: /villagesreload [ranks|relations|transport|bank|pvp|permissions|territory|all]
 * 
 * - /villagesreload ranks - Reload the ranks configuration only
 * - /villagesreload relations - Reload the relationships configuration and data
 * - /villagesreload all - Reload all configurations (default)
 */
public class CommandVillagesReload extends CommandBase {
    
    @Override
    public String func_71517_b() {
        return "villagesreload";
    }
    
    @Override
    public int func_82362_a() {
        return 2; // OP level
    }
    
    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/villagesreload [ranks|relations|transport|bank|pvp|permissions|territory|all]";
    }
    
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Lowercasing makes the match case-insensitive, so "/villagesreload PERMS" becomes "perms"
        // and reaches the permissions branch; only args[0] is read and any further arguments are
        // ignored.
        String target = args.length > 0 ? args[0].toLowerCase() : "all";
        
        switch (target) {
            case "ranks":
                RanksConfig.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "Ranks configuration reloaded."));
                break;
                
            // "relationships" and "perms" are accepted as aliases here, but the completion list
            // below offers only "relations" and "permissions".
            case "relations":
            case "relationships":
                RelationshipsConfig.reload();
                RelationshipData.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "Relationships configuration and data reloaded."));
                break;
                
            case "transport":
                TransportConfig.reload();
                TransportData.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "Transport configuration and data reloaded."));
                break;
                
            case "bank":
                BankConfig.reload();
                // The bank's data side is reached through BankManager.getInstance() rather than a
                // static reload like the other data holders.
                BankManager.getInstance().reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "Bank config reloaded."));
                break;
                
            case "pvp":
                PvPConfig.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "PvP config reloaded."));
                break;
                
            case "permissions":
            case "perms":
                RankPermissionsConfig.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "Rank permissions config reloaded."));
                break;
                
            case "territory":
                TerritoryConfig.reload();
                TerritoryData.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "Territory config and data reloaded."));
                break;
                
            // Because default shares this branch, a mistyped target such as "bnak" reloads every
            // subsystem and still reports "All configurations reloaded." instead of rejecting the
            // word.
            case "all":
            default:
                // The calls run in the same order, and with the same config-then-data pairing, as
                // the single-target branches above, so a combined reload matches running each
                // target in turn.
                RanksConfig.reload();
                RelationshipsConfig.reload();
                RelationshipData.reload();
                TransportConfig.reload();
                TransportData.reload();
                BankConfig.reload();
                BankManager.getInstance().reload();
                PvPConfig.reload();
                RankPermissionsConfig.reload();
                TerritoryConfig.reload();
                TerritoryData.reload();
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "All configurations reloaded."));
                break;
        }
    }
    
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            // Suggestions are given only while the first argument is being typed; the candidate
            // words are passed to func_71530_a together with args.
            return func_71530_a(args, 
                new String[]{"bank", "permissions", "pvp", "ranks", "relations", "territory", "transport", "all"});
        }
        // Returning null gives no suggestions for the second argument or later, matching the
        // handler, which reads only args[0].
        return null;
    }
}
