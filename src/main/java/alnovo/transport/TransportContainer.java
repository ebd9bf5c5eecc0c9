package alnovo.transport;

import alnovo.AlnoVo;
import alnovo.commands.CommandNarutoTransport;
import alnovo.config.TransportConfig;
import alnovo.data.TransportData;
import alnovo.util.RyoPaymentHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Transport Container
 * 
 * Handles slot interactions for the transport GUI.
 * All slots are locked - no item placement allowed.
 * 
 * Mouse interactions:
 * - Normal click (mode 0): Teleport (location slots) or page navigation
 * - All other click modes: Ignored
 */
public class TransportContainer extends Container {
    
    private final TransportInventory transportInventory;
    private final EntityPlayerMP player;
    
    /**
     * Builds 90 slots in a fixed order: transport slots take container ids 0-53, the player's main
     * inventory 54-80 and the hotbar 81-89. The click handler treats ids below TOTAL_SLOTS as
     * transport slots, so the transport row loop must stay first.
     */
    public TransportContainer(InventoryPlayer playerInv, TransportInventory transportInv) {
        this.transportInventory = transportInv;
        this.player = (EntityPlayerMP) playerInv.field_70458_d;
        
        // Add transport inventory slots (6 rows x 9 columns = 54 slots)
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Row-major index: row 2, col 3 gives slot 21. Rows 0-4 cover location slots 0-44,
                // and row 5 is the navigation row 45-53.
                int slotIndex = col + row * 9;
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                func_75146_a(new LockedSlot(transportInv, slotIndex, x, y));
            }
        }
        
        // Add player main inventory slots (3 rows x 9 columns)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = 8 + col * 18;
                int y = 140 + row * 18;
                // The main inventory uses player slots 9-35, e.g. row 0, col 0 is slot 9. The +9
                // skips the hotbar indices 0-8, which the next loop adds.
                func_75146_a(new LockedSlot(playerInv, col + row * 9 + 9, x, y));
            }
        }
        
        // Add player hotbar slots
        for (int col = 0; col < 9; col++) {
            int x = 8 + col * 18;
            int y = 198;
            // The hotbar sits below the main grid (y 198 against 140-176). Every player slot is a
            // LockedSlot as well, so nothing can be moved while this GUI is open.
            func_75146_a(new LockedSlot(playerInv, col, x, y));
        }
    }
    
    @Override
    public boolean func_75145_c(EntityPlayer player) {
        // Requires both the open flag and a viewer match, so a closed or foreign inventory ends
        // the interaction.
        return transportInventory.isOpen() && transportInventory.func_70300_a(player);
    }
    
    @Override
    public ItemStack func_75144_a(int slotId, int clickedButton, int mode, EntityPlayer player) {
        // Ignore if GUI is closing
        if (!transportInventory.isOpen()) {
            // Clicks that arrive after the inventory was marked closed must not teleport or charge
            // the player.
            return null;
        }
        
        // Only handle normal clicks (mode 0)
        // All other interactions are ignored
        if (mode != 0) {
            // Only plain clicks act. Shift, drag, number-key and other modes return before any
            // slot is read.
            return null;
        }
        
        // Handle transport slot clicks
        if (slotId >= 0 && slotId < TransportInventory.TOTAL_SLOTS) {
            // Relies on container ids 0-53 mapping to transport slots, as set up in the
            // constructor. The owner check below guards against a different slot list.
            Slot slot = (Slot) field_75151_b.get(slotId);
            if (slot != null && slot.field_75224_c == transportInventory) {
                int invSlot = slot.getSlotIndex();
                
                // Check if it's a page navigation button
                if (invSlot == TransportInventory.PREV_SLOT) {
                    // Page changes only happen inside range. At the first or last page the click
                    // does nothing and plays no sound.
                    if (transportInventory.getCurrentPage() > 0) {
                        transportInventory.loadPage(transportInventory.getCurrentPage() - 1);
                        playClickSound(player);
                    }
                    return null;
                }
                
                if (invSlot == TransportInventory.NEXT_SLOT) {
                    // getTotalPages is at least 1, so maxPage is never negative.
                    int maxPage = transportInventory.getTotalPages() - 1;
                    if (transportInventory.getCurrentPage() < maxPage) {
                        transportInventory.loadPage(transportInventory.getCurrentPage() + 1);
                        playClickSound(player);
                    }
                    return null;
                }
                
                // Info item - do nothing on click
                if (invSlot == TransportInventory.INFO_SLOT) {
                    return null;
                }
                
                // Navigation row - ignore
                if (invSlot >= TransportInventory.NAV_ROW_START) {
                    // Covers the filler slots 46-48 and 50-52. The prev, info and next slots were
                    // already handled above.
                    return null;
                }
                
                // Location slot - teleport
                if (invSlot < TransportInventory.LOCATION_SLOTS) {
                    // getLocationAtSlot returns null for empty slots past the current page's
                    // entries, so clicks there do nothing.
                    handleLocationClick(invSlot, (EntityPlayerMP) player);
                }
                
                return null;
            }
        }
        
        // All other slot clicks are ignored - no item interactions allowed
        return null;
    }
    
    /**
     * Handle click on a location slot - teleport the player
     */
    private void handleLocationClick(int slotIndex, EntityPlayerMP player) {
        // Checks run in this order: permission, level, cooldown, location data and dimension,
        // payment. Every rejection before payment returns without charging.
        TransportInventory.LocationEntry entry = transportInventory.getLocationAtSlot(slotIndex);
        if (entry == null) {
            return;
        }
        
        String displayName = capitalize(entry.displayName);
        
        // Check if allowed
        if (!entry.isAllowed) {
            // denialReason is phrased to follow "you are", e.g. "at war" or "not affiliated with
            // any village".
            if (entry.denialReason != null && TransportConfig.showDenialReason) {
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You cannot travel to " + displayName + 
                    " because you are " + entry.denialReason + "."
                ));
            } else {
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You cannot travel to " + displayName + "."
                ));
            }
            playFailSound(player);
            return;
        }
        
        // Check level requirement
        if (TransportConfig.requireMinLevel && transportInventory.getPlayerLevel() < TransportConfig.minLevelRequired) {
            player.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "You need to be level " + TransportConfig.minLevelRequired + " to use transport."
            ));
            playFailSound(player);
            return;
        }
        
        // Check cooldown
        String uuid = player.func_110124_au().toString();
        // The cooldown is keyed by the UUID string and is only set after a successful teleport, so
        // rejected attempts never start it.
        if (TransportManager.getInstance().isOnCooldown(uuid)) {
            long remaining = TransportManager.getInstance().getCooldownRemaining(uuid);
            player.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Transport on cooldown. " + remaining + " seconds remaining."
            ));
            playFailSound(player);
            return;
        }
        
        // Get location data, before any payment is taken
        TransportData.TransportLocation loc = entry.locationData;
        if (loc == null) {
            AlnoVo.LOGGER.error("Transport location null - player: " + player.func_70005_c_());
            player.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Transport location data error for " + displayName + "."
            ));
            playFailSound(player);
            return;
        }
        
        // The move keeps the player's dimension, so a location saved in another one is refused
        if (loc.dimension != null && !loc.dimension.equals(CommandNarutoTransport.getDimensionName(player.field_71093_bK))) {
            player.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "You must be in the " + loc.dimension + " to travel to " + displayName + "."
            ));
            playFailSound(player);
            return;
        }
        
        // Check and deduct ryo payment
        int transportPrice = entry.cost;
        // Free entries skip the payment system entirely and still work when it is unavailable.
        if (transportPrice > 0) {
            if (!RyoPaymentHelper.isAvailable()) {
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Payment system unavailable. Contact an admin."
                ));
                playFailSound(player);
                return;
            }
            
            if (!RyoPaymentHelper.canAfford(player, transportPrice)) {
                // The balance is a long but the formatter takes an int. Clamping to
                // Integer.MAX_VALUE stops a very large balance from wrapping to a negative number
                // when cast.
                long playerBalance = RyoPaymentHelper.getPlayerRyoBalance(player);
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "You cannot afford transport to " + displayName + "."
                ));
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Cost: " + RyoPaymentHelper.formatRyoAmount(transportPrice) + 
                    " | Your balance: " + RyoPaymentHelper.formatRyoAmount((int) Math.min(playerBalance, Integer.MAX_VALUE))
                ));
                playFailSound(player);
                return;
            }
            
            // Uses the return value, not the earlier canAfford result, to decide whether the
            // charge went through.
            if (!RyoPaymentHelper.takePayment(player, transportPrice)) {
                player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED + "Payment failed. Please try again."
                ));
                playFailSound(player);
                return;
            }
        }
        
        // Close any open inventories
        player.func_71053_j();
        
        // Teleport. The rotation is assigned before the position update, which sends it to the
        // client with the position. The GUI is closed before the move.
        player.field_70177_z = loc.yaw;
        player.field_70125_A = loc.pitch;
        player.func_70634_a(loc.x, loc.y, loc.z);
        
        // Set cooldown
        TransportManager.getInstance().setCooldown(uuid);
        
        // Success message and sound
        String costMsg = transportPrice > 0 ? " (-" + RyoPaymentHelper.formatRyoAmount(transportPrice) + ")" : "";
        // The cost and custom suffixes only appear when they apply, e.g. "Transported to Leaf
        // (custom)!".
        String typeMsg = entry.isCustom ? " (custom)" : "";
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "Transported to " + displayName + typeMsg + "!" + costMsg
        ));
        player.field_70170_p.func_72956_a(player, "mob.endermen.portal", 1.0f, 1.0f);
        
        // Broadcast if enabled
        if (TransportConfig.announceTransport) {
            // Sent to every player on the server, not just the traveller.
            MinecraftServer.func_71276_C().func_71203_ab().func_148539_a(
                new ChatComponentText(EnumChatFormatting.YELLOW + "[Transport] " + player.func_70005_c_() + " traveled to " + displayName + ".")
            );
        }
    }
    
    private void playClickSound(EntityPlayer player) {
        player.field_70170_p.func_72956_a(player, "random.click", 0.5f, 1.0f);
    }
    
    private void playFailSound(EntityPlayer player) {
        player.field_70170_p.func_72956_a(player, "note.bass", 0.5f, 0.5f);
    }
    
    private String capitalize(String str) {
        // Leaves null and empty names unchanged. Otherwise only the first character is
        // upper-cased, e.g. "leaf village" becomes "Leaf village".
        if (str == null || str.isEmpty()) return str;
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
    
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        // Shift-clicking is disabled entirely
        return null;
    }
    
    @Override
    public void func_75134_a(EntityPlayer player) {
        // Marks the inventory closed if it is still open. The inventory's own close ignores repeat
        // calls, so the manager is notified only once.
        super.func_75134_a(player);
        
        // Clean up GUI tracking when closed normally
        if (transportInventory.isOpen()) {
            transportInventory.func_70305_f();
        }
    }
    
    /**
     * Gets the transport inventory.
     */
    public TransportInventory getTransportInventory() {
        return transportInventory;
    }
    
    /**
     * All slots are locked - players cannot place or remove items.
     */
    private static class LockedSlot extends Slot {
        
        /**
         * Rejects placement, pickup and splitting, and reports a stack limit of 0. Together with
         * the ignored put, no slot contents can change through this container.
         */
        public LockedSlot(IInventory inventory, int slotIndex, int x, int y) {
            super(inventory, slotIndex, x, y);
        }
        
        @Override
        public boolean func_75214_a(ItemStack stack) {
            return false;
        }
        
        @Override
        public boolean func_82869_a(EntityPlayer player) {
            return false;
        }
        
        @Override
        public int func_75219_a() {
            return 0;
        }
        
        @Override
        public void func_75215_d(ItemStack stack) {
            // Do not modify slot contents
        }
        
        @Override
        public ItemStack func_75209_a(int amount) {
            return null;
        }
    }
}
