// Stand-in for the other mod's per-player data class: only the members the mod calls, plus a
// few extras for the stand-in console (openDatabase, closeDatabase, load, unload and the setters
// setAffiliation, setLevel, setAllSkillPoints, setBijuuKind).
//
// Data lives in an embedded SQLite database (<folder>/narutodestination.db), table player_data,
// one row per player key. Rank, affiliation, level, total skill points (total_stats), bijuu
// kind and player name are stored; each setter writes only its own column, so a direct update of
// another column by the mod (e.g. an offline player's rank) is not overwritten.
// Chosen here because the code leaves it open:
// - player key: the bare UUID string (the stand-in server is dedicated).
// - a new row: rank "Villager", affiliation 0, level 1, total_stats 0, bijuu_kind 0.
// - a rank stored as legacy digits ("23") is read back as the rank's id.
// - values the stand-in has no source for are plain constants: clan 0 / "None", unspent skill
//   points 0, assigned skill points = total skill points, chakra 100 of 100, sage chakra 0 of 0,
//   health 20 of 20, ninjutsu/taijutsu/genjutsu/kenjutsu/medical/speed 0, resistance 0.
// - without an open database, get() and load() still return data objects (defaults, not saved)
//   and getConnection() returns null.
// - database failures are thrown as IllegalStateException.
package narutodestination.Mathioks;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import narutodestination.Mathioks.Commands.CommandAffiliation;
import narutodestination.Mathioks.Ranks.NarutoRank;
import net.minecraft.entity.player.EntityPlayer;

public class ExtendedPlayer {

    public static final String DATABASE_FILE = "narutodestination.db";

    private static final String[] AFFILIATIONS = new CommandAffiliation().affiliations;

    private static Connection connection;
    private static final Map<String, ExtendedPlayer> LOADED = new HashMap<String, ExtendedPlayer>();

    private final String playerKey;
    private String playerName;
    private String rank = NarutoRank.VILLAGER.getId();
    private int affiliation = 0;
    private int level = 1;
    private int allSkillPoints = 0;
    private int bijuuKind = 0;

    private ExtendedPlayer(String playerKey, String playerName) {
        this.playerKey = playerKey;
        this.playerName = playerName;
    }

    // ===== Database (stand-in console) =====

    /** Opens (creating if needed) folder/narutodestination.db and the player_data table. */
    public static synchronized void openDatabase(File folder) throws SQLException {
        closeDatabase();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SQLException("Cannot create database folder " + folder);
        }
        File file = new File(folder, DATABASE_FILE);
        Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS player_data ("
                + "player_uuid TEXT PRIMARY KEY, "
                + "player_name TEXT, "
                + "rank TEXT, "
                + "affiliation INTEGER NOT NULL DEFAULT 0, "
                + "level INTEGER NOT NULL DEFAULT 1, "
                + "total_stats INTEGER NOT NULL DEFAULT 0, "
                + "bijuu_kind INTEGER NOT NULL DEFAULT 0)");
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
        connection = conn;
    }

    /** Closes the database and forgets every loaded player. */
    public static synchronized void closeDatabase() {
        LOADED.clear();
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException("Closing the player database failed", e);
            } finally {
                connection = null;
            }
        }
    }

    /** The shared connection, or null when no database is open. Callers do not close it. */
    public static synchronized Connection getConnection() {
        return connection;
    }

    // ===== Lookup =====

    /** The player's data: loaded once from the database, then the same object until unload. */
    public static synchronized ExtendedPlayer get(EntityPlayer player) {
        if (player == null) {
            return null;
        }
        String key = player.func_110124_au().toString();
        String name = player.func_70005_c_();
        ExtendedPlayer props = LOADED.get(key);
        if (props == null) {
            props = readOrCreate(key, name);
            LOADED.put(key, props);
        }
        if (name != null && !name.equals(props.playerName)) {
            props.playerName = name;
            props.saveColumn("player_name", name);
        }
        return props;
    }

    /**
     * Data for a player key: the loaded object if the player is loaded, else read from the row
     * (created when missing). An offline object is not kept, so a later login reads the row anew.
     */
    public static synchronized ExtendedPlayer load(String playerKey, String playerName) {
        ExtendedPlayer props = LOADED.get(playerKey);
        if (props == null) {
            props = readOrCreate(playerKey, playerName);
        }
        if (playerName != null && !playerName.equals(props.playerName)) {
            props.playerName = playerName;
            props.saveColumn("player_name", playerName);
        }
        return props;
    }

    /** Forgets a loaded player (logout), so the next get() reads the row again. */
    public static synchronized void unload(String playerKey) {
        LOADED.remove(playerKey);
    }

    private static ExtendedPlayer readOrCreate(String key, String name) {
        ExtendedPlayer props = new ExtendedPlayer(key, name);
        if (connection == null) {
            return props;
        }
        try {
            try (PreparedStatement select = connection.prepareStatement(
                    "SELECT player_name, rank, affiliation, level, total_stats, bijuu_kind "
                    + "FROM player_data WHERE player_uuid = ?")) {
                select.setString(1, key);
                try (ResultSet rs = select.executeQuery()) {
                    if (rs.next()) {
                        String storedName = rs.getString("player_name");
                        if (storedName != null) {
                            props.playerName = storedName;
                        }
                        props.rank = toRankId(rs.getString("rank"));
                        props.affiliation = rs.getInt("affiliation");
                        props.level = rs.getInt("level");
                        props.allSkillPoints = rs.getInt("total_stats");
                        props.bijuuKind = rs.getInt("bijuu_kind");
                        return props;
                    }
                }
            }
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO player_data (player_uuid, player_name, rank, affiliation, level, "
                    + "total_stats, bijuu_kind) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                insert.setString(1, key);
                insert.setString(2, name);
                insert.setString(3, props.rank);
                insert.setInt(4, props.affiliation);
                insert.setInt(5, props.level);
                insert.setInt(6, props.allSkillPoints);
                insert.setInt(7, props.bijuuKind);
                insert.executeUpdate();
            }
            return props;
        } catch (SQLException e) {
            throw new IllegalStateException("Loading player data for " + key + " failed", e);
        }
    }

    /** A stored rank value as a rank id: legacy digits are resolved, null/empty is Villager. */
    private static String toRankId(String stored) {
        if (stored == null || stored.trim().isEmpty()) {
            return NarutoRank.VILLAGER.getId();
        }
        String value = stored.trim();
        try {
            NarutoRank rank = NarutoRank.fromLegacyInt(Integer.parseInt(value));
            return rank != null ? rank.getId() : value;
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private void saveColumn(String column, Object value) {
        // column is always one of this class's constant names, never caller input.
        synchronized (ExtendedPlayer.class) {
            if (connection == null) {
                return;
            }
            try (PreparedStatement stmt = connection.prepareStatement(
                    "UPDATE player_data SET " + column + " = ? WHERE player_uuid = ?")) {
                stmt.setObject(1, value);
                stmt.setString(2, playerKey);
                stmt.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException("Saving " + column + " for " + playerKey + " failed", e);
            }
        }
    }

    // ===== Rank and affiliation =====

    public String getRank() {
        return rank;
    }

    public void setRank(String rankId) {
        this.rank = rankId;
        saveColumn("rank", rankId);
    }

    public String getRankName() {
        NarutoRank r = NarutoRank.fromId(rank);
        return r != null ? r.getDisplayName() : rank;
    }

    public int getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(int affiliation) {
        this.affiliation = affiliation;
        saveColumn("affiliation", affiliation);
    }

    public String getAffiliationName() {
        if (affiliation <= 0 || affiliation >= AFFILIATIONS.length) {
            return AFFILIATIONS[0];
        }
        return AFFILIATIONS[affiliation];
    }

    // ===== Stored stats =====

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        saveColumn("level", level);
    }

    public int getAllSkillPoints() {
        return allSkillPoints;
    }

    public void setAllSkillPoints(int allSkillPoints) {
        this.allSkillPoints = allSkillPoints;
        saveColumn("total_stats", allSkillPoints);
    }

    public int getBijuuKind() {
        return bijuuKind;
    }

    public void setBijuuKind(int bijuuKind) {
        this.bijuuKind = bijuuKind;
        saveColumn("bijuu_kind", bijuuKind);
    }

    // ===== Plain values (no source in the stand-in) =====

    public int getClan() {
        return 0;
    }

    public String getClanName() {
        return "None";
    }

    public int getSkillPoints() {
        return 0;
    }

    public int getAllAssignedSkillPoints() {
        return allSkillPoints;
    }

    public int getCurrentChakra() {
        return 100;
    }

    public int getMaxChakra() {
        return 100;
    }

    public int getCurrentSenChakra() {
        return 0;
    }

    public int getMaxSenChakra() {
        return 0;
    }

    public int getHealth() {
        return 20;
    }

    public int getHealthCap() {
        return 20;
    }

    public int getNinjutsu() {
        return 0;
    }

    public int getTaijutsu() {
        return 0;
    }

    public int getGenjutsu() {
        return 0;
    }

    public int getKenjutsu() {
        return 0;
    }

    public int getMedical() {
        return 0;
    }

    public int getSpeedPoints() {
        return 0;
    }

    public float getTotalResistance() {
        return 0.0f;
    }

    public float getTotalResistance(boolean isPvP) {
        return 0.0f;
    }
}
