/*
 * Builds the chest-style screen for one viewer's bank inventory: 54 bank slots in six rows, then
 * 27 main-inventory slots and 9 hotbar slots, for 90 container slots in all. Every click passes
 * through the slot-click override, which turns navigation-row clicks into page changes, page-mode
 * cycling or sorting. Storage clicks are checked against page mode and the blacklist before the
 * default handling runs, and shift-clicks get the same checks. Page, permission and open state all
 * live in the shared bank inventory, and closing the container closes that inventory, which logs
 * and saves the page.
 */
package alnovo.bank;

import alnovo.config.BankConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * VillageBankContainer - Chest-style container for village banks
 * 
 * Features:
 * - 45 storage slots (5 rows)
 * - Navigation row with Previous, Lock, Sort, Info, Next buttons
 * - Leadership-only page mode changes
 * - Sort button with stacking
 */
public class VillageBankContainer extends Container {
    
    /**
     * Bank slots are added first, so container ids 0-53 equal this inventory's slot indices; the
     * shift-click code compares container ids with the inventory's constants and relies on this.
     */
    private final VillageBankInventory bankInventory;
    private final EntityPlayer player;
    
    public VillageBankContainer(InventoryPlayer playerInv, VillageBankInventory bankInventory) {
        this.bankInventory = bankInventory;
        this.player = playerInv.field_70458_d;
        
        // Add bank slots and locked navigation slots
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows 0-4 give storage indices 0-44, and row 5 gives 45-53; for example row 5,
                // col 8 is 53, the Next button.
                int slotIndex = col + row * 9;
                int x = 8 + col * 18;
                // Slots sit on an 18-pixel grid, so row 5, col 0 lands at (8, 108).
                int y = 18 + row * 18;
                
                if (row < 5) {
                    // Storage slots (first 45 slots) - actual storage
                    this.func_75146_a(new BankSlot(bankInventory, slotIndex, x, y));
                } else {
                    // Navigation row - LOCKED slots (users cannot interact with these items directly)
                    // Button clicks are handled in func_75144_a
                    this.func_75146_a(new LockedSlot(bankInventory, slotIndex, x, y));
                }
            }
        }
        
        // Player inventory (3 rows)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = 8 + col * 18;
                // The main rows sit at y 140, 158 and 176, below the bank rows, and use player
                // indices 9-35 because 0-8 are the hotbar.
                int y = 140 + row * 18;
                this.func_75146_a(new Slot(playerInv, col + row * 9 + 9, x, y));
            }
        }
        
        // Hotbar
        for (int col = 0; col < 9; col++) {
            int x = 8 + col * 18;
            int y = 198;
            // Hotbar indices 0-8 become container slots 81-89, the last of the 90.
            this.func_75146_a(new Slot(playerInv, col, x, y));
        }
    }
    
    // ==================== LOCKED SLOT ====================
    
    /**
     * LockedSlot - Prevents any interaction with navigation row items
     */
    private static class LockedSlot extends Slot {
        /**
         * These three overrides stop the default click handling from inserting into or taking from
         * a navigation slot, even when a click gets past the checks in slot click.
         */
        public LockedSlot(IInventory inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }
        
        @Override
        public boolean func_75214_a(ItemStack stack) {
            return false; // Cannot place items
        }
        
        @Override
        public boolean func_82869_a(EntityPlayer player) {
            return false; // Cannot take items
        }
        
        @Override
        public int func_75219_a() {
            return 0; // No items can be placed
        }
    }
    
    /**
     * The container stays usable only while the bank is open and the player's UUID matches the
     * viewer the inventory was built for.
     */
    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return bankInventory.isOpen() && bankInventory.func_70300_a(player);
    }
    
    /**
     * Override slotClick to handle navigation button clicks
     */
    @Override
    public ItemStack func_75144_a(int slotId, int clickedButton, int mode, EntityPlayer player) {
        // Prevent all actions if bank is closed
        if (!bankInventory.isOpen()) {
            // Returning null without calling the parent consumes the click, so no item moves.
            return null;
        }
        
        // Only handle valid slot ids
        if (slotId >= 0 && slotId < this.field_75151_b.size()) {
            // Ids outside the slot list, such as clicks outside the window, skip the bank checks
            // and go straight to the default handling.
            Slot slot = (Slot) this.field_75151_b.get(slotId);
            
            // Only slots backed by this bank inventory are vetted here; player-inventory slots
            // fall through to the default.
            if (slot != null && slot.field_75224_c == bankInventory) {
                int slotIndex = slot.getSlotIndex();
                
                // Check if clicking navigation or control slots
                if (slotIndex == VillageBankInventory.PREV_SLOT) {
                    // Previous page
                    if (bankInventory.getCurrentPage() > 0) {
                        // Saving first writes the edits on the page being left, because loading
                        // overwrites the displayed slots and the mirror used for transaction
                        // logging.
                        bankInventory.saveCurrentPage();
                        bankInventory.loadPage(bankInventory.getCurrentPage() - 1);
                        playClickSound(player);
                    }
                    // Returns null even on the first page, so the pane in this slot is never
                    // picked up.
                    return null;
                }
                
                if (slotIndex == VillageBankInventory.NEXT_SLOT) {
                    // Next page
                    int maxPage = bankInventory.getStorage().getUnlockedPages(bankInventory.getAffiliationId()) - 1;
                    // maxPage is the unlocked page count minus one; with 3 unlocked pages, a click
                    // on page index 2 does nothing.
                    if (bankInventory.getCurrentPage() < maxPage) {
                        bankInventory.saveCurrentPage();
                        bankInventory.loadPage(bankInventory.getCurrentPage() + 1);
                        playClickSound(player);
                    }
                    return null;
                }
                
                if (slotIndex == VillageBankInventory.LOCK_SLOT) {
                    // Lock/unlock page - cycle mode
                    handleLockClick(player);
                    return null;
                }
                
                if (slotIndex == VillageBankInventory.SORT_SLOT) {
                    // Sort bank
                    handleSort(player);
                    return null;
                }
                
                // Block ALL other navigation slots (45-53) from any interaction
                if (slotIndex >= VillageBankInventory.NAV_ROW_START) {
                    // Slots 48-52, the info pane and fillers, end here.
                    return null;
                }
                
                // Deposit validation for storage slots
                if (slotIndex < VillageBankInventory.STORAGE_SLOTS) {
                    ItemStack cursorStack = player.field_71071_by.func_70445_o();
                    ItemStack slotStack = slot.func_75211_c();
                    
                    // Trying to withdraw (take from storage with empty cursor)
                    if (cursorStack == null && slotStack != null) {
                        // A pickup with an empty cursor is treated as a withdrawal; leaders pass
                        // because canWithdraw returns true for them.
                        if (!bankInventory.canWithdraw()) {
                            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "This page is Deposit Only!"));
                            playFailSound(player);
                            return null;
                        }
                    }
                    
                    // Trying to deposit into storage
                    if (cursorStack != null) {
                        // Any click with a stack on the cursor counts as a deposit attempt,
                        // including a swap with an occupied slot.
                        if (!bankInventory.canDeposit()) {
                            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "This page is Withdraw Only!"));
                            playFailSound(player);
                            return null;
                        }
                        // The blacklist is checked after the mode, so it applies to leaders too.
                        if (BankConfig.isBlacklisted(cursorStack)) {
                            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + BankConfig.getBlacklistMessage(cursorStack)));
                            playFailSound(player);
                            // Log the rejected attempt
                            BankTransactionLogger.getInstance().logBlacklistReject(
                                player, bankInventory.getAffiliationId(), 
                                bankInventory.getAffiliationName(), cursorStack
                            );
                            return null;
                        }
                    }
                }
            }
        }
        
        // Default behavior
        return super.func_75144_a(slotId, clickedButton, mode, player);
    }
    
    /**
     * Leadership is fixed when the bank inventory is created, from the viewer's rank or op status.
     */
    private void handleLockClick(EntityPlayer player) {
        // Only leadership can change page modes
        if (!bankInventory.isLeader()) {
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Only Kages, Advisors, and ShadowKages can change page modes!"));
            playFailSound(player);
            return;
        }
        
        // The old mode is read before cycling so the log can record both modes.
        PageMode oldMode = bankInventory.getCurrentPageMode();
        PageMode newMode = bankInventory.getStorage().cyclePageMode(
            bankInventory.getAffiliationId(),
            bankInventory.getCurrentPage()
        );
        
        // Refresh inventory display
        bankInventory.loadPage(bankInventory.getCurrentPage());
        
        // The reload just before this rebuilds the lock and info items for the new mode and
        // re-reads the page contents from storage.
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Page mode set to: " + newMode.color + newMode.displayName));
        playClickSound(player);
        
        // Log the mode change
        BankTransactionLogger.getInstance().logModeChange(
            player, bankInventory.getAffiliationId(), bankInventory.getAffiliationName(),
            bankInventory.getCurrentPage(), oldMode, newMode
        );
        
        // Request a save of the change
        BankManager.getInstance().requestSave();
    }
    
    private void handleSort(EntityPlayer player) {
        // The steps run in this order: cooldown check, save the page, close every viewer of the
        // affiliation, take the sort lock, sort, record the cooldown, log, and force a save.
        BankManager manager = BankManager.getInstance();
        int affiliationId = bankInventory.getAffiliationId();
        BankStorage storage = bankInventory.getStorage();
        
        // Check cooldown
        if (!manager.canSort(player)) {
            String remaining = manager.getFormattedCooldown(player);
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Sort on cooldown! Wait " + remaining + " before sorting again."));
            playFailSound(player);
            return;
        }
        
        // Save current page first
        bankInventory.saveCurrentPage();
        
        // Close bank for ALL viewers of this affiliation
        manager.closeAllBanksForAffiliation(affiliationId);
        
        // Acquire sort lock
        if (!storage.acquireSortLock(affiliationId)) {
            // A failed lock returns after the page has already been saved and viewers closed, with
            // no sound and no cooldown recorded.
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Could not acquire lock for sorting. Try again."));
            return;
        }
        
        // The finally block releases the sort lock even if sorting, logging or saving throws.
        try {
            // Sort and stack items
            BankSorter.sortBank(storage, affiliationId);
            
            // Record sort time on player cooldown
            manager.recordSort(player);
            
            // Log the sort
            BankTransactionLogger.getInstance().logSort(player, affiliationId, bankInventory.getAffiliationName());
            
            // Force save
            manager.forceSave();
            
            // The message asks for a reopen because all viewers were closed before sorting.
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Bank sorted and items stacked! Reopen to see changes."));
            playClickSound(player);
        } finally {
            storage.releaseSortLock(affiliationId);
        }
    }
    
    private void playClickSound(EntityPlayer player) {
        player.field_70170_p.func_72956_a(player, "random.click", 0.5F, 1.0F);
    }
    
    /**
     * Same volume as the click, but pitch 0.5 gives a lower tone for failures.
     */
    private void playFailSound(EntityPlayer player) {
        player.field_70170_p.func_72956_a(player, "note.bass", 0.5F, 0.5F);
    }
    
    /**
     * Handles shift-clicks; the container ids map to storage 0-44, navigation 45-53 and the
     * player's slots 54-89.
     */
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        // Prevent interaction if bank is closed/invalid
        if (!bankInventory.isOpen()) {
            return null;
        }
        
        ItemStack result = null;
        Slot slot = (Slot) this.field_75151_b.get(slotIndex);
        
        // An empty or missing slot returns null, meaning nothing moved.
        if (slot != null && slot.func_75216_d()) {
            ItemStack stackInSlot = slot.func_75211_c();
            result = stackInSlot.func_77946_l();
            
            if (slotIndex < VillageBankInventory.STORAGE_SLOTS) {
                // Moving from storage to player inventory
                if (!bankInventory.canWithdraw()) {
                    player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "This page is Deposit Only!"));
                    playFailSound(player);
                    return null;
                }
                
                // Storage stacks merge only into the player's slots 54-89, searching from the end
                // so the hotbar fills first.
                if (!this.func_75135_a(stackInSlot, VillageBankInventory.TOTAL_SLOTS, 90, true)) {
                    return null;
                }
            } else if (slotIndex >= VillageBankInventory.TOTAL_SLOTS) {
                // Moving from player inventory to storage
                if (!bankInventory.canDeposit()) {
                    player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "This page is Withdraw Only!"));
                    playFailSound(player);
                    return null;
                }
                
                if (BankConfig.isBlacklisted(stackInSlot)) {
                    player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + BankConfig.getBlacklistMessage(stackInSlot)));
                    playFailSound(player);
                    BankTransactionLogger.getInstance().logBlacklistReject(
                        player, bankInventory.getAffiliationId(), 
                        bankInventory.getAffiliationName(), stackInSlot
                    );
                    return null;
                }
                
                // Player stacks merge only into storage slots 0-44, never into the navigation row.
                if (!this.func_75135_a(stackInSlot, 0, VillageBankInventory.STORAGE_SLOTS, false)) {
                    return null;
                }
            } else {
                return null; // Can't move from navigation row
            }
            
            // A stack that fully moved leaves the slot empty; otherwise the slot is told it
            // changed, which marks its inventory changed, and for a bank slot that logs and saves
            // the page.
            if (stackInSlot.field_77994_a == 0) {
                slot.func_75215_d(null);
            } else {
                slot.func_75218_e();
            }
            
            // An unchanged count means the merge found no room, so null reports that nothing
            // moved.
            if (stackInSlot.field_77994_a == result.field_77994_a) {
                return null;
            }
            
            // For example, a 64 stack where 20 fit leaves 44 in the slot, and a copy of the
            // original 64 is returned.
            slot.func_82870_a(player, stackInSlot);
        }
        
        return result;
    }
    
    @Override
    public void func_75134_a(EntityPlayer player) {
        // The parent runs first and deals with the stack held on the cursor before the bank
        // closes.
        super.func_75134_a(player);
        
        // Close bank and save when container is closed
        if (bankInventory.isOpen()) {
            // The bank's close logs and saves while still marked open; the open check avoids a
            // second close.
            bankInventory.func_70305_f();
        }
    }
    
    public VillageBankInventory getBankInventory() {
        return bankInventory;
    }
    
    /**
     * BankSlot with deposit validation for storage slots
     */
    private class BankSlot extends Slot {
        /**
         * This is an inner class so it can read the container's bank inventory for the checks
         * below.
         */
        public BankSlot(IInventory inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }
        
        /**
         * The default click handling consults this before placing, applying the same mode and
         * blacklist rules as slot click.
         */
        @Override
        public boolean func_75214_a(ItemStack stack) {
            // Check deposit permission
            if (!bankInventory.canDeposit()) {
                return false;
            }
            
            // Check blacklist
            if (BankConfig.isBlacklisted(stack)) {
                return false;
            }
            
            return true;
        }
        
        /**
         * The default handling asks this before letting a stack leave storage, so Deposit Only
         * pages refuse it for non-leaders.
         */
        @Override
        public boolean func_82869_a(EntityPlayer player) {
            // Check withdraw permission
            return bankInventory.canWithdraw();
        }
    }
}
