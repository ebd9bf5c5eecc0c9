package alnovo.bank;

import java.util.UUID;

import alnovo.config.BankConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

/**
 * VillageBankInventory - 54-slot inventory for village bank GUI
 * 
 * Layout (9 columns x 6 rows):
 *   Row 1-5: Storage slots (45 slots) - indices 0-44
 *   Row 6:   Navigation row (9 slots) - indices 45-53
 *     - 45 (col 0): Previous Page button
 *     - 46 (col 1): Page Mode button (changeable by leadership only)
 *     - 47 (col 2): Sort Bank button
 *     - 48 (col 3): Filler (glass pane)
 *     - 49 (col 4): Page info (shows "Page X/Y")
 *     - 50 (col 5): Filler (glass pane)
 *     - 51 (col 6): Filler (glass pane)
 *     - 52 (col 7): Filler (glass pane)
 *     - 53 (col 8): Next Page button
 */
public class VillageBankInventory implements IInventory {
    
    // Slot constants
    public static final int TOTAL_SLOTS = 54;
    /**
     * STORAGE_SLOTS and NAV_ROW_START must stay equal. Loops stop at one value and guards start at
     * the other, and together they cover 0-53 with no gap.
     */
    public static final int STORAGE_SLOTS = 45;      // Actual storage slots
    public static final int NAV_ROW_START = 45;      // Navigation row starts here
    
    // Navigation slot indices
    public static final int PREV_SLOT = 45;          // Previous page
    public static final int LOCK_SLOT = 46;          // Page mode
    public static final int SORT_SLOT = 47;          // Sort bank
    /**
     * Slots 48 and 50-52 have no constant and always show the filler.
     */
    public static final int INFO_SLOT = 49;          // Page info display
    public static final int NEXT_SLOT = 53;          // Next page
    
    /**
     * displayedItems is a working copy of one page. Storage changes only when saveCurrentPage
     * writes it back.
     */
    private final BankStorage storage;
    private final int affiliationId;
    private final String affiliationName;
    private final UUID viewerUUID;
    private final EntityPlayer viewer;
    private final int viewerRank;
    /**
     * Fixed at construction, so a rank change while the bank is open does not take effect until it
     * is reopened.
     */
    private final boolean isLeader;
    
    /**
     * 0-based. Only the info item adds 1 for display.
     */
    private int currentPage = 0;
    /**
     * Stays false until func_70295_k_. This makes saveCurrentPage a no-op before then, so
     * loadPage(0) in the constructor writes nothing.
     */
    private boolean isOpen = false;
    
    // Cached items for display
    private ItemStack[] displayedItems;  // 54 slots including navigation
    
    // Mirror of storage page state for transaction tracking
    // Tracks what was on the page when loaded, to detect deposits/withdrawals
    private ItemStack[] previousPageState;  // 45 slots (storage only)
    
    // Navigation button items
    private ItemStack prevPageItem;
    private ItemStack nextPageItem;
    private ItemStack infoItem;
    private ItemStack sortItem;
    private ItemStack lockItem;
    private ItemStack fillerItem;
    
    public VillageBankInventory(BankStorage storage, int affiliationId, String affiliationName, EntityPlayer viewer, int viewerRank) {
        this.storage = storage;
        this.affiliationId = affiliationId;
        this.affiliationName = affiliationName;
        this.viewer = viewer;
        this.viewerUUID = viewer.func_110124_au();
        this.viewerRank = viewerRank;
        // Operators count as leaders, so they get the lock button and bypass page modes.
        this.isLeader = BankConfig.isLeadershipRank(viewerRank) || BankManager.getInstance().isOp(viewer);
        this.displayedItems = new ItemStack[TOTAL_SLOTS];
        this.previousPageState = new ItemStack[STORAGE_SLOTS];
        
        createNavigationItems();
        loadPage(0);
    }
    
    private void createNavigationItems() {
        // Previous page - Red Stained Glass Pane (Meta 14)
        prevPageItem = new ItemStack(Blocks.field_150397_co, 1, 14);
        prevPageItem.func_151001_c("§c<< Previous Page");
        
        // Next page - Lime Stained Glass Pane (Meta 5)
        nextPageItem = new ItemStack(Blocks.field_150397_co, 1, 5);
        nextPageItem.func_151001_c("§aNext Page >>");
        
        // Sort button
        sortItem = new ItemStack(Blocks.field_150438_bZ);
        updateSortItem();
        
        // Lock/mode button
        lockItem = new ItemStack(Blocks.field_150479_bC);
        updateLockItem();
        
        // Info button
        infoItem = new ItemStack(Blocks.field_150397_co, 1, 0); // White glass, will update with info
        updateInfoItem();
        
        // Filler - Gray stained glass pane
        fillerItem = new ItemStack(Blocks.field_150397_co, 1, 7);
        fillerItem.func_151001_c(" ");
    }
    
    private void updateSortItem() {
        NBTTagCompound sortTag = new NBTTagCompound();
        NBTTagCompound sortDisplay = new NBTTagCompound();
        sortDisplay.func_74778_a("Name", "§e§lSort Bank");
        NBTTagList sortLore = new NBTTagList();
        sortLore.func_74742_a(new NBTTagString("§7Click to sort all pages"));
        sortLore.func_74742_a(new NBTTagString("§7Stacks identical items"));
        sortLore.func_74742_a(new NBTTagString("§7Sorts alphabetically by ID"));
        sortLore.func_74742_a(new NBTTagString(""));
        sortLore.func_74742_a(new NBTTagString("§c§oCloses bank for all viewers!"));
        // This cooldown text is fixed and not read from BankManager.
        sortLore.func_74742_a(new NBTTagString("§e§o5 minute cooldown"));
        
        // Check player's cooldown status
        BankManager manager = BankManager.getInstance();
        // Cooldown state is read when the item is built, so it refreshes only when the navigation
        // row is rebuilt.
        if (manager != null && viewer != null) {
            if (manager.isOp(viewer)) {
                sortLore.func_74742_a(new NBTTagString("§a§oOP: No cooldown"));
            } else if (!manager.canSort(viewer)) {
                String remaining = manager.getFormattedCooldown(viewer);
                sortLore.func_74742_a(new NBTTagString("§c§oCooldown: " + remaining));
            } else {
                sortLore.func_74742_a(new NBTTagString("§a§oReady to sort"));
            }
        }
        
        sortDisplay.func_74782_a("Lore", sortLore);
        sortTag.func_74782_a("display", sortDisplay);
        sortItem.func_77982_d(sortTag);
    }
    
    private void updateLockItem() {
        PageMode currentMode = storage.getPageMode(affiliationId, currentPage);
        
        NBTTagCompound lockTag = new NBTTagCompound();
        NBTTagCompound lockDisplay = new NBTTagCompound();
        NBTTagList lockLore = new NBTTagList();
        
        if (isLeader) {
            lockDisplay.func_74778_a("Name", "§6§lPage Mode: " + currentMode.color + currentMode.displayName);
            lockLore.func_74742_a(new NBTTagString("§7Current: " + currentMode.color + currentMode.description));
            lockLore.func_74742_a(new NBTTagString(""));
            lockLore.func_74742_a(new NBTTagString("§7Click to cycle modes:"));
            lockLore.func_74742_a(new NBTTagString("§a  Normal §7- Full access"));
            lockLore.func_74742_a(new NBTTagString("§e  Deposit Only"));
            lockLore.func_74742_a(new NBTTagString("§c  Withdraw Only"));
            lockLore.func_74742_a(new NBTTagString(""));
            lockLore.func_74742_a(new NBTTagString("§d§oLeaders bypass restrictions"));
        } else {
            // Non-leader view - display only
            lockDisplay.func_74778_a("Name", "§7Page Mode: " + currentMode.color + currentMode.displayName);
            lockLore.func_74742_a(new NBTTagString("§7" + currentMode.description));
        }
        
        lockDisplay.func_74782_a("Lore", lockLore);
        lockTag.func_74782_a("display", lockDisplay);
        lockItem.func_77982_d(lockTag);
    }
    
    private void updateInfoItem() {
        int unlockedPages = storage.getUnlockedPages(affiliationId);
        int viewerCount = storage.getViewerCount(affiliationId);
        PageMode currentMode = storage.getPageMode(affiliationId, currentPage);
        
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        // Shown 1-based. currentPage 0 of 3 unlocked pages reads "Page 1/3".
        display.func_74778_a("Name", "§ePage " + (currentPage + 1) + "/" + unlockedPages);
        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7" + affiliationName + " Village Bank"));
        lore.func_74742_a(new NBTTagString("§7Total Pages: " + unlockedPages));
        lore.func_74742_a(new NBTTagString("§7Mode: " + currentMode.color + currentMode.displayName));
        // The count includes this viewer, added on open, so the line appears only when someone
        // else is also viewing.
        if (viewerCount > 1) {
            lore.func_74742_a(new NBTTagString("§e" + viewerCount + " players viewing"));
        }
        if (isLeader) {
            lore.func_74742_a(new NBTTagString("§d§oLeader Access"));
        }
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        infoItem.func_77982_d(tag);
    }
    
    /**
     * Load a specific page into display slots
     */
    public void loadPage(int page) {
        // Clamps the page to 0..unlocked-1. With 0 unlocked pages the upper clamp gives -1, which
        // the last check resets to 0.
        int unlockedPages = storage.getUnlockedPages(affiliationId);
        if (page < 0) page = 0;
        if (page >= unlockedPages) page = unlockedPages - 1;
        if (page < 0) page = 0; // Safety for 0 pages
        
        // Set before the item updates, because they read currentPage.
        this.currentPage = page;
        
        updateInfoItem();
        updateLockItem();
        
        // Load storage contents and populate previousPageState for transaction tracking
        ItemStack[] pageItems = storage.getPage(affiliationId, page);
        // Expects getPage to return at least STORAGE_SLOTS entries.
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            // Separate copies for display and for the mirror, so edits change neither the stored
            // stacks nor the baseline that logTransactions compares against.
            displayedItems[i] = pageItems[i] != null ? pageItems[i].func_77946_l() : null;
            // Mirror state for transaction tracking
            previousPageState[i] = pageItems[i] != null ? pageItems[i].func_77946_l() : null;
        }
        
        // Set up navigation row
        setupNavigationRow();
    }
    
    private void setupNavigationRow() {
        int unlockedPages = storage.getUnlockedPages(affiliationId);
        
        // Fill entire navigation row with filler first
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            // Each slot gets its own copy so no two slots share one stack.
            displayedItems[i] = fillerItem.func_77946_l();
        }
        
        // Previous page button (only if not on first page)
        if (currentPage > 0) {
            displayedItems[PREV_SLOT] = prevPageItem.func_77946_l();
        }
        
        // Lock button (always, but content depends on leadership)
        updateLockItem(); // Refresh before display
        // Refreshed here because the mode may have been cycled since the last load.
        displayedItems[LOCK_SLOT] = lockItem.func_77946_l();
        
        // Sort button
        updateSortItem(); // Refresh cooldown display
        displayedItems[SORT_SLOT] = sortItem.func_77946_l();
        
        // Info button
        displayedItems[INFO_SLOT] = infoItem.func_77946_l();
        
        // Next page button (only if not on last page)
        if (currentPage < unlockedPages - 1) {
            displayedItems[NEXT_SLOT] = nextPageItem.func_77946_l();
        }
    }
    
    /**
     * Save current modified items back to storage
     */
    public void saveCurrentPage() {
        // Does nothing while closed.
        if (!isOpen) return;
        
        ItemStack[] pageItems = new ItemStack[STORAGE_SLOTS];
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            pageItems[i] = displayedItems[i] != null ? displayedItems[i].func_77946_l() : null;
        }
        storage.setPage(affiliationId, currentPage, pageItems);
    }
    
    /**
     * Log all transactions (deposits/withdrawals) that occurred on the current page.
     * Compares displayedItems (current) with previousPageState (what was there before).
     * Call this before saving to catch all changes.
     */
    public void logTransactions() {
        // Compares each slot with its state at load or at the last call, logs the difference, then
        // moves the baseline forward so the same change is not logged twice.
        BankTransactionLogger logger = BankTransactionLogger.getInstance();
        if (logger == null) return;
        
        for (int slot = 0; slot < STORAGE_SLOTS; slot++) {
            ItemStack before = previousPageState[slot];
            ItemStack after = displayedItems[slot];
            
            // Case 1: Deposit - slot was empty, now has item
            if (before == null && after != null) {
                logger.logDeposit(viewer, affiliationId, affiliationName, currentPage, after);
            }
            // Case 2: Withdrawal - slot had item, now empty
            else if (before != null && after == null) {
                logger.logWithdraw(viewer, affiliationId, affiliationName, currentPage, before);
            }
            // Case 3: Quantity change in same slot
            else if (before != null && after != null && !ItemStack.func_77989_b(before, after)) {
                // For the same item only the count difference is logged. Before 10 and after 25
                // logs a deposit of 15 using the after item. Before 25 and after 10 logs a
                // withdrawal of 15 using the before item. Equal counts log nothing. A different
                // item logs the old stack withdrawn and the new one deposited.
                int diff = after.field_77994_a - before.field_77994_a;
                if (before.func_77973_b() != after.func_77973_b() || before.func_77960_j() != after.func_77960_j()) {
                    // Swapped for another item
                    logger.logWithdraw(viewer, affiliationId, affiliationName, currentPage, before);
                    logger.logDeposit(viewer, affiliationId, affiliationName, currentPage, after);
                } else if (diff > 0) {
                    // Deposited more of this item
                    ItemStack depositedItem = after.func_77946_l();
                    depositedItem.field_77994_a = diff;
                    logger.logDeposit(viewer, affiliationId, affiliationName, currentPage, depositedItem);
                } else if (diff < 0) {
                    // Withdrew some of this item
                    ItemStack withdrawnItem = before.func_77946_l();
                    withdrawnItem.field_77994_a = -diff;
                    logger.logWithdraw(viewer, affiliationId, affiliationName, currentPage, withdrawnItem);
                }
            }
        }
        
        // Update the mirror state for next comparison
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            previousPageState[i] = displayedItems[i] != null ? displayedItems[i].func_77946_l() : null;
        }
    }
    
    // ==================== GETTERS ====================
    
    public int getCurrentPage() { return currentPage; }
    public int getAffiliationId() { return affiliationId; }
    public String getAffiliationName() { return affiliationName; }
    public EntityPlayer getViewer() { return viewer; }
    public UUID getViewerUUID() { return viewerUUID; }
    public BankStorage getStorage() { return storage; }
    public boolean isOpen() { return isOpen; }
    public boolean isLeader() { return isLeader; }
    
    /**
     * Get the current page's mode (NORMAL, DEPOSIT_ONLY, WITHDRAW_ONLY)
     */
    public PageMode getCurrentPageMode() {
        return storage.getPageMode(affiliationId, currentPage);
    }
    
    /**
     * Check if viewer can withdraw from current page
     */
    public boolean canWithdraw() {
        if (isLeader) return true; // Leadership bypasses restrictions
        PageMode mode = getCurrentPageMode();
        return mode == PageMode.NORMAL || mode == PageMode.WITHDRAW_ONLY;
    }
    
    /**
     * Check if viewer can deposit to current page
     */
    public boolean canDeposit() {
        if (isLeader) return true; // Leadership bypasses restrictions
        PageMode mode = getCurrentPageMode();
        return mode == PageMode.NORMAL || mode == PageMode.DEPOSIT_ONLY;
    }
    
    // ==================== IInventory IMPLEMENTATION ====================
    
    @Override
    public int func_70302_i_() {
        return TOTAL_SLOTS;
    }
    
    @Override
    public ItemStack func_70301_a(int slot) {
        // Out-of-range indices read as empty instead of throwing.
        if (slot < 0 || slot >= TOTAL_SLOTS) return null;
        return displayedItems[slot];
    }
    
    /**
     * Taking from a navigation slot returns null and changes nothing.
     */
    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        // Navigation slots cannot be modified
        if (slot >= NAV_ROW_START) return null;
        
        if (displayedItems[slot] != null) {
            ItemStack result;
            
            // An amount at or above the stack size takes the whole stack. Otherwise the stack is
            // split: 10 with amount 4 returns 4 and leaves 6.
            if (displayedItems[slot].field_77994_a <= amount) {
                result = displayedItems[slot];
                displayedItems[slot] = null;
            } else {
                result = displayedItems[slot].func_77979_a(amount);
                if (displayedItems[slot].field_77994_a == 0) {
                    displayedItems[slot] = null;
                }
            }
            
            // Every removal logs, saves the page and requests a persistent save.
            func_70296_d();
            return result;
        }
        return null;
    }
    
    @Override
    public ItemStack func_70304_b(int slot) {
        // Navigation slots cannot be modified
        if (slot >= NAV_ROW_START) return null;
        
        if (displayedItems[slot] != null) {
            ItemStack stack = displayedItems[slot];
            displayedItems[slot] = null;
            return stack;
        }
        return null;
    }
    
    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        // Navigation slots cannot be modified
        if (slot >= NAV_ROW_START) return;
        
        // The stack is stored first and then clamped in place, so the stored stack itself is
        // capped at 64.
        displayedItems[slot] = stack;
        
        if (stack != null && stack.field_77994_a > func_70297_j_()) {
            stack.field_77994_a = func_70297_j_();
        }
        
        func_70296_d();
    }
    
    @Override
    public String func_145825_b() {
        String baseName = affiliationName;
        // Truncates to 12 characters before adding " Bank". A 15-character name keeps its first
        // 12.
        if (baseName.length() > 12) {
            baseName = baseName.substring(0, 12);
        }
        return baseName + " Bank";
    }
    
    @Override
    public boolean func_145818_k_() {
        return true;
    }
    
    @Override
    public int func_70297_j_() {
        return 64;
    }
    
    /**
     * Logging must come before saving. Logging reads the page against the old baseline and then
     * resets that baseline.
     */
    @Override
    public void func_70296_d() {
        // Log transactions, then save page
        logTransactions();
        saveCurrentPage();
        BankManager.getInstance().requestSave();
    }
    
    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // The player is matched by UUID, not by entity reference.
        return isOpen && player.func_110124_au().equals(viewerUUID);
    }
    
    @Override
    public void func_70295_k_() {
        // Marked open before registering as a viewer, so the page can be saved from here on.
        isOpen = true;
        storage.addViewer(affiliationId, viewerUUID);
        BankManager.getInstance().onBankOpened(this);
    }
    
    @Override
    public void func_70305_f() {
        if (!isOpen) return; // Already closed
        
        // Log any remaining transactions
        logTransactions();
        
        // Save any remaining changes, while still open, since saveCurrentPage skips a closed page
        saveCurrentPage();
        
        // Cleared before leaving the viewers, so any further close call returns at the check above.
        isOpen = false;
        
        // Remove from viewers
        storage.removeViewer(affiliationId, viewerUUID);
        BankManager.getInstance().onBankClosed(this);
    }
    
    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        // Only storage slots accept items
        return slot < NAV_ROW_START;
    }
}
