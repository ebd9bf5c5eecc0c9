/*
 * Runs a full territory capture. With territories enabled, Hokage creates Leaf and claims it for
 * Konoha; Gaara of Suna, at war with Konoha, walks in, starts a contest and takes the territory,
 * and the new owner is saved.
 */
package alnovo.territory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 18: Territories. */
class TerritoriesTest extends ServerTestBase {

    @Test
    void villagerAtWarWalksInContestsAndCaptures() throws Exception {
        setConfig("Territory.cfg", "enabled", "true");
        // Claiming starts a wall-clock cooldown (300 s by default); the config sets it to none.
        setConfig("Territory.cfg", "cooldownSeconds", "0");
        run("/villagesreload territory",
            "login Hokage op", "login Gaara",
            "set Hokage affiliation Konoha", "set Gaara affiliation Suna", "set Gaara rank Kazekage",
            "as Gaara /vr war Konoha",
            "move Hokage 100 64 100", "as Hokage /territory create Leaf 20",
            "as Hokage /territory claim leaf Konoha", "move Hokage 0 64 0");

        // A location check within ten ticks of the move reports the entry.
        String walk = text("move Gaara 110 64 100", "tick 10");
        assertTrue(walk.contains("[to Gaara] You have entered Leaf (Konoha)"), walk);

        // 100 more ticks are five seconds of contest at 1% a second, so progress reads 5%.
        String contest = text("tick 100", "/territory info leaf");
        assertTrue(contest.contains("[to Gaara] Suna is contesting Leaf!"), contest);
        assertTrue(contest.contains("Contest: Suna at 5%"), contest);

        // A further 1900 ticks, or 95 seconds, carry the contest from 5% to 100%, and Leaf is
        // captured.
        String capture = text("tick 1900", "/territory info leaf");
        assertTrue(capture.contains("[to all] Leaf has been captured by Suna!"), capture);
        assertTrue(capture.contains("Owner: Suna"), capture);
        assertTrue(read(dataFile("territories.json")).contains("\"ownerAffiliation\": \"Suna\""));
    }
}
