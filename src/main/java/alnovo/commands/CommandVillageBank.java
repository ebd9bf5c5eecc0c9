/*
 * Registers a chat command, also usable as vbank or vb, that opens an affiliation's bank GUI for a
 * player or prints an affiliation's page and slot totals. The execute method first checks that
 * banks are enabled, then routes the call: with no arguments it opens the sender's own bank, a
 * first word of info goes to handleInfoCommand, and anything else goes to handleOpenCommand. A
 * player's affiliation is read by reflection from an outside player class, where 0 means none, and
 * typed names are turned into indexes through RanksConfig. Operator status is worked out once per
 * call; it lets the sender pick another affiliation and skip the bank access check.
 */
package alnovo.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alnovo.bank.BankManager;
import alnovo.bank.BankStorage;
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
 * Command to open village bank.
 */
public class CommandVillageBank extends CommandBase {
    
    @Override
    public String func_71517_b() {
        return "villagebank";
    }
    
    @Override
    public List<String> func_71514_a() {
        return Arrays.asList("vbank", "vb");
    }
    
    @Override
    public String func_71518_a(ICommandSender sender) {
        // Players see optional brackets because they can fall back to their own affiliation; the
        // console form marks the player and affiliation as required.
        if (sender instanceof EntityPlayer) {
            return "/villagebank [player|affiliation] [affiliation] OR /villagebank info [affiliation]";
        }
        return "/villagebank <player> <affiliation> OR /villagebank info <affiliation>";
    }
    
    @Override
    public int func_82362_a() {
        return 2; // OP level
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Players reach the bank (the hub's bank button runs this as the player); access is checked inside.
        return sender instanceof EntityPlayerMP || sender instanceof MinecraftServer;
    }
    
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        BankManager manager = BankManager.getInstance();
        boolean isPlayer = sender instanceof EntityPlayer;
        // Any sender that is not a player counts as an operator here, so console runs skip the
        // access check in handleOpenCommand.
        boolean isOp = isOpSender(sender);
        
        // This check runs before any argument parsing, so a disabled bank answers every form of
        // the command with the same error, info included.
        if (!BankConfig.enabled) {
            sendError(sender, "Village banks are disabled.");
            return;
        }
        
        // No args: open player's own bank
        if (args.length == 0) {
            // The console has no affiliation of its own and cannot show a GUI, so the bare form
            // only prints usage for it.
            if (!isPlayer) {
                sendError(sender, "Usage: " + func_71518_a(sender));
                return;
            }
            
            EntityPlayer player = (EntityPlayer) sender;
            int affiliation = getPlayerAffiliation(player);
            
            // 0 is what getPlayerAffiliation returns both for a player with no affiliation and
            // when the reflective lookup fails.
            if (affiliation == 0) {
                sendError(sender, "You have no village affiliation!");
                return;
            }
            
            manager.openBank(player, affiliation);
            return;
        }
        
        // Handle "info" subcommand: /villagebank info [affiliation]
        if (args[0].equalsIgnoreCase("info")) {
            handleInfoCommand(sender, args, isPlayer);
            return;
        }
        
        // Handle viewing/managing bank
        handleOpenCommand(sender, args, isPlayer, isOp);
    }
    
    /**
     * Works out which affiliation and whose screen to use from args[0] and an optional args[1],
     * trying the first word as an affiliation before trying it as a player name, then opens the
     * bank. Example: the console runs the command with an online player name and an affiliation
     * that resolves to index 3; targetPlayer becomes that player, the console counts as an
     * operator so index 3 replaces the player's own affiliation, and bank 3 opens on that player's
     * screen.
     */
    private void handleOpenCommand(ICommandSender sender, String[] args, boolean isPlayer, boolean isOp) {
        BankManager manager = BankManager.getInstance();
        EntityPlayerMP targetPlayer = null;
        int targetAffiliation = -1;
        
        // Check if first arg is affiliation
        int affIndex = RanksConfig.getAffiliationIndex(args[0]);
        // An index of 0 passes this test but is refused by the <= 0 check below, so it never opens
        // a bank.
        if (affIndex >= 0) {
            // Affiliation specified: /villagebank <affiliation>
            targetAffiliation = affIndex;
            // Can only open from console by specifying player
            if (!isPlayer) {
                sendError(sender, "Console cannot open bank GUI. Use: /villagebank info");
                return;
            }
        } else {
            // Player specified: /villagebank <player> [affiliation]
            targetPlayer = getPlayer(args[0]);
            if (targetPlayer == null) {
                sendError(sender, "Unknown player or affiliation: " + args[0]);
                return;
            }
            
            // Starts from the target's own affiliation; an optional second word may replace it.
            targetAffiliation = getPlayerAffiliation(targetPlayer);
            
            // Check if second arg is affiliation override (OP only)
            if (args.length > 1) {
                int overrideAff = RanksConfig.getAffiliationIndex(args[1]);
                if (overrideAff < 0) {
                    sendError(sender, "Unknown affiliation: " + args[1]);
                    return;
                }
                
                // Non-player senders always count as operators and so always take the override;
                // the only sender refused here is a player who is not an operator.
                if (isOp) {
                    targetAffiliation = overrideAff;
                } else if (isPlayer) {
                    sendError(sender, "Only operators can specify a different affiliation.");
                    return;
                }
            }
        }
        
        // Catches 0 from a missing affiliation or a failed lookup, and also an affiliation word
        // that matched index 0.
        if (targetAffiliation <= 0) {
            sendError(sender, "Target has no valid affiliation.");
            return;
        }
        
        // Get player for GUI
        EntityPlayer viewingPlayer;
        if (isPlayer) {
            viewingPlayer = (EntityPlayer) sender;
        } else {
            if (targetPlayer == null) {
                sendError(sender, "Must specify a player when using from console.");
                return;
            }
            viewingPlayer = targetPlayer;
        }
        
        // Check access permission
        if (!isOp && !manager.canAccessBank(viewingPlayer, targetAffiliation)) {
            sendError(sender, "Target doesn't have permission to access this bank!");
            return;
        }
        
        manager.openBank(viewingPlayer, targetAffiliation);
        
        // Send confirmation
        if (!isPlayer) {
            String affName = RanksConfig.getAffiliationName(targetAffiliation);
            sendMessage(sender, EnumChatFormatting.GREEN + "Opened " + affName + " bank for " + 
                viewingPlayer.func_70005_c_());
        }
    }
    
    /**
     * Takes no operator flag, so any sender allowed to run the command can read any affiliation's
     * page and slot counts.
     */
    private void handleInfoCommand(ICommandSender sender, String[] args, boolean isPlayer) {
        int targetAffiliation;
        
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
                sendError(sender, "Console must specify affiliation: /villagebank info <affiliation>");
                return;
            }
            targetAffiliation = getPlayerAffiliation((EntityPlayer) sender);
            if (targetAffiliation == 0) {
                sendError(sender, "You have no affiliation. Specify one: /villagebank info <affiliation>");
                return;
            }
        }
        
        // When a second word was given, this is reached with 0 only if it matched index 0; without
        // one, the sender's own 0 was already refused above.
        if (targetAffiliation <= 0) {
            sendError(sender, "Invalid affiliation!");
            return;
        }
        
        String affName = RanksConfig.getAffiliationName(targetAffiliation);
        int pages = BankManager.getInstance().getUnlockedPages(targetAffiliation);
        // Total slots are the unlocked pages times the fixed per-page slot count, so 3 pages give
        // 3 * SLOTS_PER_PAGE.
        int maxSlots = pages * BankStorage.SLOTS_PER_PAGE;
        
        // Send info message
        sendMessage(sender, EnumChatFormatting.GOLD + "=== " + affName + " Village Bank ===");
        sendMessage(sender, EnumChatFormatting.YELLOW + "Pages: " + EnumChatFormatting.WHITE + pages + "/" + BankStorage.MAX_PAGES);
        sendMessage(sender, EnumChatFormatting.YELLOW + "Total Slots: " + EnumChatFormatting.WHITE + maxSlots);
    }
    
    @Override
    public List<String> func_71516_a(ICommandSender sender, String[] args) {
        // For the first word it offers info, online player names and affiliations. For the second
        // word it offers only affiliation names, whether or not the first word was info. The
        // CommandBase matcher narrows each list to the entries that start with what has been
        // typed.
        if (args.length == 1) {
            // First arg: player names + affiliations + "info"
            List<String> options = new ArrayList<>();
            options.add("info");
            for (Object obj : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
                // Only EntityPlayer entries from the server's list are added, by name.
                if (obj instanceof EntityPlayer) {
                    options.add(((EntityPlayer) obj).func_70005_c_());
                }
            }
            
            String[] affiliations = RanksConfig.getAffiliations();
            if (affiliations != null) {
                for (String aff : affiliations) {
                    // The affiliation named None is left out. When RanksConfig returns null, only
                    // info and player names are offered.
                    if (!"None".equals(aff)) {
                        options.add(aff);
                    }
                }
            }
            
            return func_71530_a(args, options.toArray(new String[0]));
        } else if (args.length == 2) {
            // Second arg: affiliation names
            if (args[0].equalsIgnoreCase("info")) {
                // villagebank info <affiliation>
                return getAffiliationCompletions(args);
            }
            return getAffiliationCompletions(args);
        }
        
        return null;
    }
    
    /**
     * Returns null rather than an empty list when RanksConfig has no affiliation array.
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
    
    private EntityPlayerMP getPlayer(String name) {
        // Looks the name up in the server's player list; a null result is reported by
        // handleOpenCommand as an unknown player or affiliation.
        return MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(name);
    }
    
    /**
     * Reads the affiliation from narutodestination.Mathioks.ExtendedPlayer by reflection: it calls
     * the static get(EntityPlayer) lookup, then getAffiliation on the result. Any exception yields
     * 0, which callers treat as no affiliation. That covers a missing class or method, a null
     * lookup result, a null affiliation during unboxing, and a non-Integer cast.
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
     * A player's status comes from the server player list check on their profile. Every sender
     * that is not an EntityPlayer, the console included, counts as an operator.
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
    
    /**
     * Errors get a red prefix; sendMessage leaves colouring to the caller.
     */
    private void sendError(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + message));
    }
}
