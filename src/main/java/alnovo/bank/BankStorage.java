package alnovo.bank;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import alnovo.config.BankConfig;

import net.minecraft.item.ItemStack;

/**
 * BankStorage - Per-affiliation bank storage system
 * 
 * Supports up to MAX_PAGES pages per bank, each with 45 slots for items.
 * Uses a nested array structure: Map<affiliationId, ItemStack[page][slot]>
 */
public class BankStorage {

    // Configuration limits (from BankConfig)
    public static final int MAX_PAGES = BankConfig.maxPages;
    /**
     * Every stored page array has exactly this length, because setPage pads or truncates to it.
     */
    public static final int SLOTS_PER_PAGE = 45;

    // Storage: Map<affiliationId, ItemStack[page][slot]>
    private Map<Integer, ItemStack[][]> affiliationBanks = new HashMap<Integer, ItemStack[][]>();

    // Track how many pages each affiliation has unlocked (default BankConfig.defaultPages)
    private Map<Integer, Integer> unlockedPages = new HashMap<Integer, Integer>();

    // Page modes: Map<affiliationId, Map<pageIndex, PageMode>>
    private Map<Integer, Map<Integer, PageMode>> pageModes = new HashMap<Integer, Map<Integer, PageMode>>();

    // Active viewers: Map<affiliationId, Set<playerUUID>> - tracks who's viewing which bank
    private Map<Integer, Set<UUID>> activeViewers = new HashMap<Integer, Set<UUID>>();

    // Sorting locks: affiliation IDs whose banks are currently being sorted
    private Set<Integer> sortingLocks = new HashSet<Integer>();

    // Dirty flag: set when data has unsaved changes
    private boolean dirty = false;

    // =============================================
    // PAGE MODE METHODS
    // =============================================

    /**
     * Get the mode for a specific page
     */
    public synchronized PageMode getPageMode(int affiliationId, int pageIndex) {
        Map<Integer, PageMode> modes = pageModes.get(affiliationId);
        if (modes == null)
            return PageMode.NORMAL;
        return modes.getOrDefault(pageIndex, PageMode.NORMAL);
    }

    /**
     * Set the mode for a specific page
     */
    public synchronized void setPageMode(int affiliationId, int pageIndex, PageMode mode) {
        // The inner map is created even when the mode is NORMAL. The affiliation then appears in
        // getAllPageModes and getAllAffiliationIds with an empty map.
        Map<Integer, PageMode> modes = pageModes.computeIfAbsent(affiliationId, k -> new HashMap<>());
        if (mode == PageMode.NORMAL) {
            // Keeping NORMAL out of the map makes "absent" and NORMAL mean the same thing, which
            // getPageMode relies on.
            modes.remove(pageIndex); // Default is NORMAL, no need to store
        } else {
            modes.put(pageIndex, mode);
        }
        // The flag is set even when the mode did not change.
        markDirty();
    }

    /**
     * Cycle to the next page mode (Normal -> Deposit -> Withdraw -> Normal)
     */
    public synchronized PageMode cyclePageMode(int affiliationId, int pageIndex) {
        // Java monitors are reentrant, so calling the other synchronized methods here keeps the
        // whole read-cycle-write under one lock.
        PageMode current = getPageMode(affiliationId, pageIndex);
        PageMode next = current.next();
        setPageMode(affiliationId, pageIndex, next);
        return next;
    }

    /**
     * Get a copy of all page modes for an affiliation
     */
    public synchronized Map<Integer, PageMode> getPageModesForAffiliation(int affiliationId) {
        Map<Integer, PageMode> modes = pageModes.get(affiliationId);
        return modes != null ? new HashMap<>(modes) : new HashMap<>();
    }

    /**
     * Get a copy of the whole page modes map
     */
    public synchronized Map<Integer, Map<Integer, PageMode>> getAllPageModes() {
        Map<Integer, Map<Integer, PageMode>> copy = new HashMap<>();
        for (Map.Entry<Integer, Map<Integer, PageMode>> entry : pageModes.entrySet()) {
            // The inner maps are copied too, so callers cannot change the stored modes through the
            // result.
            copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Set all page modes from loaded data
     */
    public synchronized void setAllPageModes(Map<Integer, Map<Integer, PageMode>> modes) {
        // The given map is kept as is, without a copy, and the dirty flag is not set, so loading
        // alone does not trigger a save.
        this.pageModes = modes;
    }

    // =============================================
    // VIEWER TRACKING
    // =============================================

    /**
     * Register a player as viewing a bank. Returns false if sorting is in
     * progress.
     */
    public synchronized boolean addViewer(int affiliationId, UUID playerUUID) {
        // Viewing and sorting exclude each other. addViewer refuses while a sort lock is held, and
        // acquireSortLock refuses while any viewer is registered. Both methods are synchronized on
        // this instance, so each check and the update after it happen as one step.
        if (sortingLocks.contains(affiliationId)) {
            return false; // Cannot open during sort
        }
        Set<UUID> viewers = activeViewers.computeIfAbsent(affiliationId, k -> new HashSet<>());
        // Because this is a set, opening twice counts once, and a single removeViewer clears that
        // player.
        viewers.add(playerUUID);
        return true;
    }

    /**
     * Remove a player from viewing a bank
     */
    public synchronized void removeViewer(int affiliationId, UUID playerUUID) {
        Set<UUID> viewers = activeViewers.get(affiliationId);
        if (viewers != null) {
            viewers.remove(playerUUID);
            if (viewers.isEmpty()) {
                // Empty sets are dropped so the map only holds banks that someone is viewing. A
                // missing entry reads as 0 viewers.
                activeViewers.remove(affiliationId);
            }
        }
    }

    /**
     * Get count of players viewing a bank
     */
    public synchronized int getViewerCount(int affiliationId) {
        Set<UUID> viewers = activeViewers.get(affiliationId);
        return viewers != null ? viewers.size() : 0;
    }

    /**
     * Check if a specific player is viewing this bank
     */
    public synchronized boolean isViewing(int affiliationId, UUID playerUUID) {
        Set<UUID> viewers = activeViewers.get(affiliationId);
        return viewers != null && viewers.contains(playerUUID);
    }

    // =============================================
    // SORTING LOCK
    // =============================================

    /**
     * Try to acquire sort lock. Returns false if bank has active viewers.
     */
    public synchronized boolean acquireSortLock(int affiliationId) {
        if (getViewerCount(affiliationId) > 0) {
            return false; // Cannot sort while players are viewing
        }
        // Acquiring is idempotent, and one releaseSortLock clears it however many times it was
        // acquired. Only releaseSortLock removes the lock, and until then every addViewer for this
        // affiliation returns false.
        sortingLocks.add(affiliationId);
        return true;
    }

    /**
     * Release sort lock
     */
    public synchronized void releaseSortLock(int affiliationId) {
        sortingLocks.remove(affiliationId);
    }

    /**
     * Check if bank is currently being sorted
     */
    public synchronized boolean isSortLocked(int affiliationId) {
        return sortingLocks.contains(affiliationId);
    }

    // =============================================
    // PAGE MANAGEMENT
    // =============================================

    /**
     * Get the number of unlocked pages for an affiliation
     */
    public synchronized int getUnlockedPages(int affiliationId) {
        // The default is returned without being stored. ensureBankExists stores it.
        return unlockedPages.getOrDefault(affiliationId, BankConfig.defaultPages);
    }

    /**
     * Set the number of unlocked pages for an affiliation
     */
    public synchronized void setUnlockedPages(int affiliationId, int pages) {
        // The count is clamped to 1..MAX_PAGES, for example 0 or -3 becomes 1.
        if (pages < 1)
            pages = 1;
        if (pages > MAX_PAGES)
            pages = MAX_PAGES;
        unlockedPages.put(affiliationId, pages);
        // Ensure bank array is initialized
        ensureBankExists(affiliationId);
        markDirty();
    }

    /**
     * Add more unlocked pages for an affiliation
     * 
     * @return The new total number of pages
     */
    public synchronized int addPages(int affiliationId, int pagesToAdd) {
        int current = getUnlockedPages(affiliationId);
        // A negative pagesToAdd lowers the count, and setUnlockedPages still keeps it at 1 or
        // more.
        int newTotal = Math.min(MAX_PAGES, current + pagesToAdd);
        setUnlockedPages(affiliationId, newTotal);
        return newTotal;
    }

    // =============================================
    // ITEM STORAGE
    // =============================================

    /**
     * Get a specific page of a bank
     * 
     * @param affiliationId The affiliation/bank ID
     * @param page          Page number (0-indexed)
     * @return ItemStack array for this page (may contain nulls for empty slots)
     */
    public synchronized ItemStack[] getPage(int affiliationId, int page) {
        ensureBankExists(affiliationId);

        // The bank entry and its default page count are created before the range check, so even an
        // out-of-range request leaves an entry behind. The page index is checked only against
        // MAX_PAGES, never against getUnlockedPages.
        ItemStack[][] bank = affiliationBanks.get(affiliationId);
        if (page < 0 || page >= MAX_PAGES) {
            return new ItemStack[SLOTS_PER_PAGE];
        }

        // Reading a page allocates it in storage without marking dirty. After this, getAllBanks
        // copies it as a non-null page of empty slots.
        if (bank[page] == null) {
            bank[page] = new ItemStack[SLOTS_PER_PAGE];
        }

        // Return a defensive copy
        ItemStack[] result = new ItemStack[SLOTS_PER_PAGE];
        for (int i = 0; i < SLOTS_PER_PAGE; i++) {
            result[i] = bank[page][i] != null ? bank[page][i].func_77946_l() : null;
        }
        return result;
    }

    /**
     * Set a specific page of a bank
     * 
     * @param affiliationId The affiliation/bank ID
     * @param page          Page number (0-indexed)
     * @param items         ItemStack array for this page
     */
    public synchronized void setPage(int affiliationId, int page, ItemStack[] items) {
        ensureBankExists(affiliationId);

        ItemStack[][] bank = affiliationBanks.get(affiliationId);
        if (page < 0 || page >= MAX_PAGES) {
            // An out-of-range page is ignored silently and the dirty flag is not set.
            return;
        }

        // Store defensive copies - must store array with correct size
        ItemStack[] storedItems = new ItemStack[SLOTS_PER_PAGE];
        // items must be non-null because its length is read. A shorter array leaves the trailing
        // slots null, and a longer one is cut at SLOTS_PER_PAGE. For example, 50 entries store
        // 0..44 and drop 45..49.
        for (int i = 0; i < SLOTS_PER_PAGE && i < items.length; i++) {
            storedItems[i] = items[i] != null ? items[i].func_77946_l() : null;
        }
        bank[page] = storedItems;

        markDirty();
    }

    /**
     * Ensure the bank structure exists for an affiliation
     */
    private void ensureBankExists(int affiliationId) {
        if (!affiliationBanks.containsKey(affiliationId)) {
            // The outer array has MAX_PAGES slots, and each page stays null until it is first read
            // or written. This method is only called from synchronized methods.
            affiliationBanks.put(affiliationId, new ItemStack[MAX_PAGES][]);
        }
        if (!unlockedPages.containsKey(affiliationId)) {
            unlockedPages.put(affiliationId, BankConfig.defaultPages);
        }
    }

    // =============================================
    // DIRTY FLAG MANAGEMENT
    // =============================================

    /**
     * Mark data as changed (needs saving)
     */
    public synchronized void markDirty() {
        this.dirty = true;
    }

    /**
     * Check if data has unsaved changes
     */
    public synchronized boolean isDirty() {
        return dirty;
    }

    /**
     * Clear the dirty flag (after saving)
     */
    public synchronized void clearDirty() {
        this.dirty = false;
    }

    // =============================================
    // DATA ACCESS
    // =============================================

    /**
     * Get all affiliation IDs that have banks (banks, unlockedPages, or pageModes)
     */
    public synchronized Set<Integer> getAllAffiliationIds() {
        Set<Integer> ids = new HashSet<>();
        // This is a union, because setPageMode alone creates only a pageModes entry, and loaded
        // maps may hold keys the others lack.
        ids.addAll(affiliationBanks.keySet());
        ids.addAll(unlockedPages.keySet());
        ids.addAll(pageModes.keySet());
        return ids;
    }

    /**
     * Get a deep copy of the entire banks map
     */
    public synchronized Map<Integer, ItemStack[][]> getAllBanks() {
        Map<Integer, ItemStack[][]> copy = new HashMap<>();
        for (Map.Entry<Integer, ItemStack[][]> entry : affiliationBanks.entrySet()) {
            // Each copy always has MAX_PAGES outer entries, and pages never allocated stay null.
            // The loop indexes MAX_PAGES pages and SLOTS_PER_PAGE slots, so any bank given to
            // setAllBanks must have at least that shape.
            ItemStack[][] bankCopy = new ItemStack[MAX_PAGES][];
            ItemStack[][] original = entry.getValue();
            for (int page = 0; page < MAX_PAGES; page++) {
                if (original[page] != null) {
                    bankCopy[page] = new ItemStack[SLOTS_PER_PAGE];
                    for (int slot = 0; slot < SLOTS_PER_PAGE; slot++) {
                        bankCopy[page][slot] = original[page][slot] != null ? original[page][slot].func_77946_l() : null;
                    }
                }
            }
            copy.put(entry.getKey(), bankCopy);
        }
        return copy;
    }

    /**
     * Get a copy of the entire unlocked pages map
     */
    public synchronized Map<Integer, Integer> getAllUnlockedPages() {
        return new HashMap<>(unlockedPages);
    }

    /**
     * Set all banks from loaded data
     */
    public synchronized void setAllBanks(Map<Integer, ItemStack[][]> banks) {
        // The map is kept as given, without a copy, and the dirty flag is not set. Every bank
        // array must follow the MAX_PAGES by SLOTS_PER_PAGE layout that the other methods index.
        this.affiliationBanks = banks;
    }

    /**
     * Set all unlocked pages from loaded data
     */
    public synchronized void setAllUnlockedPages(Map<Integer, Integer> pages) {
        // The map is kept as given, without a copy. Affiliations missing from it read as defaultPages.
        this.unlockedPages = pages;
    }

    /**
     * Check if a bank has any items
     */
    public synchronized boolean hasItems(int affiliationId) {
        // Unlike getPage, this does not create a bank entry for an unknown affiliation.
        if (!affiliationBanks.containsKey(affiliationId))
            return false;

        ItemStack[][] bank = affiliationBanks.get(affiliationId);
        for (ItemStack[] page : bank) {
            if (page != null) {
                for (ItemStack item : page) {
                    if (item != null)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the total count of stored items
     */
    public synchronized int getTotalItemCount(int affiliationId) {
        if (!affiliationBanks.containsKey(affiliationId))
            return 0;

        int count = 0;
        ItemStack[][] bank = affiliationBanks.get(affiliationId);
        for (ItemStack[] page : bank) {
            if (page != null) {
                for (ItemStack item : page) {
                    if (item != null) {
                        count += item.field_77994_a;
                    }
                }
            }
        }
        return count;
    }
}
