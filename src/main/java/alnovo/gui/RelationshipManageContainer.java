/*
 * Runs the server side of a relationship menu between the player's affiliation and a target
 * affiliation, where every slot, including the player's own, is a LockedSlot. Clicks on menu slots
 * with ids below TOTAL_SLOTS go from func_75144_a to handleSlotClick. That method reads the
 * current relation and cooldown from RelationshipData, asks for a change, reports the SetResult in
 * chat, then calls inventory.refresh and func_75142_b. All click handling stops once the inventory
 * reports it is no longer open.
 */
package alnovo.gui;

import alnovo.data.RelationshipData;
import alnovo.util.DelayedCommandExecutor;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Basic container for RelationshipManageGui. Creates the slot structure and handles interactions.
 */
public class RelationshipManageContainer extends Container {

    private final RelationshipManageInventory inventory;
    private final EntityPlayerMP player;

    public RelationshipManageContainer(InventoryPlayer playerInv, RelationshipManageInventory inventory) {
        this.inventory = inventory;
        // The object in field_70458_d must be an EntityPlayerMP; built with any other player type,
        // the cast throws ClassCastException.
        this.player = (EntityPlayerMP) playerInv.field_70458_d;

        // Add custom inventory slots (3 rows x 9 columns = 27 slots)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots are indexed row-major, for example row 1, col 2 gives index 11 at x
                // 8+36=44, y 18+18=36.
                int slotIndex = col + row * 9;
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                func_75146_a(new LockedSlot(inventory, slotIndex, x, y));
            }
        }

        // Add player inventory slots (3 rows x 9 columns)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = 8 + col * 18;
                int y = 84 + row * 18;
                // Indices start at 9, for example row 0, col 0 gives playerInv index 9 at y 84,
                // because the hotbar below takes indices 0-8.
                func_75146_a(new LockedSlot(playerInv, col + row * 9 + 9, x, y));
            }
        }

        // Add player hotbar slots (1 row x 9 columns)
        for (int col = 0; col < 9; col++) {
            int x = 8 + col * 18;
            int y = 142;
            func_75146_a(new LockedSlot(playerInv, col, x, y));
        }
    }

    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return inventory.isOpen() && inventory.func_70300_a(player);
    }

    @Override
    public ItemStack func_75144_a(int slotId, int clickedButton, int mode, EntityPlayer player) {
        // A click that arrives after the menu has closed does nothing, so it cannot change a
        // relation.
        if (!inventory.isOpen()) return null;

        // Only handle normal clicks
        if (mode != 0) {
            return null;
        }

        // Handle clicks on our custom slots (0-26)
        if (slotId >= 0 && slotId < RelationshipManageInventory.TOTAL_SLOTS) {
            handleSlotClick(slotId, (EntityPlayerMP) player);
            return null; // Don't actually move items
        }

        // Clicks on the player's own slots also return null without acting.
        return null;
    }

    private void handleSlotClick(int slotIndex, EntityPlayerMP player) {
        String playerAffiliation = inventory.getPlayerAffiliation();
        String targetAffiliation = inventory.getTargetAffiliation();
        String playerName = player.func_70005_c_();
        // The relation and cooldown are read once before the switch, and each case tests this
        // snapshot.
        RelationshipData.RelationType currentRelation =
            RelationshipData.getRelation(playerAffiliation, targetAffiliation);
        boolean onCooldown = RelationshipData.isOnCooldown(playerAffiliation, targetAffiliation);

        switch (slotIndex) {
            case RelationshipManageInventory.WAR_SLOT: // War
                // If the pair is already at war or on cooldown, the click is dropped with no sound
                // and no chat message.
                if (currentRelation != RelationshipData.RelationType.WAR && !onCooldown) {
                    RelationshipData.SetResult result = RelationshipData.setRelationship(
                        playerAffiliation, targetAffiliation,
                        RelationshipData.RelationType.WAR, playerName);
                    sendResultMessage(player, result);
                    playClickSound(player);
                    // refresh runs before func_75142_b, so the inventory is already rebuilt when
                    // func_75142_b is called.
                    inventory.refresh();
                    func_75142_b();
                }
                break;

            case RelationshipManageInventory.NEUTRAL_SLOT: // Neutral
                if (currentRelation != RelationshipData.RelationType.NEUTRAL && !onCooldown) {
                    RelationshipData.SetResult result = RelationshipData.setRelationship(
                        playerAffiliation, targetAffiliation,
                        RelationshipData.RelationType.NEUTRAL, playerName);
                    sendResultMessage(player, result);
                    playClickSound(player);
                    inventory.refresh();
                    func_75142_b();
                }
                break;

            case RelationshipManageInventory.ALLY_SLOT: // Ally
                if (currentRelation != RelationshipData.RelationType.ALLIED) {
                    // Check if this is accepting a pending alliance from them
                    RelationshipData.Relationship relData =
                        RelationshipData.getRelationshipData(playerAffiliation, targetAffiliation);
                    // For example, a PENDING_ALLIANCE whose pendingFrom is the target gives true
                    // and skips the cooldown check. If pendingFrom is the player's own affiliation
                    // it gives false, so proposing again still obeys the cooldown.
                    boolean isPendingFromThem = relData != null &&
                        relData.type == RelationshipData.RelationType.PENDING_ALLIANCE &&
                        relData.pendingFrom != null &&
                        !playerAffiliation.equals(relData.pendingFrom);

                    // Allow if not on cooldown, or if accepting from the other affiliation
                    if (!onCooldown || isPendingFromThem) {
                        RelationshipData.SetResult result = RelationshipData.setRelationship(
                            playerAffiliation, targetAffiliation,
                            RelationshipData.RelationType.ALLIED, playerName);
                        sendResultMessage(player, result);
                        playClickSound(player);
                        inventory.refresh();
                        func_75142_b();
                    }
                }
                break;

            case RelationshipManageInventory.BACK_SLOT: // Back
                // Close this screen and reopen the villages menu via a delayed command
                playClickSound(player);
                player.func_71053_j();
                DelayedCommandExecutor.getInstance().executeDelayed(player, "villages");
                break;
        }
    }

    private void sendResultMessage(EntityPlayerMP player, RelationshipData.SetResult result) {
        EnumChatFormatting color;
        // SUCCESS and ALLIANCE_ACCEPTED show green, a proposal shows yellow, the listed refusals
        // show red, and any other result falls to gray.
        switch (result) {
            case SUCCESS:
            case ALLIANCE_ACCEPTED:
                color = EnumChatFormatting.GREEN;
                break;
            case ALLIANCE_PROPOSED:
                color = EnumChatFormatting.YELLOW;
                break;
            case ON_COOLDOWN:
            case SAME_AFFILIATION:
            case INVALID_AFFILIATION:
            case ALREADY_PENDING:
            case ALREADY_ALLIED:
            case ALREADY_AT_WAR:
            case ALREADY_NEUTRAL:
                color = EnumChatFormatting.RED;
                break;
            default:
                color = EnumChatFormatting.GRAY;
                break;
        }
        // The formatting value is joined in front of result.message as a string, so the whole line
        // takes that color.
        player.func_145747_a(new ChatComponentText(color + result.message));
    }

    private void playClickSound(EntityPlayerMP player) {
        // The button sound plays at volume 0.3 and pitch 1.0.
        player.field_70170_p.func_72956_a(player, "gui.button.press", 0.3f, 1.0f);
    }

    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        // Returning null here makes shift-clicks do nothing.
        return null; // Prevent shift-clicking
    }

    /**
     * Slot that doesn't allow item interaction
     */
    private static class LockedSlot extends Slot {
        /**
         * Each override returns false, zero or null, or has an empty body, and both the menu and
         * the player inventory use this slot type.
         */
        public LockedSlot(IInventory inventory, int slotIndex, int xPosition, int yPosition) {
            super(inventory, slotIndex, xPosition, yPosition);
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
        }

        @Override
        public ItemStack func_75209_a(int amount) {
            return null;
        }
    }
}
