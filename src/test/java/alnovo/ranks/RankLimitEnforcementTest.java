package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 4: Rank limit enforcement. */
class RankLimitEnforcementTest extends ServerTestBase {

    @Test
    void theOlderOfTwoAnbuCaptainsIsDemotedAtTheCheck() throws Exception {
        // Neji moves from Chunin to AnbuCaptain first and Lee becomes AnbuCaptain later, so Neji
        // is the older of two holders under Konoha's limit of 1.
        run("login Neji", "login Lee", "set Neji affiliation Konoha", "set Lee affiliation Konoha",
                "set Neji rank Chunin", "tick 20", "set Neji rank AnbuCaptain", "tick 20",
                "set Lee rank AnbuCaptain", "tick 20");

        // No demotion in the first 39 ticks after Lee's promotion; the check fires on the 40th.
        assertFalse(text("tick 39").contains("rank limits"));
        String out = text("tick 1");

        // The older holder is the one demoted, and he gets back Chunin, the rank he held before;
        // Lee, the newer holder, gets no message and keeps the rank.
        assertTrue(out.contains("[to Neji] [Villages] Your Anbu Captain rank has been removed due to rank limits. "
                + "Your previous rank has been restored."), out);
        assertFalse(out.contains("[to Lee]"), out);
        assertEquals("Chunin", rank("Neji"));
        assertEquals("AnbuCaptain", rank("Lee"));
    }
}
