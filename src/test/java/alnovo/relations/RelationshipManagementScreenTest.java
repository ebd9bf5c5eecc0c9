/*
 * Walks through the relationship screen for Suna as Konoha's Kage: the war button at slot 10
 * declares war, broadcasts it and updates both the status paper and the button. The back button at
 * slot 22 then returns to the Villages Hub.
 */
package alnovo.relations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 8: Relationship management screen. */
class RelationshipManagementScreenTest extends ServerTestBase {

    @Test
    void warButtonDeclaresWarAndBackReturnsToTheHub() {
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage", "as Naruto /vr gui Suna");
        String gui = text("gui Naruto");
        assertTrue(gui.contains("[Naruto sees \"Manage Relations: Suna\"]"), gui);
        assertTrue(gui.contains("  10: minecraft:wool x1 @14 \"Declare War\""), gui);

        String out = text("click Naruto 10", "gui Naruto");
        assertTrue(out.contains("[to all] [Villages] Konoha has declared WAR on Suna!"), out);
        assertTrue(out.contains("  4: minecraft:paper x1 @0 \"Relations with Suna\" lore [Current Status: War"), out);
        assertTrue(out.contains("  10: minecraft:wool x1 @14 \"Currently at War\""), out);

        // The tick between the click and the window check lets the hub replace the relations
        // screen.
        out = text("click Naruto 22", "tick", "gui Naruto");
        assertTrue(out.contains("[Naruto sees \"Villages Hub\"]"), out);
        assertTrue(out.contains("  23: minecraft:paper x1 @0 \"Relationships\""), out);
    }
}
