/*
 * Checks page changes from two sources. The console sets an absolute count and a Kage adds a
 * relative one, and the info text, the screen title and the log all show the result.
 */
package alnovo.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

import alnovo.ServerTestBase;

/** Job 13: Set or add bank pages. */
class SetOrAddBankPagesTest extends ServerTestBase {

    /**
     * Runs before each test and writes the bank config from BankRulesTest into this instance's run
     * directory; the cast is needed because the callback only receives the extension context.
     */
    @RegisterExtension
    static final BeforeEachCallback BANK_CFG =
            context -> BankRulesTest.writeBankCfg(((SetOrAddBankPagesTest) context.getRequiredTestInstance()).runDir);

    @Test
    void consoleSetsPagesAndKageAddsOne() throws IOException {
        run("login Naruto", "set Naruto affiliation Konoha", "set Naruto rank Kage");

        // Setting 2 when the bank has 1 page is reported as +1, and Naruto's +1 then takes it from
        // 2 to 3.
        assertEquals(Arrays.asList("[to Server] [Konoha] Bank expanded to 2 pages (+1)"), run("/villagebankpages 2 Konoha"));
        assertEquals(Arrays.asList("[to Naruto] [Konoha] Bank expanded to 3 pages (+1)"), run("as Naruto /vbp +1"));

        // Under this class's config the maximum reads 3, where OpenVillageBankTest sees 10.
        assertTrue(text("/vb info Konoha").contains("[to Server] Pages: 3/3"));
        assertTrue(text("as Naruto /vb", "gui Naruto").contains("\"Page 1/3\""));
        assertTrue(read(dataFile("bank_transactions.log"))
                .contains("PAGES_CHANGE | Executor: Naruto | Bank: Konoha (ID:9) | 2 -> 3 pages"));
    }
}
