/*
 * Builds a read-only 54-slot chest-style menu for one player and serves it to the container. Every
 * slot holds a display item whose name and lore carry village statistics, relationships or rank
 * holders. Each load method sets the mode and clears the slot array, then fills the banner row and
 * content slots from AffiliationStatistics, RanksConfig and RelationshipData. It then draws the
 * bottom navigation row and rebuilds the info item. The saved mode, page and selected affiliation
 * let refresh redraw the same view, and let the slot lookups map a clicked slot back to the entry
 * drawn there. The inventory methods hand out the array entries but ignore every insertion and
 * removal, and the open flag plus the viewer's UUID decide who may use it.
 */
package alnovo.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import narutodestination.Mathioks.Ranks.NarutoRank;

import alnovo.config.BankConfig;
import alnovo.config.RanksConfig;
import alnovo.config.TransportConfig;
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
 * Slots form six rows of nine. Row one (0-8) is a decorative banner with its title at 4, slots
 * 9-44 hold up to 36 entries per page, and 45-53 are the navigation row.
 */
public class VillagesInventory implements IInventory {

    /**
     * Six rows of nine slots.
     */
    public static final int TOTAL_SLOTS = 54;
    public static final int CONTENT_SLOTS = 45;
    /**
     * Marks both the end of the content area and the first navigation slot; the content loops
     * themselves stop at the literal 45.
     */
    public static final int NAV_ROW_START = 45;

    /**
     * Navigation buttons sit at every second slot of the bottom row, with filler panes between
     * them: 45 and 53 are the row's ends and 49 its middle.
     */
    public static final int PREV_SLOT = 45;
    public static final int BACK_SLOT = 47;
    public static final int INFO_SLOT = 49;
    public static final int REFRESH_SLOT = 51;
    public static final int NEXT_SLOT = 53;

    /**
     * Mode keys are matched by string switches in updateInfoItem and refresh, so a new mode needs
     * a case in both and a loader that sets it.
     */
    public static final String MODE_MAIN = "main";
    public static final String MODE_STATS_OVERVIEW = "stats_overview";
    public static final String MODE_STATS_DETAIL = "stats_detail";
    public static final String MODE_RELATIONSHIPS = "relationships";
    public static final String MODE_RANKS = "ranks";
    public static final String MODE_RANK_DETAIL = "rank_detail";
    public static final String MODE_MY_VILLAGE = "my_village";

    private final EntityPlayerMP viewer;
    /**
     * Kept from construction so the use check can compare any player's UUID against the viewer's
     * directly.
     */
    private final UUID viewerUUID;

    /**
     * Snapshot of the viewer's standing taken at construction. Refresh re-reads village data, but
     * these stay as given, so a rank or level change shows only in a new instance.
     */
    private final String playerAffiliation;
    private final int playerAffiliationIndex;
    private final int playerRank;
    private final int playerLevel;
    private final boolean isOp;

    /**
     * Mode, page and selected affiliation describe the view now in displayedItems. Refresh replays
     * them, and the slot lookups rely on currentPage matching the page drawn.
     */
    private String currentMode = MODE_MAIN;
    /**
     * Holds the page after clamping, not the page requested.
     */
    private int currentPage = 0;
    /**
     * Set by the two detail loaders and cleared only by loadMainMenu. In the detail modes the info
     * item's title is built from it.
     */
    private String selectedAffiliation = null;

    /**
     * Toggled by the open and close callbacks; while it is false the use check rejects every
     * player.
     */
    private boolean isOpen = false;

    /**
     * Backing store for every slot. A null entry is an empty slot, and clearDisplay resets all of
     * them to null before each view is drawn.
     */
    private ItemStack[] displayedItems = new ItemStack[TOTAL_SLOTS];

    /**
     * Filled only by loadStatsOverview, so in other modes it still holds the last overview's list.
     * getStatsAtSlot and getTotalPages read it.
     */
    private List<AffiliationStatistics.AffiliationStats> cachedStatsList;

    /**
     * Templates built once. setupNavigationRow places copies of them, so no two slots share one
     * stack instance.
     */
    private ItemStack prevPageItem;
    private ItemStack nextPageItem;
    private ItemStack backItem;
    private ItemStack refreshItem;
    private ItemStack infoItem;
    private ItemStack fillerItem;

    /**
     * Only the viewer is dereferenced here. The affiliation may be null or "None", which the main
     * menu treats as unaffiliated.
     */
    public VillagesInventory(EntityPlayerMP viewer, String affiliation,
                             int affiliationIndex, int rank, int level, boolean isOp) {
        this.viewer = viewer;
        this.viewerUUID = viewer.func_110124_au();
        this.playerAffiliation = affiliation;
        this.playerAffiliationIndex = affiliationIndex;
        this.playerRank = rank;
        this.playerLevel = level;
        this.isOp = isOp;

        // Must run before loadMainMenu, because setupNavigationRow copies fillerItem and infoItem,
        // and both stay null until this call builds them.
        createNavigationItems();

        loadMainMenu();
    }

    private void createNavigationItems() {
        // The third constructor argument is the damage value, which picks the pane variant; the
        // filler and decorative panes use the same block with other values.
        prevPageItem = new ItemStack(Blocks.field_150397_co, 1, 14);
        prevPageItem.func_151001_c("§c<< Previous Page");

        nextPageItem = new ItemStack(Blocks.field_150397_co, 1, 5);
        nextPageItem.func_151001_c("§aNext Page >>");

        backItem = new ItemStack(Items.field_151032_g);
        backItem.func_151001_c("§e« Back");

        refreshItem = new ItemStack(Items.field_151114_aO);
        refreshItem.func_151001_c("§bRefresh");

        fillerItem = new ItemStack(Blocks.field_150397_co, 1, 7);
        // A single space as the name keeps the hover label blank.
        fillerItem.func_151001_c(" ");

        // Builds the first infoItem so the first navigation row has something to copy.
        updateInfoItem();
    }

    /**
     * Rebuilds the info stack for currentMode and stores a copy directly in INFO_SLOT, so it must
     * follow any change of mode to keep the title current.
     */
    private void updateInfoItem() {
        infoItem = new ItemStack(Items.field_151156_bN);

        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();

        String modeName;
        // The main mode and any unknown value fall to the hub title; the two detail modes build
        // their title from selectedAffiliation.
        switch (currentMode) {
            case MODE_STATS_OVERVIEW: modeName = "Statistics Overview"; break;
            case MODE_STATS_DETAIL: modeName = selectedAffiliation + " Stats"; break;
            case MODE_RELATIONSHIPS: modeName = "Relationships"; break;
            case MODE_RANKS: modeName = "Rank Holders"; break;
            case MODE_RANK_DETAIL: modeName = selectedAffiliation + " Ranks"; break;
            case MODE_MY_VILLAGE: modeName = "My Village"; break;
            default: modeName = "Villages Hub"; break;
        }

        // Name and Lore are written under a display compound, the tag layout the client reads for
        // a custom item name and its tooltip lines.
        display.func_74778_a("Name", "§6§l" + modeName);

        NBTTagList lore = new NBTTagList();
        // Lore shows the constructor values, so these three lines do not change on refresh.
        lore.func_74742_a(new NBTTagString("§7Your Village: §b" + playerAffiliation));
        lore.func_74742_a(new NBTTagString("§7Your Rank: §e" + AffiliationStatistics.getRankDisplayName(playerRank)));
        lore.func_74742_a(new NBTTagString("§7Your Level: §a" + playerLevel));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        infoItem.func_77982_d(tag);
        // Overwrites the copy setupNavigationRow placed earlier in the same load, which was taken
        // from the previous mode's infoItem.
        displayedItems[INFO_SLOT] = infoItem.func_77946_l();
    }

    /**
     * Resets page and selection, so returning to the hub forgets where the player was in any list.
     */
    public void loadMainMenu() {
        currentMode = MODE_MAIN;
        currentPage = 0;
        selectedAffiliation = null;
        clearDisplay();

        // Top row of decorative panes; slot 4 in its middle is then replaced by the title.
        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(4);
        }

        displayedItems[4] = createTitleItem();

        // An affiliation of null or "None" hides the village button, leaving slot 19 empty.
        if (playerAffiliation != null && !"None".equals(playerAffiliation)) {
            displayedItems[19] = createMyVillageButton();
        }

        displayedItems[21] = createStatisticsButton();

        displayedItems[23] = createRelationshipsButton();

        displayedItems[25] = createRankHoldersButton();

        // The bank button needs both bank flags and an affiliation. The transport button at 33
        // needs only its own flag, and the admin button at 40 only operator status.
        if (BankConfig.enableBankGuiButton && BankConfig.enabled) {
            if (playerAffiliation != null && !"None".equals(playerAffiliation)) {
                displayedItems[29] = createBankButton();
            }
        }

        if (TransportConfig.enableTransportGuiButton) {
            displayedItems[33] = createTransportButton();
        }

        if (isOp) {
            displayedItems[40] = createAdminButton();
        }

        // The hub has no back target and no pages, so only info, refresh and filler appear in the
        // bottom row.
        setupNavigationRow(false, false, false);

        // Runs last so INFO_SLOT shows the hub title rather than the previous view's.
        updateInfoItem();
    }

    /**
     * Expects a non-negative page. Only pages at or past the last one are pulled back.
     */
    public void loadStatsOverview(int page) {
        currentMode = MODE_STATS_OVERVIEW;
        currentPage = page;

        clearDisplay();

        // Fetched again on each call, so refresh and page changes both show current figures. The
        // list kept here is what getStatsAtSlot indexes later.
        cachedStatsList = AffiliationStatistics.getStatsSortedByMembers();

        // Drops the unaffiliated bucket before paging, so page counts and slot indices count real
        // villages only.
        cachedStatsList.removeIf(s -> "None".equals(s.affiliationName));

        // Pages hold 36 entries, the four rows 9-44. With 40 villages, ceil(40/36.0) = 2 pages, so
        // a request for page 5 becomes 1 and indices 36-39 land in slots 9-12. With no villages,
        // totalPages is 0 and the page becomes 0 with no entries.
        int totalPages = (int) Math.ceil(cachedStatsList.size() / 36.0);
        if (page >= totalPages) page = Math.max(0, totalPages - 1);
        // Stored again after clamping, so refresh and the slot lookup use the page actually shown.
        currentPage = page;

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(11);
        }

        displayedItems[4] = createStatsHeaderItem();

        int startIndex = page * 36;
        // Stops at the end of the list or the end of the content area, whichever comes first.
        for (int i = startIndex, slot = 9; i < cachedStatsList.size() && slot < 45; i++, slot++) {
            AffiliationStatistics.AffiliationStats stats = cachedStatsList.get(i);
            displayedItems[slot] = createAffiliationStatsItem(stats);
        }

        boolean hasPrev = page > 0;
        // On the last page hasNext is false. With zero pages, 0 < -1 is false too, so neither
        // arrow shows.
        boolean hasNext = page < totalPages - 1;
        setupNavigationRow(true, hasPrev, hasNext);

        updateInfoItem();
    }

    /**
     * Falls back to the overview's first page when the statistics source returns nothing for the
     * name.
     */
    public void loadStatsDetail(String affiliation) {
        currentMode = MODE_STATS_DETAIL;
        selectedAffiliation = affiliation;
        clearDisplay();

        AffiliationStatistics.AffiliationStats stats = AffiliationStatistics.getStats(affiliation);
        if (stats == null) {
            // The overview loader sets its own mode, so the detail mode set above does not survive
            // this path.
            loadStatsOverview(0);
            return;
        }

        // The banner uses this village's colour as the pane variant.
        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(getAffiliationColor(affiliation));
        }

        displayedItems[4] = createAffiliationDetailHeader(stats);

        // Row three carries members, levels and skill points at 20, 22 and 24. Relationships sit
        // at 27, with the rank distribution beside them in the same row.
        displayedItems[20] = createMemberInfoItem(stats);
        displayedItems[22] = createLevelInfoItem(stats);
        displayedItems[24] = createSkillPointsInfoItem(stats);
        displayedItems[27] = createRelationshipsInfoItem(stats);

        // Header at 29, then at most six counts in 30-35, staying inside the fourth row.
        createRankDistributionRow(stats, 29);

        // Header at 38 and at most six ranks in 39-44, ending just before the navigation row.
        createLeadershipRow(stats, 38);

        // Detail views are single pages, so back is shown but the arrows are not.
        setupNavigationRow(true, false, false);

        updateInfoItem();
    }

    /**
     * Lists every configured affiliation except "None", in config order, 36 per page with the same
     * clamping as the statistics overview. A missing config list sends the player back to the hub.
     */
    public void loadRelationships(int page) {
        currentMode = MODE_RELATIONSHIPS;
        currentPage = page;
        clearDisplay();

        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) {
            loadMainMenu();
            return;
        }

        List<String> validAffiliations = new ArrayList<>();
        // This filter and order must match getAffiliationAtSlot, which rebuilds the same list to
        // map clicks back to names.
        for (String aff : affiliations) {
            if (!"None".equals(aff)) validAffiliations.add(aff);
        }

        int totalPages = (int) Math.ceil(validAffiliations.size() / 36.0);
        if (page >= totalPages) page = Math.max(0, totalPages - 1);
        currentPage = page;

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(10);
        }

        displayedItems[4] = createRelationshipsHeaderItem();

        int startIndex = page * 36;
        // Each item's wool colour and lore depend on the viewer's relation to that village.
        for (int i = startIndex, slot = 9; i < validAffiliations.size() && slot < 45; i++, slot++) {
            String aff = validAffiliations.get(i);
            displayedItems[slot] = createRelationshipItem(aff);
        }

        boolean hasPrev = page > 0;
        boolean hasNext = page < totalPages - 1;
        setupNavigationRow(true, hasPrev, hasNext);

        updateInfoItem();
    }

    /**
     * Same paging, filtering and fallback as loadRelationships, but each entry summarises rank
     * holders instead of relations.
     */
    public void loadRankHolders(int page) {
        currentMode = MODE_RANKS;
        currentPage = page;
        clearDisplay();

        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) {
            loadMainMenu();
            return;
        }

        List<String> validAffiliations = new ArrayList<>();
        for (String aff : affiliations) {
            if (!"None".equals(aff)) validAffiliations.add(aff);
        }

        int totalPages = (int) Math.ceil(validAffiliations.size() / 36.0);
        if (page >= totalPages) page = Math.max(0, totalPages - 1);
        currentPage = page;

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(1);
        }

        displayedItems[4] = createRanksHeaderItem();

        int startIndex = page * 36;
        for (int i = startIndex, slot = 9; i < validAffiliations.size() && slot < 45; i++, slot++) {
            String aff = validAffiliations.get(i);
            displayedItems[slot] = createRankSummaryItem(aff);
        }

        boolean hasPrev = page > 0;
        boolean hasNext = page < totalPages - 1;
        setupNavigationRow(true, hasPrev, hasNext);

        updateInfoItem();
    }

    /**
     * Shows one item per tracked rank, in the order of RanksConfig.TRACKED_RANKS, from slot 9 on;
     * the loop stops at slot 44 if there are more. Unlike the leadership row, every tracked rank
     * appears here, including those with a limit of 0.
     */
    public void loadRankDetail(String affiliation) {
        currentMode = MODE_RANK_DETAIL;
        selectedAffiliation = affiliation;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(getAffiliationColor(affiliation));
        }

        displayedItems[4] = createRankDetailHeader(affiliation);

        // The name is turned into the index used by both the holder lookup and the limit lookup.
        int affiliationIndex = RanksConfig.getAffiliationIndex(affiliation);
        for (int i = 0, slot = 9; i < RanksConfig.TRACKED_RANKS.length && slot < 45; i++, slot++) {
            String rankName = RanksConfig.TRACKED_RANKS[i];
            List<String> holderNames = AffiliationStatistics.getRankHoldersFromDatabase(affiliationIndex, rankName);
            int limit = RanksConfig.getRankLimit(affiliationIndex, rankName);
            displayedItems[slot] = createRankHolderItemFromNames(rankName, holderNames, limit);
        }

        setupNavigationRow(true, false, false);

        updateInfoItem();
    }

    /**
     * Draws the viewer's own affiliation, not selectedAffiliation, and leaves the latter as it
     * was.
     */
    public void loadMyVillage() {
        currentMode = MODE_MY_VILLAGE;
        clearDisplay();

        // Missing statistics leave the info and relation slots empty, but the banner, buttons and
        // navigation row are still drawn.
        AffiliationStatistics.AffiliationStats stats = AffiliationStatistics.getStats(playerAffiliation);

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(getAffiliationColor(playerAffiliation));
        }

        displayedItems[4] = createMyVillageHeader();

        if (stats != null) {
            // Same stat items as the detail view but in row two at 11, 13 and 15, with the
            // relation summaries at 20, 22 and 24 below.
            displayedItems[11] = createMemberInfoItem(stats);
            displayedItems[13] = createLevelInfoItem(stats);
            displayedItems[15] = createSkillPointsInfoItem(stats);

            displayedItems[20] = createMyAlliesItem(stats);
            displayedItems[22] = createMyEnemiesItem(stats);
            displayedItems[24] = createMyNeutralItem(stats);

            // Leadership fills 29 to 35, so the buttons below start in the next row.
            createLeadershipRow(stats, 29);
        }

        // The slots VillagesContainer.handleMyVillageClick acts on, under the same conditions.
        if (BankConfig.enabled) {
            displayedItems[38] = createBankButton();
        }
        displayedItems[40] = createTransportButton();
        displayedItems[42] = createViewFullStatsButton();

        setupNavigationRow(true, false, false);

        updateInfoItem();
    }

    /**
     * Title for the hub's slot 4. Its two counts are read when the menu loads, so they change only
     * on refresh or a new view.
     */
    private ItemStack createTitleItem() {
        ItemStack item = new ItemStack(Items.field_151156_bN);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§lVillages Hub");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Central management for"));
        lore.func_74742_a(new NBTTagString("§7all village features"));
        lore.func_74742_a(new NBTTagString(""));
        // This counts every configured affiliation except one, matching the single "None" entry
        // that the list views filter out. A missing list counts as none, as the list views fall
        // back to this menu then.
        String[] affiliations = RanksConfig.getAffiliations();
        lore.func_74742_a(new NBTTagString("§7Total Villages: §e" + (affiliations != null ? affiliations.length - 1 : 0)));
        lore.func_74742_a(new NBTTagString("§7Online Players: §a" + AffiliationStatistics.getTotalOnline()));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Uses the village's own colour as the wool variant, matching its banner in the My Village
     * view.
     */
    private ItemStack createMyVillageButton() {
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, getAffiliationColor(playerAffiliation));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§a§l" + playerAffiliation);

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7View your village's"));
        lore.func_74742_a(new NBTTagString("§7statistics and info"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Fixed text only; no figures are read here.
     */
    private ItemStack createStatisticsButton() {
        ItemStack item = new ItemStack(Items.field_151122_aG);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§b§lVillage Statistics");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7View detailed stats for"));
        lore.func_74742_a(new NBTTagString("§7all affiliations"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§7- Member counts"));
        lore.func_74742_a(new NBTTagString("§7- Average levels"));
        lore.func_74742_a(new NBTTagString("§7- Skill points"));
        lore.func_74742_a(new NBTTagString("§7- Top players"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createRelationshipsButton() {
        ItemStack item = new ItemStack(Items.field_151121_aF);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§d§lRelationships");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7View alliances and wars"));
        lore.func_74742_a(new NBTTagString("§7between villages"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§9Allied §7| §eNeutral §7| §cAt War"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createRankHoldersButton() {
        ItemStack item = new ItemStack(Items.field_151161_ac);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§lRank Holders");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7View special rank holders"));
        lore.func_74742_a(new NBTTagString("§7for each village"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§7- Kage"));
        lore.func_74742_a(new NBTTagString("§7- Advisors"));
        lore.func_74742_a(new NBTTagString("§7- ANBU Captains"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createBankButton() {
        ItemStack item = new ItemStack(Blocks.field_150486_ae);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§lVillage Bank");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Shared storage for your"));
        lore.func_74742_a(new NBTTagString("§7village members"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to open!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createTransportButton() {
        ItemStack item = new ItemStack(Items.field_151079_bi);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§5§lFast Travel");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Teleport between"));
        lore.func_74742_a(new NBTTagString("§7village locations"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to open!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createAdminButton() {
        ItemStack item = new ItemStack(Items.field_151137_ax);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§c§lAdmin Panel");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Manage villages and"));
        lore.func_74742_a(new NBTTagString("§7system settings"));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§cOperator only"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Summary tile for one village on the overview page. The online count is appended only when
     * above zero.
     */
    private ItemStack createAffiliationStatsItem(AffiliationStatistics.AffiliationStats stats) {
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, getAffiliationColor(stats.affiliationName));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§e§l" + stats.affiliationName);

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Members: §f" + stats.memberCount +
                (stats.onlineCount > 0 ? " §a(" + stats.onlineCount + " online)" : "")));
        lore.func_74742_a(new NBTTagString("§7Avg Level: §e" + stats.averageLevel +
                " §7(Top: §a" + stats.highestLevel + "§7)"));
        lore.func_74742_a(new NBTTagString("§7Avg Skills: §b" + stats.averageSkillPoints));
        lore.func_74742_a(new NBTTagString(""));
        // The relation line is left out when a village has neither allies nor wars, which leaves
        // two blank lines in a row.
        if (stats.allyCount > 0 || stats.warCount > 0) {
            lore.func_74742_a(new NBTTagString("§9Allies: " + stats.allyCount + " §c| Wars: " + stats.warCount));
        }
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick for details"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Header for the overview; both totals are read each time the overview loads.
     */
    private ItemStack createStatsHeaderItem() {
        ItemStack item = new ItemStack(Items.field_151122_aG);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§b§lVillage Statistics");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Total Players: §f" + AffiliationStatistics.getTotalPlayers()));
        lore.func_74742_a(new NBTTagString("§7Online: §a" + AffiliationStatistics.getTotalOnline()));
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§7Click a village for details"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createAffiliationDetailHeader(AffiliationStatistics.AffiliationStats stats) {
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, getAffiliationColor(stats.affiliationName));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§l" + stats.affiliationName + " Statistics");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Total Members: §f" + stats.memberCount));
        lore.func_74742_a(new NBTTagString("§7Currently Online: §a" + stats.onlineCount));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createMemberInfoItem(AffiliationStatistics.AffiliationStats stats) {
        // Stack size shows the member count visually, clamped to 1-64: 0 members gives 1, and 100
        // gives 64.
        ItemStack item = new ItemStack(Items.field_151144_bL, Math.min(64, Math.max(1, stats.memberCount)), 3);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§a§lMember Info");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Total Members: §f" + stats.memberCount));
        lore.func_74742_a(new NBTTagString("§7Online Now: §a" + stats.onlineCount));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createLevelInfoItem(AffiliationStatistics.AffiliationStats stats) {
        // Average level becomes the stack size with the same 1-64 clamp.
        ItemStack item = new ItemStack(Items.field_151062_by, Math.min(64, Math.max(1, stats.averageLevel)));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§e§lLevel Statistics");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Average Level: §e" + stats.averageLevel));
        lore.func_74742_a(new NBTTagString("§7Highest Level: §6" + stats.highestLevel));
        // An empty name skips the Top Player line.
        if (!stats.topLevelPlayer.isEmpty()) {
            lore.func_74742_a(new NBTTagString("§7Top Player: §b" + stats.topLevelPlayer));
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createSkillPointsInfoItem(AffiliationStatistics.AffiliationStats stats) {
        // Divided by 100 before clamping, so an average of 250 shows 2, and anything under 200
        // shows 1.
        ItemStack item = new ItemStack(Items.field_151045_i, Math.min(64, Math.max(1, stats.averageSkillPoints / 100)));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§b§lSkill Points");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Average: §b" + stats.averageSkillPoints));
        lore.func_74742_a(new NBTTagString("§7Highest: §d" + stats.highestSkillPoints));
        if (!stats.topSkillPlayer.isEmpty()) {
            lore.func_74742_a(new NBTTagString("§7Top Player: §b" + stats.topSkillPlayer));
        }
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§8(Combined stats)"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Lists every ally and enemy name; nothing here caps the lists, so the lore grows with them.
     */
    private ItemStack createRelationshipsInfoItem(AffiliationStatistics.AffiliationStats stats) {
        ItemStack item = new ItemStack(Items.field_151121_aF);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§d§lRelationships");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§9Allies: §f" + stats.allyCount));
        for (String ally : stats.allies) {
            lore.func_74742_a(new NBTTagString("  §9- " + ally));
        }
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§cEnemies: §f" + stats.warCount));
        for (String enemy : stats.enemies) {
            lore.func_74742_a(new NBTTagString("  §c- " + enemy));
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Writes straight into displayedItems from startSlot rather than returning a stack. The header
     * takes startSlot and the counts follow it.
     */
    private void createRankDistributionRow(AffiliationStatistics.AffiliationStats stats, int startSlot) {
        ItemStack header = new ItemStack(Items.field_151166_bC);
        NBTTagCompound headerTag = new NBTTagCompound();
        NBTTagCompound headerDisplay = new NBTTagCompound();
        headerDisplay.func_74778_a("Name", "§a§lRank Distribution");
        headerTag.func_74782_a("display", headerDisplay);
        header.func_77982_d(headerTag);
        displayedItems[startSlot] = header;

        List<Map.Entry<String, Integer>> sortedRanks = new ArrayList<>(
                stats.rankDistribution.entrySet());
        // Sorts by count, highest first. List.sort is stable, so equal counts keep the map's
        // iteration order.
        sortedRanks.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        int slot = startSlot + 1;
        int count = 0;
        for (Map.Entry<String, Integer> entry : sortedRanks) {
            // At most six counts: starting from 29, they end at 35.
            if (count >= 6) break;
            displayedItems[slot] = createRankCountItem(entry.getKey(), entry.getValue());
            slot++;
            count++;
        }
    }

    private ItemStack createRankCountItem(String rankId, int count) {
        // Stack size again mirrors the count with a 1-64 clamp.
        ItemStack item = new ItemStack(Blocks.field_150325_L, Math.min(64, Math.max(1, count)), 0);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();

        // An id the rank lookup does not know falls back to the raw id text as the name.
        NarutoRank rank = NarutoRank.fromId(rankId);
        String rankName = rank != null ? rank.getDisplayName() : rankId;

        display.func_74778_a("Name", "§e" + rankName);

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Count: §f" + count));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Also writes directly into the slot array, header first.
     */
    private void createLeadershipRow(AffiliationStatistics.AffiliationStats stats, int startSlot) {
        ItemStack header = new ItemStack(Items.field_151043_k);
        NBTTagCompound headerTag = new NBTTagCompound();
        NBTTagCompound headerDisplay = new NBTTagCompound();
        headerDisplay.func_74778_a("Name", "§6§lLeadership");
        headerTag.func_74782_a("display", headerDisplay);
        header.func_77982_d(headerTag);
        displayedItems[startSlot] = header;

        int slot = startSlot + 1;
        int affiliationIndex = RanksConfig.getAffiliationIndex(stats.affiliationName);
        // The slot bound, not the index, limits output. Skipped ranks take no slot, so up to six
        // shown ranks may come from further down the tracked list.
        for (int i = 0; i < RanksConfig.TRACKED_RANKS.length && slot < startSlot + 7; i++) {
            String rankName = RanksConfig.TRACKED_RANKS[i];
            List<String> holderNames = AffiliationStatistics.getRankHoldersFromDatabase(affiliationIndex, rankName);

            // A rank appears if it has holders or a positive limit. A rank with no holders and a
            // limit of 0 or -1 is left out.
            if (!holderNames.isEmpty() || RanksConfig.getRankLimit(affiliationIndex, rankName) > 0) {
                displayedItems[slot] = createLeadershipItemFromNames(rankName, holderNames);
                slot++;
            }
        }
    }

    /**
     * The name shows the holder count without the limit, unlike the rank detail items.
     */
    private ItemStack createLeadershipItemFromNames(String rankName, List<String> holderNames) {
        ItemStack item = new ItemStack(Items.field_151161_ac);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();

        display.func_74778_a("Name", "§e" + rankName + " §7(" + holderNames.size() + ")");

        NBTTagList lore = new NBTTagList();
        if (holderNames.isEmpty()) {
            lore.func_74742_a(new NBTTagString("§8(None)"));
        } else {
            for (String playerName : holderNames) {
                lore.func_74742_a(new NBTTagString("§f- " + playerName));
            }
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createRelationshipsHeaderItem() {
        ItemStack item = new ItemStack(Items.field_151121_aF);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§d§lVillage Relationships");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Click a village to see"));
        lore.func_74742_a(new NBTTagString("§7their relationships"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Counts allied and warring relations between this village and every other configured entry
     * except "None" and itself.
     */
    private ItemStack createRelationshipItem(String affiliation) {
        int allies = 0;
        int wars = 0;
        String[] allAff = RanksConfig.getAffiliations();
        if (allAff != null) {
            for (String other : allAff) {
                // With five configured entries including "None", this makes three lookups for any
                // village in the list.
                if (!other.equals(affiliation) && !"None".equals(other)) {
                    RelationshipData.RelationType rel = RelationshipData.getRelation(affiliation, other);
                    if (rel == RelationshipData.RelationType.ALLIED) allies++;
                    else if (rel == RelationshipData.RelationType.WAR) wars++;
                }
            }
        }

        // The viewer's own village always gets variant 5 and a green name. Others get blue, red or
        // yellow from the viewer's relation to them, and any relation other than ALLIED or WAR
        // takes the default.
        boolean isPlayerAffiliation = affiliation.equals(playerAffiliation);
        int woolColor;
        String statusPrefix;

        if (isPlayerAffiliation) {
            woolColor = 5;
            statusPrefix = "§a";
        } else {
            RelationshipData.RelationType rel = RelationshipData.getRelation(playerAffiliation, affiliation);
            switch (rel) {
                case ALLIED:
                    woolColor = 9;
                    statusPrefix = "§9";
                    break;
                case WAR:
                    woolColor = 14;
                    statusPrefix = "§c";
                    break;
                default:
                    woolColor = 4;
                    statusPrefix = "§e";
                    break;
            }
        }

        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, woolColor);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", statusPrefix + "§l" + affiliation);

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§9Allies: §f" + allies));
        lore.func_74742_a(new NBTTagString("§cWars: §f" + wars));

        // The viewer's own village gets no status line and no manage prompt.
        if (!isPlayerAffiliation) {
            RelationshipData.RelationType rel = RelationshipData.getRelation(playerAffiliation, affiliation);
            lore.func_74742_a(new NBTTagString(""));
            lore.func_74742_a(new NBTTagString("§7Your status: " + getRelationColor(rel) + rel.name()));
            // The prompt appears only for viewers whose rank and affiliation pass the
            // relationship-management check.
            if (canManageRelationships()) {
                lore.func_74742_a(new NBTTagString(""));
                lore.func_74742_a(new NBTTagString("§e§lClick to manage relations!"));
            }
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Delegates to RelationshipManageInventory with the rank and affiliation index taken at
     * construction.
     */
    public boolean canManageRelationships() {
        return RelationshipManageInventory.canManageRelationships(playerRank, playerAffiliationIndex);
    }

    private ItemStack createRanksHeaderItem() {
        ItemStack item = new ItemStack(Items.field_151161_ac);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§lRank Holders");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Click a village to see"));
        lore.func_74742_a(new NBTTagString("§7their leadership"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * Adds one line per tracked rank whose limit is non-zero, and prints -1 as ∞. For example, 2
     * holders with limit -1 read 2/∞, and a limit of 0 hides the rank.
     */
    private ItemStack createRankSummaryItem(String affiliation) {
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, getAffiliationColor(affiliation));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§e§l" + affiliation);

        NBTTagList lore = new NBTTagList();
        int affiliationIndex = RanksConfig.getAffiliationIndex(affiliation);
        for (int i = 0; i < RanksConfig.TRACKED_RANKS.length; i++) {
            String rankName = RanksConfig.TRACKED_RANKS[i];
            // Uses the count lookup rather than the name list, unlike the detail and leadership
            // views.
            int holderCount = AffiliationStatistics.getRankHolderCount(affiliationIndex, rankName);
            int limit = RanksConfig.getRankLimit(affiliationIndex, rankName);
            if (limit != 0) {
                String limitStr = limit == -1 ? "∞" : String.valueOf(limit);
                lore.func_74742_a(new NBTTagString("§7" + rankName + ": §f" + holderCount + "/" + limitStr));
            }
        }
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick for details"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * An empty lore list is written so the tag still carries a Lore entry.
     */
    private ItemStack createRankDetailHeader(String affiliation) {
        ItemStack item = new ItemStack(Items.field_151161_ac);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§l" + affiliation + " Ranks");
        display.func_74782_a("Lore", new NBTTagList());
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * The title shows holders over the limit, for example 1/3, or 0/∞ when the limit is -1.
     */
    private ItemStack createRankHolderItemFromNames(String rankName, List<String> holderNames, int limit) {
        ItemStack item = new ItemStack(Items.field_151161_ac);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();

        String limitStr = limit == -1 ? "∞" : String.valueOf(limit);
        display.func_74778_a("Name", "§6§l" + rankName + " §7(" + holderNames.size() + "/" + limitStr + ")");

        NBTTagList lore = new NBTTagList();
        if (holderNames.isEmpty()) {
            lore.func_74742_a(new NBTTagString("§8No holders"));
        } else {
            for (String playerName : holderNames) {
                lore.func_74742_a(new NBTTagString("§f- " + playerName));
            }
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createMyVillageHeader() {
        ItemStack item = new ItemStack(Blocks.field_150325_L, 1, getAffiliationColor(playerAffiliation));
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§6§l" + playerAffiliation);

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Your village overview"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createMyAlliesItem(AffiliationStatistics.AffiliationStats stats) {
        // Stack size is at least 1 even with no allies, while the name shows the real count.
        ItemStack item = new ItemStack(Blocks.field_150325_L, Math.max(1, stats.allyCount), 9);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§9§lAllies (" + stats.allyCount + ")");

        NBTTagList lore = new NBTTagList();
        if (stats.allies.isEmpty()) {
            lore.func_74742_a(new NBTTagString("§7No allies"));
        } else {
            for (String ally : stats.allies) {
                lore.func_74742_a(new NBTTagString("§9- " + ally));
            }
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createMyEnemiesItem(AffiliationStatistics.AffiliationStats stats) {
        ItemStack item = new ItemStack(Blocks.field_150325_L, Math.max(1, stats.warCount), 14);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§c§lAt War (" + stats.warCount + ")");

        NBTTagList lore = new NBTTagList();
        if (stats.enemies.isEmpty()) {
            lore.func_74742_a(new NBTTagString("§7No enemies"));
        } else {
            for (String enemy : stats.enemies) {
                lore.func_74742_a(new NBTTagString("§c- " + enemy));
            }
        }

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * The neutral count is worked out from the other counts, not looked up.
     */
    private ItemStack createMyNeutralItem(AffiliationStatistics.AffiliationStats stats) {
        String[] allAff = RanksConfig.getAffiliations();
        int neutralCount = 0;
        if (allAff != null) {
            // Subtracts the "None" entry and the village itself as well as allies and wars. For
            // example, 8 entries with 2 allies and 1 war give 8 - 1 - 2 - 1 - 1 = 3.
            neutralCount = allAff.length - 1 - stats.allyCount - stats.warCount - 1;
        }
        // The name shows the raw figure, while the stack size is kept at least 1.
        ItemStack item = new ItemStack(Blocks.field_150325_L, Math.max(1, neutralCount), 4);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§e§lNeutral (" + neutralCount + ")");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7Villages with no special"));
        lore.func_74742_a(new NBTTagString("§7relationship"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    private ItemStack createViewFullStatsButton() {
        ItemStack item = new ItemStack(Items.field_151122_aG);
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", "§b§lFull Statistics");

        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("§7View detailed stats"));
        lore.func_74742_a(new NBTTagString("§eClick to view!"));

        display.func_74782_a("Lore", lore);
        tag.func_74782_a("display", display);
        item.func_77982_d(tag);
        return item;
    }

    /**
     * The damage value picks the pane variant, and a blank name hides the label.
     */
    private ItemStack createDecorativeItem(int color) {
        ItemStack item = new ItemStack(Blocks.field_150397_co, 1, color);
        item.func_151001_c(" ");
        return item;
    }

    /**
     * Rewrites all nine bottom slots each time, filler first and then the buttons over it.
     * INFO_SLOT gets a copy of the current infoItem, which the loaders then replace through
     * updateInfoItem.
     */
    private void setupNavigationRow(boolean showBack, boolean hasPrev, boolean hasNext) {
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            // Copies, so each slot gets its own stack.
            displayedItems[i] = fillerItem.func_77946_l();
        }

        if (hasPrev) {
            displayedItems[PREV_SLOT] = prevPageItem.func_77946_l();
        }

        if (showBack) {
            displayedItems[BACK_SLOT] = backItem.func_77946_l();
        }

        // Info and refresh are present in every view, whatever the flags.
        displayedItems[INFO_SLOT] = infoItem.func_77946_l();

        displayedItems[REFRESH_SLOT] = refreshItem.func_77946_l();

        if (hasNext) {
            displayedItems[NEXT_SLOT] = nextPageItem.func_77946_l();
        }
    }

    /**
     * Without this, items from the previous view would remain in any slot the new view does not
     * write.
     */
    private void clearDisplay() {
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            displayedItems[i] = null;
        }
    }

    /**
     * Six names have fixed variants. Any other non-null name gets one from its string hash, so a
     * given name always maps to the same variant, and null gives 0.
     */
    private int getAffiliationColor(String affiliation) {
        if (affiliation == null) return 0;
        switch (affiliation) {
            case "Konoha": return 5;
            case "Suna": return 4;
            case "Kiri": return 11;
            case "Kumo": return 8;
            case "Iwa": return 12;
            case "Akatsuki": return 14;
            default: return Math.abs(affiliation.hashCode()) % 16;
        }
    }

    /**
     * Colour code for the status line. PENDING_ALLIANCE has its own, and any value other than the
     * three named cases shows yellow.
     */
    private String getRelationColor(RelationshipData.RelationType rel) {
        switch (rel) {
            case ALLIED: return "§9";
            case WAR: return "§c";
            case PENDING_ALLIANCE: return "§d";
            default: return "§e";
        }
    }

    /**
     * Replays the loader for the current mode with the saved page or selection, re-reading all
     * data. List pages are clamped again, so a page that no longer exists moves to the last one.
     */
    public void refresh() {
        switch (currentMode) {
            case MODE_MAIN:
                loadMainMenu();
                break;
            case MODE_STATS_OVERVIEW:
                loadStatsOverview(currentPage);
                break;
            case MODE_STATS_DETAIL:
                loadStatsDetail(selectedAffiliation);
                break;
            case MODE_RELATIONSHIPS:
                loadRelationships(currentPage);
                break;
            case MODE_RANKS:
                loadRankHolders(currentPage);
                break;
            case MODE_RANK_DETAIL:
                loadRankDetail(selectedAffiliation);
                break;
            case MODE_MY_VILLAGE:
                loadMyVillage();
                break;
        }
    }

    public String getCurrentMode() {
        return currentMode;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getSelectedAffiliation() {
        return selectedAffiliation;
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

    public int getPlayerAffiliationIndex() {
        return playerAffiliationIndex;
    }

    public int getPlayerRank() {
        return playerRank;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }

    public boolean isOp() {
        return isOp;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Counts pages of the statistics overview list only, whatever the current mode. It gives 1
     * before any overview is loaded or when that list is empty.
     */
    public int getTotalPages() {
        if (cachedStatsList != null) {
            return Math.max(1, (int) Math.ceil(cachedStatsList.size() / 36.0));
        }
        return 1;
    }

    /**
     * Maps a content slot to the entry drawn there with index = currentPage * 36 + (slot - 9), so
     * page 1, slot 12 gives 39. Slots outside 9-44 and indices past the list give null.
     */
    public AffiliationStatistics.AffiliationStats getStatsAtSlot(int slot) {
        if (cachedStatsList == null || slot < 9 || slot >= 45) return null;
        int index = currentPage * 36 + (slot - 9);
        if (index >= 0 && index < cachedStatsList.size()) {
            return cachedStatsList.get(index);
        }
        return null;
    }

    /**
     * Rebuilds the filtered list on each call, with the same order and paging as the relationship
     * and rank-holder lists. It returns the name drawn in the slot only while the configured list
     * is unchanged since the page was drawn.
     */
    public String getAffiliationAtSlot(int slot) {
        if (slot < 9 || slot >= 45) return null;

        String[] affiliations = RanksConfig.getAffiliations();
        if (affiliations == null) return null;

        List<String> validAffiliations = new ArrayList<>();
        for (String aff : affiliations) {
            if (!"None".equals(aff)) validAffiliations.add(aff);
        }

        int index = currentPage * 36 + (slot - 9);
        if (index >= 0 && index < validAffiliations.size()) {
            return validAffiliations.get(index);
        }
        return null;
    }

    /**
     * Slot count reported to the container.
     */
    @Override
    public int func_70302_i_() {
        return TOTAL_SLOTS;
    }

    /**
     * Returns the array entry itself, not a copy; out-of-range slots give null.
     */
    @Override
    public ItemStack func_70301_a(int slot) {
        if (slot >= 0 && slot < TOTAL_SLOTS) {
            return displayedItems[slot];
        }
        return null;
    }

    /**
     * Removal requests return null, so nothing can be taken out of a slot.
     */
    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        return null;
    }

    @Override
    public ItemStack func_70304_b(int slot) {
        return null;
    }

    /**
     * Placement is ignored; slot contents change only through the load methods.
     */
    @Override
    public void func_70299_a(int slot, ItemStack stack) {
    }

    @Override
    public String func_145825_b() {
        return "Villages Hub";
    }

    /**
     * Marks the name above as a custom name.
     */
    @Override
    public boolean func_145818_k_() {
        return true;
    }

    @Override
    public int func_70297_j_() {
        return 64;
    }

    /**
     * Nothing is stored, so there is nothing to save.
     */
    @Override
    public void func_70296_d() {
    }

    /**
     * Usable only while open and only by the player whose UUID was recorded at construction.
     */
    @Override
    public boolean func_70300_a(EntityPlayer player) {
        return isOpen && player.func_110124_au().equals(viewerUUID);
    }

    /**
     * Open callback; from here the use check can succeed for the viewer.
     */
    @Override
    public void func_70295_k_() {
        isOpen = true;
    }

    /**
     * Clears the open flag before handing this instance to the manager's close handler.
     */
    @Override
    public void func_70305_f() {
        isOpen = false;
        VillagesGUIManager.getInstance().onGuiClosed(this);
    }

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        return false;
    }
}
