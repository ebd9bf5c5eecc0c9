/*
 * Drives one bank session for a Konoha member through scripted clicks. It then checks three
 * records of that session: the open screen, the saved page in village_banks.json and the lines in
 * bank_transactions.log.
 */
package alnovo.bank;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import alnovo.ServerTestBase;

/** Job 14: Bank screen. */
class BankScreenTest extends ServerTestBase {

    @Test
    void depositShiftClickAndWithdrawAreSavedAndLogged() throws IOException {
        run("login Naruto", "set Naruto affiliation Konoha", "give Naruto diamond 10", "give Naruto arrow 4",
                "as Naruto /vb");
        run("click Naruto 81", "click Naruto 0");   // diamonds put down by hand
        run("click Naruto 82 0 1");                 // arrows shift-clicked in
        run("click Naruto 0 1");                    // right click takes half the diamonds

        String gui = text("gui Naruto");
        // Ten diamonds went into slot 0 and the right click took half of them, so 5 remain; the
        // four arrows stay whole in slot 1.
        assertTrue(gui.contains("  0: minecraft:diamond x5 @0"), gui);
        assertTrue(gui.contains("  1: minecraft:arrow x4 @0"), gui);

        // The close comes before the inventory and the files are read, and the 5 diamonds taken by
        // the right click are expected back in inventory slot 0.
        run("close Naruto", "tick");
        assertTrue(text("inv Naruto").contains("0: minecraft:diamond x5"));
        // Bank key "9" matches Konoha's ID in the log lines (ID:9); its first page must hold items
        // in slots 0 and 1 and nothing in slot 2.
        JsonArray page = new JsonParser().parse(read(dataFile("village_banks.json"))).getAsJsonObject()
                .getAsJsonObject("banks").getAsJsonArray("9").get(0).getAsJsonArray();
        assertTrue(!page.get(0).isJsonNull() && !page.get(1).isJsonNull() && page.get(2).isJsonNull(), page.toString());

        // Deposits are logged with the full amounts put in, 10 and 4, and the withdrawal with the
        // 5 taken back out.
        String log = read(dataFile("bank_transactions.log"));
        assertTrue(log.contains("DEPOSIT | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Item: 10x Diamond (minecraft:diamond)"), log);
        assertTrue(log.contains("DEPOSIT | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Item: 4x Arrow (minecraft:arrow)"), log);
        assertTrue(log.contains("WITHDRAW | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Item: 5x Diamond (minecraft:diamond)"), log);
    }
}
