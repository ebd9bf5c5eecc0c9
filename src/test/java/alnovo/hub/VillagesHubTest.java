/*
 * Walks a Kage from the hub into My Village and then into its full statistics, checking each
 * screen's slots. The member counts come from one online member, Naruto, and one stored member who
 * never logs in, Shikamaru.
 */
package alnovo.hub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 9: Villages hub. */
class VillagesHubTest extends ServerTestBase {

    @Test
    void hubOpensMyVillageWithItsButtonsAndItsFullStatistics() {
        // Shikamaru gets an affiliation without logging in, which makes the 2 members and 1 online
        // asserted below.
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage", "set Shikamaru affiliation Konoha");
        String gui = text("as Naruto /villages", "gui Naruto");
        assertTrue(gui.contains("[Naruto sees \"Villages Hub\"]"), gui);
        assertTrue(gui.contains("  19: minecraft:wool x1 @5 \"Konoha\""), gui);
        assertTrue(gui.contains("  21: minecraft:book x1 @0 \"Village Statistics\""), gui);
        assertTrue(gui.contains("  25: minecraft:diamond_helmet x1 @0 \"Rank Holders\""), gui);

        gui = text("click Naruto 19", "gui Naruto");
        assertTrue(gui.contains("  11: minecraft:skull x2 @3 \"Member Info\" lore [Total Members: 2, Online Now: 1]"), gui);
        // Rank entries list their holders in the lore, here the one Kage, Naruto.
        assertTrue(gui.contains("  30: minecraft:diamond_helmet x1 @0 \"Kage (1)\" lore [- Naruto]"), gui);
        assertTrue(gui.contains("  38: minecraft:chest x1 @0 \"Village Bank\""), gui);
        assertTrue(gui.contains("  40: minecraft:ender_pearl x1 @0 \"Fast Travel\""), gui);
        assertTrue(gui.contains("  42: minecraft:book x1 @0 \"Full Statistics\""), gui);

        // Slot 42, Full Statistics, opens the same per-village statistics screen that HubRulesTest
        // reaches from the stats list.
        gui = text("click Naruto 42", "gui Naruto");
        assertTrue(gui.contains("  4: minecraft:wool x1 @5 \"Konoha Statistics\" lore [Total Members: 2, Currently Online: 1]"), gui);
        assertTrue(gui.contains("  30: minecraft:wool x1 @0 \"Kage\" lore [Count: 1]"), gui);
        assertTrue(gui.contains("  39: minecraft:diamond_helmet x1 @0 \"Kage (1)\" lore [- Naruto]"), gui);
    }
}
