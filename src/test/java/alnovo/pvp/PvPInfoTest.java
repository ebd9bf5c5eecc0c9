/*
 * Checks the four PvP info subcommands, status, check, rules and loot, for a Konoha player facing
 * a Suna player with three times his skill points. The loot figures come from the default pool,
 * since this class leaves PvP.cfg as it is.
 */
package alnovo.pvp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 17: PvP info. */
class PvPInfoTest extends ServerTestBase {

    @Test
    void statusCheckRulesAndLootDescribeThePlayerTheTargetAndTheConfig() {
        run("login Naruto", "login Gaara", "set Naruto affiliation Konoha", "set Gaara affiliation Suna",
                "set Naruto skillpoints 100", "set Gaara skillpoints 300");

        String status = text("as Naruto /vpvp status");
        // Combat Power reads back the 100 skill points set above.
        assertTrue(status.contains("[to Naruto] Village: Konoha") && status.contains("[to Naruto] Combat Power: 100"), status);

        String check = text("as Naruto /vpvp check gaara");
        // Naruto's 100 against Gaara's 300 is a ratio of about 0.33, under the 0.5 shown, so the
        // underdog bonus is active and the total multiplier is x2.00; the lowercase target name
        // still finds Gaara.
        assertTrue(check.contains("=== PvP Check: You vs Gaara ===") && check.contains("Relationship: Neutral")
                && check.contains("Can Attack: Yes") && check.contains("Total Multiplier: x2.00")
                && check.contains("Underdog bonus active! (ratio ≤0.5x)"), check);

        String rules = text("as Naruto /villagepvp rules");
        // Both command names, /vpvp and /villagepvp, reach the same rules output.
        assertTrue(rules.contains("Same Village: Blocked") && rules.contains("Neutral Villages: Allowed")
                && rules.contains("War Cooldown: 30s") && rules.contains("Max kills/hour: 8"), rules);

        String loot = text("as Naruto /vpvp loot");
        assertTrue(loot.contains("Items in pool: 16") && loot.contains("Total weight: 233")
                && loot.contains("NarutoDestination:xptoken (1-10x) - 17.2%"), loot);
    }
}
