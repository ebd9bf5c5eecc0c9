/*
 * Checks the transport screen from start to finish. An op saves a village point for Konoha and a
 * custom point RiverDock at two positions. A Konoha-affiliated player opens the GUI and sees both
 * entries with their costs. The player then clicks the custom entry and is moved, charged and left
 * with no window open.
 */
package alnovo.transport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 11: Transport screen. */
class TransportScreenTest extends ServerTestBase {

    @Test
    void playerPicksAListedLocationPaysAndIsTeleported() throws Exception {
        setConfig("Transport.cfg", "enablePayment", "true");
        // The two RyoGold given to Naruto must cover the 150 Ryo charge that the click asserts
        // below.
        run("/villagesreload transport", "login Hashirama op", "move Hashirama 10 70 -30",
                "as Hashirama /ntp set Konoha", "move Hashirama -5 80 40", "as Hashirama /ntp set custom RiverDock",
                "login Naruto", "set Naruto affiliation Konoha", "give Naruto NarutoDestination:RyoGold 2");

        String screen = text("as Naruto /ntp gui", "gui Naruto");
        assertTrue(screen.contains("[Naruto sees \"Transport Locations\"]"), screen);
        assertTrue(screen.contains("  0: minecraft:wool x1 @5 \"Konoha\" lore [AVAILABLE, Click to teleport!, , "
                + "Relation: Your Village, Cost: Free]"), screen);
        assertTrue(screen.contains("  1: minecraft:ender_pearl x1 @0 \"Riverdock (Custom)\" lore [AVAILABLE, "
                + "Click to teleport!, , Cost: 150 Ryo]"), screen);

        // Slot 1 is the RiverDock entry, so the expected position is where Hashirama stood when
        // setting it.
        String click = text("click Naruto 1", "gui Naruto");
        assertTrue(click.contains("[Naruto is now at -5.0, 80.0, 40.0 in dimension 0]"), click);
        assertTrue(click.contains("[to Naruto] Transported to Riverdock (custom)! (-150 Ryo)"), click);
        assertTrue(click.contains("[Naruto has no window open]"), click);
    }
}
