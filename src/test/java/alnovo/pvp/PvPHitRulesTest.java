/*
 * Checks the village rule for melee hits: a hit on someone of the same village is cancelled with a
 * reason, and a hit on someone of a neutral village is allowed.
 */
package alnovo.pvp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 15: PvP hit rules. */
class PvPHitRulesTest extends ServerTestBase {

    @Test
    void hitOnVillageMateIsCancelledWithReasonAndHitOnNeutralVillageAllowed() {
        run("login Naruto", "login Sakura", "login Gaara",
                "set Naruto affiliation Konoha", "set Sakura affiliation Konoha", "set Gaara affiliation Suna");

        // A cancelled hit produces the reason message to the attacker first and then the cancelled
        // result.
        assertEquals(Arrays.asList(
                "[to Naruto] [PvP] Cannot attack Sakura - they are from your village (Konoha).",
                "[Naruto hits Sakura: cancelled]"), run("hurt Naruto Sakura"));
        assertEquals(Collections.singletonList("[Naruto hits Gaara: allowed]"), run("hurt Naruto Gaara"));
    }
}
