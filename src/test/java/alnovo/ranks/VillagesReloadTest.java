/*
 * Checks that /villagesreload ranks rereads Ranks.cfg: once the Advisor limit is edited to 5, the
 * Konoha listing shows that limit with no Advisors yet.
 */
package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 2: Reload configs and data. */
class VillagesReloadTest extends ServerTestBase {

    @Test
    void reloadRanksTakesAnEditedLimit() throws Exception {
        setConfig("Ranks.cfg", "Advisor", "5");

        // Commands without an "as" prefix come from the console, so their replies go to Server.
        String out = text("/villagesreload ranks", "/villageranks list Konoha Advisor");

        assertTrue(out.contains("[to Server] Ranks configuration reloaded."), out);
        assertTrue(out.contains("[to Server] Konoha: Advisor: 0/5"), out);
    }
}
