/*
 * Starts and stops the server once with the mod loaded. On start it checks that each config file
 * was written with a known key, that the data folder exists and that exactly the expected ten
 * command names are registered. On stop it checks that the rank tracking file is written.
 */
package alnovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import net.minecraft.command.CommandHandler;

/** Job 1: mod start and stop. */
class ModStartAndStopTest extends ServerTestBase {

    @Test
    void startWritesConfigsAndRegistersCommandsAndStopSaves() throws Exception {
        // Each pair is a config file and one key that its text must contain; only the key is
        // searched, not its value.
        String[][] configs = {
            {"Ranks.cfg", "checkIntervalTicks"},
            {"VillageRelationships.cfg", "requireMutualPeace"},
            {"Transport.cfg", "transportCooldownSeconds"},
            {"Bank.cfg", "defaultPages"},
            {"PvP.cfg", "lootPool"},
            {"RankPermissions.cfg", "declareWar"},
            {"Territory.cfg", "defaultRadius"},
        };
        for (String[] config : configs) {
            assertTrue(read(configFile(config[0])).contains(config[1]), config[0] + " lacks " + config[1]);
        }
        assertTrue(dataFile("").isDirectory());

        CommandHandler commands = (CommandHandler) console.getServer().func_71187_D();
        TreeSet<String> names = new TreeSet<String>();
        // Names go into a sorted set so the comparison ignores registration order.
        commands.getCommands().values().forEach(c -> names.add(c.func_71517_b()));
        assertEquals(new TreeSet<String>(Arrays.asList("narutopromote", "narutotransport", "territory",
                "villagebank", "villagebankpages", "villagepvp", "villageranks", "villagerelation",
                "villages", "villagesreload")), names);

        // The file is deleted first so that finding it afterwards shows it was written by the
        // stop.
        dataFile("rank_tracking.json").delete();
        stop();
        assertTrue(dataFile("rank_tracking.json").isFile());
    }
}
