/*
 * Tests the rules that decide whether a player may travel to a transport location and what it
 * costs, through the /ntp command and the transport screen. Three helpers set the stage: transport
 * edits Transport.cfg and reloads it, locations has the operator Hashirama place named locations
 * in a row, and member logs in a player of a village. Tests cover relations with the target
 * village, prices and coin payment with change, dimension, level and rank checks, the cooldown,
 * per-player unlocks that survive a restart, and the screen's layout and paging.
 */
package alnovo.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Rules of transport by command and by screen: relations, prices, payment, level, cooldown, unlocks. */
class TransportRulesTest extends ServerTestBase {

    /**
     * Arguments come as key then value; an odd count ends in an ArrayIndexOutOfBoundsException.
     */
    private void transport(String... keyValues) throws IOException {
        for (int i = 0; i < keyValues.length; i += 2) {
            setConfig("Transport.cfg", keyValues[i], keyValues[i + 1]);
        }
        // Every call ends with this reload, so a test can change settings partway through, as the
        // war test does.
        run("/villagesreload transport");
    }

    /** The operator Hashirama sets location i where he stands, at (10 * i, 64, 0). */
    private void locations(String... names) {
        // Hashirama logs in as operator, since a non-operator's /ntp set is refused unless the
        // rank rules allow it.
        run("login Hashirama op");
        for (int i = 0; i < names.length; i++) {
            // Location i sits at x = 10 * i; for example, locations("Konoha", "None") puts Konoha
            // at 0, 64, 0 and None at 10, 64, 0. Names starting with "custom " become custom
            // locations.
            run("move Hashirama " + (10 * i) + " 64 0", "as Hashirama /ntp set " + names[i]);
        }
    }

    private void member(String name, String affiliation) {
        run("login " + name, "set " + name + " affiliation " + affiliation);
    }

    @Test
    void warTripIsRefusedUntilAllowedAndThenPricedAsWar() throws Exception {
        transport("enablePayment", "true", "priceWar", "20");
        locations("Suna");
        member("Tsunade", "Konoha");
        // Three Silver at 9 each, 27 Ryo, cover the war price of 20, so money is not what stops
        // the first trip.
        run("set Tsunade rank Hokage", "as Tsunade /vr war Suna", "give Tsunade NarutoDestination:RyoSilver 3");

        String refused = text("as Tsunade /ntp tp Suna", "inv Tsunade");
        assertTrue(refused.contains("[to Tsunade] You cannot travel to Suna because you are at war."), refused);
        // The refused trip leaves all three Silver in place.
        assertTrue(refused.contains("RyoSilver x3"), refused);
        assertFalse(refused.contains("is now at"), refused);

        // Only the config changes; the war itself stays.
        transport("allowTransportWar", "true");
        String paid = text("as Tsunade /ntp tp Suna");
        assertTrue(paid.contains("[to Tsunade] Transported to Suna! (-20 Ryo)"), paid);
    }

    @Test
    void alliedTripPaysTheAlliedPrice() throws Exception {
        transport("enablePayment", "true", "priceAllied", "3");
        locations("Kiri");
        member("Minato", "Konoha");
        member("Mei", "Kiri");
        // Each side proposes to the other; the allied price charged below shows they end up
        // allied.
        run("set Minato rank Hokage", "set Mei rank Mizukage", "as Minato /vr ally Kiri", "as Mei /vr ally Konoha",
                "give Minato NarutoDestination:RyoBronze 3");

        assertTrue(text("as Minato /ntp tp Kiri").contains("[to Minato] Transported to Kiri! (-3 Ryo)"));
        // Three Bronze pay the allied price of 3 exactly, leaving an inventory so empty that inv
        // prints nothing.
        assertEquals("", text("inv Minato"));
    }

    @Test
    void eachRefusalSwitchGivesItsReason() throws Exception {
        transport("allowTransportSameAffiliation", "false", "allowTransportToNone", "false",
                "allowTransportFromNone", "false");
        // "None" serves both as a location name and as Ronin's affiliation.
        locations("Konoha", "None");
        member("Sakura", "Konoha");
        member("Ronin", "None");

        // The three trips meet one switch each: same village, an unaffiliated target, and a
        // traveller with no village.
        String out = text("as Sakura /ntp tp Konoha", "as Sakura /ntp tp None", "as Ronin /ntp tp Konoha");
        assertTrue(out.contains("[to Sakura] You cannot travel to Konoha because you are of the same affiliation."), out);
        assertTrue(out.contains("[to Sakura] You cannot travel to None because you are traveling to an "
                + "unaffiliated location."), out);
        assertTrue(out.contains("[to Ronin] You cannot travel to Konoha because you are not affiliated with any "
                + "village."), out);
        assertFalse(out.contains("is now at"), out);
    }

    @Test
    void paymentBreaksLargerCoinsAndGivesChange() throws Exception {
        transport("enablePayment", "true", "priceCustom", "100");
        locations("custom Shrine");
        // Jiraiya has no affiliation and pays the custom price with one Diamond worth 729.
        run("login Jiraiya", "give Jiraiya NarutoDestination:RyoDiamond 1");

        // The location is found as "shrine" in lower case.
        String out = text("as Jiraiya /ntp tp shrine", "inv Jiraiya");
        assertTrue(out.contains("[to Jiraiya] Transported to Shrine (custom)! (-100 Ryo)"), out);
        // 729 - 100 = 629 = 7 Gold (567) + 6 Silver (54) + 8 Bronze
        assertTrue(out.contains("RyoGold x7") && out.contains("RyoSilver x6") && out.contains("RyoBronze x8"), out);
        assertFalse(out.contains("RyoDiamond"), out);
    }

    @Test
    void paymentThatRunsShortInAFullInventoryGivesBackWhatItTook() throws Exception {
        transport("enablePayment", "true", "priceCustom", "10");
        locations("custom Shrine");
        // Two Silver in one slot and the other 35 slots full: the change from the first broken
        // Silver has no room and is dropped.
        run("login Kabuto", "give Kabuto NarutoDestination:RyoSilver 2", "give Kabuto diamond_helmet 35");

        // A price of 10 is more than one Silver of 9, so coins must be broken and change given.
        String out = text("as Kabuto /ntp tp shrine", "inv Kabuto");
        assertTrue(out.contains("[to Kabuto] Payment failed. Please try again."), out);
        // One Silver remains, and Kabuto stays where he was.
        assertTrue(out.contains("RyoSilver x1"), out);
        assertFalse(out.contains("is now at"), out);
    }

    @Test
    void locationInAnotherDimensionIsRefused() throws Exception {
        transport("enablePayment", "true", "priceSameAffiliation", "5");
        locations("Konoha");
        member("Yamato", "Konoha");
        run("give Yamato NarutoDestination:RyoBronze 5");

        // The trailing -1 puts Yamato in another dimension before the trip.
        String out = text("move Yamato 0 64 0 -1", "as Yamato /ntp tp Konoha", "inv Yamato");
        assertTrue(out.contains("[to Yamato] You must be in the overworld to travel to Konoha."), out);
        // All five Bronze remain, so the refusal costs nothing.
        assertTrue(out.contains("RyoBronze x5"), out);
        assertFalse(out.contains("Transported"), out);
    }

    @Test
    void rankNumberWithNoRankLeavesTheLaterSettingsLoaded() throws Exception {
        File cfg = configFile("Transport.cfg");
        // The regex swaps the whole setLocationRankIds list for the single id 999, which names no
        // rank.
        Files.write(cfg.toPath(), read(cfg).replaceAll("(?s)(S:setLocationRankIds <\n).*?\n(\\s*>)",
                "$1        999\n$2").getBytes(StandardCharsets.UTF_8));
        transport("transportCooldownSeconds", "5");
        locations("Iwa");
        member("Sai", "Konoha");

        String out = text("as Sai /ntp tp Iwa", "as Sai /ntp tp Iwa");
        // The second trip meets the 5 s cooldown set after the edited list; 4 or 5 seconds allows
        // for time passing between trips.
        assertTrue(out.matches("(?s).*\\[to Sai\\] Transport on cooldown\\. [45] seconds remaining\\..*"), out);
    }

    @Test
    void tripThePlayerCannotAffordIsRefusedWithoutCharge() throws Exception {
        transport("enablePayment", "true");
        locations("Suna");
        member("Kiba", "Konoha");
        // One Gold (81) and five Bronze (5) make 86 Ryo, short of the price of 100.
        run("give Kiba NarutoDestination:RyoGold 1", "give Kiba NarutoDestination:RyoBronze 5");

        String out = text("as Kiba /ntp tp Suna", "inv Kiba");
        assertTrue(out.contains("[to Kiba] You cannot afford transport to Suna."), out);
        assertTrue(out.contains("[to Kiba] Cost: 100 Ryo | Your balance: 86 Ryo"), out);
        // Both coin stacks are untouched.
        assertTrue(out.contains("RyoGold x1") && out.contains("RyoBronze x5"), out);
        assertFalse(out.contains("is now at"), out);
    }

    @Test
    void levelRequirementAppliesToCommandAndScreen() throws Exception {
        transport("requireMinLevel", "true", "minLevelRequired", "10");
        locations("Konoha");
        member("Konohamaru", "Konoha");
        run("set Konohamaru level 9");

        // run returns each output line, so the refusal can be counted: once for the command and
        // once for the click on slot 0.
        List<String> low = run("as Konohamaru /ntp tp Konoha", "as Konohamaru /ntp gui", "click Konohamaru 0");
        assertEquals(2, Collections.frequency(low, "[to Konohamaru] You need to be level 10 to use transport."), "" + low);
        assertFalse(String.join("\n", low).contains("is now at"), "" + low);

        // Closing the screen comes first; level 10 equals the minimum and passes, where 9 failed.
        String enough = text("close Konohamaru", "set Konohamaru level 10", "as Konohamaru /ntp tp Konoha");
        assertTrue(enough.contains("[to Konohamaru] Transported to Konoha!"), enough);
    }

    @Test
    void cooldownHoldsRepeatTripsExceptOperatorsOnTheScreen() {
        locations("Iwa");
        member("Shino", "Konoha");
        member("Hinata", "Konoha");

        String command = text("as Shino /ntp tp Iwa", "as Shino /ntp tp Iwa");
        assertTrue(command.contains("[to Shino] Transported to Iwa!"), command);
        // No cooldown is configured, and the regex accepts 20 to 30 seconds left, so the default
        // here is 30 seconds with room for elapsed time.
        assertTrue(command.matches("(?s).*\\[to Shino\\] Transport on cooldown\\. (2\\d|30) seconds remaining\\..*"), command);

        // Through the screen the second click is held as well, with a shorter message than the
        // command gives.
        List<String> screen = run("as Hinata /ntp gui", "click Hinata 0", "as Hinata /ntp gui", "click Hinata 0");
        assertEquals(1, Collections.frequency(screen, "[to Hinata] Transported to Iwa!"), "" + screen);
        assertTrue(String.join("\n", screen).contains("[to Hinata] Transport on cooldown."), "" + screen);

        // Hashirama, an operator, travels twice through the screen without being held.
        List<String> op = run("as Hashirama /ntp gui", "click Hashirama 0", "as Hashirama /ntp gui", "click Hashirama 0");
        assertEquals(2, Collections.frequency(op, "[to Hashirama] Transported to Iwa!"), "" + op);
    }

    @Test
    void lockedLocationNeedsAnOperatorUnlockThatSurvivesARestart() throws Exception {
        locations("custom Shrine");
        run("login Neji");
        // A new custom location is always unlocked, so the unlock reports that instead.
        assertTrue(text("/ntp unlock custom Shrine Neji").contains("[to Server] Shrine is set to always unlocked."));

        File yml = dataFile("transport_locations.yml");
        // Setting alwaysUnlocked to false in the YAML and reloading makes Shrine locked.
        Files.write(yml.toPath(), read(yml).replace("alwaysUnlocked: true", "alwaysUnlocked: false")
                .getBytes(StandardCharsets.UTF_8));
        run("/villagesreload transport");
        String locked = text("as Neji /ntp tp Shrine", "as Neji /ntp unlock custom Shrine", "as Neji /ntp gui",
                "gui Neji", "close Neji");
        // Neji is refused the trip, cannot unlock for himself, and his screen shows no unlocked
        // locations.
        assertTrue(locked.contains("[to Neji] You have not unlocked transport to Shrine."), locked);
        assertTrue(locked.contains("[to Neji] You don't have permission to unlock transport locations."), locked);
        assertTrue(locked.contains("Unlocked: 0"), locked);

        String unlock = text("/ntp unlock custom Shrine Neji", "/ntp unlock custom Shrine Neji");
        assertTrue(unlock.contains("[to Server] Unlocked Shrine for Neji."), unlock);
        assertTrue(unlock.contains("[to Neji] You can now transport to Shrine!"), unlock);
        // Unlocking the same player twice is reported as already done.
        assertTrue(unlock.contains("[to Server] Neji has already unlocked Shrine."), unlock);

        // After the restart Neji's unlock still holds; Tenten, never unlocked, stays refused.
        stop();
        start();
        String after = text("login Neji", "login Tenten", "as Neji /ntp tp Shrine", "as Tenten /ntp tp Shrine");
        assertTrue(after.contains("[to Neji] Transported to Shrine (custom)!"), after);
        assertTrue(after.contains("[to Tenten] You have not unlocked transport to Shrine."), after);
    }

    @Test
    void settingLocationsNeedsOperatorOrAnAllowedRank() throws Exception {
        member("Shikamaru", "Konoha");
        member("Choji", "Konoha");
        run("set Shikamaru rank Advisor", "set Choji rank Villager");
        String opsOnly = text("as Shikamaru /ntp set Konoha");
        // Before the permission level changes, even an Advisor cannot set locations.
        assertTrue(opsOnly.contains("[to Shikamaru] You don't have permission to set transport locations."), opsOnly);

        // With level 0 the rank decides: Advisor is allowed, Villager refused.
        transport("setLocationPermissionLevel", "0");
        String byRank = text("as Shikamaru /ntp set Konoha", "as Choji /ntp set Konoha");
        assertTrue(byRank.contains("[to Shikamaru] Transport location for Konoha set to your current position."), byRank);
        assertTrue(byRank.contains("[to Choji] Your rank does not allow setting transport locations."), byRank);
    }

    @Test
    void customNameMayNotBeAnAffiliation() {
        run("login Hashirama op");
        // kiri matches the affiliation Kiri despite its case, and the refusal writes no YAML file
        // at all.
        String out = text("as Hashirama /ntp set custom kiri");
        assertTrue(out.contains("[to Hashirama] Cannot use 'kiri' as a custom name - it's an affiliation name."), out);
        assertFalse(dataFile("transport_locations.yml").exists());
    }

    @Test
    void movingAnotherPlayerNeedsOperator() {
        locations("Iwa");
        member("Lee", "Konoha");
        member("Guy", "Konoha");

        // A non-operator naming another player is refused, and nobody moves.
        String refused = text("as Lee /ntp tp Iwa Guy");
        assertTrue(refused.contains("[to Lee] You don't have permission to teleport other players."), refused);
        assertFalse(refused.contains("is now at"), refused);

        // From the console the move goes through: Guy lands on Iwa's spot at 0, 64, 0, and both
        // Guy and the console are told.
        String sent = text("/ntp tp Iwa Guy");
        assertTrue(sent.contains("[Guy is now at 0.0, 64.0, 0.0 in dimension 0]"), sent);
        assertTrue(sent.contains("[to Guy] Transported to Iwa!"), sent);
        assertTrue(sent.contains("[to Server] Transported Guy to Iwa."), sent);
    }

    @Test
    void screenListsAllowedThenCustomThenDeniedAndRefusesDeniedClicks() {
        // Amegakure is set first at x 0, then Suna at 10 and Bay at 20.
        locations("Amegakure", "Suna", "custom Bay");
        member("Hiruzen", "Konoha");
        run("set Hiruzen rank Hokage", "as Hiruzen /vr war Amegakure");

        // The screen does not keep the set order: allowed Suna comes first, then custom Bay, then
        // the denied Amegakure with its reason in the lore.
        String screen = text("as Hiruzen /ntp gui", "gui Hiruzen");
        assertTrue(screen.contains("  0: minecraft:wool x1 @4 \"Suna\""), screen);
        assertTrue(screen.contains("  1: minecraft:ender_pearl x1 @0 \"Bay (Custom)\""), screen);
        assertTrue(screen.contains("  2: minecraft:wool x1 @14 \"Amegakure\" lore [NOT ALLOWED, You are at war, , "
                + "Relation: At War]"), screen);

        // A denied click gives the refusal and leaves the Transport Locations screen open.
        String click = text("click Hiruzen 2", "gui Hiruzen");
        assertTrue(click.contains("[to Hiruzen] You cannot travel to Amegakure because you are at war."), click);
        assertFalse(click.contains("is now at"), click);
        assertTrue(click.contains("[Hiruzen sees \"Transport Locations\"]"), click);
    }

    @Test
    void screenPagesThroughMoreThan45Locations() {
        // 46 custom spots, spot00 to spot45, are one more than a page holds.
        String[] names = new String[46];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("custom spot%02d", i);
        }
        locations(names);
        run("login Kurenai", "as Kurenai /ntp gui");

        // Page 1 fills slots 0 to 44 with 45 locations; slot 45 holds a blank pane because there
        // is no previous page, and slot 53 holds the next-page button.
        String first = text("gui Kurenai");
        assertTrue(first.contains("\"Page 1/2\""), first);
        assertTrue(first.contains("  44: minecraft:ender_pearl x1 @0 \"Spot44 (Custom)\""), first);
        assertTrue(first.contains("  45: minecraft:stained_glass_pane x1 @7 \" \""), first);
        assertTrue(first.contains("  53: minecraft:stained_glass_pane x1 @5 \"Next Page >>\""), first);

        // Page 2 holds only Spot45 in slot 0 and nothing in slot 1; slot 45 now holds the
        // previous-page button.
        String second = text("click Kurenai 53", "gui Kurenai");
        assertTrue(second.contains("\"Page 2/2\""), second);
        assertTrue(second.contains("  0: minecraft:ender_pearl x1 @0 \"Spot45 (Custom)\""), second);
        assertFalse(second.contains("\n  1: "), second);
        assertTrue(second.contains("  45: minecraft:stained_glass_pane x1 @14 \"<< Previous Page\""), second);

        // The previous-page button returns to page 1.
        assertTrue(text("click Kurenai 45", "gui Kurenai").contains("\"Page 1/2\""));
    }

    @Test
    void hubFastTravelButtonIsGoneWhenSwitchedOff() throws Exception {
        member("Iruka", "Konoha");
        transport("enableTransportGuiButton", "false");
        String hub = text("as Iruka /villages", "gui Iruka");
        assertTrue(hub.contains("[Iruka sees \"Villages Hub\"]"), hub);
        // With the button switched off, slot 33 of the hub is empty.
        assertFalse(hub.contains("  33: "), hub);
    }

    @Test
    void unknownLocationIsReported() {
        run("login Asuma");
        // Atlantis matches no location, so the trip is refused by name.
        assertTrue(text("as Asuma /ntp tp Atlantis").contains("[to Asuma] Unknown location: Atlantis"));
    }
}
