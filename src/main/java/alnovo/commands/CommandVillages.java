/*
 * Implements the player hub command that opens the villages GUI or routes to a section of it. With
 * no argument or "gui" it opens the hub. stats, ranks and relations open the hub and then load one
 * section into this player's active GUI. bank and transport run other commands as the player, and
 * help prints the command list.
 */
package alnovo.commands;

import java.util.Arrays;
import java.util.List;

import alnovo.gui.VillagesGUIManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Main command for the Villages Hub.
 * Opens the main GUI or provides help information.
 * 
 * Usage: /villages [subcommand]
 * Aliases: /v, /villageshub
 */
public class CommandVillages extends CommandBase {

    @Override
    public String func_71517_b() {
        return "villages";
    }

    @Override
    public List func_71514_a() {
        // Besides "villages", the command answers to "v" and "villageshub".
        return Arrays.asList("v", "villageshub");
    }

    @Override
    public int func_82362_a() {
        return 0; // Available to all players
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Only server-side player senders may use the command, since every path opens a GUI or
        // runs a command as the player.
        return sender instanceof EntityPlayerMP;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/villages [gui|stats|bank|transport|ranks|relations]";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "This command can only be used by players."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;

        // If no arguments or "gui", open main hub
        if (args.length == 0 || "gui".equalsIgnoreCase(args[0])) {
            VillagesGUIManager.getInstance().openGui(player);
            return;
        }

        // Sub-command routing
        String subcommand = args[0].toLowerCase();
        switch (subcommand) {
            // Open hub directly to specific sections
            case "stats":
            case "statistics":
                // openGui must run before getActiveGui, because the section loader is called on
                // the GUI registered for this player's id by that call.
                VillagesGUIManager.getInstance().openGui(player);
                VillagesGUIManager.getInstance().getActiveGui(player.func_110124_au())
                    .loadStatsOverview(0);
                break;

            case "bank":
                // Redirect to village bank command
                player.field_71133_b.func_71187_D().func_71556_a(player, "/villagebank");
                break;

            case "transport":
            case "tp":
                // Redirect to transport command
                player.field_71133_b.func_71187_D().func_71556_a(player, "/narutotransport gui");
                break;

            case "ranks":
            case "leadership":
                VillagesGUIManager.getInstance().openGui(player);
                VillagesGUIManager.getInstance().getActiveGui(player.func_110124_au())
                    .loadRankHolders(0);
                break;

            case "relations":
            case "relationships":
                VillagesGUIManager.getInstance().openGui(player);
                VillagesGUIManager.getInstance().getActiveGui(player.func_110124_au())
                    .loadRelationships(0);
                break;

            case "help":
                sendHelp(player);
                break;

            default:
                // Unknown words only send a message; unlike some commands, no usage exception is
                // thrown.
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Unknown subcommand. Use /villages help for options."));
                break;
        }
    }

    private void sendHelp(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GOLD + "=== Villages Hub Commands ==="));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "/villages" + EnumChatFormatting.GRAY + " - Open the main GUI"));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "/villages stats" + EnumChatFormatting.GRAY + " - View village statistics"));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "/villages bank" + EnumChatFormatting.GRAY + " - Open your village bank"));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "/villages transport" + EnumChatFormatting.GRAY + " - Fast travel system"));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "/villages ranks" + EnumChatFormatting.GRAY + " - View rank holders"));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.YELLOW + "/villages relations" + EnumChatFormatting.GRAY + " - View alliances & wars"));
        // An empty text component prints a blank spacer line before the aliases.
        player.func_145747_a(new ChatComponentText(""));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GRAY + "Aliases: /v, /villageshub"));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Only the first word completes, to the main subcommands. Aliases such as "tp" or
        // "leadership" work when typed but are not suggested.
        if (args.length == 1) {
            return func_71530_a(args,
                "gui", "stats", "bank", "transport", "ranks", "relations", "help");
        }
        return null;
    }
}
