/*
 * Checks that a Hokage can promote a Jonin of the same village to Advisor and later remove it. The
 * rank and the tracked Advisor count follow each step, and the removal restores the Jonin rank.
 */
package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 6: Promote and demote. */
class PromoteAndDemoteTest extends ServerTestBase {

    @Test
    void theHokagePromotesAndRemovesAnAdvisor() throws Exception {
        run("login Tsunade", "login Shizune", "set Tsunade affiliation Konoha", "set Shizune affiliation Konoha",
                "set Tsunade rank Hokage", "set Shizune rank Jonin");

        // The console list is read right after the promotion, so the Advisor count of 1 out of a
        // limit of 2 reflects it at once.
        String out = text("as Tsunade /narutopromote Shizune Advisor", "/villageranks list Konoha Advisor");
        assertTrue(out.contains("[to Tsunade] Promoted Shizune to Advisor."), out);
        assertTrue(out.contains("[to Shizune] You have been promoted to Advisor by Tsunade!"), out);
        assertTrue(out.contains("[to Server] Konoha: Advisor: 1/2"), out);
        assertEquals("Advisor", rank("Shizune"));

        // Removing takes the count back to 0 of 2 and gives back the rank held before the
        // promotion, Jonin.
        out = text("as Tsunade /narutopromote Shizune remove", "/villageranks list Konoha Advisor");
        assertTrue(out.contains("[to Tsunade] Removed Advisor from Shizune."), out);
        assertTrue(out.contains("[to Shizune] Your Advisor rank has been removed by Tsunade."), out);
        assertTrue(out.contains("[to Server] Konoha: Advisor: 0/2"), out);
        assertEquals("Jonin", rank("Shizune"));
    }
}
