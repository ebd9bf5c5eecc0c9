// Stand-in for the other mod's rank enum: only the members the mod calls (fromId, fromLegacyInt,
// getId, getDisplayName, getLegacyInt), with the 45 constants the mod names.
//
// Facts the mod's code fixes: the ten tracked ids (RanksConfig.TRACKED_RANKS), the legacy ints
// 14/23/24/32/33 of ANBU_CAPTAIN/KAGE/AKATSUKI_LEADER/ADVISOR/SHADOW_KAGE, VILLAGER = 0, and the
// display names of legacy ints 0-37 (AffiliationStatistics' fallback table, paired by name).
// Chosen here because the code leaves them open:
// - ids of the untracked ranks: the display name in CamelCase without spaces or dashes
//   ("TokubetsuJonin", "MissingNin", "DRank", "TwelveGuardianNinja"); VILLAGER is "Villager".
// - legacy ints 38-44 for HOKAGE, KAZEKAGE, MIZUKAGE, TSUCHIKAGE, RAIKAGE, SENIOR_AKATSUKI,
//   ROGUE, so that the mod's legacy-int paths (villages GUI permissions, /villageranks) resolve
//   them too; no constant therefore has a negative legacy int.
// - display names of those seven: "Hokage", "Kazekage", "Mizukage", "Tsuchikage", "Raikage",
//   "Senior Akatsuki", "Rogue".
// - fromId matches exactly (case-sensitive); null and unknown ids give null.
package narutodestination.Mathioks.Ranks;

import java.util.HashMap;
import java.util.Map;

public enum NarutoRank {
    VILLAGER("Villager", "Villager", 0),
    GENIN("Genin", "Genin", 1),
    CHUNIN("Chunin", "Chunin", 2),
    TOKUBETSU_JONIN("TokubetsuJonin", "Tokubetsu Jonin", 3),
    JONIN("Jonin", "Jonin", 4),
    MISSING_NIN("MissingNin", "Missing-Nin", 5),
    EXPLOSION_CORPS("ExplosionCorps", "Explosion Corps", 6),
    TAKA("Taka", "Taka", 7),
    HEBI("Hebi", "Hebi", 8),
    OF_THE_BLOODY_MIST("OfTheBloodyMist", "of the Bloody Mist", 9),
    SAMURAI("Samurai", "Samurai", 10),
    ANBU("Anbu", "Anbu", 11),
    MEDICAL_TEAM("MedicalTeam", "Medical Team", 12),
    INTEL_TEAM("IntelTeam", "Intel Team", 13),
    ANBU_CAPTAIN("AnbuCaptain", "Anbu Captain", 14),
    MEDICAL_CAPTAIN("MedicalCaptain", "Medical Captain", 15),
    INTEL_CAPTAIN("IntelCaptain", "Intel Captain", 16),
    AKATSUKI("Akatsuki", "Akatsuki", 17),
    KINKAKU_FORCE("KinkakuForce", "Kinkaku Force", 18),
    TWELVE_GUARDIAN_NINJA("TwelveGuardianNinja", "12 Guardian Ninja", 19),
    PUPPET_BRIGADE("PuppetBrigade", "Puppet Brigade", 20),
    ACADEMY_STUDENT("AcademyStudent", "Academy Student", 21),
    SEVEN_NINJA_SWORDSMEN("SevenNinjaSwordsmen", "7 Ninja Swordsmen", 22),
    KAGE("Kage", "Kage", 23),
    AKATSUKI_LEADER("AkatsukiLeader", "Akatsuki Leader", 24),
    SANNIN("Sannin", "Sannin", 25),
    D_RANK("DRank", "D-Rank", 26),
    C_RANK("CRank", "C-Rank", 27),
    B_RANK("BRank", "B-Rank", 28),
    A_RANK("ARank", "A-Rank", 29),
    S_RANK("SRank", "S-Rank", 30),
    TAILED_BEAST("TailedBeast", "Tailed Beast", 31),
    ADVISOR("Advisor", "Advisor", 32),
    SHADOW_KAGE("ShadowKage", "Shadow Kage", 33),
    WHITE_FANG("WhiteFang", "White Fang", 34),
    OF_THE_SHARINGAN("OfTheSharingan", "of the Sharingan", 35),
    YELLOW_FLASH("YellowFlash", "Yellow Flash", 36),
    GREEN_BEAST("GreenBeast", "Green Beast", 37),
    HOKAGE("Hokage", "Hokage", 38),
    KAZEKAGE("Kazekage", "Kazekage", 39),
    MIZUKAGE("Mizukage", "Mizukage", 40),
    TSUCHIKAGE("Tsuchikage", "Tsuchikage", 41),
    RAIKAGE("Raikage", "Raikage", 42),
    SENIOR_AKATSUKI("SeniorAkatsuki", "Senior Akatsuki", 43),
    ROGUE("Rogue", "Rogue", 44);

    private static final Map<String, NarutoRank> BY_ID = new HashMap<String, NarutoRank>();
    private static final Map<Integer, NarutoRank> BY_LEGACY = new HashMap<Integer, NarutoRank>();

    static {
        for (NarutoRank rank : values()) {
            BY_ID.put(rank.id, rank);
            if (rank.legacyInt >= 0) {
                BY_LEGACY.put(rank.legacyInt, rank);
            }
        }
    }

    private final String id;
    private final String displayName;
    private final int legacyInt;

    NarutoRank(String id, String displayName, int legacyInt) {
        this.id = id;
        this.displayName = displayName;
        this.legacyInt = legacyInt;
    }

    /** The rank with this id, or null for null or an unknown id. */
    public static NarutoRank fromId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /** The rank with this legacy int, or null for a negative or unknown int. */
    public static NarutoRank fromLegacyInt(int legacyInt) {
        return legacyInt < 0 ? null : BY_LEGACY.get(legacyInt);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The old numeric rank, or a negative value for a rank without one. */
    public int getLegacyInt() {
        return legacyInt;
    }
}
