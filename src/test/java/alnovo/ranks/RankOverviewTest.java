/*
 * Checks the two read-only views of rank tracking for a Konoha Hokage: the list of limits and
 * holder counts, and the holder details for one rank.
 */
package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 5: Rank overview. */
class RankOverviewTest extends ServerTestBase {

    @Test
    void listAndInfoShowTheTrackedHokage() throws Exception {
        // The 20 ticks let the Hokage be tracked before the views are read.
        run("login Tsunade", "set Tsunade affiliation Konoha", "set Tsunade rank Hokage", "tick 20");

        String out = text("/villageranks list Konoha", "/villageranks info Konoha Hokage");

        // The list covers each limited rank of the village as holders/limit, and Hokage shows 1/1.
        assertTrue(out.contains("[to Server] Konoha: AnbuCaptain: 0/1, Advisor: 0/2, ShadowKage: 0/1, Hokage: 1/1"), out);
        // The match ends at "(assigned: " because the time that follows varies from run to run.
        assertTrue(out.contains("[to Server] === Hokage in Konoha ===\n[to Server] Limit: 1\n"
                + "[to Server] Current holders: 1\n[to Server] (oldest first)\n[to Server]  1. Tsunade (assigned: "), out);
    }
}
