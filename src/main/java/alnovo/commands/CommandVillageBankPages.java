/*
 * Registers a command, also usable as vbankpages or vbp, that sets or raises the number of
 * unlocked pages of an affiliation's bank. The execute method checks that banks are enabled and
 * picks the affiliation from the second word or from the sender's own. It then checks that a
 * non-operator player may manage that bank and parses the first word: a leading + adds that many
 * pages, and anything else sets an exact count. BankManager makes the change and returns a
 * SetPagesResult, whose success flag and message are shown to the sender behind the affiliation
 * name.
 */
package alnovo.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alnovo.bank.BankManager;
import alnovo.config.BankConfig;
import alnovo.config.RanksConfig;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Command to manage village bank pages.
 */
public class CommandVillageBankPages extends CommandBase {
    
    @Override
    public String func_71517_b() {
        return "villagebankpages";
    }
    
    @Override
    public List<String> func_71514_a() {
        return Arrays.asList("vbankpages", "vbp");
    }
    
    @Override
    public String func_71518_a(ICommandSender sender) {
        // Players see the affiliation as optional because they can fall back to their own; other
        // senders must give it.
        if (sender instanceof EntityPlayer) {
            return "/villagebankpages <number|+N> [affiliation]";
        }
        return "/villagebankpages <number|+N> <affiliation>";
    }
    
    @Override
    public int func_82362_a() {
        return 2; // OP level
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Bank leaders may set pages; access is checked inside.
        return sender instanceof EntityPlayerMP || sender instanceof MinecraftServer;
    }
    
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        boolean isPlayer = sender instanceof EntityPlayer;
        // Non-player senders count as operators, so they skip the manage check below.
        boolean isOp = isOpSender(sender);
        
        if (!BankConfig.enabled) {
            sendError(sender, "Village banks are disabled.");
            return;
        }
        
        if (args.length < 1) {
            sendMessage(sender, EnumChatFormatting.YELLOW + "Usage: " + func_71518_a(sender));
            return;
        }
        
        int targetAffiliation;
        
        // A given args[1] takes priority over the sender's own affiliation. A player can therefore
        // target another affiliation, but still faces the manage check unless they are an
        // operator.
        if (args.length >= 2) {
            // Explicit affiliation provided
            int affIndex = RanksConfig.getAffiliationIndex(args[1]);
            if (affIndex < 0) {
                sendError(sender, "Unknown affiliation: " + args[1]);
                return;
            }
            targetAffiliation = affIndex;
        } else {
            // Use sender's affiliation
            if (!isPlayer) {
                sendError(sender, "Console must specify affiliation: /villagebankpages <N> <affiliation>");
                return;
            }
            targetAffiliation = getPlayerAffiliation((EntityPlayer) sender);
            if (targetAffiliation == 0) {
                sendError(sender, "You have no affiliation. Specify one: /villagebankpages <N> <affiliation>");
                return;
            }
        }
        
        // A second word that matched index 0 is the only way to reach this check with 0.
        if (targetAffiliation <= 0) {
            sendError(sender, "Invalid affiliation!");
            return;
        }
        
        // Check permission
        if (isPlayer && !isOp && !BankManager.getInstance().canManageBank((EntityPlayer) sender, targetAffiliation)) {
            sendError(sender, "You don't have permission to manage this bank!");
            return;
        }
        
        String pageArg = args[0];
        BankManager.SetPagesResult result;
        // This name is handed to BankManager with the change; every non-player sender is recorded
        // as Console.
        String executor = isPlayer ? ((EntityPlayer) sender).func_70005_c_() : "Console";
        
        // Example: +3 parses to 3 and calls addPages(affiliation, 3, executor). A lone + leaves an
        // empty string and ends in the invalid number error; +-2 parses to -2 and ends in the
        // at-least-1 error.
        if (pageArg.startsWith("+")) {
            // Add pages
            try {
                int toAdd = Integer.parseInt(pageArg.substring(1));
                if (toAdd <= 0) {
                    sendError(sender, "Must add at least 1 page.");
                    return;
                }
                result = BankManager.getInstance().addPages(targetAffiliation, toAdd, executor);
            } catch (NumberFormatException e) {
                sendError(sender, "Invalid number: " + pageArg);
                return;
            }
        } else {
            // Set exact pages
            try {
                // No range check is made here, so 0 or a negative count is passed to setPages as
                // typed, and the returned result decides the outcome.
                int pages = Integer.parseInt(pageArg);
                result = BankManager.getInstance().setPages(targetAffiliation, pages, executor);
            } catch (NumberFormatException e) {
                sendError(sender, "Invalid number: " + pageArg);
                return;
            }
        }
        
        // Send result
        String affName = RanksConfig.getAffiliationName(targetAffiliation);
        // The message text comes from BankManager; this command only adds the colour and the
        // bracketed affiliation name.
        if (result.success) {
            sendMessage(sender, EnumChatFormatting.GREEN + "[" + affName + "] " + result.message);
        } else {
            sendError(sender, "[" + affName + "] " + result.message);
        }
    }
    
    @Override
    public List<String> func_71516_a(ICommandSender sender, String[] args) {
        // These first-word hints are fixed: exact counts 1 to 10 and increments +1 to +3, filtered
        // by what has been typed. They are suggestions only and do not limit what can be entered.
        if (args.length == 1) {
            // First arg: number or +number hints
            return func_71530_a(args, new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "+1", "+2", "+3"});
        } else if (args.length == 2) {
            // Second arg: affiliation names
            return getAffiliationCompletions(args);
        }
        
        return null;
    }
    
    /**
     * Leaves out the affiliation named None, and returns null when RanksConfig has no affiliation
     * array.
     */
    private List<String> getAffiliationCompletions(String[] args) {
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations != null) {
            List<String> valid = new ArrayList<>();
            for (String aff : affiliations) {
                if (!"None".equals(aff)) {
                    valid.add(aff);
                }
            }
            return func_71530_a(args, valid.toArray(new String[0]));
        }
        return null;
    }
    
    /**
     * Any reflection failure, or a null or non-Integer result, returns 0, which the execute method
     * treats as no affiliation.
     */
    private int getPlayerAffiliation(EntityPlayer player) {
        try {
            Class<?> extendedPlayerClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object extPlayer = extendedPlayerClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            return (Integer) extendedPlayerClass.getMethod("getAffiliation").invoke(extPlayer);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Players are judged by the server player list check on their profile; every other sender
     * counts as an operator.
     */
    private boolean isOpSender(ICommandSender sender) {
        if (sender instanceof EntityPlayerMP) {
            return MinecraftServer.func_71276_C().func_71203_ab()
                .func_152596_g(((EntityPlayerMP) sender).func_146103_bH());
        }
        return !(sender instanceof EntityPlayer);
    }
    
    private void sendMessage(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(message));
    }
    
    private void sendError(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + message));
    }
}
