/*
 * Tests the rules of territory contests and the checks of the /territory command. Each test starts
 * from one Konoha-owned territory, Leaf, and Gaara of Suna, at war with Konoha only when asked.
 * Progress grows while attackers stand inside alone, decays when defenders are present or the
 * attacker leaves, moves with kills, and is held off by a cooldown that a claim or capture starts.
 * Other tests cover the need for war, an unreadable territories.json, distance in /territory info,
 * enter messages and refused arguments.
 */
package alnovo.territory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Rules of territory contests (job 18) and of /territory's checks (job 19). */
class TerritoryRulesTest extends ServerTestBase {

    /** /territory info within seconds of the 300 s cooldown starting. */
    private static final String FULL_COOLDOWN = "(?s).*Cooldown: (5m 0s|4m 5\\ds).*";

    /**
     * Territory.cfg enabled plus the given key/value pairs; Konoha's Hokage creates and claims Leaf
     * (100, 100, radius 20) and stands outside; Gaara of Suna, at war with Konoha when war is set.
     * Leaves the server at tick 0.
     */
    private void setUp(boolean war, String... config) throws IOException {
        setConfig("Territory.cfg", "enabled", "true");
        // The config arguments must come as key/value pairs; an odd count ends in an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < config.length; i += 2) {
            setConfig("Territory.cfg", config[i], config[i + 1]);
        }
        // Hokage claims Leaf while standing at its centre, then moves to 0, 0 so he does not count
        // as a defender; the claim starts the cooldown, which most tests here set to zero.
        run("/villagesreload territory", "login Hokage op", "login Gaara",
            "set Hokage affiliation Konoha", "set Gaara affiliation Suna", "set Gaara rank Kazekage",
            war ? "as Gaara /vr war Konoha" : "",
            "move Hokage 100 64 100", "as Hokage /territory create Leaf 20",
            "as Hokage /territory claim leaf Konoha", "move Hokage 0 64 0");
    }

    @Test
    void attackersAloneGainProgressAndDefendersPresentDecayItToDefended() throws Exception {
        setUp(true, "cooldownSeconds", "0");
        // Locations are checked every 10 ticks, contests every 20 at 1% a second up, 2% down.
        assertTrue(text("move Gaara 110 64 100", "tick 100", "/territory info leaf").contains("Contest: Suna at 5%"));

        // With Hokage inside, defenders are present, so the next second takes away 2%: 5% becomes
        // 3%.
        String defended = text("move Hokage 100 64 100", "tick 20", "/territory info leaf");
        assertTrue(defended.contains("Contest: Suna at 3%"), defended);
        // Two more seconds take 3% past zero, which ends the contest as defended and tells both
        // players.
        defended = text("tick 40", "/territory info leaf");
        assertTrue(defended.contains("[to Gaara] Leaf has been successfully defended!"), defended);
        assertTrue(defended.contains("[to Hokage] Leaf has been successfully defended!"), defended);
        assertTrue(defended.contains("Contest: none"), defended);
    }

    @Test
    void progressDecaysOnceTheAttackerHasLeft() throws Exception {
        setUp(true, "cooldownSeconds", "0");
        // Five seconds of contest leave progress at 5%.
        run("move Gaara 110 64 100", "tick 100");

        // The location check ten ticks after the move reports the exit.
        String left = text("move Gaara 0 64 0", "tick 10");
        assertTrue(left.contains("[to Gaara] You have left Leaf"), left);
        // The next contest update, 20 ticks after the move, decays 5% to 3%; two more seconds
        // clear it.
        assertTrue(text("tick 10", "/territory info leaf").contains("Contest: Suna at 3%"));
        assertTrue(text("tick 40", "/territory info leaf").contains("Contest: none"));
    }

    @Test
    void killingADefenderAddsProgressAndKillingTheContesterTakesItAway() throws Exception {
        setUp(true, "cooldownSeconds", "0");
        // Both players stand inside Leaf for the kills.
        run("move Hokage 100 64 100", "move Gaara 110 64 100");

        // Killing the defender adds 5%; the contester's death below then takes 3%, leaving 2%.
        String kill = text("kill Gaara Hokage", "/territory info leaf");
        assertTrue(kill.contains("[to Gaara] +5% contest progress for killing a defender!"), kill);
        assertTrue(kill.contains("Contest: Suna at 5%"), kill);

        String defence = text("kill Hokage Gaara", "/territory info leaf");
        assertTrue(defence.contains("[to Hokage] Contest progress reduced by 3%!"), defence);
        assertTrue(defence.contains("Contest: Suna at 2%"), defence);
    }

    @Test
    void claimAndCaptureStartTheCooldownThatHoldsContestsOff() throws Exception {
        // The cooldown keeps its default here and the claim in setUp has just started it; at 100%
        // a second the first contest update would capture Leaf if nothing held it.
        setUp(true, "progressPerSecondPresence", "100");
        // Two contest updates pass with Gaara inside, yet no contest starts and the cooldown still
        // shows nearly all of its 300 s.
        String held = text("move Gaara 110 64 100", "tick 40", "/territory info leaf");
        assertFalse(held.contains("contesting"), held);
        assertTrue(held.contains("Contest: none"), held);
        assertTrue(held.matches(FULL_COOLDOWN), held);
        // During the cooldown, killing a defender adds no progress either.
        String kill = text("move Hokage 100 64 100", "kill Gaara Hokage", "move Hokage 0 64 0", "/territory info leaf");
        assertFalse(kill.contains("contest progress"), kill);
        assertTrue(kill.contains("Contest: none"), kill);

        // The cooldown counts wall-clock time from lastContestTime; moved back past it here.
        TerritoryData.getTerritory("leaf").setLastContestTime(System.currentTimeMillis() - 300000L);
        // With the cooldown over, one contest update at 100% a second both starts the contest and
        // captures Leaf, and the capture starts a fresh cooldown.
        String captured = text("tick 20", "/territory info leaf");
        assertTrue(captured.contains("[to Gaara] Suna is contesting Leaf!"), captured);
        assertTrue(captured.contains("[to all] Leaf has been captured by Suna!"), captured);
        assertTrue(captured.contains("Owner: Suna"), captured);
        assertTrue(captured.contains("Contest: none"), captured);
        assertTrue(captured.matches(FULL_COOLDOWN), captured);
        assertTrue(read(dataFile("territories.json")).contains("\"ownerAffiliation\": \"Suna\""));
    }

    @Test
    void requireWarToContestKeepsANeutralVillageOut() throws Exception {
        // Without war, Suna standing inside Leaf does not contest it.
        setUp(false, "cooldownSeconds", "0");
        String neutral = text("move Gaara 110 64 100", "tick 40", "/territory info leaf");
        assertFalse(neutral.contains("contesting"), neutral);
        assertTrue(neutral.contains("Contest: none"), neutral);

        // Once war is declared, the next contest update starts the contest at 1%.
        String war = text("as Gaara /vr war Konoha", "tick 20", "/territory info leaf");
        assertTrue(war.contains("[to Gaara] Suna is contesting Leaf!"), war);
        assertTrue(war.contains("Contest: Suna at 1%"), war);
    }

    @Test
    void anUnreadableTerritoryFileIsKeptAsideFromTheNextSave() throws Exception {
        // With no extra keys, setUp keeps the default cooldown; nothing here contests.
        setUp(false);
        stop();
        truncate("territories.json");
        start();

        // Creating Sand makes a save happen over the unreadable file.
        run("login Hokage op", "as Hokage /territory create Sand 20");
        stop();
        // Stopping first means the checks see the files as the shutdown leaves them: Leaf only in
        // the .corrupt copy, Sand in the new file.
        assertTrue(read(dataFile("territories.json.corrupt")).contains("\"name\": \"Leaf\""));
        assertTrue(read(dataFile("territories.json")).contains("\"name\": \"Sand\""));
    }

    @Test
    void infoGivesTheDistanceFromFarAway() throws Exception {
        setUp(false);
        // Hokage stands 50000 blocks along x from Leaf's centre at 100, 100.
        assertTrue(text("move Hokage 50100 64 100", "as Hokage /territory info leaf").contains("(50000.0 blocks from you)"));
    }

    @Test
    void setEnterMessageIsShownOnTheWayIn() throws Exception {
        setUp(false);
        // %territory% and %owner% become Leaf and Konoha, and the &b code leaves nothing before
        // "Welcome" in Gaara's message.
        String set = text("/territory set leaf enter &bWelcome to %territory% of %owner%",
            "move Gaara 110 64 100", "tick 10");
        assertTrue(set.contains("[to Server] Updated enter of leaf."), set);
        assertTrue(set.contains("[to Gaara] Welcome to Leaf of Konoha"), set);
    }

    @Test
    void commandRefusesUnknownIdBadNumberAndUnknownAffiliation() throws Exception {
        setUp(false);
        // Each of the three commands fails for its own reason; the final list still shows only
        // Leaf, owned by Konoha, and no Sand.
        String out = text("/territory delete nope", "as Hokage /territory create Sand big",
            "/territory claim leaf Atlantis", "/territory list");
        assertTrue(out.contains("[to Server] Unknown territory: nope"), out);
        assertTrue(out.contains("[to Hokage] Invalid number: big"), out);
        assertTrue(out.contains("[to Server] Unknown affiliation: Atlantis"), out);
        assertTrue(out.contains("=== Territories (1) ===\n[to Server] leaf Leaf at 100, 100 r20 dim 0 - Konoha"), out);
    }
}
