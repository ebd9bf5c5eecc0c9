/*
 * Reads a player's ExtendedPlayer data and the village relationship table to answer PvP questions.
 * PlayerPvPData copies every stat once at construction, and PvPContext pairs two such snapshots
 * with the relationship between their affiliation names, deriving flags and differences once in
 * its constructor. getPvPContext builds both snapshots and returns null if either player has no
 * ExtendedPlayer. The static helpers read live data on each call and substitute defaults such as
 * 0, "None" or the VILLAGER rank when the data is absent.
 */
package alnovo.util;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.config.RelationshipsConfig;
import alnovo.data.RelationshipData;

import net.minecraft.entity.player.EntityPlayer;

public class PvPHelper
{
    /**
     * Copy of a player's stats taken when constructed; later changes to the player's data are not
     * reflected.
     */
    public static class PlayerPvPData
    {
        public final EntityPlayer player;

        public final String playerName;

        public final String uuid;

        public final int affiliationIndex;

        public final String affiliationName;

        public final String rankId;

        public final int rankIndex;

        public final String rankName;

        public final int clanIndex;

        public final String clanName;

        public final int level;
        public final int skillPoints;
        public final int allSkillPoints;
        public final int assignedSkillPoints;

        public final int chakra;

        public final int maxChakra;

        public final int senChakra;

        public final int maxSenChakra;

        public final int health;

        public final int healthCap;

        public final int ninjutsu;
        public final int taijutsu;
        public final int genjutsu;
        public final int kenjutsu;

        public final int medical;

        public final int speed;

        public final int bijuuKind;

        public final float resistance;

        /**
         * props must be non-null; getPlayerData checks this before constructing.
         */
        public PlayerPvPData(ExtendedPlayer props, EntityPlayer player)
        {
            this.player = player;
            this.playerName = player.func_70005_c_();
            this.uuid = player.func_110124_au().toString();

            this.affiliationIndex = props.getAffiliation();
            this.affiliationName = props.getAffiliationName();
            this.rankId = props.getRank();
            NarutoRank rankEnum = NarutoRank.fromId(this.rankId);
            // An id that NarutoRank.fromId doesn't know gives -1 here, while the static getRank
            // gives 0 for the same case.
            this.rankIndex = rankEnum != null ? rankEnum.getLegacyInt() : -1;
            this.rankName = props.getRankName();
            this.clanIndex = props.getClan();
            this.clanName = props.getClanName();

            this.level = props.getLevel();
            this.skillPoints = props.getSkillPoints();
            this.allSkillPoints = props.getAllSkillPoints();
            this.assignedSkillPoints = props.getAllAssignedSkillPoints();

            this.chakra = props.getCurrentChakra();
            this.maxChakra = props.getMaxChakra();
            this.senChakra = props.getCurrentSenChakra();
            this.maxSenChakra = props.getMaxSenChakra();

            this.health = props.getHealth();
            this.healthCap = props.getHealthCap();

            this.ninjutsu = props.getNinjutsu();
            this.taijutsu = props.getTaijutsu();
            this.genjutsu = props.getGenjutsu();
            this.kenjutsu = props.getKenjutsu();
            this.medical = props.getMedical();
            this.speed = props.getSpeedPoints();

            this.bijuuKind = props.getBijuuKind();

            this.resistance = props.getTotalResistance();
        }

        /**
         * Exact, case-sensitive match against the five names listed.
         */
        public boolean isFromMajorVillage()
        {
            return "Konoha".equals(affiliationName) ||
                    "Suna".equals(affiliationName) ||
                    "Kiri".equals(affiliationName) ||
                    "Kumo".equals(affiliationName) ||
                    "Iwa".equals(affiliationName);
        }

        /**
         * True when either the name is "None" or the index is 0.
         */
        public boolean hasNoAffiliation()
        {
            return "None".equals(affiliationName) || affiliationIndex == 0;
        }

        /**
         * Decided by RelationshipsConfig from the rank id string.
         */
        public boolean isLeader()
        {
            return RelationshipsConfig.canManageRelationships(rankId);
        }

        /**
         * Any positive bijuu kind counts.
         */
        public boolean isJinchuriki()
        {
            return bijuuKind > 0;
        }

        /**
         * Equals allSkillPoints alone, with no level term, unlike the static getCombatPower.
         */
        public int getCombatPower()
        {
            return allSkillPoints;
        }
    }

    /**
     * All fields are fixed in the constructor, so a context describes the moment it was built.
     */
    public static class PvPContext
    {
        public final PlayerPvPData attacker;

        public final PlayerPvPData defender;

        public final RelationshipData.RelationType relationship;

        public final boolean sameAffiliation;

        public final boolean atWar;

        public final boolean allied;

        public final boolean neutral;

        public final boolean pendingAlliance;

        public final int levelDifference;

        public final int powerDifference;

        public PvPContext(PlayerPvPData attacker, PlayerPvPData defender, RelationshipData.RelationType relationship)
        {
            this.attacker = attacker;
            this.defender = defender;
            this.relationship = relationship;

            // Index 0 never counts as shared, so two unaffiliated players are not treated as the
            // same village.
            this.sameAffiliation = (attacker.affiliationIndex == defender.affiliationIndex && attacker.affiliationIndex != 0);
            this.atWar = (relationship == RelationshipData.RelationType.WAR);
            this.allied = (relationship == RelationshipData.RelationType.ALLIED);
            this.pendingAlliance = (relationship == RelationshipData.RelationType.PENDING_ALLIANCE);
            // A pending alliance sets both pendingAlliance and neutral.
            this.neutral = (relationship == RelationshipData.RelationType.NEUTRAL || relationship == RelationshipData.RelationType.PENDING_ALLIANCE);

            // Positive when the attacker is ahead: attacker level 20 and defender 15 give 5.
            this.levelDifference = attacker.level - defender.level;
            this.powerDifference = attacker.getCombatPower() - defender.getCombatPower();
        }

        /**
         * Same village blocks PvP before the relationship is looked at; war allows it, alliance
         * blocks it, and neutral or pending alliance allow it.
         */
        public boolean isPvPAllowed()
        {
            if (sameAffiliation)
            {
                return false;
            }

            if (atWar)
            {
                return true;
            }

            if (allied)
            {
                return false;
            }

            return true;
        }

        /**
         * Both limits must hold on absolute values: level difference -3 with limit 5 and power
         * difference 40 with limit 50 is fair; a power difference of 60 is not.
         */
        public boolean isFairFight(int maxLevelDiff, int maxPowerDiff)
        {
            return Math.abs(levelDifference) <= maxLevelDiff &&
                    Math.abs(powerDifference) <= maxPowerDiff;
        }

        /**
         * Same village takes precedence over the stored relationship.
         */
        public String getRelationshipDisplay()
        {
            if (sameAffiliation)
                return "Same Village";

            switch (relationship)
            {
                case WAR:
                    return "At War";
                case ALLIED:
                    return "Allied";
                case PENDING_ALLIANCE:
                    return "Pending Alliance";
                default:
                    return "Neutral";
            }
        }

        /**
         * Either gap is enough: with thresholds 5 and 50, a level difference of 2 and a power
         * difference of 60 give true.
         */
        public boolean attackerHasAdvantage(int levelThreshold, int powerThreshold)
        {
            return levelDifference >= levelThreshold || powerDifference >= powerThreshold;
        }

        /**
         * Mirror of attackerHasAdvantage with the differences negated; both can be true at once
         * when one gap favours each side.
         */
        public boolean defenderHasAdvantage(int levelThreshold, int powerThreshold)
        {
            return levelDifference <= -levelThreshold || powerDifference <= -powerThreshold;
        }
    }

    /**
     * Null for a null player; otherwise whatever ExtendedPlayer.get returns, which may itself be
     * null.
     */
    public static ExtendedPlayer getExtendedPlayer(EntityPlayer player)
    {
        if (player == null)
            return null;

        return ExtendedPlayer.get(player);
    }

    public static PlayerPvPData getPlayerData(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        if (props == null)
            return null;

        return new PlayerPvPData(props, player);
    }

    public static PvPContext getPvPContext(EntityPlayer attacker, EntityPlayer defender)
    {
        PlayerPvPData attackerData = getPlayerData(attacker);
        PlayerPvPData defenderData = getPlayerData(defender);

        if (attackerData == null || defenderData == null)
            return null;

        // The lookup goes by affiliation name, while the context's sameAffiliation goes by index
        // and is checked first by isPvPAllowed and getRelationshipDisplay.
        RelationshipData.RelationType relationship = getRelationship(
                attackerData.affiliationName,
                defenderData.affiliationName
        );

        return new PvPContext(attackerData, defenderData, relationship);
    }

    public static int getAffiliation(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getAffiliation() : 0;
    }

    public static String getAffiliationName(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getAffiliationName() : "None";
    }

    public static String getRankId(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        // The VILLAGER id is the default so getRank can still map it through NarutoRank.
        return props != null ? props.getRank() : NarutoRank.VILLAGER.getId();
    }

    public static int getRank(EntityPlayer player)
    {
        String rankId = getRankId(player);
        NarutoRank rank = NarutoRank.fromId(rankId);
        // Unknown ids map to 0.
        return rank != null ? rank.getLegacyInt() : 0;
    }

    public static String getRankName(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getRankName() : "Villager";
    }

    public static int getClan(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getClan() : 0;
    }

    public static String getClanName(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getClanName() : "None";
    }

    public static int getLevel(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getLevel() : 0;
    }

    public static int getSkillPoints(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getSkillPoints() : 0;
    }

    public static int getAllSkillPoints(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getAllSkillPoints() : 0;
    }

    public static int getCurrentChakra(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getCurrentChakra() : 0;
    }

    public static int getMaxChakra(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getMaxChakra() : 0;
    }

    /**
     * Current over max as a percentage: 30 of 120 gives 25.0. The cast to float precedes the
     * division so the ratio isn't truncated; a max of 0 or less gives 0.
     */
    public static float getChakraPercent(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        if (props == null)
            return 0.0f;

        int max = props.getMaxChakra();
        return max > 0 ? (float) props.getCurrentChakra() / max * 100.0f : 0.0f;
    }

    public static int getHealth(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        // Defaults to 20 here, and getHealthCap to 1000, when there is no data.
        return props != null ? props.getHealth() : 20;
    }

    public static int getHealthCap(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getHealthCap() : 1000;
    }

    public static int getBijuuKind(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getBijuuKind() : 0;
    }

    public static boolean isJinchuriki(EntityPlayer player)
    {
        return getBijuuKind(player) > 0;
    }

    public static float getResistance(EntityPlayer player)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getTotalResistance() : 0.0f;
    }

    public static float getResistance(EntityPlayer player, boolean isPvP)
    {
        ExtendedPlayer props = getExtendedPlayer(player);
        return props != null ? props.getTotalResistance(isPvP) : 0.0f;
    }

    /**
     * Null names count as NEUTRAL and equal names as ALLIED without consulting RelationshipData;
     * only two differing names reach the stored table.
     */
    public static RelationshipData.RelationType getRelationship(String affiliation1, String affiliation2)
    {
        if (affiliation1 == null || affiliation2 == null)
            return RelationshipData.RelationType.NEUTRAL;

        if (affiliation1.equals(affiliation2))
        {
            return RelationshipData.RelationType.ALLIED;
        }

        return RelationshipData.getRelationship(affiliation1, affiliation2);
    }

    public static RelationshipData.RelationType getRelationship(EntityPlayer player1, EntityPlayer player2)
    {
        String aff1 = getAffiliationName(player1);
        String aff2 = getAffiliationName(player2);
        return getRelationship(aff1, aff2);
    }

    /**
     * Compared by index, unlike getRelationship, which compares names; index 0 on both sides is
     * not a match.
     */
    public static boolean isSameAffiliation(EntityPlayer player1, EntityPlayer player2)
    {
        int aff1 = getAffiliation(player1);
        int aff2 = getAffiliation(player2);
        return aff1 == aff2 && aff1 != 0;
    }

    public static boolean areAtWar(EntityPlayer player1, EntityPlayer player2)
    {
        return getRelationship(player1, player2) == RelationshipData.RelationType.WAR;
    }

    /**
     * Same village short-circuits to true before the relationship lookup.
     */
    public static boolean areAllied(EntityPlayer player1, EntityPlayer player2)
    {
        if (isSameAffiliation(player1, player2))
            return true;

        return getRelationship(player1, player2) == RelationshipData.RelationType.ALLIED;
    }

    /**
     * Pending alliance counts as neutral here, as it does in PvPContext.
     */
    public static boolean areNeutral(EntityPlayer player1, EntityPlayer player2)
    {
        RelationshipData.RelationType rel = getRelationship(player1, player2);
        return rel == RelationshipData.RelationType.NEUTRAL ||
                rel == RelationshipData.RelationType.PENDING_ALLIANCE;
    }

    public static boolean havePendingAlliance(EntityPlayer player1, EntityPlayer player2)
    {
        return getRelationship(player1, player2) == RelationshipData.RelationType.PENDING_ALLIANCE;
    }

    /**
     * Unlike PvPContext.isPvPAllowed, each case but war is governed by a flag: same village uses
     * allowFriendlyFire, alliance uses allowAlliedPvP, and neutral, pending or any other type uses
     * allowNeutralPvP. War always allows it.
     */
    public static boolean isPvPAllowed(EntityPlayer attacker, EntityPlayer defender,
                                       boolean allowFriendlyFire, boolean allowAlliedPvP, boolean allowNeutralPvP)
    {
        if (isSameAffiliation(attacker, defender))
        {
            return allowFriendlyFire;
        }

        RelationshipData.RelationType rel = getRelationship(attacker, defender);

        switch (rel)
        {
            case WAR:
                return true;
            case ALLIED:
                return allowAlliedPvP;
            case NEUTRAL:
            case PENDING_ALLIANCE:
            default:
                return allowNeutralPvP;
        }
    }

    public static int getLevelDifference(EntityPlayer attacker, EntityPlayer defender)
    {
        return getLevel(attacker) - getLevel(defender);
    }

    public static boolean isLevelDifferenceAcceptable(EntityPlayer attacker, EntityPlayer defender, int maxDiff)
    {
        return Math.abs(getLevelDifference(attacker, defender)) <= maxDiff;
    }

    /**
     * Ten per level plus all skill points: level 12 with 80 points gives 200.
     */
    public static int getCombatPower(EntityPlayer player)
    {
        return getLevel(player) * 10 + getAllSkillPoints(player);
    }

    /**
     * Positive when the attacker has more.
     */
    public static int getCombatPowerDifference(EntityPlayer attacker, EntityPlayer defender)
    {
        return getCombatPower(attacker) - getCombatPower(defender);
    }

    /**
     * rankIndex is the legacy int that getRank produces.
     */
    public static boolean isLeaderRank(int rankIndex)
    {
        return RelationshipsConfig.canManageRelationships(rankIndex);
    }

    public static boolean isLeader(EntityPlayer player)
    {
        return isLeaderRank(getRank(player));
    }

    /**
     * Same check that isLeader makes.
     */
    public static boolean canManageRelationships(EntityPlayer player)
    {
        return RelationshipsConfig.canManageRelationships(getRank(player));
    }

    public static boolean isFromMajorVillage(EntityPlayer player)
    {
        String aff = getAffiliationName(player);
        return "Konoha".equals(aff) ||
                "Suna".equals(aff) ||
                "Kiri".equals(aff) ||
                "Kumo".equals(aff) ||
                "Iwa".equals(aff);
    }

    /**
     * Only index 0 counts here, not the "None" name that PlayerPvPData.hasNoAffiliation also
     * accepts.
     */
    public static boolean hasNoAffiliation(EntityPlayer player)
    {
        return getAffiliation(player) == 0;
    }

    /**
     * Gives text such as name [affiliation/rank] Lv.12 SP:80; a player without data shows just
     * their name followed by "(no data)".
     */
    public static String formatPlayerInfo(EntityPlayer player)
    {
        PlayerPvPData data = getPlayerData(player);
        if (data == null)
            return player.func_70005_c_() + " (no data)";

        return String.format("%s [%s/%s] Lv.%d SP:%d",
                data.playerName,
                data.affiliationName,
                data.rankName,
                data.level,
                data.allSkillPoints
        );
    }
}
