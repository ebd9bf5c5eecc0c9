/*
 * Builds a fixed 27-slot, three-row menu showing how one affiliation stands toward a target
 * affiliation, with war, neutral and alliance buttons and a back arrow. The constructor stores the
 * viewer, both affiliation names and the rank, then calls loadDisplay. loadDisplay reads the
 * current relation, cooldown state and remaining cooldown from RelationshipData and rebuilds every
 * slot through the create helpers; refresh repeats that rebuild. The inventory methods at the
 * bottom only expose the built stacks: removal and placement do nothing, and an isOpen flag plus
 * the viewer's UUID decide when the usability check passes. The buttons only describe actions; no
 * relationship change is applied here.
 */
package alnovo.gui;

import java.util.List;
import java.util.UUID;

import alnovo.AlnoVo;
import alnovo.config.RanksConfig;
import alnovo.config.RelationshipsConfig;
import alnovo.data.RankTrackingData;
import alnovo.data.RelationshipData;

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
 * Inventory for managing diplomatic relations between affiliations
 * 
 * Layout:
 * Row 0 (0-8): Decorative border with target affiliation header
 * Row 1 (9-17): Relationship options
 * Row 2 (18-26): Decorative border with back button
 */
public class RelationshipManageInventory implements IInventory {
    
    private final EntityPlayerMP viewer;
    /**
     * Captured once at construction. The usability check compares each querying player's
     * identifier against this value with equals, so only the player who opened the menu passes.
     */
    private final UUID viewerUUID;
    private final String playerAffiliation;
    private final String targetAffiliation;
    private final int playerRank;
    
    /**
     * Starts false, so the usability check fails until the callback that sets it true has run; the
     * paired callback sets it back to false.
     */
    private boolean isOpen = false;
    
    // The 27 slots
    private ItemStack[] displayedItems = new ItemStack[TOTAL_SLOTS];
    
    /**
     * Three rows of nine. The array above is sized from this compile-time constant, and reads
     * outside 0 to 26 return null.
     */
    public static final int TOTAL_SLOTS = 27;
    
    // Slot positions
    public static final int WAR_SLOT = 10;       // Red wool (declare war)
    /**
     * Slot index is row * 9 + column: 13 is the middle of row 1, and ALLY_SLOT at column 7 mirrors
     * WAR_SLOT at column 1.
     */
    public static final int NEUTRAL_SLOT = 13;   // Yellow wool (set neutral)
    public static final int ALLY_SLOT = 16;      // Green/lime wool (propose alliance)
    /**
     * 22 = 18 + 4, the middle of the bottom row, so this button replaces one border pane.
     */
    public static final int BACK_SLOT = 22;      // Arrow (go back)
    
    public RelationshipManageInventory(EntityPlayerMP viewer, String playerAffiliation, 
                                        String targetAffiliation, int playerRank) {
        this.viewer = viewer;
        this.viewerUUID = viewer.func_110124_au();
        this.playerAffiliation = playerAffiliation;
        this.targetAffiliation = targetAffiliation;
        this.playerRank = playerRank;
        
        // Must run after the assignments above, because the RelationshipData lookups and labels
        // read both affiliation fields.
        loadDisplay();
    }
    
    /**
     * Rebuilds all 27 slots from scratch in a fixed order: clear, top border, header, row-1
     * buttons, bottom border, back button.
     */
    private void loadDisplay() {
        // Clear all slots
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            // Matters on refresh: row-1 slots other than 10, 13 and 16 are never set below, so
            // clearing keeps them empty.
            displayedItems[i] = null;
        }
        
        // The relation and cooldown values are read once here and shared by the header and all
        // three buttons. The remaining time shown is a snapshot that only changes on refresh.
        RelationshipData.RelationType currentRelation = RelationshipData.getRelation(
            playerAffiliation, targetAffiliation);
        boolean onCooldown = RelationshipData.isOnCooldown(playerAffiliation, targetAffiliation);
        long cooldownRemaining = RelationshipData.getCooldownRemaining(playerAffiliation, targetAffiliation);
        
        // Row 0: Decorative top border
        for (int i = 0; i < 9; i++) {
            // The border is filled before slot 4 is set, so the header overwrites a pane;
            // reversing the order would hide the header.
            displayedItems[i] = createDecorativeItem(8); // Light gray
        }
        
        // Center header item (slot 4)
        displayedItems[4] = createHeaderItem(currentRelation, onCooldown, cooldownRemaining);
        
        // Row 1: Relationship options
        displayedItems[WAR_SLOT] = createWarButton(currentRelation, onCooldown);
        displayedItems[NEUTRAL_SLOT] = createNeutralButton(currentRelation, onCooldown);
        displayedItems[ALLY_SLOT] = createAllyButton(currentRelation, onCooldown);
        
        // Row 2: Decorative bottom border with back button
        for (int i = 18; i < 27; i++) {
            displayedItems[i] = createDecorativeItem(7); // Gray
        }
        // Must follow the bottom-row loop, which would otherwise overwrite the back arrow with a
        // pane.
        displayedItems[BACK_SLOT] = createBackButton();
    }
    
    private ItemStack createHeaderItem(RelationshipData.RelationType currentRelation, boolean onCooldown, long cooldownRemaining) {
        ItemStack item = new ItemStack(Items.field_151121_aF);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "\u00A76\u00A7lRelations with " + targetAffiliation);
        
        NBTTagList lore = new NBTTagList();
        // currentRelation must not be null, since both displayName here and the switch in
        // getRelationColor dereference it.
        lore.func_74742_a(new NBTTagString("\u00A77Current Status: " + getRelationColor(currentRelation) + currentRelation.displayName));
        // An empty lore entry acts as a blank spacer line between the status and the action text.
        lore.func_74742_a(new NBTTagString(""));
        
        if (onCooldown) {
            // Treats the remaining cooldown as milliseconds. For example, 125500 gives 125
            // seconds, which becomes 2 minutes and 5 seconds and displays as "2m 5s". Integer
            // division truncates, so under one second left shows "0m 0s".
            long seconds = cooldownRemaining / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            lore.func_74742_a(new NBTTagString("\u00A7c\u00A7lCooldown Active!"));
            lore.func_74742_a(new NBTTagString("\u00A77Time remaining: \u00A7e" + minutes + "m " + seconds + "s"));
        } else {
            lore.func_74742_a(new NBTTagString("\u00A77Select an action below"));
        }
        
        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }
    
    /**
     * Checks run in order: already at war, then cooldown, then the active label. An existing war
     * is labelled as such even while a cooldown runs.
     */
    private ItemStack createWarButton(RelationshipData.RelationType currentRelation, boolean onCooldown) {
        // Red wool for war
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, 14); // Red wool metadata
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        
        if (currentRelation == RelationshipData.RelationType.WAR) {
            display.func_74778_a("Name", "\u00A7c\u00A7lCurrently at War");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77You are already at war"));
            lore.func_74742_a(new NBTTagString("\u00A77with " + targetAffiliation));
            display.func_74782_a("Lore", lore);
        } else if (onCooldown) {
            // The cooldown state reuses the action's name with a different prefix, and its lore
            // replaces the click prompt, so the button reads as inactive.
            display.func_74778_a("Name", "\u00A78\u00A7lDeclare War");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A7cCooldown active!"));
            lore.func_74742_a(new NBTTagString("\u00A77Cannot change relationship yet"));
            display.func_74782_a("Lore", lore);
        } else {
            display.func_74778_a("Name", "\u00A7c\u00A7lDeclare War");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77Declare war against"));
            lore.func_74742_a(new NBTTagString("\u00A77" + targetAffiliation));
            lore.func_74742_a(new NBTTagString(""));
            lore.func_74742_a(new NBTTagString("\u00A7eClick to declare war!"));
            display.func_74782_a("Lore", lore);
        }
        
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }
    
    private ItemStack createNeutralButton(RelationshipData.RelationType currentRelation, boolean onCooldown) {
        // Yellow wool for neutral
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, 4); // Yellow wool
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        
        // Same precedence as the war button: the current-state label wins over the cooldown label.
        if (currentRelation == RelationshipData.RelationType.NEUTRAL) {
            display.func_74778_a("Name", "\u00A7e\u00A7lCurrently Neutral");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77You are already neutral"));
            lore.func_74742_a(new NBTTagString("\u00A77with " + targetAffiliation));
            display.func_74782_a("Lore", lore);
        } else if (onCooldown) {
            display.func_74778_a("Name", "\u00A78\u00A7lSet Neutral");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A7cCooldown active!"));
            lore.func_74742_a(new NBTTagString("\u00A77Cannot change relationship yet"));
            display.func_74782_a("Lore", lore);
        } else {
            display.func_74778_a("Name", "\u00A7e\u00A7lSet Neutral");
            NBTTagList lore = new NBTTagList();
            // The wording depends on the current relation. NEUTRAL was handled above, so the final
            // else covers PENDING_ALLIANCE and any other type.
            if (currentRelation == RelationshipData.RelationType.WAR) {
                lore.func_74742_a(new NBTTagString("\u00A77Declare peace with"));
            } else if (currentRelation == RelationshipData.RelationType.ALLIED) {
                lore.func_74742_a(new NBTTagString("\u00A77End alliance with"));
            } else {
                lore.func_74742_a(new NBTTagString("\u00A77Set neutral with"));
            }
            lore.func_74742_a(new NBTTagString("\u00A77" + targetAffiliation));
            lore.func_74742_a(new NBTTagString(""));
            lore.func_74742_a(new NBTTagString("\u00A7eClick to set neutral!"));
            display.func_74782_a("Lore", lore);
        }
        
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }
    
    /**
     * Has the most states of the three buttons, because an alliance proposal is directional and
     * the pending side decides the label.
     */
    private ItemStack createAllyButton(RelationshipData.RelationType currentRelation, boolean onCooldown) {
        // Green wool for ally
        int woolColor = (currentRelation == RelationshipData.RelationType.ALLIED) ? 13 : 5; // Green or lime
        
        // Metadata 13 is used only when already ALLIED; every other state, including pending, uses
        // 5.
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, woolColor);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        
        // Check for pending alliance
        RelationshipData.Relationship relData = RelationshipData.getRelationshipData(playerAffiliation, targetAffiliation);
        // Pending status comes from the full relationship record's type, not from currentRelation.
        // A null record makes both flags false. Example: with playerAffiliation "A" and
        // pendingFrom "B", only isPendingFromThem is true. A null pendingFrom also counts as from
        // them, since equals(null) is false.
        boolean isPendingFromUs = relData != null && 
            relData.type == RelationshipData.RelationType.PENDING_ALLIANCE &&
            playerAffiliation.equals(relData.pendingFrom);
        boolean isPendingFromThem = relData != null && 
            relData.type == RelationshipData.RelationType.PENDING_ALLIANCE &&
            !playerAffiliation.equals(relData.pendingFrom);
        
        // Order is allied, pending from us, pending from them, cooldown, then propose. Both
        // pending states are checked before the cooldown, so an incoming proposal still shows
        // "Accept Alliance" during a cooldown.
        if (currentRelation == RelationshipData.RelationType.ALLIED) {
            display.func_74778_a("Name", "\u00A7a\u00A7lCurrently Allied");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77You are already allied"));
            lore.func_74742_a(new NBTTagString("\u00A77with " + targetAffiliation));
            display.func_74782_a("Lore", lore);
        } else if (isPendingFromUs) {
            display.func_74778_a("Name", "\u00A7d\u00A7lAlliance Pending");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77Waiting for " + targetAffiliation));
            lore.func_74742_a(new NBTTagString("\u00A77to accept your alliance"));
            display.func_74782_a("Lore", lore);
        } else if (isPendingFromThem) {
            display.func_74778_a("Name", "\u00A7a\u00A7lAccept Alliance");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77" + targetAffiliation + " has proposed"));
            lore.func_74742_a(new NBTTagString("\u00A77an alliance with you!"));
            lore.func_74742_a(new NBTTagString(""));
            lore.func_74742_a(new NBTTagString("\u00A7eClick to accept!"));
            display.func_74782_a("Lore", lore);
        } else if (onCooldown) {
            display.func_74778_a("Name", "\u00A78\u00A7lPropose Alliance");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A7cCooldown active!"));
            lore.func_74742_a(new NBTTagString("\u00A77Cannot change relationship yet"));
            display.func_74782_a("Lore", lore);
        } else {
            display.func_74778_a("Name", "\u00A7a\u00A7lPropose Alliance");
            NBTTagList lore = new NBTTagList();
            lore.func_74742_a(new NBTTagString("\u00A77Send an alliance request"));
            lore.func_74742_a(new NBTTagString("\u00A77to " + targetAffiliation));
            lore.func_74742_a(new NBTTagString(""));
            lore.func_74742_a(new NBTTagString("\u00A77They must accept for the"));
            lore.func_74742_a(new NBTTagString("\u00A77alliance to be formed."));
            lore.func_74742_a(new NBTTagString(""));
            lore.func_74742_a(new NBTTagString("\u00A7eClick to propose!"));
            display.func_74782_a("Lore", lore);
        }
        
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }
    
    private ItemStack createBackButton() {
        ItemStack item = new ItemStack(Items.field_151032_g); // Arrow
        item.func_151001_c("\u00A7e\u00AB Back to Relationships");
        return item;
    }
    
    private ItemStack createDecorativeItem(int color) {
        // The pane's metadata picks its variant; loadDisplay passes 8 for the top row and 7 for
        // the bottom row.
        ItemStack item = new ItemStack(Blocks.field_150397_co, 1, color);
        item.func_151001_c(" ");
        return item;
    }
    
    /**
     * NEUTRAL and any type not listed fall to the default, which is the same prefix the neutral
     * button's names use.
     */
    private String getRelationColor(RelationshipData.RelationType rel) {
        switch (rel) {
            case ALLIED: return "\u00A7a";
            case WAR: return "\u00A7c";
            case PENDING_ALLIANCE: return "\u00A7d";
            default: return "\u00A7e";
        }
    }
    
    /**
     * Refresh display (e.g., after a relationship change)
     */
    public void refresh() {
        // Re-reads RelationshipData and replaces every slot. The viewer, the affiliations and the
        // rank fixed at construction stay the same.
        loadDisplay();
    }
    
    public EntityPlayerMP getViewer() {
        return viewer;
    }
    
    public UUID getViewerUUID() {
        return viewerUUID;
    }
    
    public String getPlayerAffiliation() {
        return playerAffiliation;
    }
    
    public String getTargetAffiliation() {
        return targetAffiliation;
    }
    
    public int getPlayerRank() {
        return playerRank;
    }
    
    /**
     * Mirrors the flag set by the open and close callbacks below.
     */
    public boolean isOpen() {
        return isOpen;
    }
    
    /**
     * Check if rank can manage relationships
     */
    public static boolean canManageRelationships(String rankId, int affiliationIndex) {
        // Use the RelationshipsConfig to check if the rank may manage relationships
        return RelationshipsConfig.canManageRelationships(rankId);
    }
    
    /**
     * Check if rank can manage relationships (integer rank version)
     * Uses RelationshipsConfig to check required rank
     */
    public static boolean canManageRelationships(int playerRank, int affiliationIndex) {
        // Use the RelationshipsConfig to check if the rank may manage relationships
        return RelationshipsConfig.canManageRelationships(playerRank);
    }
    
    /**
     * Check if the affiliation has any Kage (for Kage-required affiliations)
     * Akatsuki counts Leaders as "Kages"
     */
    private static boolean hasKage(int affiliationIndex) {
        // Any exception from the lookups below is swallowed and reported as false, the same as
        // when no tracking data exists.
        try {
            RankTrackingData trackingData = AlnoVo.instance.getRankTrackingData();
            if (trackingData == null) {
                return false;
            }
            
            // The constant-first equals is null-safe, so a null name falls to the else branch.
            String affiliationName = RanksConfig.getAffiliationName(affiliationIndex);
            
            // For Akatsuki, check if they have any Leader (treat Leader as "Kage")
            if ("Akatsuki".equals(affiliationName)) {
                // A null or empty list of holders counts as having no Kage. Only the rank number
                // queried differs between the two branches.
                List<String> leaders = trackingData.getPlayersWithRank(affiliationIndex, 24);
                return leaders != null && !leaders.isEmpty();
            } else {
                List<String> kages = trackingData.getPlayersWithRank(affiliationIndex, 23);
                return kages != null && !kages.isEmpty();
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    // ========== IInventory Implementation ==========
    
    @Override
    public int func_70302_i_() {
        return TOTAL_SLOTS;
    }
    
    @Override
    public ItemStack func_70301_a(int slot) {
        // Guards the array so out-of-range indices, including negatives, return null instead of
        // throwing.
        if (slot >= 0 && slot < TOTAL_SLOTS) {
            return displayedItems[slot];
        }
        return null;
    }
    
    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        // Returns null for every slot and amount, so the stored stacks are never reduced.
        return null; // Items cannot be taken
    }
    
    @Override
    public ItemStack func_70304_b(int slot) {
        // Also returns null for every slot, leaving displayedItems unchanged.
        return null;
    }
    
    @Override
    public void func_70299_a(int slot, ItemStack item) {
        // Cannot place items
    }
    
    @Override
    public String func_145825_b() {
        // Returns a label built from the target affiliation, so each target gets a distinct
        // string.
        return "Manage Relations: " + targetAffiliation;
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
        // Both conditions are required: a closed inventory fails even for the original viewer, and
        // an open one fails for any other player.
        return isOpen && player.func_110124_au().equals(viewerUUID);
    }
    
    @Override
    public void func_70295_k_() {
        // The only place isOpen becomes true; until then the usability check above returns false.
        isOpen = true;
    }
    
    @Override
    public void func_70305_f() {
        // Resets the flag, so after this call the check fails even for the original viewer.
        isOpen = false;
    }
    
    @Override
    public boolean func_94041_b(int slot, ItemStack item) {
        // Rejects every item for every slot, matching the no-op placement method above.
        return false;
    }
}
