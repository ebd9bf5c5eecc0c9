/*
 * Checks that a Kage's declaration of war is broadcast and saved to relationships.json, and that
 * after a restart the other village sees it through the /relation view and /villagerelation list
 * commands.
 */
package alnovo.relations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 7: Village relations. */
class VillageRelationsTest extends ServerTestBase {

    @Test
    void kageDeclaresWarWhichIsBroadcastSavedAndListed() throws Exception {
        // Gaara's affiliation is set before he logs in; he first logs in after the restart.
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage", "set Gaara affiliation Suna");
        String out = text("as Naruto /vr war Suna");
        assertTrue(out.contains("[to all] [Villages] Konoha has declared WAR on Suna!"), out);
        assertTrue(out.contains("[to Naruto] Relationship updated."), out);
        assertTrue(read(dataFile("relationships.json")).matches("(?s).*\"Konoha:Suna\": \\{\\s*\"type\": \"WAR\".*"));

        // After the stop and start, the later checks depend on what was read back from the file.
        stop();
        start();
        out = text("login Gaara", "as Gaara /relation view", "as Gaara /villagerelation list");
        assertTrue(out.contains("[to Gaara] === Suna Relationships ==="), out);
        assertTrue(out.contains("[to Gaara] Konoha: War"), out);
        assertTrue(out.contains("[to Gaara] Konoha <-> Suna: War"), out);
    }
}
