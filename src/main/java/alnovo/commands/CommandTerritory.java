/*
 * Implements the /territory operator command. The dispatcher picks a handler by the first
 * argument, ignoring case. Each handler checks its arguments through shared helpers: too few
 * arguments, an unknown subcommand or an unknown field throw WrongUsageException, while other bad
 * input sends a red message and yields null or -1, after which the handler returns without
 * changing anything. Handlers read territories through TerritoryData's static methods and
 * TerritoryManager's instance, and the in-place edits (claim, unclaim, set) call
 * TerritoryData.save() only once a change has gone through. The last method offers candidate words
 * from the same subcommand names, filters, fields, territory IDs and affiliations.
 */
package alnovo.commands;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import alnovo.config.RanksConfig;
import alnovo.config.TerritoryConfig;
import alnovo.territory.Territory;
import alnovo.territory.TerritoryData;
import alnovo.territory.TerritoryManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Admin command to create, edit, claim and inspect territories.
 *
 * Usage: /territory <create|delete|list|info|claim|unclaim|set> [args]
 *
 * Changes to a territory are marked for saving with TerritoryData.save(); addTerritory and
 * removeTerritory do that themselves.
 */
public class CommandTerritory extends CommandBase {

    /**
     * Used only by info to show the claim time, taken as milliseconds since the epoch and
     * formatted in the JVM's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public String func_71517_b() {
        // The startup test expects "territory" among the registered command names.
        return "territory";
    }

    @Override
    public int func_82362_a() {
        return 2; // OP level
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // The dispatcher throws this text for a missing or unknown subcommand; handlers throw
        // narrower usages prefixed with "/territory " through checkArgs.
        return "/territory <create|delete|list|info|claim|unclaim|set> [args]";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length == 0) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // Only the subcommand is lowercased, so "CLAIM" works, while names, IDs and messages in
        // later arguments reach the handlers unchanged.
        switch (args[0].toLowerCase()) {
            case "create":
                handleCreate(sender, args);
                break;
            case "delete":
                handleDelete(sender, args);
                break;
            case "list":
                handleList(sender, args);
                break;
            case "info":
                handleInfo(sender, args);
                break;
            case "claim":
                handleClaim(sender, args);
                break;
            case "unclaim":
                handleUnclaim(sender, args);
                break;
            case "set":
                handleSet(sender, args);
                break;
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    private void handleCreate(ICommandSender sender, String[] args) {
        checkArgs(args, 2, "create <name> [radius]");
        // Creating needs a player because the centre is the sender's position; from the console
        // this sends an error and stops.
        EntityPlayerMP player = getPlayer(sender);
        if (player == null) return;

        // The default radius is held to the same bounds as a typed one.
        int radius = parseRadius(sender, args.length > 2 ? args[2] : String.valueOf(TerritoryConfig.defaultRadius));
        // parseRadius has already sent the reason, so the handler just stops.
        if (radius < 0) return;

        String name = args[1];
        // Coordinates are floored rather than cast so that negative positions give the block the
        // player stands in: x = -3.5 floors to -4, where a plain (int) cast would give -3.
        Territory territory = new Territory(TerritoryData.generateId(name), name,
            (int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70161_v),
            radius, player.field_71093_bK);

        // A false result from addTerritory is reported with one message covering both a taken ID
        // and an overlap, and nothing else happens.
        if (!TerritoryData.addTerritory(territory)) {
            sendError(sender, "Could not create " + name + ": the ID is taken or it overlaps another territory.");
            return;
        }
        sendMessage(sender, EnumChatFormatting.GREEN + "Created territory " + name + " (" + territory.getId()
            + ") at " + territory.getCenterX() + ", " + territory.getCenterZ() + " with radius " + radius + ".");
    }

    private void handleDelete(ICommandSender sender, String[] args) {
        checkArgs(args, 2, "delete <id>");
        // The existence check lets an unknown ID get an error instead of a false success message.
        if (!TerritoryData.exists(args[1])) {
            sendError(sender, "Unknown territory: " + args[1]);
            return;
        }
        TerritoryData.removeTerritory(args[1]);
        sendMessage(sender, EnumChatFormatting.GREEN + "Deleted territory " + args[1] + ".");
    }

    private void handleList(ICommandSender sender, String[] args) {
        String usage = "list [owner <affiliation>|unclaimed|contested]";
        // The filter word is lowercased, but the affiliation after "owner" is matched by
        // findAffiliation, which ignores case itself.
        String filter = args.length > 1 ? args[1].toLowerCase() : "";
        Collection<Territory> territories;

        if (filter.isEmpty()) {
            territories = TerritoryData.getAllTerritories();
        } else if (filter.equals("owner")) {
            // "owner" without an affiliation throws the list usage rather than listing everything.
            checkArgs(args, 3, usage);
            String affiliation = findAffiliation(sender, args[2]);
            if (affiliation == null) return;
            territories = TerritoryData.getTerritoriesByOwner(affiliation);
        } else if (filter.equals("unclaimed")) {
            territories = TerritoryData.getUnclaimedTerritories();
        } else if (filter.equals("contested")) {
            territories = TerritoryData.getContestedTerritories();
        } else {
            throw new WrongUsageException("/territory " + usage);
        }

        // The header and count are printed even when nothing matches, followed by the "No
        // territories found." line.
        sendMessage(sender, EnumChatFormatting.GOLD + "=== Territories (" + territories.size() + ") ===");
        if (territories.isEmpty()) {
            sendMessage(sender, EnumChatFormatting.GRAY + "No territories found.");
        }
        for (Territory t : territories) {
            // Each line shows ID, name, centre, radius and dimension, then the owner or
            // "Unclaimed", then the contest progress in red only while a contest is running.
            sendMessage(sender, EnumChatFormatting.YELLOW + t.getId() + EnumChatFormatting.WHITE + " " + t.getName()
                + EnumChatFormatting.GRAY + " at " + t.getCenterX() + ", " + t.getCenterZ() + " r" + t.getRadius()
                + " dim " + t.getDimensionId() + " - "
                + (t.isClaimed() ? EnumChatFormatting.GREEN + t.getOwnerAffiliation() : "Unclaimed")
                + (t.isBeingContested() ? EnumChatFormatting.RED + " (contested " + t.getContestProgress() + "%)" : ""));
        }
    }

    private void handleInfo(ICommandSender sender, String[] args) {
        Territory t;
        // With an ID, any territory can be shown from anywhere. Without one, the sender's current
        // territory is used, so the console must always give an ID.
        if (args.length > 1) {
            t = findTerritory(sender, args[1]);
            if (t == null) return;
        } else {
            EntityPlayerMP player = getPlayer(sender);
            if (player == null) return;
            t = TerritoryManager.getInstance().getPlayerTerritory(player);
            if (t == null) {
                sendError(sender, "You are not in a territory.");
                return;
            }
        }

        sendMessage(sender, EnumChatFormatting.GOLD + "=== " + t.getName() + " (" + t.getId() + ") ===");
        String centre = t.getCenterX() + ", " + t.getCenterZ();
        // The distance is added only when the sender is a player in the territory's dimension,
        // using the same floored coordinates as create.
        if (sender instanceof EntityPlayerMP && ((EntityPlayerMP) sender).field_71093_bK == t.getDimensionId()) {
            EntityPlayerMP player = (EntityPlayerMP) sender;
            centre += String.format(" (%.1f blocks from you)", t.distanceFromCenter(
                (int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70161_v)));
        }
        sendLine(sender, "Centre", centre);
        sendLine(sender, "Radius", t.getRadius() + "   Dimension: " + t.getDimensionId());
        // A claimed territory whose claim time is 0 or less shows "(claimed unknown)" instead of a
        // formatted date.
        sendLine(sender, "Owner", !t.isClaimed() ? "Unclaimed" : t.getOwnerAffiliation() + " (claimed "
            + (t.getClaimedTime() > 0 ? DATE_FORMAT.format(new Date(t.getClaimedTime())) : "unknown") + ")");
        sendLine(sender, "Claimable", t.isClaimable() + "   Contestable: " + t.isContestable()
            + "   PvP: " + t.isPvpEnabled());
        sendLine(sender, "Contest", t.isBeingContested()
            ? t.getContestingAffiliation() + " at " + t.getContestProgress() + "%" : "none");
        // Milliseconds are cut to whole seconds and split into minutes and seconds: 125000 ms
        // gives 125 s, shown as "2m 5s". Anything under 1000 ms gives 0 and shows "none".
        long cooldownSeconds = t.getCooldownRemaining() / 1000;
        sendLine(sender, "Cooldown", cooldownSeconds > 0 ? (cooldownSeconds / 60) + "m " + (cooldownSeconds % 60) + "s" : "none");

        TerritoryManager manager = TerritoryManager.getInstance();
        // The total comes first, then each configured affiliation with a count above zero. For
        // example, a total of 5 with counts 3 and 2 reads "5  A: 3  B: 2". Players of affiliations
        // not in the config count only toward the total.
        StringBuilder players = new StringBuilder().append(manager.getTotalPlayerCount(t.getId()));
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations != null) {
            for (String aff : affiliations) {
                int count = manager.getPlayerCount(t.getId(), aff);
                if (count > 0) {
                    players.append("  ").append(aff).append(": ").append(count);
                }
            }
        }
        sendLine(sender, "Players present", players.toString());
    }

    private void handleClaim(ICommandSender sender, String[] args) {
        // Checks run in order: argument count, territory, affiliation, then the allow-list. The
        // first failure sends its one message, and nothing is claimed or saved.
        checkArgs(args, 3, "claim <id> <affiliation>");
        Territory territory = findTerritory(sender, args[1]);
        if (territory == null) return;
        String affiliation = findAffiliation(sender, args[2]);
        if (affiliation == null) return;

        // Only config-known affiliations reach this check, and a refusal lists the allowed ones so
        // the operator can retry.
        if (!TerritoryConfig.isAffiliationAllowed(affiliation)) {
            sendError(sender, affiliation + " may not hold territories. Allowed: "
                + String.join(", ", TerritoryConfig.getAllowedAffiliations()));
            return;
        }

        territory.claim(affiliation);
        // The claim changes the territory in place, so it is marked for saving here.
        TerritoryData.save();
        sendMessage(sender, EnumChatFormatting.GREEN + territory.getName() + " is now owned by " + affiliation + ".");
    }

    private void handleUnclaim(ICommandSender sender, String[] args) {
        checkArgs(args, 2, "unclaim <id>");
        Territory territory = findTerritory(sender, args[1]);
        if (territory == null) return;

        territory.unclaim();
        TerritoryData.save();
        sendMessage(sender, EnumChatFormatting.GREEN + territory.getName() + " is now unclaimed.");
    }

    private void handleSet(ICommandSender sender, String[] args) {
        String usage = "set <id> <name|radius|center|claimable|contestable|pvp|enter|exit> <value>";
        // The subcommand, ID and field must all be present; whether a value is also needed depends
        // on the field.
        checkArgs(args, 3, usage);
        String field = args[2].toLowerCase();
        // Every field but center takes a value.
        if (!field.equals("center")) {
            checkArgs(args, 4, usage);
        }
        // The territory is looked up before the field is checked, so an unknown ID is reported
        // first. An unknown field with a valid ID throws the usage, with nothing changed or saved.
        Territory territory = findTerritory(sender, args[1]);
        if (territory == null) return;

        switch (field) {
            case "name":
                territory.setName(args[3]);
                break;
            case "radius":
                // The new radius is held to the same configured bounds as in create.
                int radius = parseRadius(sender, args[3]);
                if (radius < 0) return;
                territory.setRadius(radius);
                break;
            case "center":
                EntityPlayerMP player = getPlayer(sender);
                if (player == null) return;
                territory.setCenter((int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70161_v));
                break;
            case "claimable":
                // isBoolean accepts "true" or "false" in any case, and Boolean.parseBoolean also
                // ignores case, so "TRUE" sets true while "yes" is refused.
                if (!isBoolean(sender, args[3])) return;
                territory.setClaimable(Boolean.parseBoolean(args[3]));
                break;
            case "contestable":
                if (!isBoolean(sender, args[3])) return;
                territory.setContestable(Boolean.parseBoolean(args[3]));
                break;
            case "pvp":
                if (!isBoolean(sender, args[3])) return;
                territory.setPvpEnabled(Boolean.parseBoolean(args[3]));
                break;
            case "enter":
                // All words from the fourth argument on are joined with single spaces, so a
                // multi-word message needs no quoting.
                territory.setEnterMessage(String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
                break;
            case "exit":
                territory.setExitMessage(String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
                break;
            default:
                throw new WrongUsageException("/territory " + usage);
        }

        // Reached only when a case finished without returning early, so a rejected value saves
        // nothing.
        TerritoryData.save();
        sendMessage(sender, EnumChatFormatting.GREEN + "Updated " + field + " of " + territory.getId() + ".");
    }

    private static void checkArgs(String[] args, int count, String usage) {
        // The count includes the subcommand itself: claim needs 3 (claim, id, affiliation).
        if (args.length < count) {
            throw new WrongUsageException("/territory " + usage);
        }
    }

    /**
     * The sender as a player, for subcommands that use their position; null after a message.
     */
    private EntityPlayerMP getPlayer(ICommandSender sender) {
        if (sender instanceof EntityPlayerMP) {
            return (EntityPlayerMP) sender;
        }
        sendError(sender, "Only players can do this, as it uses your position.");
        return null;
    }

    private Territory findTerritory(ICommandSender sender, String id) {
        Territory territory = TerritoryData.getTerritory(id);
        if (territory == null) {
            sendError(sender, "Unknown territory: " + id);
        }
        return territory;
    }

    /**
     * Matches case-insensitively and returns the config spelling; "None" is not an affiliation.
     */
    private String findAffiliation(ICommandSender sender, String input) {
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations != null) {
            for (String aff : affiliations) {
                // The first config entry that matches wins, and the config's spelling is returned,
                // so "konoha" gives back "Konoha".
                if (aff.equalsIgnoreCase(input) && !"None".equals(aff)) {
                    return aff;
                }
            }
        }
        sendError(sender, "Unknown affiliation: " + input);
        return null;
    }

    /**
     * Returns the radius, or -1 after a message when it is not a number within the configured bounds.
     */
    private int parseRadius(ICommandSender sender, String value) {
        int radius;
        try {
            // Non-numeric input such as "abc" is reported as an invalid number before any bounds
            // check.
            radius = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            sendError(sender, "Invalid number: " + value);
            return -1;
        }
        // Both bounds are inclusive. With hypothetical bounds of 10 and 100, a radius of 100 is
        // accepted and 101 is refused.
        if (radius < TerritoryConfig.minRadius || radius > TerritoryConfig.maxRadius) {
            sendError(sender, "Radius must be between " + TerritoryConfig.minRadius + " and "
                + TerritoryConfig.maxRadius + ".");
            return -1;
        }
        return radius;
    }

    private boolean isBoolean(ICommandSender sender, String value) {
        // Only the two words in any case pass; callers stop at once when this returns false.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return true;
        }
        sendError(sender, "Invalid value: " + value + " (use true or false)");
        return false;
    }

    private void sendLine(ICommandSender sender, String label, String value) {
        sendMessage(sender, EnumChatFormatting.YELLOW + label + ": " + EnumChatFormatting.WHITE + value);
    }

    private void sendMessage(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(message));
    }

    private void sendError(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + message));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // The candidate list depends on how many arguments are typed and on the lowercased
        // subcommand. Each candidate list is passed with args to func_71530_a, and null is
        // returned when no case applies.
        if (args.length == 1) {
            return func_71530_a(args, "create", "delete", "list", "info", "claim", "unclaim", "set");
        }
        String sub = args[0].toLowerCase();

        if (args.length == 2 && sub.equals("list")) {
            return func_71530_a(args, "owner", "unclaimed", "contested");
        }
        // Every subcommand that takes a territory ID as its second argument is offered all current
        // IDs.
        if (args.length == 2 && Arrays.asList("delete", "info", "claim", "unclaim", "set").contains(sub)) {
            return func_71530_a(args,
                TerritoryData.getAllTerritories().stream().map(Territory::getId).toArray(String[]::new));
        }
        // Affiliations are offered for claim and for "list owner", without "None", matching what
        // findAffiliation accepts. If the config has none, no later case matches, so null is
        // returned.
        if (args.length == 3 && (sub.equals("claim") || (sub.equals("list") && args[1].equalsIgnoreCase("owner")))) {
            String[] affiliations = RanksConfig.getAffiliations();
            if (affiliations != null) {
                return func_71530_a(args,
                    Arrays.stream(affiliations).filter(aff -> !"None".equals(aff)).toArray(String[]::new));
            }
        }
        if (args.length == 3 && sub.equals("set")) {
            return func_71530_a(args, "name", "radius", "center", "claimable", "contestable", "pvp", "enter", "exit");
        }
        // Only the three boolean fields get "true" and "false"; other fields get no value
        // suggestions.
        if (args.length == 4 && sub.equals("set")
                && Arrays.asList("claimable", "contestable", "pvp").contains(args[2].toLowerCase())) {
            return func_71530_a(args, "true", "false");
        }
        return null;
    }
}
