/*
 * Runs one server command that teleports players to saved transport points, records new points
 * from a player's position, grants per-player unlocks and opens a location list for a player.
 * func_71515_b lowercases the first argument and hands the whole array to one handler per
 * subcommand, while func_71516_a offers candidates per argument position from the same affiliation
 * and custom-location lists. A teleport passes a fixed chain of checks (target, location key,
 * level, cooldown, unlock, relationship, stored location, dimension, then payment) before the
 * player is moved and the cooldown starts. Location and unlock state lives in TransportData and
 * settings in TransportConfig; player affiliation, rank and level are read by reflection, and the
 * only state held here is the static cooldown map shared by every instance.
 */
package alnovo.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;
import alnovo.config.TransportConfig;
import alnovo.data.RelationshipData;
import alnovo.data.TransportData;
import alnovo.transport.TransportManager;
import alnovo.util.RyoPaymentHelper;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Main transport command: /narutotransport <subcommand> [args]
 * Alias: /ntp
 *
 * Subcommands:
 *   gui [player]                          - Open location list GUI for a player
 *   tp <location> [player]                - Teleport to location
 *   set <affiliation|custom> [name]       - Set location to current position
 *   unlock <affiliation> [player]         - Unlock an affiliation location for a player
 *   unlock custom <name> [player]         - Unlock a custom location for a player
 */
public class CommandNarutoTransport extends CommandBase {

    // Cooldown tracking: player UUID -> last use time (milliseconds)
    private static Map<String, Long> cooldowns = new HashMap<String, Long>();

    /**
     * Returns the command word "narutotransport", the main form shown in the class Javadoc.
     */
    @Override
    public String func_71517_b() {
        return "narutotransport";
    }

    @Override
    public List func_71514_a() {
        // A new list is built on every call and holds the single alias "ntp".
        List<String> aliases = new ArrayList<String>();
        aliases.add("ntp");
        return aliases;
    }

    @Override
    public int func_82362_a() {
        // Returns zero; operator-only actions are gated inside the handlers through
        // hasOperatorPermission instead.
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Accepts only a connected player or the server console; any other sender type gets false.
        return sender instanceof EntityPlayerMP || sender instanceof MinecraftServer;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // The same usage text is thrown when no subcommand or an unknown one is given, so it lists
        // all four subcommands.
        return "/narutotransport <tp|set|unlock|gui> <affiliation|custom> [name] [player]";
    }

    // Override to provide proper tab completion for our complex command
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // With one word typed, the candidates are the four subcommand names.
        if (args.length == 1) {
            // First argument: subcommand
            return func_71530_a(args, new String[]{"tp", "set", "unlock", "gui"});
        }

        // Second position: gui gets online player names, tp gets affiliations plus custom names,
        // set and unlock get affiliations plus the literal "custom", and any other first word
        // still gets the affiliation list.
        if (args.length == 2) {
            // Second argument depends on subcommand
            if ("gui".equalsIgnoreCase(args[0])) {
                // Player name for gui command
                return func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
            }

            // Top-level affiliations for tp/set/unlock, plus "custom"
            List<String> options = new ArrayList<String>();
            // RanksConfig may return null here, so the loop is guarded; an empty array simply adds
            // nothing.
            String[] affiliations = RanksConfig.getAffiliations();
            if (affiliations != null) {
                for (String aff : affiliations) {
                    options.add(aff);
                }
            }

            // For tp, also add custom location names
            if ("tp".equalsIgnoreCase(args[0])) {
                // Custom names are appended after the affiliations, so a tp completion mixes both
                // kinds in one list.
                String[] customNames = TransportData.getCustomLocationNames();
                for (String name : customNames) {
                    options.add(name);
                }
            }

            // For set/unlock, add "custom" option
            if ("set".equalsIgnoreCase(args[0]) || "unlock".equalsIgnoreCase(args[0])) {
                // Only set and unlock take the word "custom"; for tp a custom location is named
                // directly.
                options.add("custom");
            }

            return func_71530_a(args, options.toArray(new String[0]));
        }

        // Third position: tp takes a player name, while set and unlock depend on whether the
        // second word was "custom".
        if (args.length == 3) {
            // Third argument: depends on subcommand and second argument
            if ("tp".equalsIgnoreCase(args[0])) {
                // Player name for tp command
                return func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
            }

            if ("set".equalsIgnoreCase(args[0]) && "custom".equalsIgnoreCase(args[1])) {
                // Show custom location names for overwriting
                String[] customNames = TransportData.getCustomLocationNames();
                // With no custom locations saved, this branch falls through; nothing later matches
                // "set custom", so the method ends up returning null.
                if (customNames.length > 0) {
                    return func_71530_a(args, customNames);
                }
            }

            if ("unlock".equalsIgnoreCase(args[0]) && "custom".equalsIgnoreCase(args[1])) {
                // Show custom location names for unlocking
                String[] customNames = TransportData.getCustomLocationNames();
                // As with set, an empty custom list falls through, and the next test excludes
                // "custom", so the result is null.
                if (customNames.length > 0) {
                    return func_71530_a(args, customNames);
                }
            }

            // Any second word other than "custom" is treated as an affiliation here, even one that
            // is not configured.
            if ("unlock".equalsIgnoreCase(args[0]) && !"custom".equalsIgnoreCase(args[1])) {
                // unlock <affiliation> <player>
                return func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
            }
        }

        // The fourth position is only used by "unlock custom <name> <player>"; every other length
        // falls to the null below.
        if (args.length == 4 && "unlock".equalsIgnoreCase(args[0]) && "custom".equalsIgnoreCase(args[1])) {
            // unlock custom <name> <player>
            return func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
        }

        // Null means no candidates for this position.
        return null;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // An empty argument list throws the general usage text.
        if (args.length < 1) {
            throw new WrongUsageException(func_71518_a(sender), new Object[0]);
        }

        // Only the subcommand is lowercased, so "TP" and "tp" pick the same branch; location and
        // player arguments keep their case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "tp":
                // tp and set read args[1] directly in their handlers, so the length is checked
                // here; unlock and gui check their own lengths.
                if (args.length < 2) {
                    throw new WrongUsageException("/narutotransport tp <location> [player]", new Object[0]);
                }
                handleTeleport(sender, args);
                break;

            case "set":
                if (args.length < 2) {
                    throw new WrongUsageException("/narutotransport set <affiliation|custom> [name]", new Object[0]);
                }
                handleSetLocation(sender, args);
                break;

            case "unlock":
                handleUnlock(sender, args);
                break;

            case "gui":
                handleGui(sender, args);
                break;

            default:
                throw new WrongUsageException(func_71518_a(sender), new Object[0]);
        }
    }

    // ============================== TELEPORT ==============================

    private void handleTeleport(ICommandSender sender, String[] args) {
        // The dispatcher has already ensured this second argument exists.
        String targetLocationArg = args[1];

        // Resolve target player
        EntityPlayerMP targetPlayer;

        // A third argument names another player to move, which only operators or the console may
        // do; the permission check runs before the name is looked up.
        if (args.length >= 3) {
            if (!hasOperatorPermission(sender)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You don't have permission to teleport other players."));
                return;
            }
            // The name lookup yields null when no online player matches, which stops the command
            // with a message.
            targetPlayer = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[2]);
            if (targetPlayer == null) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Player '" + args[2] + "' is not online."));
                return;
            }
        } else {
            // With no player argument the sender travels, which a console sender cannot do.
            if (!(sender instanceof EntityPlayerMP)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Console must specify a player: /narutotransport tp <location> <player>"));
                return;
            }
            targetPlayer = (EntityPlayerMP) sender;
        }

        // Resolve location - could be affiliation or custom name
        String locationKey = TransportData.findLocationKey(targetLocationArg);

        // Also check affiliations directly (normalize to exact case)
        if (locationKey == null) {
            // When TransportData finds no key for the typed text, it is matched case-insensitively
            // against the configured affiliations, and the configured spelling is used only if a
            // location is stored under it; typing "LEAF" with "Leaf" configured and set resolves
            // to "Leaf".
            String affiliation = findAffiliation(targetLocationArg);
            if (affiliation != null && TransportData.hasLocation(affiliation)) {
                locationKey = affiliation;
            }
        }

        // Both lookups failed, so neither an affiliation point nor a custom point matches.
        if (locationKey == null) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Unknown location: " + targetLocationArg));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Use an affiliation name or custom location name."));
            return;
        }

        // This flag decides below whether the relationship check runs and which price type
        // applies.
        boolean isCustomLocation = TransportData.isCustomLocation(locationKey);
        String displayName = TransportData.getDisplayName(locationKey);

        // Both values come through reflection and fall back to "None" and 1 on any error, so a
        // failed lookup is treated as an unaffiliated level-1 player.
        String playerAffiliation = getPlayerAffiliation(targetPlayer);
        int playerLevel = getPlayerLevel(targetPlayer);

        // Check minimum level
        if (TransportConfig.requireMinLevel && playerLevel < TransportConfig.minLevelRequired) {
            // The level gate applies only when requireMinLevel is on; with minLevelRequired 10, a
            // level-9 player is refused.
            targetPlayer.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "You need to be level " + TransportConfig.minLevelRequired
                + " to use transport."));
            return;
        }

        // Check cooldown
        String uuid = targetPlayer.func_110124_au().toString();
        // The cooldown is keyed by the traveler's UUID, so an operator moving someone else spends
        // that player's cooldown, not their own.
        if (isOnCooldown(uuid)) {
            // The remaining time is whole seconds rounded down, as computed by
            // getCooldownRemaining.
            long remaining = getCooldownRemaining(uuid);
            targetPlayer.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Transport on cooldown. " + remaining + " seconds remaining."));
            return;
        }

        // Check if location has been unlocked by this player
        if (!TransportData.isUnlockedForPlayer(uuid, locationKey)) {
            // Unlocks are per player and per location key; the message goes to the traveler even
            // when an operator ran the command.
            targetPlayer.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "You have not unlocked transport to " + capitalize(displayName) + "."));

            return;
        }

        // Check relationship permission (affiliation locations only)
        String priceType;
        // Custom locations skip the relationship rules entirely and are priced under the "CUSTOM"
        // type.
        if (isCustomLocation) {
            // Custom locations - no relationship check
            priceType = "CUSTOM";
        } else {
            // Affiliation locations - perform relationship check
            TransportCheckResult checkResult = checkTransportPermission(playerAffiliation, locationKey);
            if (!checkResult.allowed) {
                // showDenialReason decides whether the reason phrase is appended, giving for
                // example "because you are at war."
                if (TransportConfig.showDenialReason) {
                    targetPlayer.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.RED + "You cannot travel to " + capitalize(displayName)
                        + " because you are " + checkResult.reasonDisplay + "."));
                } else {
                    targetPlayer.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.RED + "You cannot travel to " + capitalize(displayName) + "."));
                }
                return;
            }
            // The relation type that allowed the trip also selects the price, e.g. "ALLIED" or
            // "NEUTRAL" passed to getTransportPrice.
            priceType = checkResult.relationType;
        }

        // Get target location, before any payment is taken
        TransportData.TransportLocation location = TransportData.getAllLocations().get(locationKey);

        // Guards against the key having no entry in getAllLocations; the error goes to the server
        // log and to the sender, not the traveler.
        if (location == null) {
            AlnoVo.LOGGER.error("Transport location null - player: " + targetPlayer.func_70005_c_());
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Transport location data error for " + displayName + "."));
            return;
        }

        // The move keeps the player's dimension, so a location saved in another one is refused
        if (location.dimension != null && !location.dimension.equals(getDimensionName(targetPlayer.field_71093_bK))) {
            // A null stored dimension skips this check; otherwise names from getDimensionName are
            // compared, so a point stored as "nether" refuses a player standing in dimension 0,
            // "overworld".
            targetPlayer.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You must be in the "
                + location.dimension + " to travel to " + capitalize(displayName) + "."));
            return;
        }

        // Check payment
        int transportPrice = TransportConfig.getTransportPrice(priceType);
        // Payment is the last check before the move, so a player refused for level, cooldown,
        // unlock, relationship, location or dimension is never charged.
        if (transportPrice > 0) {
            // Reached only for a price above zero; if the payment helper is unavailable the trip
            // is refused rather than made free.
            if (!RyoPaymentHelper.isAvailable()) {
                targetPlayer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Payment system unavailable. Contact an admin."));
                return;
            }

            // Check if player can afford the transport
            if (!RyoPaymentHelper.canAfford(targetPlayer, transportPrice)) {
                // The balance is a long, clamped to Integer.MAX_VALUE before formatting because
                // formatRyoAmount takes an int; a balance of 3,000,000,000 is shown as
                // 2,147,483,647.
                long playerBalance = RyoPaymentHelper.getPlayerRyoBalance(targetPlayer);
                targetPlayer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You cannot afford transport to " + capitalize(displayName) + "."));
                targetPlayer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Cost: " + RyoPaymentHelper.formatRyoAmount(transportPrice) + " | Your balance: " + RyoPaymentHelper.formatRyoAmount((int)Math.min(playerBalance, Integer.MAX_VALUE))));
                return;
            }

            // Take the money
            if (!RyoPaymentHelper.takePayment(targetPlayer, transportPrice)) {
                // Affordability and deduction are separate calls; a false from takePayment ends
                // the command before any movement or cooldown.
                targetPlayer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Payment failed. Please try again."));
                return;
            }
        }

        // Teleport the player. Facing is copied from the saved location before the move, which
        // sends it to the client with the position. The cooldown below starts only after this,
        // so every earlier return lets the player retry at once.
        targetPlayer.field_70177_z = location.yaw;
        targetPlayer.field_70125_A = location.pitch;
        // The player is moved to the saved coordinates within the current dimension, which is why
        // the dimension check above refuses points saved elsewhere.
        targetPlayer.func_70634_a(location.x, location.y, location.z);

        // Update cooldown
        setCooldown(uuid);

        // Success message with location type indicator
        String costMessage = transportPrice > 0 ? " (-" + RyoPaymentHelper.formatRyoAmount(transportPrice) + ")" : "";
        // Only custom locations get the "(custom)" hint, and the cost suffix appears only when a
        // positive price was taken.
        String locationTypeHint = isCustomLocation ? " (custom)" : "";
        targetPlayer.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "Transported to " + capitalize(displayName)
            + locationTypeHint + "!" + costMessage));

        // Broadcast if enabled
        if (TransportConfig.announceTransport) {
            // The announcement names the traveler, not whoever ran the command.
            MinecraftServer.func_71276_C().func_71203_ab().func_148539_a(
                new ChatComponentText(
                    EnumChatFormatting.YELLOW + "[Transport] " + targetPlayer.func_70005_c_()
                    + " traveled to " + capitalize(displayName) + "."));
        }

        // Notify command sender if different from player
        if (sender != targetPlayer) {
            // A reference comparison: a player moving themselves sees only the success line above,
            // while a console or operator moving someone else also gets a confirmation.
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GREEN + "Transported " + targetPlayer.func_70005_c_() + " to " + capitalize(displayName) + "."));
        }
    }

    // ============================== SET LOCATION ==============================

    private void handleSetLocation(ICommandSender sender, String[] args) {
        // Check permission from config
        if (TransportConfig.setLocationPermissionLevel > 0) {
            // Any positive setLocationPermissionLevel requires operator status; the configured
            // number itself is only compared with zero here.
            if (!hasOperatorPermission(sender)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You don't have permission to set transport locations."));
                return;
            }
        } else {
            // Permission level 0 - check if player's rank allows it (for players)
            if (sender instanceof EntityPlayerMP) {
                // At level 0, players are filtered by rank through canSetLocation; the console
                // passes this block but is stopped by the in-game check that follows.
                EntityPlayerMP player = (EntityPlayerMP) sender;
                // The rank is read by reflection and falls back to "Villager" on error, so a
                // failed lookup is judged as that rank.
                String playerRankId = getPlayerRankId(player);
                if (!TransportConfig.canSetLocation(playerRankId)) {
                    sender.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.RED + "Your rank does not allow setting transport locations."));
                    return;
                }
            }
        }

        // The point is taken from the sender's own position, so only an in-game player can set one
        // even after permission passed.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Console cannot set locations. Use in-game."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;

        // Get player's current position
        double x = player.field_70165_t;
        double y = player.field_70163_u;
        double z = player.field_70161_v;
        float yaw = player.field_70177_z;
        float pitch = player.field_70125_A;
        // The dimension is stored as a name, e.g. id 7 becomes "dimension_7", which tp later
        // compares as a string.
        String dimension = getDimensionName(player.field_71093_bK);

        // Check if setting custom location
        if (args[1].equalsIgnoreCase("custom")) {
            // "set custom" needs a third word for the name; the length check in dispatch only
            // covered the second.
            if (args.length < 3) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Usage: /narutotransport set custom <name>"));
                return;
            }

            // Custom location name (single argument)
            String customName = args[2];

            // Validate name length
            if (customName.length() < 2 || customName.length() > 32) {
                // Length counts characters, 2 to 32 inclusive, so "a" or a 33-character name is
                // refused; only args[2] is used, so words after the name are ignored.
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Custom location name must be 2-32 characters."));
                return;
            }

            // Check if name conflicts with an affiliation
            if (findAffiliation(customName) != null) {
                // A custom name equal to any configured affiliation, ignoring case, is refused and
                // the player is pointed at the affiliation form instead.
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Cannot use '" + customName + "' as a custom name - it's an affiliation name."));
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GRAY + "Use /narutotransport set " + customName + " instead."));
                return;
            }

            // Save custom location
            TransportData.setCustomLocation(customName, x, y, z, yaw, pitch, dimension, player.func_70005_c_());

            // The player's name is passed with the position when the point is saved, and the
            // coordinates are echoed to one decimal place.
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GREEN + "Custom transport location '" + customName + "' set to your current position."));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Coordinates: " + String.format("%.1f, %.1f, %.1f", x, y, z)));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Players can teleport here with: /ntp tp " + customName));
        } else {
            // Setting affiliation location
            String affiliationArg = args[1];

            // Find affiliation (case-insensitive matching)
            String affiliation = findAffiliation(affiliationArg);
            // findAffiliation returns the configured spelling, so "set leaf" and "set LEAF" both
            // store under the same affiliation key.
            if (affiliation == null) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Unknown affiliation: " + affiliationArg));
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GRAY + "To create a custom location, use: /narutotransport set custom <name>"));
                return;
            }

            // Save location
            TransportData.setLocation(affiliation, x, y, z, yaw, pitch, dimension, player.func_70005_c_());

            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GREEN + "Transport location for " + capitalize(affiliation) + " set to your current position."));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Coordinates: " + String.format("%.1f, %.1f, %.1f", x, y, z)));
        }
    }

    // ============================== UNLOCK ==============================

    private void handleUnlock(ICommandSender sender, String[] args) {
        // Every unlock form is operator-only, including unlocking a location for oneself.
        if (!hasOperatorPermission(sender)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "You don't have permission to unlock transport locations."));
            return;
        }

        // Dispatch passes unlock through without a length check, so a bare "unlock" is answered
        // here with both usage forms.
        if (args.length < 2) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Usage: /narutotransport unlock <affiliation> [player]"));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "       /narutotransport unlock custom <name> [player]"));
            return;
        }

        // Determine location and target player
        String locationKey;
        String displayName;
        // Marks where the optional player name sits: 2 for "unlock <affiliation> [player]" and 3
        // for "unlock custom <name> [player]".
        int playerArgIndex;

        if (args[1].equalsIgnoreCase("custom")) {
            if (args.length < 3) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Usage: /narutotransport unlock custom <name> [player]"));
                return;
            }

            // Handle custom location unlock
            String customName = args[2];
            // Existence is checked through TransportData before any key is built.
            if (!TransportData.hasCustomLocation(customName)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Custom location '" + customName + "' does not exist."));
                return;
            }

            // The custom key is "custom:" plus the lowercased name, e.g. "Hideout" becomes
            // "custom:hideout", while messages keep the typed spelling.
            locationKey = "custom:" + customName.toLowerCase();
            displayName = customName;
            playerArgIndex = 3;
        } else {
            // Handle affiliation unlock (case-insensitive matching)
            String affiliationArg = args[1];
            String affiliation = findAffiliation(affiliationArg);
            if (affiliation == null) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Unknown affiliation: " + affiliationArg));
                return;
            }

            // An affiliation must already have a stored point before it can be unlocked.
            if (!TransportData.hasLocation(affiliation)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "No transport location set for " + affiliation + "."));
                return;
            }

            locationKey = affiliation;
            displayName = affiliation;
            playerArgIndex = 2;
        }

        // Check if location requires unlock
        if (!TransportData.requiresUnlock(locationKey)) {
            // When requiresUnlock is false the location is open to everyone, so nothing is
            // recorded and the sender is told which setting to change.
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.YELLOW + capitalize(displayName) + " is set to always unlocked."));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Edit transport_locations.yml to set alwaysUnlocked: false"));
            return;
        }

        // Resolve target player
        EntityPlayerMP targetPlayer;
        // A length above the index means the optional name was given; "unlock custom hideout
        // <player>" has four words, more than index 3.
        if (args.length > playerArgIndex) {
            targetPlayer = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[playerArgIndex]);
            if (targetPlayer == null) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Player '" + args[playerArgIndex] + "' is not online."));
                return;
            }
        } else {
            if (!(sender instanceof EntityPlayerMP)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Console must specify a player."));
                return;
            }
            targetPlayer = (EntityPlayerMP) sender;
        }

        String uuid = targetPlayer.func_110124_au().toString();
        // An already-unlocked target gets a notice, and unlockForPlayer is not called again.
        if (TransportData.isUnlockedForPlayer(uuid, locationKey)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.YELLOW + targetPlayer.func_70005_c_() + " has already unlocked " + capitalize(displayName) + "."));
            return;
        }

        // The boolean from unlockForPlayer alone chooses between the success and failure messages.
        if (TransportData.unlockForPlayer(uuid, locationKey)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GREEN + "Unlocked " + capitalize(displayName) + " for " + targetPlayer.func_70005_c_() + "."));

            // Notify the player if they're not the one who ran the command
            if (targetPlayer != sender) {
                // The target is told only when someone else ran the command, so a self-unlock
                // produces one message.
                targetPlayer.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.GREEN + "You can now transport to " + capitalize(displayName) + "!"));
            }
        } else {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Failed to unlock location."));
        }
    }

    // ============================== GUI ==============================

    private void handleGui(ICommandSender sender, String[] args) {
        // Resolve target player
        EntityPlayerMP targetPlayer;

        // Naming a player is operator-only; with no name, any player sender can open the list for
        // themselves.
        if (args.length >= 2) {
            // Specific player specified
            if (!hasOperatorPermission(sender)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You don't have permission to open transport GUI for other players."));
                return;
            }
            targetPlayer = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[1]);
            if (targetPlayer == null) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Player '" + args[1] + "' is not online."));
                return;
            }
        } else {
            // No player specified - use sender
            if (!(sender instanceof EntityPlayerMP)) {
                sender.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Console must specify a player: /narutotransport gui <player>"));
                return;
            }
            targetPlayer = (EntityPlayerMP) sender;
        }

        // Open the location list GUI
        TransportManager manager = TransportManager.getInstance();
        // A null manager is reported to the sender and nothing is opened.
        if (manager == null) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Transport system is not initialized. Please contact an admin."));
            return;
        }

        manager.openTransportGui(targetPlayer, targetPlayer);

        // As in teleport, the sender gets a confirmation only when it is not the target.
        if (sender != targetPlayer) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GREEN + "Opened transport GUI for " + targetPlayer.func_70005_c_() + "."));
        }
    }

    // ============================== HELPERS ==============================

    /**
     * Helper class for transport permission check results
     */
    private static class TransportCheckResult {
        /**
         * Decides whether the trip goes ahead.
         */
        boolean allowed;
        /**
         * Also serves as the price type passed to getTransportPrice when the trip is allowed.
         */
        String relationType;
        /**
         * A phrase that follows "because you are" in the denial message.
         */
        String reasonDisplay;

        TransportCheckResult(boolean allowed, String relationType, String reasonDisplay) {
            this.allowed = allowed;
            this.relationType = relationType;
            this.reasonDisplay = reasonDisplay;
        }
    }

    /**
     * Check if a transport is allowed between two affiliations
     * @param playerAffiliation The player's affiliation
     * @param targetAffiliation The destination affiliation
     * @return TransportCheckResult with permission status and relation details
     */
    private TransportCheckResult checkTransportPermission(String playerAffiliation, String targetAffiliation) {
        // Special cases for "None" affiliation
        if ("None".equals(playerAffiliation)) {
            // The "None" player branch runs first and always returns, so an unaffiliated player
            // never reaches the TO_NONE or SAME rules, even toward a "None" point; travel needs
            // both allowTransportFromNone and allowTransportNeutral.
            if (!TransportConfig.allowTransportFromNone) {
                return new TransportCheckResult(false, "FROM_NONE", "not affiliated with any village");
            }
            // Unaffiliated players travel under the neutral rule
            if (!TransportConfig.allowTransportNeutral) {
                return new TransportCheckResult(false, "NEUTRAL", "neutral");
            }
            return new TransportCheckResult(true, "NEUTRAL", "neutral");
        }

        if ("None".equals(targetAffiliation)) {
            // Reached only by an affiliated player heading to a location keyed "None", which is
            // priced under "TO_NONE".
            if (!TransportConfig.allowTransportToNone) {
                return new TransportCheckResult(false, "TO_NONE", "traveling to an unaffiliated location");
            }
            // Allow transport if allowTransportToNone is true
            return new TransportCheckResult(true, "TO_NONE", "neutral");
        }

        // Normal affiliation pairs - use relationship system and config
        if (playerAffiliation.equals(targetAffiliation)) {
            // Same affiliation
            if (TransportConfig.allowTransportSameAffiliation) {
                // Comparison is case-sensitive equals on the two affiliation names.
                return new TransportCheckResult(true, "SAME", "same affiliation");
            } else {
                // The phrase reads after "because you are", giving "because you are of the same
                // affiliation".
                return new TransportCheckResult(false, "SAME", "of the same affiliation");
            }
        }

        // Different affiliations - check relationship
        RelationshipData.RelationType relation = RelationshipData.getRelation(playerAffiliation, targetAffiliation);

        // WAR and ALLIED have their own settings; every other relation value uses the neutral
        // setting and the "NEUTRAL" price type.
        switch (relation) {
            case WAR:
                if (TransportConfig.allowTransportWar) {
                    return new TransportCheckResult(true, "WAR", "at war");
                } else {
                    return new TransportCheckResult(false, "WAR", "at war");
                }
            case ALLIED:
                if (TransportConfig.allowTransportAllied) {
                    return new TransportCheckResult(true, "ALLIED", "allied");
                } else {
                    return new TransportCheckResult(false, "ALLIED", "allied");
                }
            default:
                if (TransportConfig.allowTransportNeutral) {
                    return new TransportCheckResult(true, "NEUTRAL", "neutral");
                } else {
                    return new TransportCheckResult(false, "NEUTRAL", "neutral");
                }
        }
    }

    /**
     * Find affiliation by name (case-insensitive exact match)
     */
    private String findAffiliation(String input) {
        // Scans the configured list in order and returns the first case-insensitive match in its
        // configured spelling, or null when the list is missing or nothing matches.
        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) return null;

        for (String aff : affiliations) {
            if (aff.equalsIgnoreCase(input)) {
                return aff;
            }
        }
        return null;
    }

    /**
     * Get a player's affiliation using reflection to access ExtendedPlayer
     */
    private String getPlayerAffiliation(EntityPlayerMP player) {
        try {
            // The class and methods are looked up by name on every call; any failure, such as a
            // missing class, a missing method or a failed cast, is caught, logged and answered
            // with "None".
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            // getAffiliation yields an index, which RanksConfig turns into the affiliation name
            // used for relationship checks.
            int affIndex = (int) epClass.getMethod("getAffiliation").invoke(props);
            return RanksConfig.getAffiliationName(affIndex);
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error getting player affiliation: " + e.getMessage());
            return "None";
        }
    }

    /**
     * Get a player's rank ID using reflection to access ExtendedPlayer
     */
    private String getPlayerRankId(EntityPlayerMP player) {
        try {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            // The rank comes back as a String; on any reflection failure the fallback is
            // "Villager".
            return (String) epClass.getMethod("getRank").invoke(props);
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error getting player rank: " + e.getMessage());
            return "Villager";
        }
    }

    /**
     * Get a player's level from ExtendedPlayer
     */
    private int getPlayerLevel(EntityPlayerMP player) {
        try {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            // On failure the level falls back to 1, so any minLevelRequired above 1 blocks
            // transport while the lookup keeps failing.
            return (int) epClass.getMethod("getLevel").invoke(props);
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error getting player level: " + e.getMessage());
            return 1;
        }
    }

    /**
     * Check if sender has operator permission
     */
    private boolean hasOperatorPermission(ICommandSender sender) {
        // The console always counts as an operator; a player is checked through the server's
        // player list using their profile, and any other sender gets false.
        if (sender instanceof MinecraftServer) {
            return true;
        }
        if (sender instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) sender;
            return MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(player.func_146103_bH());
        }
        return false;
    }

    /**
     * Check if a player is on cooldown
     */
    private boolean isOnCooldown(String uuid) {
        // A cooldown of zero or less disables the check, and setCooldown then stores nothing
        // either.
        if (TransportConfig.transportCooldownSeconds <= 0) {
            return false;
        }
        // The map is static and shared across instances; entries are added by setCooldown and not
        // removed in this class.
        Long lastTime = cooldowns.get(uuid);
        if (lastTime == null) {
            return false;
        }
        // Seconds are multiplied by 1000L so the product is a long; with 60 seconds, a trip at
        // time T keeps the player blocked until T plus 59,999 ms.
        long cooldownMs = TransportConfig.transportCooldownSeconds * 1000L;
        return System.currentTimeMillis() - lastTime < cooldownMs;
    }

    /**
     * Get remaining cooldown in seconds
     */
    private long getCooldownRemaining(String uuid) {
        Long lastTime = cooldowns.get(uuid);
        if (lastTime == null) {
            return 0;
        }
        long cooldownMs = TransportConfig.transportCooldownSeconds * 1000L;
        long elapsed = System.currentTimeMillis() - lastTime;
        // Integer division rounds down: with a 60,000 ms cooldown and 500 ms elapsed, 59,500 /
        // 1000 shows 59 seconds, and the max keeps the result from going below zero.
        return Math.max(0, (cooldownMs - elapsed) / 1000);
    }

    /**
     * Set cooldown for a player
     */
    private void setCooldown(String uuid) {
        if (TransportConfig.transportCooldownSeconds > 0) {
            // Records the current time as the start of the window that isOnCooldown measures
            // against.
            cooldowns.put(uuid, System.currentTimeMillis());
        }
    }

    /**
     * Get dimension name from ID
     */
    public static String getDimensionName(int dimensionId) {
        // Maps the three fixed ids to "nether", "overworld" and "end"; any other id becomes
        // "dimension_" plus the number, e.g. 7 gives "dimension_7", and both set and tp rely on
        // these strings matching.
        switch (dimensionId) {
            case -1: return "nether";
            case 0: return "overworld";
            case 1: return "end";
            default: return "dimension_" + dimensionId;
        }
    }

    /**
     * Capitalize first letter of string
     */
    private String capitalize(String str) {
        // Null or empty input is returned unchanged; only the first character is uppercased, so
        // "leaf village" becomes "Leaf village".
        if (str == null || str.isEmpty()) return str;
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
