/*
 * Exercises /territory as an operator: creating territories where Hokage stands, refusing one that
 * overlaps, listing, claiming for Konoha, showing info and deleting.
 */
package alnovo.territory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 19: Territory administration. */
class TerritoryAdministrationTest extends ServerTestBase {

    @Test
    void opCreatesListsShowsClaimsAndDeletes() throws Exception {
        setConfig("Territory.cfg", "enabled", "true");
        run("/villagesreload territory", "login Hokage op");

        // Two creations share the name Sand; only the second, far from Leaf, should succeed, and
        // its ID is the name in lower case.
        String created = text("move Hokage 100 64 100", "as Hokage /territory create Leaf 20",
            "move Hokage 130 64 100", "as Hokage /territory create Sand 10",
            "move Hokage 200 64 100", "as Hokage /territory create Sand 10");
        assertTrue(created.contains("[to Hokage] Created territory Leaf (leaf) at 100, 100 with radius 20."), created);
        // Sand at 130 reaches down to x 120, Leaf's last row: refused.
        assertTrue(created.contains("[to Hokage] Could not create Sand: the ID is taken or it overlaps another territory."), created);
        assertTrue(created.contains("[to Hokage] Created territory Sand (sand) at 200, 100 with radius 10."), created);

        String listed = text("/territory list");
        assertTrue(listed.contains("=== Territories (2) ==="), listed);
        // Each list line gives ID, name, centre, radius, dimension and owner.
        assertTrue(listed.contains("leaf Leaf at 100, 100 r20 dim 0 - Unclaimed"), listed);
        assertTrue(listed.contains("sand Sand at 200, 100 r10 dim 0 - Unclaimed"), listed);

        // The affiliation is typed in lower case and still resolves to Konoha.
        String claimed = text("/territory claim leaf konoha", "/territory info leaf", "/territory list owner Konoha");
        assertTrue(claimed.contains("[to Server] Leaf is now owned by Konoha."), claimed);
        assertTrue(claimed.contains("[to Server] === Leaf (leaf) ==="), claimed);
        assertTrue(claimed.contains("Owner: Konoha (claimed "), claimed);
        // Filtering by owner leaves only Leaf, printed right after the heading.
        assertTrue(claimed.contains("=== Territories (1) ===\n[to Server] leaf Leaf at 100, 100 r20 dim 0 - Konoha"), claimed);

        String deleted = text("/territory delete sand", "/territory list");
        assertTrue(deleted.contains("[to Server] Deleted territory sand."), deleted);
        assertTrue(deleted.contains("=== Territories (1) ==="), deleted);
        // Once deleted, Sand no longer appears in the list.
        assertTrue(!deleted.contains("sand Sand"), deleted);
    }
}
