/*
 * Builds a per-player, read-only 54-slot view of transport destinations, with paging and prices.
 * The constructor builds the full destination list once: it keeps only unlocked destinations,
 * checks each against the viewer's affiliation for permission and a relation type, prices it from
 * TransportConfig and sorts the result. loadPage then copies up to 45 entries into the location
 * slots and rebuilds the bottom navigation row. refresh repeats the build for the current page.
 * The IInventory methods return displayedItems but ignore every write. The open and close hooks
 * flip isOpen and report to TransportManager, and use checks require the GUI to be open and the
 * same UUID.
 */
package alnovo.transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import alnovo.config.TransportConfig;
import alnovo.data.RelationshipData;
import alnovo.data.TransportData;
import alnovo.util.RyoPaymentHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

/**
 * Transport Inventory - 6 row (54 slots)
 * 
 * Each slot represents a transportable location.
 * Slots are clicked for teleportation.
 * No items can be placed/removed.
 * 
 * Slot Layout:
 * - Slots 0-44: Location entries (45 per page)
 * - Slots 45-53: Navigation row
 * 
 * Navigation Row:
 * - Slot 45: Previous page button
 * - Slot 46-48: Empty (fill slots)
 * - Slot 49: Page info item (center)
 * - Slot 50-52: Empty (fill slots)
 * - Slot 53: Next page button
 */
public class TransportInventory implements IInventory {
    
    // Inventory dimensions
    public static final int TOTAL_SLOTS = 54;
    /**
     * Both this and NAV_ROW_START are 45, so location slots are 0–44 and the navigation row is
     * 45–53; loadPage's slice and getTotalPages both use this value as the page size.
     */
    public static final int LOCATION_SLOTS = 45;  // 5 rows
    public static final int NAV_ROW_START = 45;   // 6th row
    
    // Navigation slot positions (within the 6th row)
    public static final int PREV_SLOT = 45;
    /**
     * PREV_SLOT, INFO_SLOT and NEXT_SLOT must stay inside 45..53 so the filler loop in
     * setupNavigationRow covers them before the buttons overwrite it.
     */
    public static final int INFO_SLOT = 49;
    public static final int NEXT_SLOT = 53;
    
    // Transport data
    private final EntityPlayer viewer;
    /**
     * Captured once at construction; func_70300_a compares the interacting player's UUID against
     * this value, not against the viewer reference.
     */
    private final UUID viewerUUID;
    /**
     * Used as the "from" side of checkTransportPermission, where the literal "None" means
     * unaffiliated; also printed in the info item lore.
     */
    private final String playerAffiliation;
    private final int playerAffiliationIndex;
    /**
     * Fixed at construction and read through getPlayerLevel for the level check at click time, so
     * level changes made while the GUI is open are not seen.
     */
    private final int playerLevel;
    
    /**
     * Stays false until func_70295_k_ runs; while false, func_70300_a rejects every player and
     * func_70305_f does nothing, so TransportManager hears at most one close per open.
     */
    private boolean isOpen = false;
    /**
     * Zero-based; the info item shows it plus one.
     */
    private int currentPage = 0;
    
    // Display items for current page (what the client sees)
    private ItemStack[] displayedItems = new ItemStack[TOTAL_SLOTS];
    
    // All available locations (full list for pagination)
    private List<LocationEntry> allLocations = new ArrayList<LocationEntry>();
    
    // Locations on current page (for click handling)
    private List<LocationEntry> currentPageLocations = new ArrayList<LocationEntry>();
    
    // Navigation items (cached)
    private ItemStack prevPageItem;
    private ItemStack nextPageItem;
    /**
     * infoItem gets a new tag on every loadPage, so its page number and balance reflect the last
     * page load only.
     */
    private ItemStack infoItem;
    private ItemStack fillerItem;
    
    /**
     * Represents a transport location entry.
     */
    public static class LocationEntry {
        /**
         * Map key from TransportData; for non-custom destinations it is compared directly with the
         * player's affiliation, so a key of "None" takes the TO_NONE branch.
         */
        public final String locationKey;
        public final String displayName;
        public final boolean isCustom;
        /**
         * buildLocationList skips locked destinations, so every entry it builds has this set to
         * true.
         */
        public final boolean isUnlocked;
        public final boolean isAllowed;
        /**
         * Price from TransportConfig keyed by relation type, or by "CUSTOM"; zero or less is shown
         * as Free and no payment is taken.
         */
        public final int cost;
        /**
         * One of CUSTOM, FROM_NONE, TO_NONE, SAME, WAR, ALLIED or NEUTRAL as set in this class; it
         * picks the wool colour, the relation lore line and the price key.
         */
        public final String relationshipType;
        /**
         * Null for allowed entries; worded to follow "you are", so WAR yields "You are at war".
         */
        public final String denialReason;
        /**
         * Coordinates, rotation and dimension used at teleport time; a null here makes the click
         * report a data error instead of moving the player.
         */
        public final TransportData.TransportLocation locationData;
        
        public LocationEntry(String key, String name, boolean custom, boolean unlocked, 
                           boolean allowed, int cost, String relation, String denial,
                           TransportData.TransportLocation data) {
            this.locationKey = key;
            this.displayName = name;
            this.isCustom = custom;
            this.isUnlocked = unlocked;
            this.isAllowed = allowed;
            this.cost = cost;
            this.relationshipType = relation;
            this.denialReason = denial;
            this.locationData = data;
        }
    }
    
    /**
     * Creates a new transport inventory for the specified player.
     */
    public TransportInventory(EntityPlayer viewer, String affiliation, int affiliationIndex, int playerLevel) {
        this.viewer = viewer;
        // The viewer must be non-null, because its UUID is read immediately.
        this.viewerUUID = viewer.func_110124_au();
        this.playerAffiliation = affiliation;
        this.playerAffiliationIndex = affiliationIndex;
        this.playerLevel = playerLevel;
        
        // Create navigation items
        createNavigationItems();
        
        // Build the full location list
        buildLocationList();
        
        // Load first page
        loadPage(0);
    }
    
    /**
     * Creates navigation button items.
     */
    private void createNavigationItems() {
        // Previous page button
        prevPageItem = new ItemStack(Blocks.field_150397_co, 1, 14); // Red stained glass
        prevPageItem.func_151001_c("\u00A7c<< Previous Page");
        
        // Next page button
        nextPageItem = new ItemStack(Blocks.field_150397_co, 1, 5); // Lime stained glass
        nextPageItem.func_151001_c("\u00A7aNext Page >>");
        
        // Page info (updated dynamically)
        infoItem = new ItemStack(Blocks.field_150397_co, 1, 0); // White stained glass
        // Runs before buildLocationList, so this first pass sees an empty list (Page 1/1,
        // Unlocked: 0); loadPage(0) in the constructor rebuilds it with real counts.
        updateInfoItem();
        
        // Filler for empty nav slots
        fillerItem = new ItemStack(Blocks.field_150397_co, 1, 7); // Gray stained glass
        fillerItem.func_151001_c(" ");
    }
    
    /**
     * Updates the page info item with current page number.
     */
    private void updateInfoItem() {
        // getTotalPages already returns at least 1, so the info reads "Page 1/1" even with no
        // destinations.
        int totalPages = getTotalPages();
        
        // A fresh compound replaces infoItem's whole tag on each call, so lore lines never pile up
        // across page loads.
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "\u00A7ePage " + (currentPage + 1) + "/" + Math.max(1, totalPages));
        
        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("\u00A77Transport Locations"));
        // Counts allLocations, which holds only unlocked entries, both allowed and denied ones.
        lore.func_74742_a(new NBTTagString("\u00A77Unlocked: " + allLocations.size()));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("\u00A77Your Affiliation: \u00A7b" + playerAffiliation));
        
        if (TransportConfig.enablePayment) {
            // The cast needs the viewer to be a server-side player; the long balance is clamped to
            // int for formatting, so 3,000,000,000 would display as 2,147,483,647.
            long balance = RyoPaymentHelper.getPlayerRyoBalance((EntityPlayerMP) viewer);
            lore.func_74742_a(new NBTTagString("\u00A77Balance: \u00A76" + RyoPaymentHelper.formatRyoAmount((int) Math.min(balance, Integer.MAX_VALUE))));
        }
        
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("\u00A7aClick a location to teleport"));
        
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        infoItem.func_77982_d(tag);
    }
    
    /**
     * Builds the complete list of accessible locations for this player.
     */
    private void buildLocationList() {
        // Cleared first so that refresh can rebuild without duplicating entries.
        allLocations.clear();
        
        String uuid = viewerUUID.toString();
        // The map's iteration order does not matter, because the entries are sorted after
        // collection.
        Map<String, TransportData.TransportLocation> allLocs = TransportData.getAllLocations();
        
        // Collect all unlocked locations
        List<LocationEntry> entries = new ArrayList<LocationEntry>();
        
        for (Map.Entry<String, TransportData.TransportLocation> e : allLocs.entrySet()) {
            String key = e.getKey();
            TransportData.TransportLocation loc = e.getValue();
            String displayName = TransportData.getDisplayName(key);
            boolean isCustom = TransportData.isCustomLocation(key);
            
            // Check unlock status
            boolean unlocked = TransportData.isUnlockedForPlayer(uuid, key);
            // Locked destinations are dropped here, so they never occupy a slot or count toward
            // pages or the Unlocked total.
            if (!unlocked) {
                continue; // Skip locked locations entirely
            }
            
            // Get relationship/permission info
            boolean allowed;
            String relationType;
            int cost;
            String denial = null;
            
            // Custom destinations skip all affiliation rules, are always allowed and use the
            // "CUSTOM" price.
            if (isCustom) {
                allowed = true;
                relationType = "CUSTOM";
                cost = TransportConfig.getTransportPrice("CUSTOM");
            } else {
                // The destination key is passed as the "to" affiliation, so permission depends on
                // how the player's village relates to the destination.
                TransportCheckResult check = checkTransportPermission(playerAffiliation, key);
                allowed = check.allowed;
                relationType = check.relationType;
                // The price is looked up even for denied entries, but createLocationItem shows a
                // cost only for allowed ones and denied clicks stop before payment.
                cost = TransportConfig.getTransportPrice(relationType);
                if (!allowed) {
                    denial = check.reasonDisplay;
                }
            }
            
            entries.add(new LocationEntry(key, displayName, isCustom, unlocked, allowed, cost, relationType, denial, loc));
        }
        
        // Sort: allowed first, custom last, then by name
        Collections.sort(entries, new Comparator<LocationEntry>() {
            @Override
            public int compare(LocationEntry a, LocationEntry b) {
                if (a.isAllowed != b.isAllowed) {
                    return a.isAllowed ? -1 : 1;
                }
                if (a.isCustom != b.isCustom) {
                    return a.isCustom ? 1 : -1;
                }
                return a.displayName.compareToIgnoreCase(b.displayName);
            }
        });
        
        allLocations.addAll(entries);
    }
    
    /**
     * Check result class
     */
    private static class TransportCheckResult {
        /**
         * relationType also serves as the price key, and reasonDisplay is set even on allowed
         * results, where callers ignore it.
         */
        boolean allowed;
        String relationType;
        String reasonDisplay;
        
        TransportCheckResult(boolean allowed, String type, String reason) {
            this.allowed = allowed;
            this.relationType = type;
            this.reasonDisplay = reason;
        }
    }
    
    /**
     * Checks transport permission.
     */
    private TransportCheckResult checkTransportPermission(String from, String to) {
        // Rules run in this order: unaffiliated player, unaffiliated destination, same
        // affiliation, then the stored relation. For example, a player with affiliation "None" and
        // both the from-none and neutral flags on gets NEUTRAL and allowed, whatever the
        // destination.
        if ("None".equals(from)) {
            if (!TransportConfig.allowTransportFromNone) {
                return new TransportCheckResult(false, "FROM_NONE", "not affiliated with any village");
            }
            // An unaffiliated player also needs neutral travel enabled; otherwise the result is
            // denied as NEUTRAL.
            if (!TransportConfig.allowTransportNeutral) {
                return new TransportCheckResult(false, "NEUTRAL", "neutral");
            }
            return new TransportCheckResult(true, "NEUTRAL", "neutral");
        }
        
        // Reached only when the player is affiliated; a destination keyed "None" is priced under
        // TO_NONE.
        if ("None".equals(to)) {
            if (!TransportConfig.allowTransportToNone) {
                return new TransportCheckResult(false, "TO_NONE", "traveling to an unaffiliated location");
            }
            return new TransportCheckResult(true, "TO_NONE", "neutral");
        }
        
        // A case-sensitive match, so "Konoha" and "konoha" fall through to the relation lookup.
        if (from.equals(to)) {
            if (TransportConfig.allowTransportSameAffiliation) {
                return new TransportCheckResult(true, "SAME", "same affiliation");
            }
            return new TransportCheckResult(false, "SAME", "of the same affiliation");
        }
        
        // Looks up the relation between the two affiliations, with the player's first and the
        // destination key second.
        RelationshipData.RelationType relation = RelationshipData.getRelation(from, to);
        
        switch (relation) {
            case WAR:
                if (TransportConfig.allowTransportWar) {
                    return new TransportCheckResult(true, "WAR", "at war");
                }
                return new TransportCheckResult(false, "WAR", "at war");
                
            case ALLIED:
                if (TransportConfig.allowTransportAllied) {
                    return new TransportCheckResult(true, "ALLIED", "allied");
                }
                return new TransportCheckResult(false, "ALLIED", "allied");
                
            // Any relation other than WAR or ALLIED is treated as neutral.
            default:
                if (TransportConfig.allowTransportNeutral) {
                    return new TransportCheckResult(true, "NEUTRAL", "neutral");
                }
                return new TransportCheckResult(false, "NEUTRAL", "neutral");
        }
    }
    
    /**
     * Loads a specific page of locations.
     */
    public void loadPage(int page) {
        // Clamps the request into 0..totalPages-1. With 3 pages, a request for 5 becomes 2 and a
        // request for -1 becomes 0.
        int totalPages = getTotalPages();
        if (page < 0) page = 0;
        if (page >= totalPages && totalPages > 0) page = totalPages - 1;
        if (page < 0) page = 0;
        
        // Set before updateInfoItem so the info item shows the new page number.
        this.currentPage = page;
        
        // Update info item
        updateInfoItem();
        
        // Clear current page locations
        currentPageLocations.clear();
        
        // Calculate which locations are on this page
        int startIndex = page * LOCATION_SLOTS;
        // For 100 locations and page 2: start is 90 and end is min(135, 100) = 100, so slots 0–9
        // get entries and slots 10–44 are cleared.
        int endIndex = Math.min(startIndex + LOCATION_SLOTS, allLocations.size());
        
        for (int i = startIndex; i < endIndex; i++) {
            // A slot index matches the index in currentPageLocations, which getLocationAtSlot
            // relies on.
            currentPageLocations.add(allLocations.get(i));
        }
        
        // Fill display slots
        for (int i = 0; i < LOCATION_SLOTS; i++) {
            if (i < currentPageLocations.size()) {
                LocationEntry entry = currentPageLocations.get(i);
                displayedItems[i] = createLocationItem(entry);
            } else {
                // Clears stacks left over from the previous page.
                displayedItems[i] = null;
            }
        }
        
        // Setup navigation row
        setupNavigationRow();
    }
    
    /**
     * Creates a display item for a location entry.
     */
    private ItemStack createLocationItem(LocationEntry entry) {
        ItemStack item;
        
        // Denied entries get red wool whether or not they are custom.
        if (!entry.isAllowed) {
            // Denied - red wool
            item = new ItemStack(Blocks.field_150325_L, 1, 14);
        } else if (entry.isCustom) {
            // Custom - ender pearl
            item = new ItemStack(Items.field_151079_bi);
        } else {
            // Check by relationship type
            switch (entry.relationshipType) {
                // TO_NONE entries have no case here, so an allowed unaffiliated destination shows
                // white wool.
                case "SAME":
                    item = new ItemStack(Blocks.field_150325_L, 1, 5); // Lime
                    break;
                case "ALLIED":
                    item = new ItemStack(Blocks.field_150325_L, 1, 9); // Cyan
                    break;
                case "NEUTRAL":
                    item = new ItemStack(Blocks.field_150325_L, 1, 4); // Yellow
                    break;
                case "WAR":
                    item = new ItemStack(Blocks.field_150325_L, 1, 1); // Orange
                    break;
                default:
                    item = new ItemStack(Blocks.field_150325_L, 1, 0); // White
                    break;
            }
        }
        
        // Set name and lore
        String nameColor = entry.isAllowed ? 
            "\u00A7a" : 
            "\u00A7c";
        String customSuffix = entry.isCustom ? " \u00A77(Custom)" : "";
        
        // Setting the name creates the display tag; the tag is then read back so the lore goes
        // into the same display compound and keeps the name.
        item.func_151001_c(nameColor + capitalize(entry.displayName) + customSuffix);
        
        NBTTagCompound tag = item.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
        }
        NBTTagCompound display = tag.func_74775_l("display");
        
        NBTTagList lore = new NBTTagList();
        
        if (!entry.isAllowed) {
            lore.func_74742_a(new NBTTagString("\u00A7c\u00A7lNOT ALLOWED"));
            if (entry.denialReason != null && TransportConfig.showDenialReason) {
                lore.func_74742_a(new NBTTagString("\u00A77You are " + entry.denialReason));
            }
        } else {
            lore.func_74742_a(new NBTTagString("\u00A7a\u00A7lAVAILABLE"));
            lore.func_74742_a(new NBTTagString("\u00A77Click to teleport!"));
        }
        
        lore.func_74742_a(new NBTTagString(""));
        
        // Custom destinations get no relation line, because their type is "CUSTOM".
        if (!entry.isCustom) {
            String relationDisplay;
            String relationColor;
            
            switch (entry.relationshipType) {
                case "SAME":
                    relationDisplay = "Your Village";
                    relationColor = "\u00A7a";
                    break;
                case "ALLIED":
                    relationDisplay = "Allied";
                    relationColor = "\u00A79";
                    break;
                case "NEUTRAL":
                    relationDisplay = "Neutral";
                    relationColor = "\u00A7e";
                    break;
                case "WAR":
                    relationDisplay = "At War";
                    relationColor = "\u00A7c";
                    break;
                // FROM_NONE has no label of its own and shows as "Unknown".
                case "TO_NONE":
                    relationDisplay = "Unaffiliated";
                    relationColor = "\u00A77";
                    break;
                default:
                    relationDisplay = "Unknown";
                    relationColor = "\u00A77";
                    break;
            }
            
            lore.func_74742_a(new NBTTagString("\u00A77Relation: " + relationColor + relationDisplay));
        }
        
        // Denied entries show no cost line at all.
        if (entry.isAllowed) {
            if (entry.cost > 0) {
                lore.func_74742_a(new NBTTagString("\u00A77Cost: \u00A76" + RyoPaymentHelper.formatRyoAmount(entry.cost)));
            } else {
                lore.func_74742_a(new NBTTagString("\u00A77Cost: \u00A7aFree"));
            }
        }
        
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        
        return item;
    }
    
    /**
     * Sets up the navigation row with buttons and filler.
     */
    private void setupNavigationRow() {
        // Example: with one page, page 0 keeps filler in both button slots, since 0 > 0 and 0 < 0
        // are both false; with three pages, page 1 shows both buttons.
        int totalPages = getTotalPages();
        
        // Fill all nav slots with filler first
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            // Each slot gets its own copy of the cached template rather than sharing one stack.
            displayedItems[i] = fillerItem.func_77946_l();
        }
        
        // Previous page button (if not on first page)
        if (currentPage > 0) {
            displayedItems[PREV_SLOT] = prevPageItem.func_77946_l();
        }
        
        // Page info (always show)
        displayedItems[INFO_SLOT] = infoItem.func_77946_l();
        
        // Next page button (if not on last page)
        if (currentPage < totalPages - 1) {
            displayedItems[NEXT_SLOT] = nextPageItem.func_77946_l();
        }
    }
    
    /**
     * Gets the current page number.
     */
    public int getCurrentPage() {
        return currentPage;
    }
    
    /**
     * Gets total number of pages.
     */
    public int getTotalPages() {
        // Rounds the page count up and never returns less than one: 0 entries give 1 page, 45 give
        // 1 and 46 give 2.
        return Math.max(1, (int) Math.ceil(allLocations.size() / (double) LOCATION_SLOTS));
    }
    
    /**
     * Gets the location entry for a specific slot on the current page.
     * Returns null if slot is empty or is a navigation slot.
     */
    public LocationEntry getLocationAtSlot(int slot) {
        // Empty location slots past the page's entries and all navigation slots return null, and
        // the click handler ignores them.
        if (slot < 0 || slot >= currentPageLocations.size()) {
            return null;
        }
        return currentPageLocations.get(slot);
    }
    
    /**
     * Gets the viewer player.
     */
    public EntityPlayer getViewer() {
        return viewer;
    }
    
    /**
     * Gets the viewer UUID.
     */
    public UUID getViewerUUID() {
        return viewerUUID;
    }
    
    /**
     * Gets the player's affiliation.
     */
    public String getPlayerAffiliation() {
        return playerAffiliation;
    }
    
    /**
     * Gets the player's level.
     */
    public int getPlayerLevel() {
        return playerLevel;
    }
    
    /**
     * Checks if GUI is open.
     */
    public boolean isOpen() {
        return isOpen;
    }
    
    /**
     * Rebuilds the location list and reloads the current page.
     */
    public void refresh() {
        // The list is rebuilt from current data, and loadPage clamps the old page; if a list on
        // page 2 shrinks to 45 entries, the view returns to page 0.
        buildLocationList();
        loadPage(currentPage);
    }
    
    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
    
    // ========== IInventory Implementation ==========
    
    @Override
    public int func_70302_i_() {
        return TOTAL_SLOTS;
    }
    
    @Override
    public ItemStack func_70301_a(int slot) {
        // Out-of-range indices return null instead of throwing.
        if (slot < 0 || slot >= TOTAL_SLOTS) {
            return null;
        }
        return displayedItems[slot];
    }
    
    /**
     * Returning null means nothing is ever taken out of the view.
     */
    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        // No items can be removed/moved
        return null;
    }
    
    @Override
    public ItemStack func_70304_b(int slot) {
        return null;
    }
    
    /**
     * Writes are ignored, so only loadPage changes what the slots show.
     */
    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        // Items cannot be placed
    }
    
    @Override
    public String func_145825_b() {
        return "Transport Locations";
    }
    
    @Override
    public boolean func_145818_k_() {
        return true;
    }
    
    @Override
    public int func_70297_j_() {
        return 64;
    }
    
    @Override
    public void func_70296_d() {
    }
    
    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // Needs both an open GUI and a matching UUID; any other player, or any use after closing,
        // is refused.
        return isOpen && player.func_110124_au().equals(viewerUUID);
    }
    
    @Override
    public void func_70295_k_() {
        // Marks the view open and registers it with TransportManager.
        isOpen = true;
        TransportManager.getInstance().onTransportGuiOpened(this);
    }
    
    @Override
    public void func_70305_f() {
        // Guards against a second close, so TransportManager is told only once per open.
        if (!isOpen) return;
        
        isOpen = false;
        TransportManager.getInstance().onTransportGuiClosed(this);
    }
    
    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return false;
    }
}
