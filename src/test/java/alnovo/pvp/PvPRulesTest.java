package alnovo.pvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import alnovo.ServerTestBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

/** Rules behind the PvP jobs: who may hit whom, kill loot and its multipliers, anti-farm, /villagepvp. */
class PvPRulesTest extends ServerTestBase {

    /**
     * Prefix of an inventory line for diamonds; the tests append the count.
     */
    private static final String DIAMONDS = "minecraft:diamond x";

    /** Loot pool of one entry (2 diamonds, weight 1) and three players: Naruto of Konoha, Gaara of Suna, Sakura of Konoha. */
    @BeforeEach
    void oneEntryLootPoolAndThreePlayers() throws Exception {
        // The same lootPool rewrite as in PvPKillTest, so every loot amount below starts from 2
        // diamonds.
        File pvp = configFile("PvP.cfg");
        Files.write(pvp.toPath(), read(pvp).replaceAll("(?s)(S:lootPool <\n).*?\n(\\s*>)",
                "$1        minecraft:diamond:0:2:1\n$2").getBytes(StandardCharsets.UTF_8));
        // The reload has to come after the file write so the one-entry pool is active. Gaara is
        // moved to 5 64 5 so that ground drops have a known place.
        run("/villagesreload pvp", "login Naruto op", "login Gaara", "login Sakura", "set Naruto affiliation Konoha",
                "set Gaara affiliation Suna", "set Sakura affiliation Konoha", "move Gaara 5 64 5");
    }

    /** The loot manager keeps its kill history across server starts in a JVM. */
    @AfterEach
    void forgetKillHistory() throws Exception {
        // The static field is cleared by reflection after each test, so kill history and cooldowns
        // from one test do not block loot in the next.
        Field instance = PvPLootManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes one PvP.cfg value and reloads at once, so every later line in the test sees it;
     * several calls reload once each.
     */
    private void config(String key, String value) throws Exception {
        setConfig("PvP.cfg", key, value);
        run("/villagesreload pvp");
    }

    @Test
    void noAffiliationAndSameVillageHaveTheirOwnSwitches() throws Exception {
        // Both switches are set before Rock logs in, and Rock is never given a village.
        config("allowNoAffiliationPvP", "false");
        config("allowSameAffiliationPvP", "true");
        run("login Rock");

        assertEquals(Collections.singletonList("[Naruto hits Sakura: allowed]"), run("hurt Naruto Sakura"));
        // A missing affiliation blocks the hit from either side, with the message worded from the
        // attacker's point of view.
        assertEquals(Arrays.asList("[to Naruto] [PvP] Cannot attack Rock - that player has no village affiliation.",
                "[Naruto hits Rock: cancelled]"), run("hurt Naruto Rock"));
        assertEquals(Arrays.asList("[to Rock] [PvP] Cannot attack Naruto - you have no village affiliation.",
                "[Rock hits Naruto: cancelled]"), run("hurt Rock Naruto"));
    }

    @Test
    void pendingAllianceCountsAsNeutralAndAllianceProtectsUnlessAllowed() throws Exception {
        // Only Konoha has asked for the alliance, so the pair still counts as neutral and the hit
        // goes through.
        run("set Naruto rank Kage", "set Gaara rank Kage", "as Naruto /vr ally Suna");
        assertEquals(Collections.singletonList("[Naruto hits Gaara: allowed]"), run("hurt Naruto Gaara"));

        // Once Suna accepts, the alliance is mutual and the hit is blocked until allowAlliedPvP is
        // turned on.
        run("as Gaara /vr ally Konoha");
        assertEquals(Arrays.asList("[to Naruto] [PvP] Cannot attack Gaara - Suna is allied with Konoha.",
                "[Naruto hits Gaara: cancelled]"), run("hurt Naruto Gaara"));

        config("allowAlliedPvP", "true");
        assertEquals(Collections.singletonList("[Naruto hits Gaara: allowed]"), run("hurt Naruto Gaara"));
    }

    @Test
    void warHasItsOwnSwitchApartFromNeutral() throws Exception {
        // With neutral PvP off, a hit between neutral villages is blocked.
        config("allowNeutralPvP", "false");
        assertEquals(Arrays.asList("[to Naruto] [PvP] Cannot attack Gaara - Suna is neutral with Konoha.",
                "[Naruto hits Gaara: cancelled]"), run("hurt Naruto Gaara"));

        // Declaring war moves the pair out of neutral, so the neutral switch no longer applies;
        // only allowWarPvP can then block the hit.
        run("set Naruto rank Kage", "as Naruto /vr war Suna");
        assertEquals(Collections.singletonList("[Naruto hits Gaara: allowed]"), run("hurt Naruto Gaara"));

        config("allowWarPvP", "false");
        assertEquals(Arrays.asList("[to Naruto] [PvP] Cannot attack Gaara - Suna is at war with Konoha.",
                "[Naruto hits Gaara: cancelled]"), run("hurt Naruto Gaara"));
    }

    @Test
    void masterSwitchOffLeavesHitsAndKillsAlone() throws Exception {
        // With the master switch off, the same-village hit below is let through, and the kill
        // prints only the plain death line and pays no loot.
        config("pvpEnabled", "false");

        assertEquals(Collections.singletonList("[Naruto hits Sakura: allowed]"), run("hurt Naruto Sakura"));
        assertEquals(Collections.singletonList("[Gaara was slain by Naruto]"), run("kill Naruto Gaara"));
        assertEquals("", text("inv Naruto"));
    }

    @Test
    void leaderKillAtWarMultipliesLootWithAmountCappedAtTwiceAndIsAnnouncedAsAssassination() {
        run("set Naruto rank Kage", "set Gaara rank Kage", "as Naruto /vr war Suna");
        // Check reports the full product of war 1.5 and leader 2.0 as x3.00.
        assertTrue(text("as Naruto /vpvp check Gaara").contains("Total Multiplier: x3.00"));

        List<String> out = run("kill Naruto Gaara");

        // Killing a Kage is announced as an assassination and not as a war kill.
        assertEquals("[to all] [Villages] Naruto of Konoha has assassinated Kage Gaara of Suna!", out.get(0));
        // War 1.5 times leader 2.0 is 3.0, but the amount is raised at most twofold: 2 becomes 4.
        assertEquals("  0: " + DIAMONDS + "4 @0 \"Diamond\"", text("inv Naruto"));
    }

    @Test
    void levelDifferenceMultiplierNeedsMoreThanTheThreshold() throws Exception {
        // Level multipliers are turned on and need a difference larger than 5.
        config("useLevelDifferenceMultipliers", "true");
        config("levelDifferenceThreshold", "5");
        // A gap of exactly 5 (1 against 6) leaves x1.00; a gap of 6 (1 against 7) gives x1.50 for
        // hitting upward; Naruto at 20 against 7 gets x0.75 for hitting downward.
        run("set Naruto level 1", "set Gaara level 6");
        assertTrue(text("as Naruto /vpvp check Gaara").contains("Total Multiplier: x1.00"));
        run("set Gaara level 7");
        assertTrue(text("as Naruto /vpvp check Gaara").contains("Total Multiplier: x1.50"));
        run("set Naruto level 20");
        assertTrue(text("as Naruto /vpvp check Gaara").contains("Total Multiplier: x0.75"));
    }

    @Test
    void lootGoesToTheGroundAtTheVictimWhenInventoryDeliveryIsOff() throws Exception {
        // With inventory delivery off, the killer's inventory stays empty and the loot must appear
        // as one spawned entity.
        config("dropToKillerInventory", "false");

        run("kill Naruto Gaara");

        assertEquals("", text("inv Naruto"));
        List<?> entities = console.getServer().getWorld().spawnedEntities;
        assertEquals(1, entities.size());
        EntityItem item = (EntityItem) entities.get(0);
        // The two values must match the 2-diamond loot, and the two 5.0 values Gaara's setup
        // position at 5 64 5.
        assertEquals(2, item.func_92059_d().field_77994_a);
        assertEquals(5.0, item.field_70165_t);
        assertEquals(5.0, item.field_70161_v);
    }

    @Test
    void lootThatOnlyPartlyFitsDropsOnlyTheRemainder() {
        // 2240 redstone is 35 full stacks of 64, and the 63 diamonds end up in slot 35 as asserted
        // below.
        run("give Naruto redstone 2240", "give Naruto diamond 63");

        run("kill Naruto Gaara");

        // Of the 2 loot diamonds, one tops slot 35 up to 64 and the single remainder is dropped as
        // an entity.
        assertTrue(text("inv Naruto").contains("  35: " + DIAMONDS + "64 @0"));
        List<?> entities = console.getServer().getWorld().spawnedEntities;
        assertEquals(1, entities.size());
        ItemStack dropped = ((EntityItem) entities.get(0)).func_92059_d();
        assertEquals("1 Diamond", dropped.field_77994_a + " " + dropped.func_82833_r());
    }

    @Test
    void antiFarmCooldownIsShorterAtWarAndBlocksRepeatLoot() {
        // Naruto kills Gaara, now at war, and Deidara of Iwa, who is neutral, once each before the
        // repeat kills are checked.
        run("login Deidara", "set Deidara affiliation Iwa", "set Naruto rank Kage", "as Naruto /vr war Suna",
                "kill Naruto Gaara", "kill Naruto Deidara");

        // The repeat war kill prints the loot refusal as its second line, with a 30-second
        // cooldown; the regex accepts 29 as well, in case a second passes between the kills.
        assertTrue(run("kill Naruto Gaara").get(1).matches("\\[to Naruto] \\[Loot] No loot from Gaara for (29|30)s\\."));
        // The neutral repeat has a 2-minute cooldown, shown as 2m or 1m 59s.
        assertTrue(run("kill Naruto Deidara").get(0).matches("\\[to Naruto] \\[Loot] No loot from Deidara for (1m 59s|2m)\\."));
        // 3 from the war kill, 2 from the neutral one, nothing from the repeats.
        assertEquals("  0: " + DIAMONDS + "5 @0 \"Diamond\"", text("inv Naruto"));
    }

    @Test
    void hourlyCapStopsLootSilentlyOnceReached() throws Exception {
        // A zero cooldown leaves only the hourly cap of 2 to stop loot.
        config("antiFarmCooldownSeconds", "0");
        config("maxKillsPerPlayerPerHour", "2");

        run("kill Naruto Gaara", "kill Naruto Gaara");
        // The third kill prints only the death line, with no loot message, and the inventory holds
        // 2 + 2 = 4 diamonds from the first two kills.
        assertEquals(Collections.singletonList("[Gaara was slain by Naruto]"), run("kill Naruto Gaara"));
        assertEquals("  0: " + DIAMONDS + "4 @0 \"Diamond\"", text("inv Naruto"));
    }

    @Test
    void rulesShowTheDropChanceRounded() throws Exception {
        // A drop chance of 0.7 is shown as a whole percentage, 70%.
        config("baseDropChance", "0.7");
        assertTrue(text("as Naruto /vpvp rules").contains("[to Naruto] Base Drop Chance: 70%"));
    }

    @Test
    void checkNamesAnUnknownPlayer() {
        assertEquals(Collections.singletonList("[to Naruto] Player not found: Nobody"), run("as Naruto /vpvp check Nobody"));
    }

    @Test
    void reloadIsForOperatorsAndAppliesTheEditedFile() throws Exception {
        // The file is edited without a reload, so the next hit still uses the old value and is
        // allowed.
        setConfig("PvP.cfg", "allowNeutralPvP", "false");

        // Gaara logged in without op and is refused; Naruto logged in with op above, and his
        // reload applies the edit, so the next hit is no longer allowed.
        assertEquals(Collections.singletonList("[to Gaara] You need to be an operator to reload the config."),
                run("as Gaara /vpvp reload"));
        assertEquals(Collections.singletonList("[Naruto hits Gaara: allowed]"), run("hurt Naruto Gaara"));

        assertEquals(Collections.singletonList("[to Naruto] PvP config reloaded."), run("as Naruto /vpvp reload"));
        assertFalse(text("hurt Naruto Gaara").contains("allowed"));
    }
}
