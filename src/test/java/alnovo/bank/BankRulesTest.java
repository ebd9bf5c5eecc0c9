/*
 * Tests the bank's rules by sending console lines and checking what is printed, the gui listing,
 * the transaction log and the saved JSON. Before each start, the extension writes Bank.cfg with a
 * three-page limit and nether stars blacklisted. A test then logs players in, sets their
 * affiliation and rank, opens the bank and clicks slots. In these tests, clicking 46 changes the
 * current page's mode, 47 sorts, 53 turns to the next page, and 81 and 82 are the player's own
 * slots.
 */
package alnovo.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import alnovo.ServerTestBase;

/** Rules of the village bank (jobs 12-14): access, pages, page modes, blacklist, sort, saving. */
class BankRulesTest extends ServerTestBase {

    /**
     * BankStorage.MAX_PAGES takes Bank.cfg's maxPages (10 by default) once, when the JVM's first
     * server start loads the class; a later setConfig with reload or restart cannot raise it. So
     * Bank.cfg is written before every start: 3 pages at most, nether stars blacklisted.
     */
    @RegisterExtension
    static final BeforeEachCallback BANK_CFG =
            context -> writeBankCfg(((BankRulesTest) context.getRequiredTestInstance()).runDir);

    static void writeBankCfg(File runDir) throws IOException {
        File cfg = new File(runDir, "config/AlnoVo/Bank.cfg");
        // The run folder is empty before the mod starts, so the config folder must be created for
        // the file to be written.
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), ("general {\n    I:maxPages=3\n}\n\nrestrictions {\n"
                + "    S:blacklistedItems <\n        minecraft:nether_star\n     >\n}\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Naruto, Kage of Konoha, and Sasuke, a Konoha Genin. */
    private void konoha() {
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage",
                "login Sasuke", "set Sasuke affiliation Konoha", "set Sasuke rank Genin");
    }

    /** Gives the item, picks it up from hotbar slot 0 and puts it into the bank slot; returns what was printed. */
    private List<String> deposit(String player, String item, int count, int slot) {
        return run("give " + player + " " + item + " " + count, "click " + player + " 81", "click " + player + " " + slot);
    }

    private String log() throws IOException {
        return read(dataFile("bank_transactions.log"));
    }

    @Test
    void pageModesBindMembersButNotLeaders() throws IOException {
        // Naruto's Kage rank lets him toggle the mode with slot 46, while Sasuke's Genin rank is
        // refused below.
        konoha();
        assertEquals(Arrays.asList("[to Naruto] Page mode set to: Deposit Only"), run("as Naruto /vb", "click Naruto 46"));
        run("close Naruto", "as Sasuke /vb");

        assertEquals(Arrays.asList("[to Sasuke] Only Kages, Advisors, and ShadowKages can change page modes!"),
                run("click Sasuke 46"));
        deposit("Sasuke", "diamond", 10, 0);
        // A member clicking an item on a Deposit Only page is refused, and the stack stays in bank
        // slot 0.
        assertEquals(Arrays.asList("[to Sasuke] This page is Deposit Only!"), run("click Sasuke 0"));
        assertTrue(text("gui Sasuke").contains("  0: minecraft:diamond x10 @0"));
        run("close Sasuke");

        // The Kage withdraws from the deposit-only page, makes it withdraw-only and deposits again.
        assertEquals(Arrays.asList("[Naruto holds minecraft:diamond x10 @0 \"Diamond\"]"), run("as Naruto /vb", "click Naruto 0"));
        // Slot 46 moves the mode on from Deposit Only to Withdraw Only, and the next click puts
        // the held diamonds back in slot 0; leaders can deposit on a page that binds members.
        run("click Naruto 46", "click Naruto 0", "close Naruto");

        run("as Sasuke /vb");
        // The refused deposit leaves the arrows on Sasuke's cursor, so the next line first puts
        // them back in slot 81 before withdrawing the diamonds.
        assertTrue(deposit("Sasuke", "arrow", 2, 1).contains("[to Sasuke] This page is Withdraw Only!"));
        assertTrue(text("click Sasuke 81", "click Sasuke 0").contains("[Sasuke holds minecraft:diamond x10 @0 \"Diamond\"]"));

        String log = log();
        // The log numbers the first page as Page 1, and both mode steps are logged with their old
        // and new modes.
        assertTrue(log.contains("MODE_CHANGE | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Normal -> Deposit Only"), log);
        assertTrue(log.contains("MODE_CHANGE | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Deposit Only -> Withdraw Only"), log);
    }

    @Test
    void swappingAStackForAnotherItemLogsBothAndAReloadKeepsWhatIsNotYetSaved() throws IOException {
        konoha();
        run("as Naruto /vb");
        deposit("Naruto", "diamond", 3, 0);
        // Clicking arrows onto the diamonds in slot 0 swaps them, and slot 82 then takes the
        // diamonds now held. The reload that follows checks that the arrows survive even though no
        // save tick has run.
        run("give Naruto arrow 3", "click Naruto 81", "click Naruto 0", "click Naruto 82");

        String log = log();
        assertTrue(log.contains("WITHDRAW | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Item: 3x Diamond (minecraft:diamond)"), log);
        assertTrue(log.contains("DEPOSIT | Player: Naruto | Bank: Konoha (ID:9) | Page: 1 | Item: 3x Arrow (minecraft:arrow)"), log);
        String gui = text("/villagesreload bank", "as Naruto /vb", "gui Naruto");
        assertTrue(gui.contains("  0: minecraft:arrow x3 @0"), gui);
    }

    @Test
    void anItemHeldOnTheCursorIsHandedBackWhenAnotherScreenOpens() {
        konoha();
        run("login Gaara", "set Gaara affiliation Suna", "give Naruto diamond 4", "as Naruto /vb", "click Naruto 81");
        for (String open : new String[] {"/vb", "/villages", "/vr gui Suna", "/ntp gui"}) {
            // After checking the inventory, the player closes the screen, reopens the bank and
            // picks the diamonds up again so the next screen starts from the same state.
            List<String> out = run("as Naruto " + open, "inv Naruto", "close Naruto", "as Naruto /vb", "click Naruto 81");
            assertTrue(out.contains("  0: minecraft:diamond x4 @0 \"Diamond\""), open + ": " + out);
        }
    }

    @Test
    void blacklistedItemIsRefusedByClickAndByShiftClick() throws IOException {
        run("login Sasuke", "set Sasuke affiliation Konoha", "give Sasuke nether_star 2", "as Sasuke /vb");

        // A normal click into bank slot 0 is refused, and the nether stars stay on Sasuke's
        // cursor.
        assertTrue(text("click Sasuke 81", "click Sasuke 0").endsWith(
                "[to Sasuke] This item cannot be stored in the bank!\n[Sasuke holds minecraft:nether_star x2 @0 \"Nether Star\"]"));
        run("click Sasuke 81");
        // The second attempt is the "click Sasuke 81 0 1" form, which moves the stack straight
        // from slot 81 without picking it up first. It is refused the same way, so the log must
        // hold exactly two BLACKLIST_REJECT lines.
        assertEquals(Arrays.asList("[to Sasuke] This item cannot be stored in the bank!"), run("click Sasuke 81 0 1"));

        String gui = text("gui Sasuke");
        assertTrue(gui.contains("  81: minecraft:nether_star x2") && !gui.contains("  0: "), gui);
        String reject = "BLACKLIST_REJECT | Player: Sasuke | Bank: Konoha (ID:9) | Item: 2x Nether Star (minecraft:nether_star)";
        assertEquals(2L, Arrays.stream(log().split("\n")).filter(line -> line.contains(reject)).count());
    }

    @Test
    void sortStacksAndOrdersAllPagesClosesViewersAndCoolsDown() {
        konoha();
        // The console raises Konoha to two pages, and Sasuke then places diamonds and arrows on
        // page 1 and 60 more diamonds on page 2.
        run("/vbp 2 Konoha", "as Sasuke /vb");
        deposit("Sasuke", "diamond", 10, 2);
        deposit("Sasuke", "arrow", 3, 4);
        run("click Sasuke 53");
        deposit("Sasuke", "diamond", 60, 0);
        run("as Naruto /vb");

        List<String> out = run("click Sasuke 47");
        assertTrue(out.contains("[to Naruto] Bank closed for sorting."), out.toString());
        assertTrue(out.contains("[to Sasuke] Bank sorted and items stacked! Reopen to see changes."), out.toString());
        // Sorting closes every open view of the bank, so Naruto is left with no window.
        assertEquals(Arrays.asList("[Naruto has no window open]"), run("gui Naruto"));

        String page1 = text("as Sasuke /vb", "gui Sasuke");
        // The 10 + 60 = 70 diamonds stack into 64 and 6, and every item gathers on page 1 with the
        // arrows first, leaving page 2 empty.
        assertTrue(page1.contains("  0: minecraft:arrow x3 @0") && page1.contains("  1: minecraft:diamond x64 @0")
                && page1.contains("  2: minecraft:diamond x6 @0") && !page1.contains("  3: "), page1);
        assertFalse(text("click Sasuke 53", "gui Sasuke").contains("  0: "));

        // A second sort right after the first is refused while the cooldown runs.
        assertTrue(text("click Sasuke 47").contains("[to Sasuke] Sort on cooldown! Wait "));
    }

    @Test
    void pagesModesAndItemsSurviveRestart() throws Exception {
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage", "as Naruto /vbp 2",
                "as Naruto /vb", "click Naruto 53");
        deposit("Naruto", "gold_ingot", 7, 3);
        run("click Naruto 46", "close Naruto");
        stop();

        JsonObject json = new JsonParser().parse(read(dataFile("village_banks.json"))).getAsJsonObject();
        assertEquals(2, json.getAsJsonObject("unlockedPages").get("9").getAsInt());
        // The mode set while viewing page 2 is stored under key "1", while the page count for bank
        // "9" is 2.
        assertEquals("DEPOSIT_ONLY", json.getAsJsonObject("pageModes").getAsJsonObject("9").get("1").getAsString());

        start();
        String gui = text("login Naruto", "as Naruto /vb", "click Naruto 53", "gui Naruto");
        assertTrue(gui.contains("  3: minecraft:gold_ingot x7 @0 \"Gold Ingot\""), gui);
        // The title and lore show the restored page count and the Deposit Only mode on page 2.
        assertTrue(gui.contains("\"Page 2/2\" lore [Konoha Village Bank, Total Pages: 2, Mode: Deposit Only"), gui);
    }

    @Test
    void unreadableBankFileIsRestoredFromNewestBackup() throws Exception {
        run("login Naruto", "set Naruto affiliation Konoha", "as Naruto /vb");
        deposit("Naruto", "diamond", 5, 0);
        // The first save has no earlier file to back up, so the backup folder stays empty.
        run("close Naruto", "tick");                 // first save: nothing to back up yet
        assertEquals(0, dataFile("bank_backups").list().length);
        run("as Naruto /vb");
        deposit("Naruto", "arrow", 3, 1);
        stop();                                      // the stop save backs up the first file
        assertEquals(1, dataFile("bank_backups").list().length);

        // Cut-off JSON makes the main file unreadable, so the next start must fall back to the
        // backup. That backup holds only the five diamonds, because the arrows were saved only in
        // the broken file.
        Files.write(dataFile("village_banks.json").toPath(), "{\"banks\": {\"9\": [".getBytes(StandardCharsets.UTF_8));
        start();
        String gui = text("login Naruto", "as Naruto /vb", "gui Naruto");
        assertTrue(gui.contains("  0: minecraft:diamond x5 @0") && !gui.contains("arrow"), gui);
    }

    @Test
    void anotherVillagesBankIsRefusedExceptToOperators() {
        run("login Gaara", "set Gaara affiliation Suna", "login Naruto", "set Naruto affiliation Konoha",
                "login Lee", "login Admin op");

        // Naming another village's bank, or another player and affiliation, is refused to a
        // non-operator without opening anything. A player with no affiliation cannot open a bank,
        // while an operator can open any village's bank by name.
        assertEquals(Arrays.asList("[to Gaara] Target doesn't have permission to access this bank!"), run("as Gaara /vb Konoha"));
        assertEquals(Arrays.asList("[to Gaara] Only operators can specify a different affiliation."),
                run("as Gaara /vb Gaara Konoha"));
        assertEquals(Arrays.asList("[Gaara has no window open]"), run("gui Gaara"));
        assertEquals(Arrays.asList("[to Lee] You have no village affiliation!"), run("as Lee /vb"));
        assertTrue(text("as Admin /vb Konoha", "gui Admin").contains("[Admin sees \"Konoha Bank\"]"));
    }

    @Test
    void onlyLeadersChangePagesWithinTheLimitAndHiddenPagesKeepTheirItems() {
        konoha();
        assertEquals(Arrays.asList("[to Sasuke] You don't have permission to manage this bank!"), run("as Sasuke /vbp 2"));
        // Adding 3 pages to the current 1 would make 4, over the limit of 3 set in Bank.cfg, so
        // the request is refused.
        assertEquals(Arrays.asList("[to Naruto] [Konoha] Cannot exceed 3 pages (currently 1)"), run("as Naruto /vbp +3"));

        run("as Naruto /vbp 2", "as Naruto /vb", "click Naruto 53");
        deposit("Naruto", "emerald", 4, 0);
        run("close Naruto");
        // Reducing to one page hides the emeralds on page 2 without deleting them, and raising the
        // count back to 2 shows them again.
        assertEquals(Arrays.asList("[to Naruto] [Konoha] Bank reduced to 1 pages (items on higher pages preserved but inaccessible)"),
                run("as Naruto /vbp 1"));
        String reduced = text("as Naruto /vb", "click Naruto 53", "gui Naruto");
        assertTrue(reduced.contains("\"Page 1/1\"") && !reduced.contains("emerald"), reduced);

        run("close Naruto", "as Naruto /vbp 2");
        assertTrue(text("as Naruto /vb", "click Naruto 53", "gui Naruto").contains("  0: minecraft:emerald x4 @0"));
    }

    @Test
    void commandMistakesAreReported() {
        // Commands typed at the console answer to "Server"; an unknown name and a non-numeric page
        // count are each reported in one line.
        assertEquals(Arrays.asList("[to Server] Unknown player or affiliation: Bogus"), run("/vb Bogus"));
        assertEquals(Arrays.asList("[to Server] Invalid number: abc"), run("/vbp abc Konoha"));
    }
}
