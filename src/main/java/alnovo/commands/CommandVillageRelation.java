/*
 * Handles the player command for viewing and changing relationships between affiliations. It also
 * opens the relationship management GUI. The sender's affiliation index and rank id are read by
 * reflection from a player-data class loaded by name. The index is mapped to a name through
 * RanksConfig, where "None" or null means unaffiliated. Setting a relation passes a permission
 * check, a target lookup and a cooldown check before RelationshipData.setRelationship decides the
 * outcome and supplies the message shown. view and list only read RelationshipData and print
 * coloured lines.
 */
package alnovo.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alnovo.config.RanksConfig;
import alnovo.config.RelationshipsConfig;
import alnovo.data.RelationshipData;
import alnovo.gui.RelationshipManageInventory;
import alnovo.gui.VillagesGUIManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Command for managing village relationships.
 * Usage: /villagerelation <war|ally|neutral|view|list|gui> [affiliation]
 */
public class CommandVillageRelation extends CommandBase {

    @Override
    public String func_71517_b() {
        return "villagerelation";
    }

    @Override
    public List func_71514_a() {
        // Besides "villagerelation", the command answers to "vr" and "relation"; the help text
        // uses the "/vr" form.
        List<String> aliases = new ArrayList<String>();
        aliases.add("vr");
        aliases.add("relation");
        return aliases;
    }

    @Override
    public int func_82362_a() {
        // Permission level 0 puts no operator requirement on the command. Access is limited only
        // by the player-only check below.
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Only server-side player senders qualify. The console and command blocks are excluded
        // because every subcommand needs a player's affiliation or a GUI.
        return sender instanceof EntityPlayerMP;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/villagerelation <war|ally|neutral|view|list|gui> [affiliation]";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Repeats the player check inside execute, so the cast below cannot fail even if the
        // command is run directly.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Only players can use this command."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;

        if (args.length == 0) {
            showHelp(sender);
            return;
        }

        String subCommand = args[0].toLowerCase();

        // Several words share a handler. "alliance" and "accept" act as "ally", "peace" acts as
        // "neutral", and "manage" acts as "gui". Unknown words show help instead of an error.
        switch (subCommand) {
            case "war":
                handleSetRelation(player, args, RelationshipData.RelationType.WAR);
                break;
            case "ally":
            case "alliance":
                handleSetRelation(player, args, RelationshipData.RelationType.ALLIED);
                break;
            case "neutral":
            case "peace":
                handleSetRelation(player, args, RelationshipData.RelationType.NEUTRAL);
                break;
            case "view":
                handleView(player, args);
                break;
            case "list":
                handleList(player);
                break;
            case "accept":
                handleAccept(player, args);
                break;
            case "gui":
            case "manage":
                handleGui(player, args);
                break;
            default:
                showHelp(sender);
                break;
        }
    }

    /**
     * Open relationship management GUI
     */
    private void handleGui(EntityPlayerMP player, String[] args) {
        // Get player's affiliation
        int affIndex;
        String rankId;
        // The player-data class is found by name at runtime. Any failure, such as a missing class
        // or method, or a null or non-Integer affiliation, lands in the catch and stops with a
        // message.
        try {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            affIndex = (Integer) epClass.getMethod("getAffiliation").invoke(props);
            rankId = (String) epClass.getMethod("getRank").invoke(props);
        } catch (Exception e) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Could not get your player data."));
            return;
        }

        // Check permission
        if (!RelationshipManageInventory.canManageRelationships(rankId, affIndex)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You don't have permission to manage village relationships."));
            return;
        }

        String playerAffiliation = RanksConfig.getAffiliationName(affIndex);
        // An index with no configured name, or one mapped to "None", counts as unaffiliated, and
        // such players cannot manage relations.
        if (playerAffiliation == null || "None".equals(playerAffiliation)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You must belong to an affiliation."));
            return;
        }

        // Get target affiliation from args
        if (args.length < 2) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Usage: /villagerelation gui <affiliation>"));
            return;
        }

        // findAffiliation returns the configured spelling. That lets the equality test against the
        // player's own affiliation work even when the typed case differs.
        String targetAffiliation = findAffiliation(args[1]);
        if (targetAffiliation == null) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Unknown affiliation: " + args[1]));
            return;
        }

        if (targetAffiliation.equals(playerAffiliation)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You cannot manage relations with your own village."));
            return;
        }

        // Open the GUI
        VillagesGUIManager.getInstance().openRelationshipManageGui(player, targetAffiliation);
    }

    /**
     * Shared by war, ally, neutral and accept. It runs the checks in order: player data, rank
     * permission, own affiliation, target argument, target lookup, then cooldown. It then applies
     * the change and reports RelationshipData's result message.
     */
    private void handleSetRelation(EntityPlayerMP player, String[] args, RelationshipData.RelationType type) {
        // Check permission
        int affIndex;
        String rankId;
        try {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            affIndex = (Integer) epClass.getMethod("getAffiliation").invoke(props);
            rankId = (String) epClass.getMethod("getRank").invoke(props);
        } catch (Exception e) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Could not get your player data."));
            return;
        }

        // Only the rank id decides permission here; the affiliation index is used just to find the
        // player's own affiliation name.
        if (!RelationshipsConfig.canManageRelationships(rankId)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You don't have permission to manage village relationships."));
            return;
        }

        String playerAffiliation = RanksConfig.getAffiliationName(affIndex);
        if (playerAffiliation == null || "None".equals(playerAffiliation)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You must belong to an affiliation."));
            return;
        }

        // Get target affiliation
        if (args.length < 2) {
            // args[0] echoes the word the player typed, so "/vr accept" with no target shows
            // "accept" in the usage line.
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Usage: /villagerelation " + args[0] + " <affiliation>"));
            return;
        }

        String targetAffiliation = findAffiliation(args[1]);
        if (targetAffiliation == null) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Unknown affiliation: " + args[1]));
            return;
        }

        // Check cooldown; an alliance goes through setRelationship, which lets an acceptance skip it
        if (type != RelationshipData.RelationType.ALLIED && RelationshipData.isOnCooldown(playerAffiliation, targetAffiliation)) {
            long remaining = RelationshipData.getCooldownRemaining(playerAffiliation, targetAffiliation);
            // remaining is in milliseconds, and integer division truncates. For example, 150000 ms
            // shows as 2 minutes, and anything under 60000 ms shows as 0 minutes.
            long minutes = remaining / 60000;
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + 
                "Cooldown active. " + minutes + " minutes remaining."));
            return;
        }

        // Set relationship
        RelationshipData.SetResult result = RelationshipData.setRelationship(
            playerAffiliation, targetAffiliation, type, player.func_70005_c_()
        );

        // Green marks the three outcomes treated as progress: success, a new alliance proposal,
        // and an accepted one. Every other result is shown in red.
        EnumChatFormatting color = (result == RelationshipData.SetResult.SUCCESS || 
            result == RelationshipData.SetResult.ALLIANCE_ACCEPTED ||
            result == RelationshipData.SetResult.ALLIANCE_PROPOSED) 
            ? EnumChatFormatting.GREEN : EnumChatFormatting.RED;
        
        player.func_145747_a(new ChatComponentText(color + result.message));
    }

    private void handleAccept(EntityPlayerMP player, String[] args) {
        // Alias for ally - used to accept alliance proposals
        handleSetRelation(player, args, RelationshipData.RelationType.ALLIED);
    }

    private void handleView(EntityPlayerMP player, String[] args) {
        String affiliation;
        
        // With an argument, any configured affiliation can be viewed. Without one, the player's
        // own affiliation is read by reflection. That path does not need the manage permission.
        if (args.length >= 2) {
            affiliation = findAffiliation(args[1]);
            if (affiliation == null) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Unknown affiliation: " + args[1]));
                return;
            }
        } else {
            // Show player's own relationships
            try {
                Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
                Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
                int affIndex = (Integer) epClass.getMethod("getAffiliation").invoke(props);
                affiliation = RanksConfig.getAffiliationName(affIndex);
            } catch (Exception e) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Could not get your affiliation."));
                return;
            }
        }

        // Applies to both paths. An own affiliation that maps to null or "None" gives "Invalid
        // affiliation".
        if (affiliation == null || "None".equals(affiliation)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Invalid affiliation."));
            return;
        }

        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== " + affiliation + " Relationships ==="));

        Map<String, RelationshipData.RelationType> relations = RelationshipData.getRelationshipsFor(affiliation);
        
        // An empty map means no non-default relations are stored for this affiliation, which the
        // message reports as everyone being neutral.
        if (relations.isEmpty()) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "No special relationships. All villages are neutral."));
            return;
        }

        for (Map.Entry<String, RelationshipData.RelationType> entry : relations.entrySet()) {
            RelationshipData.RelationType type = entry.getValue();
            // Each relation type supplies its own chat colour and display name, so the line format
            // follows RelationshipData.RelationType.
            player.func_145747_a(new ChatComponentText(
                type.color + entry.getKey() + ": " + type.displayName
            ));
        }
    }

    private void handleList(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== All Village Relationships ==="));

        Map<String, RelationshipData.Relationship> all = RelationshipData.getAllRelationships();
        
        if (all.isEmpty()) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "No relationships set. All villages are neutral."));
            return;
        }

        for (Map.Entry<String, RelationshipData.Relationship> entry : all.entrySet()) {
            // Keys of the full relationship map are two affiliation names joined by a colon. They
            // are split back apart to print "A <-> B".
            String[] parts = entry.getKey().split(":");
            RelationshipData.RelationType type = entry.getValue().type;
            player.func_145747_a(new ChatComponentText(
                type.color + parts[0] + " <-> " + parts[1] + ": " + type.displayName
            ));
        }
    }

    private void showHelp(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Village Relations ==="));
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vr war <affiliation>" + 
            EnumChatFormatting.GRAY + " - Declare war"));
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vr ally <affiliation>" + 
            EnumChatFormatting.GRAY + " - Propose/accept alliance"));
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vr neutral <affiliation>" + 
            EnumChatFormatting.GRAY + " - Set neutral/peace"));
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vr view [affiliation]" + 
            EnumChatFormatting.GRAY + " - View relationships"));
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vr list" + 
            EnumChatFormatting.GRAY + " - List all relationships"));
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vr gui <affiliation>" + 
            EnumChatFormatting.GRAY + " - Open management GUI"));
    }

    /**
     * Matches ignoring case and returns the configured spelling. It returns null when no
     * affiliations are loaded or nothing matches, and callers treat null as an unknown
     * affiliation.
     */
    private String findAffiliation(String input) {
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) return null;
        
        for (String aff : affiliations) {
            if (aff.equalsIgnoreCase(input)) {
                return aff;
            }
        }
        return null;
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // The first word completes to all subcommand words except "alliance". The second word
        // completes to affiliation names for every subcommand except list, including the ones that
        // ignore it.
        if (args.length == 1) {
            return func_71530_a(args,
                "war", "ally", "neutral", "peace", "view", "list", "accept", "gui", "manage");
        }
        
        if (args.length == 2 && !args[0].equalsIgnoreCase("list")) {
            String[] affiliations = RanksConfig.getAffiliations();
            if (affiliations != null) {
                return func_71530_a(args, affiliations);
            }
        }
        
        return null;
    }
}
