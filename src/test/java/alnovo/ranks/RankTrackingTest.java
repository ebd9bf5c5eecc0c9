/*
 * Checks that a tracked rank change is saved to rank_tracking.json: Sakura joins Konoha as Jonin,
 * is promoted to Advisor, and the saved record names her, both ranks and her affiliation.
 */
package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 3: Rank tracking. */
class RankTrackingTest extends ServerTestBase {

    @Test
    void aGainedTrackedRankIsRecordedWithTheRankBeforeIt() throws Exception {
        // The 20 ticks after each rank change let the server run between changes, so Jonin is seen
        // before Advisor replaces it.
        run("login Sakura", "set Sakura affiliation Konoha", "set Sakura rank Jonin", "tick 20",
                "set Sakura rank Advisor", "tick 20");

        String json = read(dataFile("rank_tracking.json"));
        assertTrue(json.contains("\"playerName\": \"Sakura\""), json);
        assertTrue(json.contains("\"previousRank\": \"Jonin\""), json);
        assertTrue(json.contains("\"currentTrackedRank\": \"Advisor\""), json);
        // The affiliation is expected as the number 9, not as the name Konoha.
        assertTrue(json.contains("\"currentAffiliation\": 9"), json);
    }
}
