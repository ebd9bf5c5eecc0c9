/*
 * Checks the villages hub screens and subcommands: statistics built from stored player data and
 * online players, paging and back buttons, the bank and transport shortcuts, and which buttons are
 * hidden when banks are off or the player has no village. Screens are read slot by slot with
 * slot(), or by title through window().
 */
package alnovo.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Rules of the villages hub (job 9). */
class HubRulesTest extends ServerTestBase {

    /** Runs the lines, then returns the title of Naruto's open window. */
    private String window(String... lines) {
        // Only the first output line of "gui Naruto" is used; for an open window it reads like
        // [Naruto sees "Konoha Bank"].
        run(lines);
        String seen = run("gui Naruto").get(0);
        // Takes the text between the first and last quote, so "Konoha Bank" comes out of the
        // example line; a line with no quote, such as the no-window line, makes substring throw.
        return seen.substring(seen.indexOf('"') + 1, seen.lastIndexOf('"'));
    }

    @Test
    void statisticsCountMembersFromPlayerDataAndOnlinePlayersAndRefreshReadsThemAgain() {
        // Shikamaru is never logged in, so he counts only from stored data. Lee is online but has
        // no village, and Total Players still reads 3.
        run("login Naruto", "login Gaara", "login Lee",
                "set Naruto affiliation Konoha", "set Naruto level 30", "set Naruto skillpoints 100",
                "set Shikamaru affiliation Konoha", "set Shikamaru level 50", "set Shikamaru skillpoints 900",
                "set Gaara affiliation Suna", "set Gaara level 10");
        // Refresh first: the statistics are cached for 30 seconds across server starts in this JVM.
        run("as Naruto /villages stats", "click Naruto 51");
        // Konoha averages Naruto's 30 and Shikamaru's 50 to 40 levels and 100 and 900 to 500 skill
        // points, with 1 of 2 members online.
        assertTrue(slot("Naruto", 4).contains("lore [Total Players: 3,"));
        assertTrue(slot("Naruto", 9).contains("\"Konoha\" lore [Members: 2 (1 online), Avg Level: 40 (Top: 50), Avg Skills: 500,"));
        assertTrue(slot("Naruto", 10).contains("\"Suna\" lore [Members: 1 (1 online), Avg Level: 10 (Top: 10),"));

        // The second click on 51 refreshes again so that Sakura is counted.
        run("login Sakura", "set Sakura affiliation Konoha", "set Sakura level 10", "click Naruto 51");
        // Adding Sakura at level 10 with no skill points gives (30+50+10)/3 = 30 levels and 1000/3
        // = 333 skill points, so the average is truncated and not rounded.
        assertTrue(slot("Naruto", 9).contains("\"Konoha\" lore [Members: 3 (2 online), Avg Level: 30 (Top: 50), Avg Skills: 333,"));
        // Clicking the Konoha entry in slot 9 opens its detail screen, which must agree with the
        // hub figures and name Shikamaru as the top player.
        String detail = text("click Naruto 9", "gui Naruto");
        assertTrue(detail.contains("  4: minecraft:wool x1 @5 \"Konoha Statistics\" lore [Total Members: 3, Currently Online: 2]"), detail);
        assertTrue(detail.contains("\"Level Statistics\" lore [Average Level: 30, Highest Level: 50, Top Player: Shikamaru]"), detail);
    }

    @Test
    void singlePageListHasNoPageButtonsAndBackLeadsUpOneLevel() {
        // The rank holders list fits on one page here, so the page button slots 45 and 53 show
        // plain filler panes.
        run("login Naruto", "set Naruto affiliation Konoha", "as Naruto /villages ranks");
        assertTrue(slot("Naruto", 49).contains("\"Rank Holders\""));
        String first = slot("Naruto", 9);
        assertTrue(first.contains("\"Akatsuki\""), first);
        assertTrue(slot("Naruto", 45).contains("stained_glass_pane x1 @7 \" \""));
        assertTrue(slot("Naruto", 53).contains("stained_glass_pane x1 @7 \" \""));

        // Slot 17 leads one level down to Konoha's ranks; each click on 47 then goes back exactly
        // one level, first to Rank Holders and then to the hub.
        run("click Naruto 17");
        assertTrue(slot("Naruto", 4).contains("\"Konoha Ranks\""));
        assertTrue(slot("Naruto", 49).contains("\"Konoha Ranks\""));
        run("click Naruto 47");
        assertTrue(slot("Naruto", 4).contains("\"Rank Holders\""));
        run("click Naruto 47");
        assertTrue(slot("Naruto", 4).contains("\"Villages Hub\""));
        assertTrue(slot("Naruto", 49).contains("\"Villages Hub\""));
    }

    @Test
    void bankAndTransportButtonsAndSubcommandsOpenThoseScreens() {
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage");
        assertEquals("Konoha Bank", window("as Naruto /villages", "click Naruto 29", "tick"));
        assertEquals("Transport Locations", window("as Naruto /villages", "click Naruto 33", "tick"));
        assertEquals("Konoha Bank", window("as Naruto /v", "click Naruto 19", "click Naruto 38", "tick"));
        assertEquals("Transport Locations", window("as Naruto /v", "click Naruto 19", "click Naruto 40", "tick"));
        assertEquals("Konoha Bank", window("as Naruto /villages bank"));
        assertEquals("Transport Locations", window("as Naruto /villageshub transport"));
    }

    @Test
    void disabledBanksHideTheBankButtons() throws Exception {
        // Banks are switched off in Bank.cfg and reloaded before Naruto opens the hub, so the hub
        // is built under the new setting.
        setConfig("Bank.cfg", "enabled", "false");
        run("/villagesreload bank", "login Naruto", "set Naruto affiliation Konoha", "as Naruto /villages");
        // The hub's bank slot 29 and My Village's bank slot 38 are both empty, while other buttons
        // such as Full Statistics stay in place.
        assertEquals("", slot("Naruto", 29));
        run("click Naruto 19");
        assertEquals("", slot("Naruto", 38));
        assertTrue(slot("Naruto", 42).contains("\"Full Statistics\""));
        // Clicking the empty slot 38 changes nothing, and the village overview stays open.
        run("click Naruto 38", "tick");
        assertTrue(slot("Naruto", 4).contains("lore [Your village overview]"));
    }

    @Test
    void playerWithoutVillageGetsNoMyVillageOrBankButton() {
        // Lee never gets an affiliation, so both village-bound buttons are left out but Fast
        // Travel stays.
        run("login Lee", "as Lee /villages");
        assertEquals("", slot("Lee", 19));
        assertEquals("", slot("Lee", 29));
        assertTrue(slot("Lee", 33).contains("\"Fast Travel\""));
        // Clicks on the empty slots do nothing, and the hub stays open.
        run("click Lee 19", "click Lee 29", "tick");
        assertTrue(slot("Lee", 4).contains("\"Villages Hub\""));
    }

    @Test
    void helpListsTheSubcommandsAndAnUnknownOneIsRefused() {
        // Both the help and the unknown subcommand only answer in chat; neither opens a window.
        String out = text("login Naruto", "as Naruto /villages help", "as Naruto /villages bogus");
        assertTrue(out.contains("[to Naruto] /villages stats - View village statistics"), out);
        assertTrue(out.contains("[to Naruto] Unknown subcommand. Use /villages help for options."), out);
        assertTrue(text("gui Naruto").contains("[Naruto has no window open]"));
    }
}
