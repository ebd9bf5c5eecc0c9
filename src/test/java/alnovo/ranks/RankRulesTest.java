/*
 * Checks rank tracking and promotion in depth. Some tests write rank_tracking.json or player_data
 * directly and restart the server so that loading, legacy rank values, demotion order, login
 * updates, corrupt files and rebuilds can be checked. tracked() and holder() read and build the
 * file's entries, keyed by each player's offline UUID.
 */
package alnovo.ranks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import alnovo.ServerTestBase;
import narutodestination.Mathioks.ExtendedPlayer;
import standin.ServerConsole;

/** Rules of rank tracking, limit enforcement, the rank overview and promotion. */
class RankRulesTest extends ServerTestBase {

    @Test
    void enforcementDemotesTheOldestHoldersOverALimitOnlineAndOffline() throws Exception {
        // Konoha allows one AnbuCaptain; affiliation None (0) allows any number.
        run("set Ibiki affiliation Konoha", "set Ibiki rank AnbuCaptain", "set Yamato affiliation Konoha",
                "set Yamato rank AnbuCaptain", "set Anko affiliation Konoha", "set Anko rank AnbuCaptain",
                "set Kotetsu affiliation Konoha", "set Kotetsu rank AnbuCaptain",
                "set Zabuza rank AnbuCaptain");
        // The file is written while the server is stopped and read back on start, so the times
        // below decide who is oldest.
        stop();
        // Ibiki's previous rank is stored in the legacy number form (4 = Jonin); Kotetsu has none.
        String json = "{\"players\": {" + holder("Ibiki", "4", 9, 100) + ", " + holder("Kotetsu", "\"\"", 9, 150)
                + ", " + holder("Yamato", "\"Chunin\"", 9, 200) + ", " + holder("Anko", "\"Genin\"", 9, 300)
                + ", " + holder("Zabuza", "\"Genin\"", 0, 50) + "}}";
        Files.write(dataFile("rank_tracking.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        start();

        // Only Yamato is online and receives a message, but the offline holders Ibiki and Kotetsu
        // are demoted too.
        String out = text("login Yamato", "tick 100", "/villageranks info Konoha AnbuCaptain");

        assertTrue(out.contains("[to Yamato] [Villages] Your Anbu Captain rank has been removed due to rank limits."), out);
        assertEquals("Jonin", rank("Ibiki"));
        // Kotetsu has an empty previous rank and falls back to Villager.
        assertEquals("Villager", rank("Kotetsu"));
        assertEquals("Chunin", rank("Yamato"));
        assertEquals("AnbuCaptain", rank("Anko"));
        assertEquals("AnbuCaptain", rank("Zabuza"));
        assertTrue(out.contains("[to Server] Current holders: 1\n[to Server] (oldest first)\n[to Server]  1. Anko "), out);
    }

    @Test
    void switchingBetweenTrackedRanksKeepsTheRankHeldBeforeThem() throws Exception {
        // The chain is Chunin, then Advisor, then AnbuCaptain, with 20 ticks after each change so
        // that every rank is tracked.
        run("login Shikamaru", "set Shikamaru affiliation Konoha", "set Shikamaru rank Chunin", "tick 20",
                "set Shikamaru rank Advisor", "tick 20", "set Shikamaru rank AnbuCaptain", "tick 20");

        JsonObject data = tracked("Shikamaru");
        // The move between two tracked ranks keeps Chunin as the previous rank instead of
        // replacing it with Advisor.
        assertEquals("Chunin", data.get("previousRank").getAsString());
        assertEquals("AnbuCaptain", data.get("currentTrackedRank").getAsString());

        // Falling to an untracked rank clears the tracked rank to an empty string.
        run("set Shikamaru rank Jonin", "tick 20");
        assertEquals("", tracked("Shikamaru").get("currentTrackedRank").getAsString());
    }

    @Test
    void loginTracksAnUntrackedHolderASwitchedRankAndDropsALostRank() throws Exception {
        // Ino gets Advisor while offline, so she is tracked only at login, with no previous rank.
        run("set Ino affiliation Konoha", "set Ino rank Advisor", "login Ino");

        JsonObject data = tracked("Ino");
        assertEquals("Advisor", data.get("currentTrackedRank").getAsString());
        assertEquals("", data.get("previousRank").getAsString());

        // A rank changed while offline is picked up at the next login, which moves her count from
        // Advisor to AnbuCaptain.
        String out = text("logout Ino", "set Ino rank AnbuCaptain", "login Ino", "/villageranks list Konoha");
        assertEquals("AnbuCaptain", tracked("Ino").get("currentTrackedRank").getAsString());
        assertTrue(out.contains("Konoha: AnbuCaptain: 1/1, Advisor: 0/2"), out);

        // Losing every tracked rank while offline clears the entry at the next login.
        run("logout Ino", "set Ino rank Genin", "login Ino");
        assertEquals("", tracked("Ino").get("currentTrackedRank").getAsString());
    }

    @Test
    void anUnreadableTrackingFileIsKeptAsideFromTheNextSave() throws Exception {
        run("set Ino affiliation Konoha", "set Ino rank Advisor", "login Ino");
        stop();
        // The file is truncated while the server is stopped, so the restart finds it unreadable.
        truncate("rank_tracking.json");
        start();

        // The next save, caused by Shino's login, first copies the old file aside as
        // rank_tracking.json.corrupt, which still holds Ino's entry, and then writes a fresh file
        // with Shino.
        run("set Shino affiliation Konoha", "set Shino rank Advisor", "login Shino");
        assertTrue(read(dataFile("rank_tracking.json.corrupt")).contains("\"playerName\": \"Ino\""));
        assertEquals("Advisor", tracked("Shino").get("currentTrackedRank").getAsString());
    }

    @Test
    void anAffiliationChangeMovesAHolderToTheNewVillage() throws Exception {
        // The affiliation changes while Kankuro keeps Advisor; the ticks give tracking time to see
        // both the rank and the move.
        run("login Kankuro", "set Kankuro affiliation Konoha", "set Kankuro rank Advisor", "tick 20",
                "set Kankuro affiliation Suna", "tick 20");

        String out = text("/villageranks list Konoha Advisor", "/villageranks list Suna Advisor");

        // The Advisor count leaves Konoha and moves to Suna.
        assertTrue(out.contains("[to Server] Konoha: Advisor: 0/2"), out);
        assertTrue(out.contains("[to Server] Suna: Advisor: 1/2"), out);
    }

    @Test
    void rebuildTracksHoldersFromPlayerDataIncludingLegacyNumbers() throws Exception {
        run("set Temari affiliation Suna", "set Temari rank Jonin", "set Baki affiliation Suna", "set Baki rank Jonin");
        // The rank is written as a legacy number straight into player_data, outside tracking, so
        // the list before the rebuild still shows no ShadowKage.
        try (PreparedStatement stmt = ExtendedPlayer.getConnection().prepareStatement(
                "UPDATE player_data SET rank = ? WHERE player_name = ?")) {
            stmt.setString(1, "33");
            stmt.setString(2, "Temari");
            stmt.executeUpdate();
        }
        assertTrue(text("/villageranks list Suna ShadowKage").contains("Suna: ShadowKage: 0/1"));

        // Rebuild reads ranks again from player data, legacy numbers included, and finds Temari as
        // Suna's one ShadowKage holder.
        String out = text("/villageranks rebuild", "/villageranks info Suna ShadowKage");

        assertTrue(out.contains("[to Server] Rebuild complete! Use '/villageranks list' to see results."), out);
        assertTrue(out.contains("[to Server] Current holders: 1\n[to Server] (oldest first)\n[to Server]  1. Temari "), out);
    }

    @Test
    void onlyRanksWithThePermissionMayPromoteOrRemove() throws Exception {
        // Kakashi and Asuma are ShadowKages, Kurenai an Advisor, Guy a Jonin and Hiruzen the
        // Hokage, all of Konoha; Baki is of Suna.
        run("login Kakashi", "login Asuma", "login Kurenai", "login Guy", "login Baki", "login Hiruzen");
        for (String name : new String[] {"Kakashi", "Asuma", "Kurenai", "Guy", "Hiruzen"}) {
            run("set " + name + " affiliation Konoha");
        }
        run("set Baki affiliation Suna", "set Kakashi rank ShadowKage", "set Asuma rank ShadowKage",
                "set Kurenai rank Advisor", "set Guy rank Jonin", "set Hiruzen rank Hokage");

        // Each attempt aims at one refusal: self-promotion, a rank above Kakashi's permission,
        // removing or replacing another ShadowKage, touching the Hokage, an Advisor using the
        // command, and a target from another village.
        String out = text("as Kakashi /narutopromote Kakashi Advisor", "as Kakashi /narutopromote Guy ShadowKage",
                "as Kakashi /narutopromote Asuma remove", "as Kakashi /narutopromote Asuma Advisor",
                "as Kakashi /narutopromote Hiruzen Advisor",
                "as Kurenai /narutopromote Guy Advisor", "as Kakashi /narutopromote Baki Advisor");

        assertTrue(out.contains("[to Kakashi] You cannot promote yourself."), out);
        assertTrue(out.contains("[to Kakashi] You don't have permission to assign ShadowKage rank."), out);
        // Removing Asuma and promoting Asuma both give the ShadowKage removal refusal; split with
        // -1 keeps trailing empty parts, so the piece count minus one is the number of times the
        // message appears.
        assertEquals(2, out.split("You don't have permission to remove ShadowKage rank.", -1).length - 1, out);
        assertTrue(out.contains("[to Kakashi] You don't have permission to remove Hokage rank."), out);
        assertTrue(out.contains("[to Kurenai] Only Kages, ShadowKages, and Akatsuki Leaders can use this command."), out);
        assertTrue(out.contains("[to Kakashi] You can only promote members of your own affiliation."), out);
        assertEquals("Jonin", rank("Guy"));
        assertEquals("ShadowKage", rank("Asuma"));
        assertEquals("Hokage", rank("Hiruzen"));
        // Kakashi may still give Guy a rank his permissions allow, and it is applied.
        assertTrue(text("as Kakashi /narutopromote Guy Advisor").contains("[to Kakashi] Promoted Guy to Advisor."));
    }

    @Test
    void promotionIsRefusedOnceTheLimitIsReached() throws Exception {
        run("login Hiruzen", "login Genma", "login Raido", "set Hiruzen affiliation Konoha",
                "set Genma affiliation Konoha", "set Raido affiliation Konoha", "set Hiruzen rank Hokage");

        // Genma takes the one AnbuCaptain place; the lowercase rank name for Raido is still
        // recognised and is refused at the limit.
        String out = text("as Hiruzen /narutopromote Genma AnbuCaptain", "as Hiruzen /narutopromote Raido anbucaptain");

        assertTrue(out.contains("[to Hiruzen] Promoted Genma to AnbuCaptain."), out);
        // The refusal shows holders/limit as 1/1, and Raido keeps Villager.
        assertTrue(out.contains("[to Hiruzen] Cannot promote: AnbuCaptain limit reached (1/1)."), out);
        assertEquals("Villager", rank("Raido"));
    }

    @Test
    void removeRestoresTheRankHeldBeforeTheFirstPromotion() throws Exception {
        run("login Hiruzen", "login Genma", "set Hiruzen affiliation Konoha", "set Genma affiliation Konoha",
                "set Hiruzen rank Hokage", "set Genma rank Jonin");

        // Jonin becomes Advisor and then AnbuCaptain, and a single remove goes back to Jonin; the
        // middle Advisor step does not become the restored rank.
        String out = text("as Hiruzen /narutopromote Genma Advisor", "as Hiruzen /narutopromote Genma AnbuCaptain",
                "as Hiruzen /narutopromote Genma remove", "/villageranks list Konoha");

        assertTrue(out.contains("[to Hiruzen] Removed AnbuCaptain from Genma."), out);
        assertTrue(out.contains("Konoha: AnbuCaptain: 0/1, Advisor: 0/2"), out);
        assertEquals("Jonin", rank("Genma"));
        // Once the rank is removed, a second remove is refused because no tracked rank is left.
        assertTrue(text("as Hiruzen /narutopromote Genma remove")
                .contains("[to Hiruzen] Genma does not have a removable rank."));
    }

    @Test
    void commandMistakesAreAnswered() {
        run("login Hiruzen", "set Hiruzen rank Hokage");

        // An offline or unknown target and an unknown village each give their own message.
        String out = text("as Hiruzen /narutopromote Ghost Advisor", "/villageranks info Nowhere Advisor");

        assertTrue(out.contains("[to Hiruzen] Player 'Ghost' is not online."), out);
        assertTrue(out.contains("[to Server] Unknown affiliation: Nowhere"), out);
    }

    /**
     * Builds one player entry keyed by the offline UUID string. previous is inserted as raw JSON,
     * so callers pass a quoted string or a bare number; affiliation and time are written as
     * numbers.
     */
    private static String holder(String name, String previous, int affiliation, long time) {
        return "\"" + ServerConsole.offlineId(name).toString() + "\": {\"playerName\": \"" + name + "\", \"previousRank\": " + previous
                + ", \"currentTrackedRank\": \"AnbuCaptain\", \"currentAffiliation\": " + affiliation
                + ", \"rankAssignmentTime\": " + time + "}";
    }

    /**
     * Parses rank_tracking.json again on each call and returns the player's entry under the
     * players object, or null when Gson finds no entry for that key.
     */
    private JsonObject tracked(String name) throws Exception {
        JsonObject players = new JsonParser().parse(read(dataFile("rank_tracking.json")))
                .getAsJsonObject().getAsJsonObject("players");
        return players.getAsJsonObject(ServerConsole.offlineId(name).toString());
    }
}
