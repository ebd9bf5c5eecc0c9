/*
 * Checks that a Konoha member opens the village's own bank by command, and that the info
 * subcommand and the console command describe and open the same bank.
 */
package alnovo.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 12: Open a village bank and show its info. */
class OpenVillageBankTest extends ServerTestBase {

    @Test
    void memberOpensOwnBankAndReadsItsInfo() {
        run("login Naruto", "set Naruto affiliation Konoha");

        String gui = text("as Naruto /vb", "gui Naruto");
        assertTrue(gui.contains("[Naruto sees \"Konoha Bank\"]"), gui);
        assertTrue(gui.contains("49: minecraft:stained_glass_pane x1 @0 \"Page 1/1\" lore [Konoha Village Bank, Total Pages: 1"), gui);

        // With the default setup, info reports one page out of a ten-page maximum and 45 slots in
        // total.
        assertEquals(Arrays.asList("[to Naruto] === Konoha Village Bank ===", "[to Naruto] Pages: 1/10",
                "[to Naruto] Total Slots: 45"), run("as Naruto /villagebank info"));
        // The first window is closed first; the console form takes the player's name and opens
        // that player's village bank for them.
        assertEquals(Arrays.asList("[to Server] Opened Konoha bank for Naruto"), run("close Naruto", "/vbank Naruto"));
        assertTrue(text("gui Naruto").contains("[Naruto sees \"Konoha Bank\"]"));
    }
}
