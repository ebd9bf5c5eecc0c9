/*
 * Answers the villagepvp chat command, also reachable as vpvp, for players on the server, sending
 * every reply back as coloured chat lines. The execute method rejects non-player senders,
 * lowercases the first argument and routes it to one of five handlers, falling back to the help
 * listing. The handlers read PvPConfig's static settings, ask PvPHelper for one player's data or a
 * two-player context, and query the PvPLootManager singleton for multipliers, power ratios and
 * cooldowns. Reload is the one subcommand that calls back into PvPConfig to change it, and only
 * after an operator check. Tab completion offers the subcommand words and, after check, the names
 * of online players.
 */
package alnovo.commands;

import java.util.ArrayList;
import java.util.List;

import alnovo.config.PvPConfig;
import alnovo.pvp.PvPLootManager;
import alnovo.util.PvPHelper;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Commands for Village PvP system.
 *
 * /villagepvp status - Show your PvP status
 * /villagepvp check <player> - Check if you can attack a player
 * /villagepvp rules - Show current PvP rules
 * /villagepvp loot - Show loot pool info
 * /villagepvp reload - Reload config (OP only)
 */
public class CommandVillagePvP extends CommandBase {

    /**
     * Returns the word typed after the slash, matching the usage text below.
     */
    @Override
    public String func_71517_b() {
        return "villagepvp";
    }

    /**
     * Builds a fresh one-element list on every call so that vpvp, the spelling used in the help
     * lines, also reaches this command.
     */
    @Override
    public List func_71514_a() {
        List<String> aliases = new ArrayList<String>();
        aliases.add("vpvp");
        return aliases;
    }

    /**
     * Returns zero; reload does its own operator check in handleReload instead of relying on this
     * value.
     */
    @Override
    public int func_82362_a() {
        return 0;
    }

    /**
     * Accepts a sender only when it is a server-side player; the execute method repeats this test
     * before it casts.
     */
    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return sender instanceof EntityPlayerMP;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/villagepvp <status|check|rules|loot|reload>";
    }

    /**
     * Dispatches on the first argument; any argument past the second is ignored by every handler.
     */
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // The cast below needs a player, so any other sender gets a red message and nothing else
        // runs.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Only players can use this command."));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;

        // With no arguments there is nothing to route on, so the help listing is shown.
        if (args.length == 0) {
            showHelp(player);
            return;
        }

        // Lowercasing lets "Status" or "STATUS" match the lowercase case labels.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "status":
                showStatus(player);
                break;
            case "check":
                handleCheck(player, args);
                break;
            case "rules":
                showRules(player);
                break;
            case "loot":
                showLoot(player);
                break;
            case "reload":
                handleReload(player);
                break;
            // Unknown words fall back to help rather than an error message.
            default:
                showHelp(player);
                break;
        }
    }

    /**
     * Sends fixed lines only; it advertises the short alias rather than the full command word.
     */
    private void showHelp(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Village PvP Commands ==="));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vpvp status" +
                EnumChatFormatting.GRAY + " - Show your PvP info"));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vpvp check <player>" +
                EnumChatFormatting.GRAY + " - Check PvP status vs another player"));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vpvp rules" +
                EnumChatFormatting.GRAY + " - Show current PvP rules"));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vpvp loot" +
                EnumChatFormatting.GRAY + " - Show loot pool info"));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "/vpvp reload" +
                EnumChatFormatting.GRAY + " - Reload config (OP only)"));
    }

    private void showStatus(EntityPlayerMP player) {
        // May return null, handled just below, in which case nothing but an error line is sent.
        PvPHelper.PlayerPvPData data = PvPHelper.getPlayerData(player);

        if (data == null) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Could not get your PvP data."));
            return;
        }

        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Your PvP Status ==="));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Village: " +
                EnumChatFormatting.WHITE + data.affiliationName));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Rank: " +
                EnumChatFormatting.WHITE + data.rankName));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Level: " +
                EnumChatFormatting.WHITE + data.level));
        // Combat power comes from the data object's own method; the label states it is total SP.
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Combat Power: " +
                EnumChatFormatting.WHITE + data.getCombatPower() +
                EnumChatFormatting.GRAY + " (Total SP)"));

        // The leader and jinchuriki lines are independent, so a player holding both roles sees
        // both.
        if (data.isLeader()) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.LIGHT_PURPLE +
                    "★ You are a Village Leader (bonus loot on your death)"));
        }

        if (data.isJinchuriki()) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.DARK_PURPLE +
                    "★ You are a Jinchuriki (bonus loot on your death)"));
        }
    }

    /**
     * Resolves the named player, builds a context with the sender as attacker and the target as
     * defender, prints both sides and the relationship, then adds loot details only when an attack
     * would be allowed.
     */
    private void handleCheck(EntityPlayerMP player, String[] args) {
        // Without a name there is no one to look up, so only the usage line is sent.
        if (args.length < 2) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Usage: /vpvp check <player>"));
            return;
        }

        String targetName = args[1];
        EntityPlayerMP target = null;

        // Find target player
        for (Object obj : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            // Each entry in the server's player list is cast to a server player before its name is
            // compared.
            EntityPlayerMP p = (EntityPlayerMP) obj;
            // Names match case-insensitively and the first match wins, so "bob" finds "Bob".
            if (p.func_70005_c_().equalsIgnoreCase(targetName)) {
                target = p;
                break;
            }
        }

        if (target == null) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Player not found: " + targetName));
            return;
        }

        // Checking against oneself is refused before any context is built.
        if (target.equals(player)) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Cannot check PvP status against yourself."));
            return;
        }

        // Get PvP context
        PvPHelper.PvPContext context = PvPHelper.getPvPContext(player, target);

        // A null context stops the report before any stats are printed.
        if (context == null) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Could not get PvP context."));
            return;
        }

        // Show assessment
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== PvP Check: You vs " + target.func_70005_c_() + " ==="));

        // Your stats
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "You:"));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "  " +
                context.attacker.affiliationName + " | Lv." + context.attacker.level +
                " | Power: " + context.attacker.getCombatPower()));

        // Target stats
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Them:"));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "  " +
                context.defender.affiliationName + " | Lv." + context.defender.level +
                " | Power: " + context.defender.getCombatPower()));

        // Relationship
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Relationship: " +
                context.relationship.color + context.getRelationshipDisplay()));

        // Can attack?
        boolean canAttack = canAttack(context);
        // The Yes/No comes from this class's canAttack, not from PvPLootManager.
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Can Attack: " +
                (canAttack ? EnumChatFormatting.GREEN + "Yes" : EnumChatFormatting.RED + "No")));

        // Multipliers, ratio notes and cooldowns are shown only when an attack is allowed and loot
        // drops are on; otherwise the report ends at the Yes/No line.
        if (canAttack && PvPConfig.lootDropsEnabled) {
            // Show estimated loot multiplier
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "--- Loot Multipliers ---"));

            // The total multiplier is computed by the loot manager from the same context, and is
            // printed to two decimals.
            double totalMult = PvPLootManager.getInstance().calculateMultiplier(context);
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.AQUA +
                    "Total Multiplier: x" + String.format("%.2f", totalMult)));

            // Show power ratio info
            double powerRatio = PvPLootManager.getInstance().getStrengthRatio(context);
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW +
                    "Power Ratio: " + EnumChatFormatting.WHITE + String.format("%.2fx", powerRatio)));

            // The underdog test runs first, so if the two thresholds overlap a ratio meeting both
            // shows only the underdog line; a ratio strictly between them shows neither.
            if (powerRatio <= PvPConfig.strengthRatioUnderdog) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD +
                        "★ Underdog bonus active! (ratio ≤" + PvPConfig.strengthRatioUnderdog + "x)"));
            } else if (powerRatio >= PvPConfig.strengthRatioOverpowered) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY +
                        "(Reduced loot - overpowered, ratio ≥" + PvPConfig.strengthRatioOverpowered + "x)"));
            }

            // These bonus lines print the configured multiplier values; they can both appear for
            // the same target.
            if (context.defender.isLeader()) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.LIGHT_PURPLE +
                        "★ Target is a Leader (x" + PvPConfig.leaderKillMultiplier + " bonus)"));
            }

            if (context.defender.isJinchuriki()) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.DARK_PURPLE +
                        "★ Target is a Jinchuriki (x" + PvPConfig.jinchurikiKillMultiplier + " bonus)"));
            }

            // Show cooldown status
            int cooldown = PvPLootManager.getInstance().getRemainingCooldown(player, target, context.atWar);
            // A positive remainder is shown as minutes and seconds; with no cooldown left, the
            // wartime note appears only when at war and the war cooldown is set and shorter than
            // the anti-farm one.
            if (cooldown > 0) {
                // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, printed as "2m 5s".
                int minutes = cooldown / 60;
                int seconds = cooldown % 60;
                // The war label is used only when the pair is at war and a war cooldown is
                // configured above zero; otherwise the remainder is labelled anti-farm.
                String cooldownType = (context.atWar && PvPConfig.warCooldownSeconds > 0) ? "War cooldown" : "Anti-farm cooldown";
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                        cooldownType + ": " + minutes + "m " + seconds + "s"));
            } else if (context.atWar && PvPConfig.warCooldownSeconds > 0 && PvPConfig.warCooldownSeconds < PvPConfig.antiFarmCooldownSeconds) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.DARK_RED +
                        "★ Wartime: shorter cooldown (" + PvPConfig.warCooldownSeconds + "s vs " + PvPConfig.antiFarmCooldownSeconds + "s)"));
            }
        }
    }

    /**
     * Applies the permission flags in a fixed order of precedence: the global switch, then missing
     * affiliation, then same affiliation, then the relationship.
     */
    private boolean canAttack(PvPHelper.PvPContext context) {
        if (!PvPConfig.pvpEnabled) return false;

        // Handle no-affiliation players
        if (context.attacker.hasNoAffiliation() || context.defender.hasNoAffiliation()) {
            // If either side has no affiliation, this flag decides alone, even when the pair would
            // also count as same affiliation or at war.
            return PvPConfig.allowNoAffiliationPvP;
        }

        // Same-village pairs are decided here and never reach the relationship switch.
        if (context.sameAffiliation) {
            return PvPConfig.allowSameAffiliationPvP;
        }

        // WAR and ALLIED have their own flags; every other relationship value is treated as
        // neutral.
        switch (context.relationship) {
            case WAR:
                return PvPConfig.allowWarPvP;
            case ALLIED:
                return PvPConfig.allowAlliedPvP;
            default:
                return PvPConfig.allowNeutralPvP;
        }
    }

    /**
     * Lists the global switch and the five permission flags, then the loot, multiplier and
     * anti-farm sections only when their settings are on.
     */
    private void showRules(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== PvP Rules ==="));

        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "PvP System: " +
                (PvPConfig.pvpEnabled ? EnumChatFormatting.GREEN + "Enabled" : EnumChatFormatting.RED + "Disabled")));

        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "--- Attack Permissions ---"));

        player.func_145747_a(new ChatComponentText(formatRule("Same Village", PvPConfig.allowSameAffiliationPvP)));
        player.func_145747_a(new ChatComponentText(formatRule("Allied Villages", PvPConfig.allowAlliedPvP)));
        player.func_145747_a(new ChatComponentText(formatRule("Neutral Villages", PvPConfig.allowNeutralPvP)));
        player.func_145747_a(new ChatComponentText(formatRule("At War", PvPConfig.allowWarPvP)));
        player.func_145747_a(new ChatComponentText(formatRule("No Affiliation", PvPConfig.allowNoAffiliationPvP)));

        if (PvPConfig.lootDropsEnabled) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "--- Loot Settings ---"));
            // The fraction is scaled to percent and rounded; for example 0.125 becomes 12.5, which
            // rounds to 13 and shows as "13%".
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Base Drop Chance: " +
                    EnumChatFormatting.WHITE + Math.round(PvPConfig.baseDropChance * 100) + "%"));
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Loot To: " +
                    EnumChatFormatting.WHITE + (PvPConfig.dropToKillerInventory ? "Inventory" : "Ground")));

            // Relation multipliers are listed only when they are in use, while the leader and
            // jinchuriki multipliers appear only in the check report.
            if (PvPConfig.useRelationMultipliers) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "--- Relation Multipliers ---"));
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "War: x" + PvPConfig.warLootMultiplier));
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Neutral: x" + PvPConfig.neutralLootMultiplier));
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Allied: x" + PvPConfig.alliedLootMultiplier));
            }

            if (PvPConfig.antiFarmEnabled) {
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.GRAY + "--- Anti-Farm ---"));
                // Minutes come from integer division, so 90 seconds prints as "90s (1m)".
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Normal Cooldown: " +
                        EnumChatFormatting.WHITE + PvPConfig.antiFarmCooldownSeconds + "s (" + (PvPConfig.antiFarmCooldownSeconds / 60) + "m)"));
                // A war cooldown of zero or less is left out, matching the check report, which
                // treats only a positive value as a war cooldown.
                if (PvPConfig.warCooldownSeconds > 0) {
                    player.func_145747_a(new ChatComponentText(EnumChatFormatting.DARK_RED + "War Cooldown: " +
                            EnumChatFormatting.WHITE + PvPConfig.warCooldownSeconds + "s (" + (PvPConfig.warCooldownSeconds / 60) + "m)"));
                }
                player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Max kills/hour: " +
                        EnumChatFormatting.WHITE + PvPConfig.maxKillsPerPlayerPerHour));
                // The wartime kill cap is listed only when it is above zero.
                if (PvPConfig.warMaxKillsPerPlayerPerHour > 0) {
                    player.func_145747_a(new ChatComponentText(EnumChatFormatting.DARK_RED + "War max kills/hour: " +
                            EnumChatFormatting.WHITE + PvPConfig.warMaxKillsPerPlayerPerHour));
                }
            }
        }
    }

    /**
     * Builds one "name: Allowed" or "name: Blocked" line in green or red for the rules listing.
     */
    private String formatRule(String name, boolean allowed) {
        return EnumChatFormatting.YELLOW + name + ": " +
                (allowed ? EnumChatFormatting.GREEN + "Allowed" : EnumChatFormatting.RED + "Blocked");
    }

    /**
     * Prints the pool size, the total weight and each entry's chance of being picked, worked out
     * as its share of the total weight.
     */
    private void showLoot(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== PvP Loot Pool ==="));

        if (!PvPConfig.lootDropsEnabled) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Loot drops are disabled."));
            return;
        }

        // The pool and its total weight are read separately; each percentage below depends on them
        // agreeing.
        List<PvPConfig.LootEntry> pool = PvPConfig.getLootPool();
        int totalWeight = PvPConfig.getTotalLootWeight();

        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Items in pool: " +
                EnumChatFormatting.WHITE + pool.size()));
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.YELLOW + "Total weight: " +
                EnumChatFormatting.WHITE + totalWeight));
        // An empty chat line separates the summary from the entries.
        player.func_145747_a(new ChatComponentText(""));

        // With an empty pool the loop does not run, so only the two summary lines and the blank
        // line appear.
        for (PvPConfig.LootEntry entry : pool) {
            // The cast makes this a floating-point division; weight 3 of a total of 12 gives
            // 25.0%, where integer division would give 0.
            double chance = (double) entry.weight / totalWeight * 100;
            // An entry whose minimum equals its maximum shows one number; otherwise a range such
            // as "1-3".
            String amount = entry.minAmount == entry.maxAmount ?
                    String.valueOf(entry.minAmount) : entry.minAmount + "-" + entry.maxAmount;

            player.func_145747_a(new ChatComponentText(EnumChatFormatting.AQUA + entry.itemId +
                    EnumChatFormatting.GRAY + " (" + amount + "x)" +
                    EnumChatFormatting.YELLOW + " - " + String.format("%.1f", chance) + "%"));
        }
    }

    /**
     * Reload is the only subcommand gated on the sender; the others run for any player.
     */
    private void handleReload(EntityPlayerMP player) {
        // The player's profile is checked through the server's configuration manager; when the
        // check fails the sender is told an operator is needed and the config is left as it is.
        if (!MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(player.func_146103_bH())) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "You need to be an operator to reload the config."));
            return;
        }

        PvPConfig.reload();
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "PvP config reloaded."));
    }

    /**
     * Suggests completions for the word being typed: subcommand names in the first position, and
     * online player names in the second position only after check.
     */
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) {
            // The five words match the cases handled in the execute method's switch.
            return func_71530_a(args, new String[]{"status", "check", "rules", "loot", "reload"});
        } else if (args.length == 2 && args[0].equalsIgnoreCase("check")) {
            // Names are gathered from the same server player list that handleCheck scans, so any
            // suggestion can be resolved there.
            List<String> names = new ArrayList<String>();
            for (Object obj : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
                names.add(((EntityPlayer) obj).func_70005_c_());
            }
            return func_71530_a(args, names.toArray(new String[0]));
        }
        // Returns null for any other position or subcommand.
        return null;
    }
}
