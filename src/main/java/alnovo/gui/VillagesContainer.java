package alnovo.gui;

import alnovo.config.BankConfig;
import alnovo.util.DelayedCommandExecutor;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

/**
 * Container for the Villages inventory
 * Defines fixed slots and prevents item manipulation
 */
public class VillagesContainer extends Container {
    
    private final VillagesInventory villagesInventory;
    private final EntityPlayerMP player;
    
    public VillagesContainer(InventoryPlayer playerInv, VillagesInventory villagesInventory) {
        this.villagesInventory = villagesInventory;
        // The cast requires a server-side player. Any other player type throws ClassCastException
        // here.
        this.player = (EntityPlayerMP) playerInv.field_70458_d;
        
        // Add the 54 custom slots (6 rows x 9 columns)
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Container slots 0-53 map one-to-one to villages slots. With x = 8 + col*18 and y
                // = 18 + row*18, slot 53 (row 5, col 8) sits at 152, 108.
                int slotIndex = col + row * 9;
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                this.func_75146_a(new LockedSlot(villagesInventory, slotIndex, x, y));
            }
        }
        
        // Add player inventory slots (3 rows x 9 columns)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = 8 + col * 18;
                int y = 140 + row * 18;
                // Container slots 54-80 map to player inventory indexes 9-35. These use LockedSlot
                // too, so the player's own items cannot be moved either.
                this.func_75146_a(new LockedSlot(playerInv, col + row * 9 + 9, x, y));
            }
        }
        
        // Add player hotbar
        for (int col = 0; col < 9; col++) {
            int x = 8 + col * 18;
            // The last inventory row sits at 140 + 2*18 = 176 and ends at 194, so 198 leaves a
            // 4-pixel gap. Hotbar container slots 81-89 map to player indexes 0-8.
            int y = 198; // Below the player inventory rows
            this.func_75146_a(new LockedSlot(playerInv, col, x, y));
        }
    }
    
    @Override
    public boolean func_75145_c(EntityPlayer player) {
        // Both the open flag and the inventory's own open-and-viewer check must pass.
        return villagesInventory.isOpen() && villagesInventory.func_70300_a(player);
    }
    
    /**
     * Handle slot clicks - only custom slots (0-53) are interactive
     */
    @Override
    public ItemStack func_75144_a(int slotId, int clickedButton, int mode, EntityPlayer player) {
        // Every path returns null, so a click never moves an item; only its side effects matter.
        if (!villagesInventory.isOpen()) {
            return null;
        }
        
        // mode: 0 = normal click, 1 = shift click, etc.
        // We only care about normal clicks (mode 0)
        if (mode != 0) {
            // Any mode other than 0 is dropped before the slot is looked up.
            return null;
        }
        
        // Check if clicking on custom inventory slots (0-53)
        if (slotId >= 0 && slotId < VillagesInventory.TOTAL_SLOTS) {
            // The range check guards the list lookup, so negative ids and player slots 54-89 never
            // reach it.
            Slot slot = (Slot) field_75151_b.get(slotId);
            // An identity comparison with villagesInventory, so only the 54 custom slots dispatch
            // a click.
            if (slot != null && slot.field_75224_c == villagesInventory) {
                // This is a custom slot - handle the click
                handleSlotClick(slotId, (EntityPlayerMP) player);
                return null;
            }
        }
        
        // Prevent interaction with other slots
        return null;
    }
    
    /**
     * Process a slot click
     */
    private void handleSlotClick(int slotIndex, EntityPlayerMP player) {
        // currentMode must not be null, because a switch on a null String throws
        // NullPointerException. A mode not listed below does nothing.
        String currentMode = villagesInventory.getCurrentMode();
        
        // Check if clicking on navigation bar (bottom row)
        if (slotIndex >= VillagesInventory.NAV_ROW_START) {
            // The bottom row (45-53) is checked before the mode switch, so navigation behaves the
            // same in every view.
            handleNavigationClick(slotIndex, player);
            return;
        }
        
        // Handle content slots based on current mode
        switch (currentMode) {
            case "main":
                handleMainMenuClick(slotIndex, player);
                break;
            case "stats_overview":
                handleStatsOverviewClick(slotIndex, player);
                break;
            case "stats_detail":
                // Detail view - just back button
                break;
            case "relationships":
                handleRelationshipsClick(slotIndex, player);
                break;
            case "ranks":
                handleRanksClick(slotIndex, player);
                break;
            case "rank_detail":
                // Detail view - just back button
                break;
            case "my_village":
                handleMyVillageClick(slotIndex, player);
                break;
        }
    }
    
    /**
     * Handle clicks on the navigation bar
     */
    private void handleNavigationClick(int slotIndex, EntityPlayerMP player) {
        // Only 45, 47, 51 and 53 act; the other bottom-row slots are ignored.
        switch (slotIndex) {
            case VillagesInventory.PREV_SLOT: // Previous Page
                int prevPage = villagesInventory.getCurrentPage() - 1;
                // Pages are zero-based: page 0 has no previous page, and the last valid page is
                // getTotalPages() - 1. No sound plays when the page cannot change.
                if (prevPage >= 0) {
                    navigateToPage(prevPage);
                    playClickSound(player);
                }
                break;
                
            case VillagesInventory.BACK_SLOT: // Back
                handleBackButton(player);
                playClickSound(player);
                break;
                
            case VillagesInventory.REFRESH_SLOT: // Refresh
                // The statistics cache is refreshed before the reload so the rebuilt view reads
                // fresh values.
                AffiliationStatistics.refreshCache();
                AffiliationStatistics.refreshRankHoldersCache();
                villagesInventory.refresh();
                playClickSound(player);
                break;
                
            case VillagesInventory.NEXT_SLOT: // Next Page
                int nextPage = villagesInventory.getCurrentPage() + 1;
                if (nextPage < villagesInventory.getTotalPages()) {
                    navigateToPage(nextPage);
                    playClickSound(player);
                }
                break;
        }
    }
    
    /**
     * Handle back button based on current view
     */
    private void handleBackButton(EntityPlayerMP player) {
        String currentMode = villagesInventory.getCurrentMode();
        
        // Detail views return to page 0 of their list; every other mode returns to the main menu.
        switch (currentMode) {
            case "stats_detail":
                villagesInventory.loadStatsOverview(0);
                break;
            case "rank_detail":
                villagesInventory.loadRankHolders(0);
                break;
            default:
                villagesInventory.loadMainMenu();
                break;
        }
    }
    
    /**
     * Navigate to a specific page in the current view
     */
    private void navigateToPage(int page) {
        String currentMode = villagesInventory.getCurrentMode();
        
        // Only the three paged lists respond; other modes ignore a page change.
        switch (currentMode) {
            case "stats_overview":
                villagesInventory.loadStatsOverview(page);
                break;
            case "relationships":
                villagesInventory.loadRelationships(page);
                break;
            case "ranks":
                villagesInventory.loadRankHolders(page);
                break;
        }
    }
    
    /**
     * Handle clicks on the main menu
     */
    private void handleMainMenuClick(int slotIndex, EntityPlayerMP player) {
        switch (slotIndex) {
            case 19: // My Village (if has affiliation)
                // My Village needs an affiliation that is neither null nor the literal "None".
                if (villagesInventory.getPlayerAffiliation() != null && 
                    !"None".equals(villagesInventory.getPlayerAffiliation())) {
                    villagesInventory.loadMyVillage();
                    playClickSound(player);
                }
                break;
                
            case 21: // Statistics
                villagesInventory.loadStatsOverview(0);
                playClickSound(player);
                break;
                
            case 23: // Relations
                villagesInventory.loadRelationships(0);
                playClickSound(player);
                break;
                
            case 25: // Ranks
                villagesInventory.loadRankHolders(0);
                playClickSound(player);
                break;
                
            case 29: // Village Bank (if enabled and has affiliation)
                if (BankConfig.enabled &&
                    villagesInventory.getPlayerAffiliation() != null &&
                    !"None".equals(villagesInventory.getPlayerAffiliation())) {
                    // The screen is closed first. The next screen is then opened by a command that
                    // DelayedCommandExecutor runs later, not directly from this click.
                    playClickSound(player);
                    // Close this GUI and open the bank
                    player.func_71053_j();
                    DelayedCommandExecutor.getInstance()
                        .executeDelayed(player, "villagebank");
                }
                break;
                
            case 33: // Transportation
                playClickSound(player);
                // Close this GUI and open transportation
                player.func_71053_j();
                DelayedCommandExecutor.getInstance()
                    .executeDelayed(player, "narutotransport gui");
                break;
        }
    }
    
    /**
     * Handle clicks on the statistics overview list
     */
    private void handleStatsOverviewClick(int slotIndex, EntityPlayerMP player) {
        // Rows 1-4 (slots 9-44) hold list entries. Row 0 and slots with no entry are ignored.
        if (slotIndex >= 9 && slotIndex < 45) {
            // Click on an affiliation entry
            AffiliationStatistics.AffiliationStats stats = villagesInventory.getStatsAtSlot(slotIndex);
            if (stats != null) {
                villagesInventory.loadStatsDetail(stats.affiliationName);
                playClickSound(player);
            }
        }
    }
    
    /**
     * Handle clicks on the relationships list
     */
    private void handleRelationshipsClick(int slotIndex, EntityPlayerMP player) {
        if (slotIndex >= 9 && slotIndex < 45) {
            // Click on an affiliation entry
            String affiliation = villagesInventory.getAffiliationAtSlot(slotIndex);
            if (affiliation != null) {
                // Our own affiliation always shows stats. Another affiliation opens the relation
                // screen only with permission, and shows stats otherwise.
                if (affiliation.equals(villagesInventory.getPlayerAffiliation())) {
                    // Clicking on own village - just show stats
                    villagesInventory.loadStatsDetail(affiliation);
                    playClickSound(player);
                } else if (villagesInventory.canManageRelationships()) {
                    // Can manage relations with other villages
                    playClickSound(player);
                    player.func_71053_j();
                    // The clicked affiliation name is appended as the command argument.
                    DelayedCommandExecutor.getInstance()
                        .executeDelayed(player, "villagerelation gui " + affiliation);
                } else {
                    // No permission - just show info
                    villagesInventory.loadStatsDetail(affiliation);
                    playClickSound(player);
                }
            }
        }
    }
    
    /**
     * Handle clicks on the ranks list
     */
    private void handleRanksClick(int slotIndex, EntityPlayerMP player) {
        if (slotIndex >= 9 && slotIndex < 45) {
            // Click on an affiliation entry
            String affiliation = villagesInventory.getAffiliationAtSlot(slotIndex);
            if (affiliation != null) {
                villagesInventory.loadRankDetail(affiliation);
                playClickSound(player);
            }
        }
    }
    
    /**
     * Handle clicks on the player's own village view
     */
    private void handleMyVillageClick(int slotIndex, EntityPlayerMP player) {
        switch (slotIndex) {
            case 38: // Village Bank
                // Only the bank setting is checked here. In this class the view is opened from
                // slot 19, which already requires an affiliation.
                if (BankConfig.enabled) {
                    playClickSound(player);
                    player.func_71053_j();
                    DelayedCommandExecutor.getInstance()
                        .executeDelayed(player, "villagebank");
                }
                break;
                
            case 40: // Transportation
                playClickSound(player);
                player.func_71053_j();
                DelayedCommandExecutor.getInstance()
                    .executeDelayed(player, "narutotransport gui");
                break;
                
            case 42: // View Full Statistics
                villagesInventory.loadStatsDetail(villagesInventory.getPlayerAffiliation());
                playClickSound(player);
                break;
        }
    }
    
    /**
     * Play a click sound for the player
     */
    private void playClickSound(EntityPlayerMP player) {
        player.field_70170_p.func_72956_a(player, "gui.button.press", 0.3F, 1.0F);
    }
    
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        // Disable shift-click transfer completely
        return null;
    }
    
    /**
     * Custom slot that prevents any item interaction
     */
    private static class LockedSlot extends Slot {
        
        /**
         * Used for all 90 slots, the custom ones and the player's alike.
         */
        public LockedSlot(IInventory inventory, int slotIndex, int xPosition, int yPosition) {
            super(inventory, slotIndex, xPosition, yPosition);
        }
        
        @Override
        public boolean func_75214_a(ItemStack stack) {
            // Prevent placement of items
            return false;
        }
        
        @Override
        public boolean func_82869_a(EntityPlayer player) {
            // Prevent taking items
            return false;
        }
        
        @Override
        public int func_75219_a() {
            // No stack space
            return 0;
        }
        
        @Override
        public void func_75215_d(ItemStack stack) {
            // Do nothing - prevent item setting
        }
        
        @Override
        public ItemStack func_75209_a(int amount) {
            // Return null - prevent item removal
            return null;
        }
    }
}
