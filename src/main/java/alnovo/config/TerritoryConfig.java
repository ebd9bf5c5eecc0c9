/*
 * Holds the settings for the village territory system: feature switches, contest progress rates,
 * radius bounds, an affiliation whitelist, message templates and visual options, all read from a
 * Forge Configuration into static fields. init builds the Configuration once and fills the fields
 * through loadConfig, and reload calls loadConfig again on the same file. The whitelist stays
 * private and is reached through isAffiliationAllowed or a copy from getAllowedAffiliations. The
 * two formatMessage methods turn a stored template into display text by filling placeholders and
 * converting & codes into Minecraft's section-sign color codes.
 */
package alnovo.config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import alnovo.AlnoVo;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for village territory system.
 * Controls how territories work, contesting mechanics, messages and visuals.
 */
public class TerritoryConfig {

    /**
     * The one Configuration shared by init, loadConfig and reload; while it is null, reload does
     * nothing.
     */
    private static Configuration config;

    // General settings
    public static boolean enabled = false;
    /**
     * These two switches are loaded separately from enabled, and enabled defaults to false both
     * here and in loadConfig.
     */
    public static boolean enableEnterExitMessages = true;
    public static boolean enableContesting = true;

    // Contesting mechanics
    public static boolean requireWarToContest = true;        // Must be at war to contest territory
    /**
     * Progress values are whole percentage points, and loadConfig bounds each rate to 0..100; at
     * the default of 1 per second, a contest held without kills or deaths needs 100 seconds to
     * reach 100.
     */
    public static int contestProgressPerSecondPresence = 1;  // % progress gained per second when attackers present
    public static int contestProgressPerKill = 5;            // % progress gained when killing a defender in territory
    public static int contestProgressLossPerDeath = 3;       // % progress lost when attacker dies in territory
    public static int contestDecayPerSecond = 2;             // % progress lost per second when no attackers present
    /**
     * 300 seconds is five minutes; loadConfig bounds it to 0..86400, which is one day.
     */
    public static int contestCooldownSeconds = 300;          // Cooldown before territory can be re-contested (5 min)

    // Territory defaults
    public static int defaultRadius = 50;                    // Default radius if not specified
    /**
     * Each radius setting is bounded on its own: defaultRadius to 10..500, minRadius to 1..100 and
     * maxRadius to 100..10000.
     */
    public static int minRadius = 10;                        // Minimum territory radius
    public static int maxRadius = 500;                       // Maximum territory radius

    // Affiliation restrictions - whitelist specific affiliations
    private static Set<String> allowedAffiliations = new HashSet<>();

    // Messages (with &color codes, placeholders: %territory%, %owner%, %attacker%, %defender%, %progress%)
    public static String defaultEnterMessage = "&6You have entered &e%territory%&6 (%owner%)";
    public static String defaultExitMessage = "&7You have left &f%territory%";
    public static String contestStartMessage = "&c%attacker% is contesting %territory%!";
    public static String contestEndMessage = "&a%territory% is no longer being contested.";
    public static String territoryCapturedMessage = "&4%territory% has been captured by %attacker%!";
    public static String territoryDefendedMessage = "&2%territory% has been successfully defended!";

    // Visual settings
    public static boolean showBorderParticles = true;
    public static boolean showContestProgress = true;
    /**
     * Ticks run at 20 per second, so the default of 20 is one update per second; loaded within
     * 5..200.
     */
    public static int borderParticleInterval = 20;           // Ticks between particle updates (20 = 1 second)

    /**
     * Later calls are ignored, even with a different file, because config is already set.
     */
    public static void init(File configFile) {
        if (config == null) {
            config = new Configuration(configFile);
            loadConfig();
        }
    }

    /**
     * Calls config.load() itself, which is why reload can call this method directly without
     * loading first.
     */
    private static void loadConfig() {
        try {
            config.load();

            // === GENERAL SETTINGS ===
            config.setCategoryComment("general", "General territory system settings.");

            // Initializer and loaded default are both false, so the system stays off until the
            // file sets it to true.
            enabled = config.getBoolean(
                "enabled",
                "general",
                false,
                "Enable the territory system.\n" +
                "When disabled, all territory features are inactive.\n" +
                "Set to true for enter/exit messages and contesting to work."
            );

            enableEnterExitMessages = config.getBoolean(
                "enableEnterExitMessages",
                "general",
                true,
                "Show messages when players enter or exit territories."
            );

            enableContesting = config.getBoolean(
                "enableContesting",
                "general",
                true,
                "Allow territories to be contested and captured by other affiliations."
            );

            // === CONTESTING MECHANICS ===
            config.setCategoryComment("contesting", "Settings for territory contesting and capture mechanics.");

            requireWarToContest = config.getBoolean(
                "requireWarToContest",
                "contesting",
                true,
                "Require affiliations to be at war to contest each other's territories."
            );

            // The key names in the file drop the contest prefix used by the fields, such as
            // progressPerSecondPresence for contestProgressPerSecondPresence.
            contestProgressPerSecondPresence = config.getInt(
                "progressPerSecondPresence",
                "contesting",
                1,
                0, 100,
                "Contest progress (%) gained per second when only attackers are present.\n" +
                "Set to 0 to disable presence-based progress."
            );

            contestProgressPerKill = config.getInt(
                "progressPerKill",
                "contesting",
                5,
                0, 100,
                "Contest progress (%) gained when killing a defender in the territory."
            );

            contestProgressLossPerDeath = config.getInt(
                "progressLossPerDeath",
                "contesting",
                3,
                0, 100,
                "Contest progress (%) lost when an attacker dies in the territory."
            );

            contestDecayPerSecond = config.getInt(
                "decayPerSecond",
                "contesting",
                2,
                0, 100,
                "Contest progress (%) lost per second when no attackers are present."
            );

            // Forge's bounded getInt clamps out-of-range values, so 100000 in the file loads as
            // 86400.
            contestCooldownSeconds = config.getInt(
                "cooldownSeconds",
                "contesting",
                300,
                0, 86400,
                "Cooldown in seconds after a territory changes hands before it can be contested again."
            );

            // === TERRITORY DEFAULTS ===
            config.setCategoryComment("defaults", "Default settings for new territories.");

            defaultRadius = config.getInt(
                "defaultRadius",
                "defaults",
                50,
                10, 500,
                "Default radius for new territories when not specified."
            );

            minRadius = config.getInt(
                "minRadius",
                "defaults",
                10,
                1, 100,
                "Minimum allowed territory radius."
            );

            maxRadius = config.getInt(
                "maxRadius",
                "defaults",
                500,
                100, 10000,
                "Maximum allowed territory radius."
            );

            // === AFFILIATION RESTRICTIONS ===
            config.setCategoryComment("affiliations", "Control which affiliations can participate in territory features.");

            // An empty default list means a fresh file stores no names, and isAffiliationAllowed
            // treats that as allowing all.
            String[] defaultAllowed = new String[0];
            String[] allowed = config.get(
                "affiliations",
                "allowedAffiliations",
                defaultAllowed,
                "List of affiliations that can claim/contest territories.\n" +
                "Leave empty to allow all affiliations.\n" +
                "Example: Konoha, Suna, Akatsuki"
            ).getStringList();

            // Cleared before refilling so a reload drops names removed from the file; blank
            // entries are skipped and the rest trimmed, so " Suna " is stored as "Suna".
            allowedAffiliations.clear();
            for (String aff : allowed) {
                if (aff != null && !aff.trim().isEmpty()) {
                    allowedAffiliations.add(aff.trim());
                }
            }

            // === MESSAGES ===
            config.setCategoryComment("messages",
                "Customizable messages for territory events.\n" +
                "Placeholders: %territory%, %owner%, %attacker%, %defender%, %progress%\n" +
                "Use & for color codes.");

            // Each message default matches its field initializer, so templates are the same before
            // and after a first load.
            defaultEnterMessage = config.getString(
                "enterMessage",
                "messages",
                "&6You have entered &e%territory%&6 (%owner%)",
                "Message shown when entering a territory."
            );

            defaultExitMessage = config.getString(
                "exitMessage",
                "messages",
                "&7You have left &f%territory%",
                "Message shown when leaving a territory."
            );

            contestStartMessage = config.getString(
                "contestStartMessage",
                "messages",
                "&c%attacker% is contesting %territory%!",
                "Message broadcast when a territory starts being contested."
            );

            contestEndMessage = config.getString(
                "contestEndMessage",
                "messages",
                "&a%territory% is no longer being contested.",
                "Message broadcast when contesting stops."
            );

            territoryCapturedMessage = config.getString(
                "capturedMessage",
                "messages",
                "&4%territory% has been captured by %attacker%!",
                "Message broadcast when a territory is captured."
            );

            // Stores the template only; when it is broadcast depends on the code that reads it.
            territoryDefendedMessage = config.getString(
                "defendedMessage",
                "messages",
                "&2%territory% has been successfully defended!",
                "Message broadcast when contest progress reaches 0."
            );

            // === VISUAL SETTINGS ===
            config.setCategoryComment("visual", "Visual feedback settings.");

            showBorderParticles = config.getBoolean(
                "showBorderParticles",
                "visual",
                true,
                "Show particles at territory borders."
            );

            showContestProgress = config.getBoolean(
                "showContestProgress",
                "visual",
                true,
                "Show contest progress to players in contested territories."
            );

            // Bounded to 5..200 ticks, so the fastest allowed rate is four updates per second.
            borderParticleInterval = config.getInt(
                "borderParticleInterval",
                "visual",
                20,
                5, 200,
                "Ticks between border particle updates (20 ticks = 1 second)."
            );

        } catch (Exception e) {
            // Errors are logged and swallowed, so fields set before the failure keep their new
            // values and the rest keep their previous ones.
            AlnoVo.LOGGER.error("Error loading TerritoryConfig: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Saves only when a getter added or changed a property, such as the first run writing
            // every default.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    // === HELPER METHODS ===

    /**
     * Check if an affiliation is allowed to participate in territory features.
     * Returns true if the whitelist is empty (all allowed) or if the affiliation is in the whitelist.
     */
    public static boolean isAffiliationAllowed(String affiliation) {
        // An empty whitelist returns true for any input, null included; otherwise matching is
        // exact and case-sensitive, so "konoha" fails when only "Konoha" is listed.
        if (allowedAffiliations.isEmpty()) {
            return true; // Empty whitelist = all allowed
        }
        return allowedAffiliations.contains(affiliation);
    }

    /**
     * Get all allowed affiliations.
     */
    public static Set<String> getAllowedAffiliations() {
        // Returns a new HashSet, so changes made by callers never reach the stored whitelist.
        return new HashSet<>(allowedAffiliations);
    }

    /**
     * Translate & color codes in a message.
     * Note: Uses the § character for Minecraft color codes.
     */
    public static String formatMessage(String message) {
        // Null becomes an empty string, and every &, including one meant literally, becomes a
        // section sign.
        if (message == null) return "";
        return message.replace("&", "\u00A7");
    }

    /**
     * Format a message with all placeholders filled in.
     * Note: Uses the § character for Minecraft color codes.
     */
    public static String formatMessage(String message, String territory, String owner, String attacker, int progress) {
        // Placeholders are filled before & is converted, so & inside a name also turns into a
        // color code. %defender% comes from owner, and a null owner gives "Unclaimed" for %owner%
        // but "Unknown" for %defender%; for example, "&c%attacker% vs %defender%" with attacker
        // "Suna" and owner null becomes "§cSuna vs Unknown".
        if (message == null) return "";
        return message
            .replace("%territory%", territory != null ? territory : "Unknown")
            .replace("%owner%", owner != null ? owner : "Unclaimed")
            .replace("%attacker%", attacker != null ? attacker : "Unknown")
            .replace("%defender%", owner != null ? owner : "Unknown")
            .replace("%progress%", String.valueOf(progress))
            .replace("&", "\u00A7");
    }

    /**
     * Reload the configuration.
     */
    public static void reload() {
        // Does nothing until init has created config; otherwise rereads the file through
        // loadConfig and logs the reload.
        if (config != null) {
            loadConfig();
            AlnoVo.LOGGER.info("TerritoryConfig reloaded");
        }
    }
}
