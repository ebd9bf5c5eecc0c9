package alnovo.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.network.play.server.S2EPacketCloseWindow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Manages GUI instances for players
 * Tracks which players have the Villages GUI open for real-time updates
 * Handles opening/closing and navigation between main and relationship manage GUIs
 */
public class VillagesGUIManager {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static VillagesGUIManager instance;

    // Track open GUI per player UUID
    private final Map<UUID, VillagesInventory> activeGuis = new ConcurrentHashMap<>();
    /**
     * Keyed by the viewer's UUID, like activeGuis, so each player has at most one tracked GUI of
     * each kind; a new put replaces the old entry.
     */
    private final Map<UUID, RelationshipManageInventory> activeRelationshipGuis = new ConcurrentHashMap<>();

    private VillagesGUIManager() {
    }

    public static VillagesGUIManager getInstance() {
        if (instance == null) {
            instance = new VillagesGUIManager();
        }
        return instance;
    }

    /**
     * Open the Villages GUI for a player
     */
    public void openGui(EntityPlayerMP player) {
        if (player == null) {
            return;
        }

        // This UUID is the key for both maps and must match what getViewerUUID returns, or
        // onGuiClosed will not find the entry.
        UUID uuid = player.func_110124_au();

        // Close any existing GUI first
        VillagesInventory existing = activeGuis.get(uuid);
        // Only an inventory that still reports open is closed; a closed leftover entry is simply
        // overwritten by the put below.
        if (existing != null && existing.isOpen()) {
            existing.func_70305_f();
        }

        // Get player info via reflection
        int affiliationIndex = 0;
        // Fallbacks if reflection fails: affiliation "None", index 0, villager rank, level 0. The
        // GUI still opens with these values.
        String affiliation = "None";
        String rankId = NarutoRank.VILLAGER.getId();
        int level = 0;

        // Any exception is logged and the defaults are kept. Values fetched before the failing
        // call stay set, so affiliationIndex can be real while rankId is still the default.
        try {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            affiliationIndex = (int) epClass.getMethod("getAffiliation").invoke(props);
            rankId = (String) epClass.getMethod("getRank").invoke(props);
            level = (int) epClass.getMethod("getLevel").invoke(props);

            String affiliationName = RanksConfig.getAffiliationName(affiliationIndex);
            // A null name keeps "None" even though affiliationIndex holds the fetched index.
            if (affiliationName != null) {
                affiliation = affiliationName;
            }
        } catch (Exception e) {
            AlnoVo.LOGGER.warn("Could not get player info: " + e.getMessage());
        }

        // Check if player is server operator
        boolean isOp = MinecraftServer.func_71276_C()
                .func_71203_ab()
                .func_152596_g(player.func_146103_bH());

        // Get rank legacy int for GUI compatibility
        NarutoRank rankEnum = NarutoRank.fromId(rankId);
        // A rank id that fromId does not know is shown as legacy rank 0.
        int rank = rankEnum != null ? rankEnum.getLegacyInt() : 0;

        // Create inventory
        VillagesInventory inventory = new VillagesInventory(player, affiliation, affiliationIndex, rank, level, isOp);

        // Track it
        activeGuis.put(uuid, inventory);

        // Close current container
        if (player.field_71070_bA != player.field_71069_bz) {
            // The close packet is sent only when a container other than field_71069_bz is open,
            // and it uses that container's window id.
            player.field_71135_a.func_147359_a(
                    new S2EPacketCloseWindow(player.field_71070_bA.field_75152_c));
        }

        player.func_71128_l();
        // Clear cursor item (if any) only after the close, which hands it back to the player
        if (player.field_71071_by.func_70445_o() != null) {
            player.field_71071_by.func_70437_b(null);
        }

        // Create our custom container
        VillagesContainer container = new VillagesContainer(player.field_71071_by, inventory);

        // func_71117_bO runs before field_71139_cq is read below, so the window id sent to the
        // client is the value left after this call.
        player.func_71117_bO();

        // Set as current container
        player.field_71070_bA = container;

        // Send packet to open window on client
        int windowId = player.field_71139_cq;
        player.field_71135_a.func_147359_a(
                new S2DPacketOpenWindow(
                        windowId,
                        0,
                        inventory.func_145825_b(),
                        inventory.func_70302_i_(),
                        true));

        // The container gets the same window id as the open packet before func_75132_a, so later
        // slot packets match the window the client opened.
        container.field_75152_c = windowId;
        container.func_75132_a(player);

        // Called last, once the container is current and the client has been told to open the
        // window.
        inventory.func_70295_k_();
    }

    /**
     * Open the Relationship Manage GUI for a player
     */
    public void openRelationshipManageGui(EntityPlayerMP player, String targetAffiliation) {
        // A null target returns silently and sends the player no message.
        if (player == null || targetAffiliation == null) {
            return;
        }

        UUID uuid = player.func_110124_au();

        // Close any existing relationship GUI
        RelationshipManageInventory existingRel = activeRelationshipGuis.get(uuid);
        if (existingRel != null && existingRel.isOpen()) {
            existingRel.func_70305_f();
        }

        // Get player info via reflection
        int affiliationIndex = 0;
        String affiliation = "None";
        String rankId = NarutoRank.VILLAGER.getId();

        // Same reflection and fallback rules as openGui, but no level is read because this GUI
        // does not take one.
        try {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            affiliationIndex = (int) epClass.getMethod("getAffiliation").invoke(props);
            rankId = (String) epClass.getMethod("getRank").invoke(props);

            String affiliationName = RanksConfig.getAffiliationName(affiliationIndex);
            if (affiliationName != null) {
                affiliation = affiliationName;
            }
        } catch (Exception e) {
            AlnoVo.LOGGER.warn("Could not get player info: " + e.getMessage());
        }

        // Check if player can manage relationships
        if (!RelationshipManageInventory.canManageRelationships(rankId, affiliationIndex)) {
            player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED +
                            "You don't have permission to manage village relationships."));
            return;
        }

        // Check if trying to manage their own village
        if (affiliation.equals(targetAffiliation)) {
            player.func_145747_a(new ChatComponentText(
                    EnumChatFormatting.RED +
                            "You cannot change relations with your own village."));
            return;
        }

        // Close current villages GUI, once the checks above have passed
        VillagesInventory existingVillages = activeGuis.get(uuid);
        if (existingVillages != null && existingVillages.isOpen()) {
            existingVillages.func_70305_f();
            // The villages entry is dropped only if it was still open. A closed entry is left for
            // onGuiClosed to remove.
            activeGuis.remove(uuid);
        }

        // Get rank legacy int
        NarutoRank rankEnum = NarutoRank.fromId(rankId);
        int rank = rankEnum != null ? rankEnum.getLegacyInt() : 0;

        // Create relationship manage inventory
        RelationshipManageInventory inventory = new RelationshipManageInventory(
                player, affiliation, targetAffiliation, rank);

        // Track it
        activeRelationshipGuis.put(uuid, inventory);

        // Close current container
        if (player.field_71070_bA != player.field_71069_bz) {
            player.field_71135_a.func_147359_a(
                    new S2EPacketCloseWindow(player.field_71070_bA.field_75152_c));
        }

        player.func_71128_l();
        // Clear cursor item only after the close, which hands it back to the player
        if (player.field_71071_by.func_70445_o() != null) {
            player.field_71071_by.func_70437_b(null);
        }

        // Create relationship container
        RelationshipManageContainer container = new RelationshipManageContainer(
                player.field_71071_by, inventory);

        player.func_71117_bO();

        // Set as current container
        player.field_71070_bA = container;

        // Send packet to open window on client
        int windowId = player.field_71139_cq;
        player.field_71135_a.func_147359_a(
                new S2DPacketOpenWindow(
                        windowId,
                        0,
                        inventory.func_145825_b(),
                        inventory.func_70302_i_(),
                        true));

        container.field_75152_c = windowId;
        container.func_75132_a(player);

        inventory.func_70295_k_();
    }

    /**
     * Called when a relationship manage GUI is closed
     */
    public void onRelationshipGuiClosed(RelationshipManageInventory inventory) {
        if (inventory == null) {
            return;
        }
        // Removes whatever entry is mapped to the viewer's UUID, not only this instance.
        activeRelationshipGuis.remove(inventory.getViewerUUID());
    }

    /**
     * Called when a GUI is closed
     */
    public void onGuiClosed(VillagesInventory inventory) {
        if (inventory == null) {
            return;
        }
        activeGuis.remove(inventory.getViewerUUID());
    }

    /**
     * Refresh all open GUIs
     */
    public void refreshAllGuis() {
        // Iteration over a ConcurrentHashMap does not throw if entries are added or removed
        // meanwhile. Closed entries are skipped but stay in the map.
        for (VillagesInventory inventory : activeGuis.values()) {
            if (inventory.isOpen()) {
                inventory.refresh();
            }
        }
    }

    /**
     * Close all open GUIs
     */
    public void closeAllGuis() {
        // Both maps are cleared after their loops, including entries that were not open or had no
        // viewer.
        for (VillagesInventory inventory : activeGuis.values()) {
            if (inventory.isOpen()) {
                EntityPlayerMP player = inventory.getViewer();
                if (player != null) {
                    player.func_71053_j();
                }
            }
        }
        activeGuis.clear();

        for (RelationshipManageInventory inventory : activeRelationshipGuis.values()) {
            if (inventory.isOpen()) {
                EntityPlayerMP player = inventory.getViewer();
                if (player != null) {
                    player.func_71053_j();
                }
            }
        }
        activeRelationshipGuis.clear();
    }

    /**
     * Check if a player has the Villages GUI open
     */
    public boolean hasGuiOpen(UUID uuid) {
        VillagesInventory inventory = activeGuis.get(uuid);
        // An entry that exists but is no longer open counts as not open.
        return inventory != null && inventory.isOpen();
    }

    /**
     * Get the active GUI for a player (if any)
     */
    public VillagesInventory getActiveGui(UUID uuid) {
        // May return null or an inventory that is already closed; callers should check isOpen.
        return activeGuis.get(uuid);
    }
}
