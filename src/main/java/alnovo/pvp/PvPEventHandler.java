/*
 * Decides whether one player may damage another based on the two players' affiliations and the
 * relationship between those affiliations, and handles what follows when one player kills another.
 * A hurt event goes through isPvPAllowed; if the attack is refused, the event is cancelled and the
 * attacker gets a message explaining why. A player kill builds a context from PvPHelper and then
 * runs announcements, loot handling through PvPLootManager, territory contesting through
 * TerritoryManager and a log line, in that order. The only state is a tick counter that starts
 * loot-data cleanup every CLEANUP_INTERVAL server ticks.
 */
package alnovo.pvp;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import alnovo.AlnoVo;
import alnovo.config.PvPConfig;
import alnovo.config.TerritoryConfig;
import alnovo.data.RelationshipData;
import alnovo.territory.TerritoryManager;
import alnovo.util.PvPHelper;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Event handler for PvP protection system.
 */
public class PvPEventHandler {

    /**
     * Counts completed server ticks since the last cleanup; it belongs to this handler instance
     * and is reset to zero whenever it reaches the interval.
     */
    private int cleanupTickCounter = 0;
    /**
     * At the nominal 20 ticks per second, 6000 ticks is 300 seconds, which gives the five minutes
     * noted.
     */
    private static final int CLEANUP_INTERVAL = 6000; // 5 minutes

    /**
     * Handle living/player hurt events to block disallowed PvP.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLivingHurt(LivingHurtEvent event) {
        // Check if PvP protection is enabled
        if (!PvPConfig.pvpEnabled) return;

        // Only care about player-on-player damage
        if (!(event.entityLiving instanceof EntityPlayer)) return;

        // Only damage whose source entity is a player goes on; damage with no source entity, or
        // from a non-player, returns early and leaves the event untouched.
        Entity sourceEntity = event.source.func_76346_g();
        if (!(sourceEntity instanceof EntityPlayer)) return;

        EntityPlayer attacker = (EntityPlayer) sourceEntity;
        EntityPlayer defender = (EntityPlayer) event.entityLiving;

        // Skip self-damage
        if (attacker.equals(defender)) return;

        // Check if PvP is allowed
        if (!isPvPAllowed(attacker, defender)) {
            // Cancelling the hurt event stops the damage from being applied. The attacker is told
            // why, and the defender is not told anything.
            event.setCanceled(true);
            sendBlockedMessage(attacker, defender);
        }
    }

    /**
     * Handle living death events to process kills.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Check if PvP protection is enabled
        if (!PvPConfig.pvpEnabled) return;

        // Only care about player deaths
        if (!(event.entityLiving instanceof EntityPlayerMP)) return;

        // The death path requires EntityPlayerMP on both sides, unlike the hurt path, so only
        // server-side player deaths are processed.
        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;

        // Get the killer
        Entity killerEntity = event.source.func_76346_g();

        if (!(killerEntity instanceof EntityPlayerMP)) return;

        EntityPlayerMP killer = (EntityPlayerMP) killerEntity;

        // Skip self-kills
        if (killer.equals(victim)) return;

        // Process the kill
        processPlayerKill(killer, victim);
    }

    /**
     * Handle server tick events for periodic cleanup.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both a START and an END phase, so filtering on END counts each
        // tick once.
        if (event.phase != TickEvent.Phase.END) return;

        cleanupTickCounter++;

        if (cleanupTickCounter >= CLEANUP_INTERVAL) {
            // The counter is reset before cleanup runs, so the next interval starts even if
            // cleanupOldData takes time.
            cleanupTickCounter = 0;
            PvPLootManager.getInstance().cleanupOldData();
        }
    }

    /**
     * Check if PvP is allowed between two players based on affiliations and relationships.
     */
    private boolean isPvPAllowed(EntityPlayer attacker, EntityPlayer defender) {
        // If either player has no affiliation, the no-affiliation setting decides
        if (PvPHelper.hasNoAffiliation(attacker) || PvPHelper.hasNoAffiliation(defender)) {
            // This is checked first, so an unaffiliated attacker or defender never reaches the
            // same-affiliation or relationship checks; for example, if either side has no
            // affiliation, the result is allowNoAffiliationPvP even between two players who would
            // otherwise be at war.
            return PvPConfig.allowNoAffiliationPvP;
        }

        // Same affiliation is governed by its own setting
        if (PvPHelper.isSameAffiliation(attacker, defender)) {
            // Members of the same affiliation are decided here, before any relationship lookup
            // between affiliations.
            return PvPConfig.allowSameAffiliationPvP;
        }

        // Get relationship between affiliations
        RelationshipData.RelationType relation = PvPHelper.getRelationship(attacker, defender);

        // Check based on relationship type
        switch (relation) {
            case WAR:
                return PvPConfig.allowWarPvP;
            case ALLIED:
                return PvPConfig.allowAlliedPvP;
            // PENDING_ALLIANCE and any other relation type not listed fall through to the neutral
            // setting, so a pending alliance is treated exactly like neutrality for damage.
            case PENDING_ALLIANCE:
            default:
                return PvPConfig.allowNeutralPvP;
        }
    }

    /**
     * Send an appropriate message when PvP is blocked.
     */
    private void sendBlockedMessage(EntityPlayer attacker, EntityPlayer defender) {
        // Both names are looked up in advance even though the no-affiliation reasons do not use
        // them.
        String defenderAff = PvPHelper.getAffiliationName(defender);
        String attackerAff = PvPHelper.getAffiliationName(attacker);
        String reason;

        // The checks run in the same order as isPvPAllowed, except that the defender is tested
        // before the attacker; when neither side has an affiliation, the message blames the
        // defender.
        if (PvPHelper.hasNoAffiliation(defender)) {
            reason = "that player has no village affiliation";
        } else if (PvPHelper.hasNoAffiliation(attacker)) {
            reason = "you have no village affiliation";
        } else if (PvPHelper.isSameAffiliation(attacker, defender)) {
            reason = "they are from your village (" + attackerAff + ")";
        } else {
            RelationshipData.RelationType relation = PvPHelper.getRelationship(attacker, defender);
            switch (relation) {
                case ALLIED:
                    reason = defenderAff + " is allied with " + attackerAff;
                    break;
                // Unlike isPvPAllowed, the message separates a pending alliance from neutrality,
                // although both are governed by allowNeutralPvP.
                case PENDING_ALLIANCE:
                    reason = defenderAff + " has a pending alliance with " + attackerAff;
                    break;
                case WAR:
                    reason = defenderAff + " is at war with " + attackerAff;
                    break;
                default:
                    reason = defenderAff + " is neutral with " + attackerAff;
                    break;
            }
        }

        // The message goes only to the attacker, for example "[PvP] Cannot attack Bob - they are
        // from your village (Leaf)." in red.
        attacker.func_145747_a(new ChatComponentText(
            EnumChatFormatting.RED + "[PvP] Cannot attack " + defender.func_70005_c_() +
            " - " + reason + "."
        ));
    }

    /**
     * Process a player kill - handle announcements, loot and territory.
     */
    private void processPlayerKill(EntityPlayerMP killer, EntityPlayerMP victim) {
        // Build context
        PvPHelper.PvPContext context = PvPHelper.getPvPContext(killer, victim);
        // A null context stops every later step, so no announcement, loot, territory update or log
        // entry happens for that kill.
        if (context == null) return;

        // Handle announcements
        if (PvPConfig.announceWarKills || PvPConfig.announceLeaderKills || PvPConfig.announceJinchurikiKills) {
            // If all three announcement flags are off, handleAnnouncements is skipped entirely.
            handleAnnouncements(context);
        }

        // Process loot
        boolean lootDropped = PvPLootManager.getInstance().processKill(killer, victim);

        // Process territory kill (for territory contesting)
        if (TerritoryConfig.enabled && TerritoryConfig.enableContesting) {
            TerritoryManager manager = TerritoryManager.getInstance();
            // The manager instance may not exist yet, in which case contesting is skipped without
            // an error.
            if (manager != null) {
                manager.onPlayerKill(killer, victim);
            }
        }

        // Log the event
        AlnoVo.LOGGER.info(String.format(
            "[PvP] %s (%s) killed %s (%s) - Relation: %s, Loot: %s",
            killer.func_70005_c_(),
            context.attacker.affiliationName,
            victim.func_70005_c_(),
            context.defender.affiliationName,
            context.getRelationshipDisplay(),
            lootDropped ? "Yes" : "No"
        ));
    }

    /**
     * Handle server-wide announcements based on kill context.
     */
    private void handleAnnouncements(PvPHelper.PvPContext context) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;

        // The three checks below are not exclusive, and each later match overwrites the message
        // and colour. If the victim is both a leader and a Jinchuriki killed in a war, only the
        // Jinchuriki message (dark purple) is broadcast.
        String message = null;
        EnumChatFormatting color = EnumChatFormatting.GRAY;

        // Check for war kill announcement
        if (PvPConfig.announceWarKills && context.atWar) {
            message = String.format("%s of %s has slain %s of %s in the ongoing war!",
                context.attacker.playerName,
                context.attacker.affiliationName,
                context.defender.playerName,
                context.defender.affiliationName
            );
            color = EnumChatFormatting.DARK_RED;
        }

        // Check for leader assassination
        if (PvPConfig.announceLeaderKills && context.defender.isLeader()) {
            String leaderTitle = getLeaderTitle(context.defender);
            message = String.format("%s of %s has assassinated %s %s of %s!",
                context.attacker.playerName,
                context.attacker.affiliationName,
                leaderTitle,
                context.defender.playerName,
                context.defender.affiliationName
            );
            color = EnumChatFormatting.GOLD;
        }

        // Check for jinchuriki kill
        if (PvPConfig.announceJinchurikiKills && context.defender.isJinchuriki()) {
            String bijuuName = getBijuuName(context.defender.bijuuKind);
            message = String.format("%s of %s has defeated Jinchuriki %s (%s) of %s!",
                context.attacker.playerName,
                context.attacker.affiliationName,
                context.defender.playerName,
                bijuuName,
                context.defender.affiliationName
            );
            color = EnumChatFormatting.DARK_PURPLE;
        }

        // Broadcast if we have a message
        if (message != null) {
            // At most one line is broadcast per kill, using the colour of the last check that
            // matched, or nothing if none matched.
            server.func_71203_ab().func_148539_a(
                new ChatComponentText(color + "[Villages] " + message)
            );
        }
    }

    /**
     * Get the appropriate leader title for a player.
     */
    private String getLeaderTitle(PvPHelper.PlayerPvPData player) {
        // A non-empty rank name always takes priority; the affiliation-based fallbacks apply only
        // when the rank name is null or empty.
        if (player.rankName != null && !player.rankName.isEmpty()) {
            return player.rankName;
        }

        // Fallback based on affiliation
        if ("Akatsuki".equals(player.affiliationName)) {
            // The match on the affiliation name is exact and case-sensitive, so any other spelling
            // falls through to "Kage".
            return "Akatsuki Leader";
        }
        return "Kage";
    }

    /**
     * Get the display name for a Bijuu kind.
     */
    private String getBijuuName(int bijuuKind) {
        // Kinds 1 through 10 each map to a fixed name; zero, negative values and anything above 10
        // produce "Unknown Bijuu" instead of failing.
        switch (bijuuKind) {
            case 1: return "Shukaku";
            case 2: return "Matatabi";
            case 3: return "Isobu";
            case 4: return "Son Goku";
            case 5: return "Kokuo";
            case 6: return "Saiken";
            case 7: return "Chomei";
            case 8: return "Gyuki";
            case 9: return "Kurama";
            case 10: return "Juubi";
            default: return "Unknown Bijuu";
        }
    }
}
