/*
 * Defines the three page access modes, each with a display name, chat color and description.
 * next() gives their cycle order, and fromString turns stored text back into a mode.
 */
package alnovo.bank;

import net.minecraft.util.EnumChatFormatting;

/**
 * Page mode for bank pages. Controls input/output behavior.
 */
public enum PageMode {
    NORMAL("Normal", EnumChatFormatting.GREEN, "Full access"),
    DEPOSIT_ONLY("Deposit Only", EnumChatFormatting.YELLOW, "Deposit only"),
    WITHDRAW_ONLY("Withdraw Only", EnumChatFormatting.RED, "Withdraw only");

    public final String displayName;
    public final EnumChatFormatting color;
    public final String description;

    PageMode(String displayName, EnumChatFormatting color, String description) {
        this.displayName = displayName;
        this.color = color;
        this.description = description;
    }

    /**
     * Steps around a fixed ring: NORMAL to DEPOSIT_ONLY, then WITHDRAW_ONLY, then back to NORMAL,
     * so three calls return the starting mode.
     */
    public PageMode next() {
        switch (this) {
            case NORMAL:
                return DEPOSIT_ONLY;
            case DEPOSIT_ONLY:
                return WITHDRAW_ONLY;
            case WITHDRAW_ONLY:
                return NORMAL;
            default:
                return NORMAL;
        }
    }

    /**
     * Parse page mode from string, falling back to NORMAL
     */
    public static PageMode fromString(String str) {
        if (str == null)
            return NORMAL;
        try {
            // Accept INPUT_ONLY and OUTPUT_ONLY as aliases for DEPOSIT_ONLY and WITHDRAW_ONLY
            if (str.equalsIgnoreCase("INPUT_ONLY"))
                return DEPOSIT_ONLY;
            if (str.equalsIgnoreCase("OUTPUT_ONLY"))
                return WITHDRAW_ONLY;
            // Matching ignores case, so "withdraw_only" yields WITHDRAW_ONLY. Unknown text such as
            // "LOCKED" throws IllegalArgumentException, which the catch below turns into NORMAL.
            return PageMode.valueOf(str.toUpperCase());
        } catch (IllegalArgumentException e) {
            return NORMAL;
        }
    }
}
