package alnovo.bank;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import alnovo.AlnoVo;
import alnovo.config.BankConfig;
import alnovo.config.RanksConfig;
import alnovo.util.ReflectionCache;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.network.play.server.S2EPacketCloseWindow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Central manager for village bank system.
 * Handles opening/closing banks, access control, and sorting cooldowns.
 */
public class BankManager {

    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static BankManager instance;

    private BankStorage storage;
    private BankData data;
    private File dataDir;

    // Track open bank sessions (ConcurrentHashMap for thread safety)
    private final Map<UUID, VillageBankInventory> openBanks = new ConcurrentHashMap<UUID, VillageBankInventory>();

    // Track sort cooldowns per player
    private final Map<UUID, Long> sortCooldowns = new HashMap<UUID, Long>();
    
    // Synchronization lock for bank operations
    private final Object bankLock = new Object();

    // Sort cooldown: 5 minutes (300000 ms)
    private static final long SORT_COOLDOWN_MS = 5 * 60 * 1000;
    
    // Save throttling - prevent data loss during rapid operations
    private long lastSaveTime = 0;
    /**
     * processPendingSave writes at most once per this interval. forceSave ignores it but still
     * resets lastSaveTime.
     */
    private static final long MIN_SAVE_INTERVAL_MS = 1000;  // 1 second minimum
    private boolean pendingSave = false;

    // Tick counter for periodic tasks
    private int tickCounter = 0;
    /**
     * Counted in server ticks. At 20 ticks per second, 600 is 30 seconds. The 1200 and 72000
     * literals in onServerTick are one minute and one hour in the same unit.
     */
    private static final int PERIODIC_SAVE_INTERVAL = 600; // Save every 30 seconds

    public static BankManager getInstance() {
        return instance;
    }

    public static void init(File dataDir) {
        instance = new BankManager(dataDir);
    }

    /**
     * The transaction logger is set up here, so BankTransactionLogger.getInstance() can be used in
     * setPages, onServerTick and shutdown once init has run.
     */
    private BankManager(File dataDir) {
        this.dataDir = dataDir;
        this.data = new BankData(dataDir);
        this.storage = data.load();

        // Initialize transaction logger
        BankTransactionLogger.init(dataDir);
    }

    // ==================== BANK ACCESS ====================

    /**
     * Open a bank for a player.
     */
    public void openBank(EntityPlayer player, int affiliationId) {
        // Packets can only be sent to a server-side player. Any other player is ignored with no
        // message.
        if (!(player instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP playerMP = (EntityPlayerMP) player;

        // Get affiliation name with null safety
        String affName = RanksConfig.getAffiliationName(affiliationId);
        // Falls back to "Unknown" so chat text and the window title never contain null.
        if (affName == null) {
            affName = "Unknown";
        }

        // Check if banks are enabled
        if (!BankConfig.enabled) {
            player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Village banks are disabled!"));
            return;
        }

        // Check access permission
        if (!canAccessBank(player, affiliationId)) {
            String playerAffName = RanksConfig.getAffiliationName(getPlayerAffiliation(player));
            if (playerAffName == null) {
                playerAffName = "None";
            }
            player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You cannot access " + affName + " bank. " +
                            "You belong to " + playerAffName + "."));
            return;
        }
        
        // Check sort lock with proper synchronization
        synchronized (bankLock) {
            // The sort-lock check and the closing of an earlier session run under bankLock, the
            // same lock onBankOpened and onBankClosed hold while changing openBanks.
            if (storage.isSortLocked(affiliationId)) {
                player.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.RED + "This bank is currently being sorted. Please wait."));
                return;
            }
            
            // Check if already have a bank open (prevent double-open)
            VillageBankInventory existing = openBanks.get(player.func_110124_au());
            if (existing != null && existing.isOpen()) {
                // A player keeps at most one tracked session. The older one is closed before the
                // new inventory is built.
                existing.func_70305_f();  // Force close previous
            }
        }

        // Get player's rank for permission checks
        int rank = getPlayerRank(player);

        // Create bank inventory with permission info
        VillageBankInventory bankInv = new VillageBankInventory(
                storage, affiliationId, affName, player, rank);

        // Create custom container
        VillageBankContainer container = new VillageBankContainer(player.field_71071_by, bankInv);

        // Close current container if any
        if (playerMP.field_71070_bA != playerMP.field_71069_bz) {
            playerMP.field_71135_a.func_147359_a(
                    new S2EPacketCloseWindow(playerMP.field_71070_bA.field_75152_c));
        }

        // Reset interaction state
        playerMP.func_71128_l();
        // Cleared only after the close, which hands the item held on the cursor back to the player
        if (playerMP.field_71071_by.func_70445_o() != null) {
            playerMP.field_71071_by.func_70437_b(null);
        }
        playerMP.func_71117_bO();

        // Send window open packet
        int windowId = playerMP.field_71139_cq;
        String invName = bankInv.func_145825_b();
        // Keeps the window title within 32 characters. A 40-character name keeps only its first
        // 32.
        if (invName.length() > 32) invName = invName.substring(0, 32);

        playerMP.field_71135_a.func_147359_a(
                new S2DPacketOpenWindow(
                        windowId,
                        0, // Generic container
                        invName,
                        bankInv.func_70302_i_(),
                        true));

        // Set up container
        playerMP.field_71070_bA = container;
        // The container gets the same windowId that the open packet carried, so client and server
        // agree on the window.
        playerMP.field_71070_bA.field_75152_c = windowId;
        playerMP.field_71070_bA.func_75132_a(playerMP);

        // Initialize inventory
        bankInv.func_70295_k_();

        // Log
        AlnoVo.LOGGER.info(
                player.func_70005_c_() + " opened " + affName + " bank" +
                        (bankInv.isLeader() ? " (Leader)" : ""));
    }

    /**
     * Close all open banks for a specific affiliation.
     */
    public void closeAllBanksForAffiliation(int affiliationId) {
        // Matches are gathered first, so the scan over openBanks finishes before any viewer is
        // closed.
        List<VillageBankInventory> toClose = new ArrayList<VillageBankInventory>();
        
        for (VillageBankInventory inv : openBanks.values()) {
            if (inv.getAffiliationId() == affiliationId && inv.isOpen()) {
                toClose.add(inv);
            }
        }
        
        for (VillageBankInventory inv : toClose) {
            EntityPlayer viewer = inv.getViewer();
            if (viewer != null) {
                viewer.func_71053_j();
                viewer.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.YELLOW + "Bank closed for sorting."));
            }
        }
    }

    // ==================== DIRTY FLAG HANDLING ====================
    
    /**
     * Request a deferred save (throttled).
     */
    public void requestSave() {
        // Only sets a flag. The write happens on a later server tick in processPendingSave.
        pendingSave = true;
    }
    
    /**
     * Force immediate save.
     */
    public void forceSave() {
        data.save(storage);
        lastSaveTime = System.currentTimeMillis();
        pendingSave = false;
    }
    
    /**
     * Process pending saves with throttling.
     */
    private void processPendingSave() {
        // If the interval has not passed, pendingSave stays set and is retried next tick. A
        // request 400 ms after a save waits about 600 ms more. The flag is cleared even when
        // storage was not dirty.
        if (!pendingSave) {
            return;
        }
        
        long now = System.currentTimeMillis();
        if (now - lastSaveTime >= MIN_SAVE_INTERVAL_MS) {
            if (storage.isDirty()) {
                data.save(storage);
                lastSaveTime = now;
            }
            pendingSave = false;
        }
    }

    // ==================== SORT COOLDOWN ====================

    public boolean canSort(EntityPlayer player) {
        // Operators are never on cooldown.
        if (isOp(player))
            return true;

        UUID uuid = player.func_110124_au();
        Long lastSort = sortCooldowns.get(uuid);

        if (lastSort == null) {
            return true;
        }

        long elapsed = System.currentTimeMillis() - lastSort;
        return elapsed >= SORT_COOLDOWN_MS;
    }

    public long getSortCooldownRemaining(EntityPlayer player) {
        if (isOp(player))
            return 0L;

        UUID uuid = player.func_110124_au();
        Long lastSort = sortCooldowns.get(uuid);

        if (lastSort == null) {
            return 0L;
        }

        long elapsed = System.currentTimeMillis() - lastSort;
        long remaining = SORT_COOLDOWN_MS - elapsed;
        // Whole seconds, rounded down. For example, 299500 ms left gives 299.
        return remaining > 0 ? remaining / 1000 : 0;
    }

    public String getFormattedCooldown(EntityPlayer player) {
        long seconds = getSortCooldownRemaining(player);
        if (seconds <= 0)
            return "0:00";

        // For example, 299 seconds gives "4:59".
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d", minutes, secs);
    }

    public void recordSort(EntityPlayer player) {
        if (!isOp(player)) {
            // Operators are never recorded, so they never appear in sortCooldowns.
            sortCooldowns.put(player.func_110124_au(), System.currentTimeMillis());
        }
    }
    
    /**
     * Clean up expired cooldowns.
     */
    private void cleanupCooldowns() {
        long now = System.currentTimeMillis();
        // Removes only entries whose cooldown has passed. canSort treats a missing entry as
        // allowed, so this changes no result.
        sortCooldowns.entrySet().removeIf(entry -> 
            now - entry.getValue() >= SORT_COOLDOWN_MS);
    }

    // ==================== ACCESS CONTROL ====================

    /**
     * Check if player can access a specific bank (their own only).
     */
    public boolean canAccessBank(EntityPlayer player, int affiliationId) {
        if (isOp(player))
            return true;

        int playerAff = getPlayerAffiliation(player);
        // Affiliation 0 is never open to non-operators. getPlayerAffiliation maps negative lookups
        // to 0, so such players are refused everywhere.
        return playerAff == affiliationId && affiliationId != 0;
    }

    /**
     * Check if player can manage (unlock pages in) a bank.
     */
    public boolean canManageBank(EntityPlayer player, int affiliationId) {
        if (isOp(player))
            return true;

        int playerAff = getPlayerAffiliation(player);
        if (playerAff != affiliationId)
            return false;

        int rank = getPlayerRank(player);
        return BankConfig.isLeadershipRank(rank);
    }

    // ==================== PAGE MANAGEMENT ====================

    /**
     * Set unlocked pages for an affiliation.
     * Pages are numbered from 1 up to BankStorage.MAX_PAGES.
     */
    public SetPagesResult setPages(int affiliationId, int pages, String executor) {
        // Read before validation, so a rejected result reports the unchanged count.
        int oldPages = storage.getUnlockedPages(affiliationId);

        // Validate range
        if (pages < 1) {
            return new SetPagesResult(false, "Pages cannot be less than 1", oldPages);
        }

        if (pages > BankStorage.MAX_PAGES) {
            return new SetPagesResult(false,
                    "Pages cannot exceed " + BankStorage.MAX_PAGES, oldPages);
        }

        // Update pages
        storage.setUnlockedPages(affiliationId, pages);
        requestSave();

        // Log the page change
        String affName = RanksConfig.getAffiliationName(affiliationId);
        BankTransactionLogger.getInstance().logPageChange(
                executor, affiliationId, affName != null ? affName : "Unknown", oldPages, pages);

        String msg;
        if (pages > oldPages) {
            msg = "Bank expanded to " + pages + " pages (+" + (pages - oldPages) + ")";
        } else if (pages < oldPages) {
            msg = "Bank reduced to " + pages + " pages (items on higher pages preserved but inaccessible)";
        } else {
            msg = "Bank already has " + pages + " pages";
        }

        // newPageCount holds the new count on success and the old count on failure.
        return new SetPagesResult(true, msg, pages);
    }

    /**
     * Add pages to an affiliation's bank.
     */
    public SetPagesResult addPages(int affiliationId, int pagesToAdd, String executor) {
        int current = storage.getUnlockedPages(affiliationId);
        // pagesToAdd is not checked here. A total below 1 is rejected by setPages, e.g. 3 + (-5) =
        // -2.
        int newTotal = current + pagesToAdd;

        if (newTotal > BankStorage.MAX_PAGES) {
            return new SetPagesResult(false,
                    "Cannot exceed " + BankStorage.MAX_PAGES + " pages (currently " + current + ")",
                    current);
        }

        return setPages(affiliationId, newTotal, executor);
    }

    public int getUnlockedPages(int affiliationId) {
        return storage.getUnlockedPages(affiliationId);
    }

    // ==================== UTILITY ====================

    public BankStorage getStorage() {
        return storage;
    }

    public String getAffiliationName(int affiliationId) {
        String name = RanksConfig.getAffiliationName(affiliationId);
        return name != null ? name : "Unknown";
    }

    /**
     * Called when a bank inventory is opened.
     */
    public void onBankOpened(VillageBankInventory inv) {
        synchronized (bankLock) {
            // Keyed by viewer UUID. A second session for the same player replaces the first entry.
            openBanks.put(inv.getViewerUUID(), inv);
        }
    }

    /**
     * Called when a bank inventory is closed.
     */
    public void onBankClosed(VillageBankInventory inv) {
        synchronized (bankLock) {
            openBanks.remove(inv.getViewerUUID());
        }
        // Changes made while the bank was open are written within the save throttle.
        requestSave();
    }

    // ==================== PERIODIC TASKS ====================
    
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases. Acting only on END runs this logic once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        
        // Process pending saves with throttling
        processPendingSave();
        
        // Periodic force save for safety
        if (tickCounter % PERIODIC_SAVE_INTERVAL == 0) {
            // Unlike processPendingSave, this saves any dirty storage even when no save was
            // requested.
            if (storage.isDirty()) {
                forceSave();
            }
        }
        
        // Cleanup expired cooldowns every minute
        if (tickCounter % 1200 == 0) {
            cleanupCooldowns();
        }
        
        // Check transaction log rotation every hour
        if (tickCounter % 72000 == 0) {
            BankTransactionLogger.getInstance().rotateIfNeeded();
        }
    }

    // ==================== RELOAD / SAVE ====================

    public void save() {
        forceSave();
    }

    /**
     * Clearing sortCooldowns lets every player sort again right after a reload.
     */
    public void reload() {
        // Close all open banks
        for (VillageBankInventory inv : openBanks.values()) {
            if (inv.isOpen()) {
                EntityPlayer viewer = inv.getViewer();
                if (viewer != null) {
                    viewer.func_71053_j();
                    viewer.func_145747_a(new ChatComponentText(
                            EnumChatFormatting.YELLOW + "Bank closed due to reload."));
                }
            }
        }
        openBanks.clear();
        sortCooldowns.clear();

        // Changes not yet on disk, from the closed banks or a pending save, are written first,
        // so the reload reads them; a file edited while nothing changed is read as it is
        if (storage.isDirty()) {
            forceSave();
        }

        // Reload data
        storage = data.load();
    }

    public void shutdown() {
        // Storage is saved before the logger is closed.
        forceSave();
        BankTransactionLogger.getInstance().close();
    }

    // ==================== HELPERS ====================

    private int getPlayerAffiliation(EntityPlayer player) {
        int aff = ReflectionCache.getPlayerAffiliation(player);
        // Negative results become 0, the affiliation canAccessBank never grants to non-operators.
        return aff >= 0 ? aff : 0;
    }

    private int getPlayerRank(EntityPlayer player) {
        int rank = ReflectionCache.getPlayerRank(player);
        // Negative ranks become 0.
        return rank >= 0 ? rank : 0;
    }

    public boolean isOp(EntityPlayer player) {
        // A player that is not an EntityPlayerMP never counts as an operator.
        if (player instanceof EntityPlayerMP) {
            return MinecraftServer.func_71276_C()
                    .func_71203_ab()
                    .func_152596_g(((EntityPlayerMP) player).func_146103_bH());
        }
        return false;
    }

    // ==================== RESULT CLASSES ====================

    public static class SetPagesResult {
        public final boolean success;
        public final String message;
        public final int newPageCount;

        public SetPagesResult(boolean success, String message, int newPageCount) {
            this.success = success;
            this.message = message;
            this.newPageCount = newPageCount;
        }
    }
}
