package alnovo.bank;

import cpw.mods.fml.common.registry.GameData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import alnovo.AlnoVo;
import alnovo.config.BankConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * BankTransactionLogger - Logs bank transactions to a file
 * 
 * Log format:
 * [timestamp] ACTION | Player: <name> | Bank: <name> (ID:<id>) | Page:
 * <page+1> | Item: <stack>
 */
public class BankTransactionLogger {

    /**
     * This is null until init runs, so getInstance returns null before then. Calling init again
     * replaces the instance.
     */
    private static BankTransactionLogger instance;
    private final File logFile;
    private final SimpleDateFormat dateFormat;
    private PrintWriter writer;

    /**
     * Initialize the logger with the config directory
     */
    public static void init(File dataDir) {
        instance = new BankTransactionLogger(dataDir);
    }

    /**
     * Get the singleton instance
     */
    public static BankTransactionLogger getInstance() {
        return instance;
    }

    /**
     * Private constructor
     */
    private BankTransactionLogger(File dataDir) {
        this.logFile = new File(dataDir, "bank_transactions.log");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If the open fails, writer stays null and writeLine tries again with the next entry.
        openWriter();
    }

    /**
     * Open the file writer
     */
    private void openWriter() {
        try {
            // Append mode
            writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
        } catch (IOException e) {
            AlnoVo.LOGGER.error("Failed to open transaction log: " + e.getMessage());
            writer = null;
        }
    }

    /**
     * Log an item deposit
     * 
     * @param player          The player who deposited
     * @param affiliationId   The affiliation/bank ID
     * @param affiliationName The bank display name
     * @param page            The page (0-indexed, will be logged as 1-indexed)
     * @param stack           The ItemStack being deposited
     */
    public void logDeposit(EntityPlayer player, int affiliationId, String affiliationName, int page, ItemStack stack) {
        // With a null writer, after a failed open or a close, writeLine reopens the file.
        if (!BankConfig.transactionLogging || stack == null) {
            return;
        }

        String itemInfo = formatItemStack(stack);

        String timestamp = dateFormat.format(new Date());
        String logLine = String.format("[%s] DEPOSIT | Player: %s | Bank: %s (ID:%d) | Page: %d | Item: %s",
                timestamp, player.func_70005_c_(), affiliationName, affiliationId, page + 1, itemInfo);

        writeLine(logLine);
    }

    /**
     * Log an item withdrawal
     * 
     * @param player          The player who withdrew
     * @param affiliationId   The affiliation/bank ID
     * @param affiliationName The bank display name
     * @param page            The page (0-indexed, will be logged as 1-indexed)
     * @param stack           The ItemStack being withdrawn
     */
    public void logWithdraw(EntityPlayer player, int affiliationId, String affiliationName, int page,
            ItemStack stack) {
        if (!BankConfig.transactionLogging || stack == null) {
            return;
        }

        String itemInfo = formatItemStack(stack);

        String timestamp = dateFormat.format(new Date());
        String logLine = String.format("[%s] WITHDRAW | Player: %s | Bank: %s (ID:%d) | Page: %d | Item: %s",
                timestamp, player.func_70005_c_(), affiliationName, affiliationId, page + 1, itemInfo);

        writeLine(logLine);
    }

    /**
     * Log a bank sort action
     * 
     * @param player          The player who triggered the sort
     * @param affiliationId   The affiliation/bank ID
     * @param affiliationName The bank display name
     */
    public void logSort(EntityPlayer player, int affiliationId, String affiliationName) {
        if (!BankConfig.transactionLogging) {
            return;
        }

        String timestamp = dateFormat.format(new Date());
        String logLine = String.format("[%s] SORT | Player: %s | Bank: %s (ID:%d)",
                timestamp, player.func_70005_c_(), affiliationName, affiliationId);

        writeLine(logLine);
    }

    /**
     * Log a page mode change action
     * 
     * @param player          The player who changed the mode
     * @param affiliationId   The affiliation/bank ID
     * @param affiliationName The bank display name
     * @param page            The page (0-indexed, will be logged as 1-indexed)
     * @param oldMode         The previous mode
     * @param newMode         The new mode
     */
    public void logModeChange(EntityPlayer player, int affiliationId, String affiliationName, int page,
            PageMode oldMode,
            PageMode newMode) {
        if (!BankConfig.transactionLogging) {
            return;
        }

        String timestamp = dateFormat.format(new Date());
        String logLine = String.format(
                "[%s] MODE_CHANGE | Player: %s | Bank: %s (ID:%d) | Page: %d | %s -> %s",
                timestamp, player.func_70005_c_(), affiliationName, affiliationId, page + 1,
                oldMode.displayName, newMode.displayName);

        writeLine(logLine);
    }

    /**
     * Log a page count change
     * 
     * @param executor        The executor name
     * @param affiliationId   The affiliation/bank ID
     * @param affiliationName The bank display name
     * @param oldPages        The previous page count
     * @param newPages        The new page count
     */
    public void logPageChange(String executor, int affiliationId, String affiliationName, int oldPages, int newPages) {
        if (!BankConfig.transactionLogging) {
            return;
        }

        String timestamp = dateFormat.format(new Date());
        String logLine = String.format("[%s] PAGES_CHANGE | Executor: %s | Bank: %s (ID:%d) | %d -> %d pages",
                timestamp, executor, affiliationName, affiliationId, oldPages, newPages);

        writeLine(logLine);
    }

    /**
     * Log a blacklisted item rejection
     * 
     * @param player          The player who tried to deposit
     * @param affiliationId   The affiliation/bank ID
     * @param affiliationName The bank display name
     * @param stack           The blacklisted ItemStack
     */
    public void logBlacklistReject(EntityPlayer player, int affiliationId, String affiliationName, ItemStack stack) {
        if (!BankConfig.transactionLogging || stack == null) {
            return;
        }

        String itemInfo = formatItemStack(stack);

        String timestamp = dateFormat.format(new Date());
        String logLine = String.format("[%s] BLACKLIST_REJECT | Player: %s | Bank: %s (ID:%d) | Item: %s",
                timestamp, player.func_70005_c_(), affiliationName, affiliationId, itemInfo);

        writeLine(logLine);
    }

    /**
     * Format an ItemStack for logging
     * Format: "<count>x <display name> (<registry name>)", with ":<meta>" added
     * to the registry name when the metadata is non-zero
     */
    private String formatItemStack(ItemStack stack) {
        if (stack == null) {
            return "null";
        }

        // Get the item registry name
        String registryName = GameData.getItemRegistry()
                .func_148750_c(stack.func_77973_b());

        // Items without a registry name are logged as "unknown" so the line format stays intact.
        if (registryName == null) {
            registryName = "unknown";
        }

        // Get display name
        String displayName = stack.func_82833_r();

        // Build the log entry
        int count = stack.field_77994_a;
        int meta = stack.func_77960_j();

        // Metadata 0 is left out. For example, count 3 with meta 2 gives "3x <name>
        // (<registry>:2)", and meta 0 gives "3x <name> (<registry>)".
        if (meta != 0) {
            // Include metadata for items with variants
            return String.format("%dx %s (%s:%d)", count, displayName, registryName, meta);
        } else {
            return String.format("%dx %s (%s)", count, displayName, registryName);
        }
    }

    /**
     * Write a line to the log file
     */
    private synchronized void writeLine(String line) {
        if (writer == null) {
            // Each write retries the open while the writer is null.
            openWriter();
            if (writer == null) {
                return; // Still failed
            }
        }

        try {
            // Line breaks from names would split one entry into several forged lines
            writer.println(line.replace('\r', ' ').replace('\n', ' '));
            // Flushing every line keeps entries on disk if the server stops abruptly. It also
            // keeps logFile.length() current for rotateIfNeeded.
            writer.flush(); // Flush immediately
        } catch (Exception e) {
            // PrintWriter records I/O errors internally instead of throwing them, so this catch
            // only sees runtime exceptions.
            AlnoVo.LOGGER.error("Failed to write transaction log: " + e.getMessage());
        }
    }

    /**
     * Close the file writer
     */
    public void close() {
        if (writer != null) {
            writer.flush();
            writer.close();
            // A null writer makes the next log call reopen the file in writeLine.
            writer = null;
        }
    }

    /**
     * Rotate the log file if it is larger than 10MB.
     * This creates a backup of the old log and starts fresh
     */
    public void rotateIfNeeded() {
        // If log file exists and is larger than 10MB, rotate it
        if (logFile.exists() && logFile.length() > 10 * 1024 * 1024) {
            // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. The file is closed before
            // renaming because some platforms refuse to rename a file that is open.
            close();

            // Create backup with timestamp
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = sdf.format(new Date());
            // The backup name has second resolution and sits in the same directory, so two
            // rotations in the same second target the same name.
            File backupFile = new File(logFile.getParent(), "bank_transactions_" + timestamp + ".log");

            // Rename current log to backup
            if (logFile.renameTo(backupFile)) {
                AlnoVo.LOGGER.info("Rotated transaction log to: " + backupFile.getName());
            }

            // Open new log file
            openWriter();
        }
    }
}
