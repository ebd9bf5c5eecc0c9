/*
 * Tests the rules of village relations by command and through the management screen, with Naruto
 * as Konoha's Kage and Gaara as Suna's, both set up before each test. Proposals stay pending until
 * the other side accepts, changes wait out a cooldown measured in wall-clock minutes, and only
 * ranks that may manage relations can act. Several tests stop and start the server to check what
 * relationships.json keeps, including how an unreadable file is set aside.
 */
package alnovo.relations;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Rules of village relations (job 7) and of the relationship management screen (job 8). */
class RelationsRulesTest extends ServerTestBase {

    /**
     * Each test starts with both leaders logged in, so any test may speak for either side.
     */
    @BeforeEach
    void twoKages() {
        run("login Naruto", "login Gaara", "set Naruto affiliation Konoha", "set Naruto rank Kage",
                "set Gaara affiliation Suna", "set Gaara rank Kage");
    }

    @Test
    void allianceIsPendingUntilTheOtherVillageAccepts() throws Exception {
        // Naruto's second proposal is refused while the first is pending, and Gaara's view lists
        // the relation as pending, not allied.
        String out = text("as Naruto /vr ally Suna", "as Naruto /vr alliance Suna", "as Gaara /vr view");
        assertTrue(out.contains("[to all] [Villages] Konoha has proposed an alliance with Suna!"), out);
        assertTrue(out.contains("[to Naruto] Alliance proposal sent. Waiting for acceptance."), out);
        assertTrue(out.contains("[to Naruto] You have already proposed an alliance."), out);
        assertTrue(out.contains("[to Gaara] Konoha: Pending Alliance"), out);

        // Accepting right after the proposal: the cooldown the proposal started does not apply.
        out = text("as Gaara /vr accept Konoha", "as Naruto /vr view");
        assertTrue(out.contains("[to all] [Villages] Suna has accepted the alliance with Konoha!"), out);
        assertTrue(out.contains("[to Gaara] Alliance formed!"), out);
        assertTrue(out.contains("[to Naruto] Suna: Allied"), out);
        assertTrue(read(dataFile("relationships.json")).contains("\"type\": \"ALLIED\""));
    }

    @Test
    void proposingToAnAllyKeepsTheAlliance() throws Exception {
        // With the cooldown at zero and reloaded, the cooldown cannot be what refuses the second
        // proposal; only the existing alliance can.
        setConfig("VillageRelationships.cfg", "cooldownMinutes", "0");
        run("/villagesreload relations", "as Naruto /vr ally Suna", "as Gaara /vr accept Konoha");
        String out = text("as Naruto /vr ally Suna", "as Naruto /vr view");
        assertTrue(out.contains("[to Naruto] You are already allied with this village."), out);
        assertTrue(out.contains("[to Naruto] Suna: Allied"), out);
        // No "[to all]" line means the repeated proposal made no broadcast.
        assertFalse(out.contains("[to all]"), out);
    }

    @Test
    void cooldownHoldsChangesUntilItRunsOutThenDeclineEndsTheProposal() throws Exception {
        // Naruto's proposal starts the cooldown, so Gaara's attempt to go neutral is refused.
        run("as Naruto /vr ally Suna");
        String out = text("as Gaara /vr neutral Konoha", "as Gaara /vr gui Konoha");
        // The regex accepts 59 or 60 minutes, since a minute boundary may pass between proposal
        // and check, so the default cooldown here is an hour.
        assertTrue(out.matches("(?s).*\\[to Gaara\\] Cooldown active\\. (59|60) minutes remaining\\..*"), out);
        assertTrue(slot("Gaara", 13).contains("lore [Cooldown active!"));
        // Clicking the held neutral button sends no message at all.
        assertFalse(text("click Gaara 13").contains("[to "));

        // The proposal was made 61 minutes ago; the saved data is read again at the next start.
        File file = dataFile("relationships.json");
        // Every lastChanged value in the file is set to 61 minutes ago, one minute past the
        // hour-long cooldown.
        String aged = read(file).replaceAll("\"lastChanged\": \\d+",
                "\"lastChanged\": " + (System.currentTimeMillis() - 61 * 60000L));
        Files.write(file.toPath(), aged.getBytes(StandardCharsets.UTF_8));
        // The restart makes the server read the edited file back in.
        stop();
        start();

        run("login Gaara", "as Gaara /vr gui Konoha");
        // Slot 16 still offers to accept Konoha's proposal, so the pending proposal survived the
        // restart.
        assertTrue(slot("Gaara", 16).contains("\"Accept Alliance\" lore [Konoha has proposed"));
        // With the cooldown over, the neutral button at slot 13 declines the proposal instead of
        // being held.
        out = text("click Gaara 13");
        assertTrue(out.contains("[to all] [Villages] Suna has declined the alliance proposal from Konoha."), out);
        assertTrue(slot("Gaara", 13).contains("\"Currently Neutral\""));
    }

    @Test
    void screenAcceptsAProposalDuringTheCooldownButHoldsWarAndNeutral() {
        // Gaara's proposal starts the cooldown before Naruto opens the screen for Suna.
        run("as Gaara /vr ally Konoha", "as Naruto /vr gui Suna");
        assertTrue(slot("Naruto", 10).contains("\"Declare War\" lore [Cooldown active!"));
        assertTrue(slot("Naruto", 16).contains("\"Accept Alliance\""));
        // The war and neutral buttons, slots 10 and 13, stay silent while the cooldown runs.
        assertFalse(text("click Naruto 10", "click Naruto 13").contains("[to "));

        String out = text("click Naruto 16");
        assertTrue(out.contains("[to all] [Villages] Konoha has accepted the alliance with Suna!"), out);
        assertTrue(out.contains("[to Naruto] Alliance formed!"), out);
        // After acceptance, slot 16 shows the relation as allied.
        assertTrue(slot("Naruto", 16).contains("@13 \"Currently Allied\""));
    }

    @Test
    void villagerMayNotManageRelationsByCommandOrScreen() {
        // Sakura is an ordinary Villager of Konoha.
        run("login Sakura", "set Sakura affiliation Konoha", "set Sakura rank Villager");
        String out = text("as Sakura /vr war Suna", "as Sakura /vr gui Suna", "gui Sakura", "as Sakura /vr list");
        assertTrue(out.contains("[to Sakura] You don't have permission to manage village relationships."), out);
        // The refused screen never opens, yet listing is still allowed and reports every village
        // as neutral.
        assertTrue(out.contains("[Sakura has no window open]"), out);
        assertTrue(out.contains("[to Sakura] No relationships set. All villages are neutral."), out);
        assertFalse(out.contains("[to all]"), out);
    }

    @Test
    void hubRelationshipsListOpensTheScreenOnlyForRanksThatMayManage() {
        // Sakura gets an affiliation here but no rank.
        run("login Sakura", "set Sakura affiliation Konoha", "as Naruto /villages relations");
        String suna = slot("Naruto", 24);
        assertTrue(suna.contains("\"Suna\"") && suna.contains("Click to manage relations!"), suna);
        // The tick runs between the click and the window check, giving the screen switch time to
        // happen.
        String out = text("click Naruto 24", "tick", "gui Naruto");
        assertTrue(out.contains("[Naruto sees \"Manage Relations: Suna\"]"), out);

        run("as Sakura /villages relations");
        // Without the right to manage, Suna's entry lacks the click hint, and clicking it leaves
        // Sakura on the hub.
        assertFalse(slot("Sakura", 24).contains("Click to manage relations!"));
        out = text("click Sakura 24", "tick", "gui Sakura");
        assertTrue(out.contains("[Sakura sees \"Villages Hub\"]"), out);
        assertTrue(out.contains("  4: minecraft:wool x1 @4 \"Suna Statistics\""), out);
    }

    @Test
    void anUnreadableRelationshipsFileIsKeptAsideFromTheNextSave() throws Exception {
        run("as Naruto /vr war Suna");
        stop();
        // Truncating the saved file while the server is stopped makes it unreadable at the next
        // start.
        truncate("relationships.json");
        start();

        run("login Naruto", "as Naruto /vr war Kiri");
        // The old content turns up in relationships.json.corrupt once the next change is saved.
        // The expected keys put the two names in alphabetical order, so Konoha's war on Kiri is
        // stored as Kiri:Konoha.
        assertTrue(read(dataFile("relationships.json.corrupt")).contains("\"Konoha:Suna\""));
        assertTrue(read(dataFile("relationships.json")).contains("\"Kiri:Konoha\""));
    }

    @Test
    void unknownAffiliationIsRefused() {
        // Sound is not a known affiliation, so nothing changes and nothing is broadcast.
        String out = text("as Naruto /vr war Sound");
        assertTrue(out.contains("[to Naruto] Unknown affiliation: Sound"), out);
        assertFalse(out.contains("[to all]"), out);
    }
}
