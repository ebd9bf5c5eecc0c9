package alnovo.pvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;

/** Job 16: PvP kill. */
class PvPKillTest extends ServerTestBase {

    @Test
    void warKillIsAnnouncedPaysLootToKillerAndCreditsTerritoryContest() throws Exception {
        File pvp = configFile("PvP.cfg");
        // Replaces the whole lootPool block with one entry: (?s) lets .*? cross lines, the lazy
        // match stops at the first closing >, and $1 and $2 keep the opening line and the closing
        // bracket.
        Files.write(pvp.toPath(), read(pvp).replaceAll("(?s)(S:lootPool <\n).*?\n(\\s*>)",
                "$1        minecraft:diamond:0:2:1\n$2").getBytes(StandardCharsets.UTF_8));
        // Both values are written before the reloads in the run call, so the war, the territory
        // and its claim are set up under the edited files.
        setConfig("Territory.cfg", "enabled", "true");
        setConfig("Territory.cfg", "cooldownSeconds", "0");
        // Naruto is an operator and Kage, so he can declare war and manage the territory; Gate is
        // created at his position at 0 64 0 and claimed for Suna, and Gaara then moves to 5 64 5.
        run("login Naruto op", "login Gaara", "set Naruto affiliation Konoha", "set Gaara affiliation Suna",
                "set Naruto rank Kage", "as Naruto /vr war Suna", "/villagesreload pvp", "/villagesreload territory",
                "move Naruto 0 64 0", "as Naruto /territory create Gate 20", "/territory claim gate Suna",
                "move Gaara 5 64 5");

        // A single kill must produce the war announcement to everyone, the contest credit for the
        // killer and the loot in the killer's inventory.
        List<String> out = run("kill Naruto Gaara");

        assertTrue(out.contains("[to all] [Villages] Naruto of Konoha has slain Gaara of Suna in the ongoing war!"), out.toString());
        assertTrue(out.contains("[to Naruto] +5% contest progress for killing a defender!"), out.toString());
        // One entry of 2 diamonds, times the war multiplier 1.5, rounded up.
        assertEquals("  0: minecraft:diamond x3 @0 \"Diamond\"", text("inv Naruto"));
    }
}
