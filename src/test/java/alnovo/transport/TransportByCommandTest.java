/*
 * Checks transport by command: an operator sets Suna's location where he stands, it is written to
 * transport_locations.yml, and Naruto of Konoha pays to travel there.
 */
package alnovo.transport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 10: Transport by command. */
class TransportByCommandTest extends ServerTestBase {

    @Test
    void operatorSetsAVillageLocationAndAPlayerPaysToTravelThere() throws Exception {
        setConfig("Transport.cfg", "enablePayment", "true");
        String set = text("/villagesreload transport", "login Hashirama op", "move Hashirama 100 64 200",
                "as Hashirama /ntp set suna");
        assertTrue(set.contains("[to Hashirama] Transport location for Suna set to your current position."), set);
        assertTrue(read(dataFile("transport_locations.yml")).contains("Suna:\n  x: 100.0\n  y: 64.0\n  z: 200.0\n"));

        String trip = text("login Naruto", "set Naruto affiliation Konoha",
                "give Naruto NarutoDestination:RyoGold 2", "as Naruto /narutotransport tp Suna");
        assertTrue(trip.contains("[Naruto is now at 100.0, 64.0, 200.0 in dimension 0]"), trip);
        assertTrue(trip.contains("[to Naruto] Transported to Suna! (-100 Ryo)"), trip);
    }
}
