/*
 * Checks that edits to Ranks.cfg and RankPermissions.cfg change nothing until a reload. After
 * /villageranks reload the limit check runs with the new interval and a zero AnbuCaptain limit,
 * and after /villagesreload, even with a mistyped target, the promote permission is read again as
 * well.
 */
package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Rule: edited Ranks.cfg and RankPermissions.cfg values take effect on reload, without a restart. */
class RankConfigReloadTest extends ServerTestBase {

    @Test
    void reloadsTakeEditedIntervalLimitsAndPermissions() throws Exception {
        // Kakashi, an AnbuCaptain, must be tracked before the limit drops to 0; the 20 ticks
        // before the config edits let that happen.
        run("login Hiruzen", "login Kakashi", "login Iruka", "set Hiruzen affiliation Konoha",
                "set Kakashi affiliation Konoha", "set Iruka affiliation Konoha", "set Hiruzen rank Hokage",
                "set Kakashi rank AnbuCaptain", "tick 20");
        setConfig("Ranks.cfg", "checkIntervalTicks", "20");
        setConfig("Ranks.cfg", "AnbuCaptain", "0");
        setConfig("RankPermissions.cfg", "promoteAdvisor", "false");

        // Before the reload, the edited limit of 0 must not demote anyone.
        assertFalse(text("tick 1").contains("rank limits"));
        // Right after the reload a single tick runs the limit check, and Kakashi loses the rank
        // that the new limit of 0 no longer allows.
        String out = text("/villageranks reload", "tick 1");
        assertTrue(out.contains("[to Server] Configuration reloaded!"), out);
        assertTrue(out.contains("[to Kakashi] [Villages] Your Anbu Captain rank has been removed due to rank limits."), out);

        // A mistyped target reloads everything.
        out = text("/villagesreload permisions", "as Hiruzen /narutopromote Iruka Advisor");
        assertTrue(out.contains("[to Server] All configurations reloaded."), out);
        assertTrue(out.contains("[to Hiruzen] You don't have permission to assign Advisor rank."), out);
    }
}
