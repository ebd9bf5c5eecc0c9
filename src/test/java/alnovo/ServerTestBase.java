package alnovo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.server.MinecraftServer;
import standin.ServerConsole;

/**
 * Starts the stand-in server with AlnoVo loaded in a fresh run folder for each test, and drives it
 * through the same line handling as the console.
 */
public abstract class ServerTestBase {

    @TempDir
    protected File runDir;
    protected ServerConsole console;
    protected final List<String> output = new ArrayList<String>();
    private boolean running;

    @BeforeEach
    void startServer() throws Exception {
        // Each config class reads its file on the first init in a JVM only, as a real server has
        // one config folder; every test has its own, so the loaded configs are dropped first.
        for (String name : new String[] {"Ranks", "Relationships", "Transport", "Bank", "PvP", "RankPermissions", "Territory"}) {
            Field config = Class.forName("alnovo.config." + name + "Config").getDeclaredField("config");
            config.setAccessible(true);
            config.set(null, null);
        }
        start();
    }

    @AfterEach
    void stopServer() throws Exception {
        if (running) {
            stop();
        }
    }

    protected void start() throws Exception {
        MinecraftServer.output = output::add;
        console = new ServerConsole(runDir);
        console.start();
        running = true;
    }

    protected void stop() throws Exception {
        running = false;
        console.stop();
    }

    /** Runs the lines and returns everything they printed, one string per printed line. */
    protected List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            console.handle(line);
        }
        return new ArrayList<String>(output.subList(from, output.size()));
    }

    /** Runs the lines and returns what they printed as one text. */
    protected String text(String... lines) {
        return String.join("\n", run(lines));
    }

    /** The line the gui listing prints for the slot, or "" when the slot is empty. */
    protected String slot(String player, int slot) {
        for (String line : run("gui " + player)) {
            if (line.startsWith("  " + slot + ": ")) {
                return line;
            }
        }
        return "";
    }

    protected File configFile(String name) {
        return new File(runDir, "config/AlnoVo/" + name);
    }

    protected File dataFile(String name) {
        return new File(runDir, "config/AlnoVo/villages_data/" + name);
    }

    /** Cuts the end off a data file, as a write cut short leaves it. */
    protected void truncate(String name) throws IOException {
        File file = dataFile(name);
        String text = read(file);
        Files.write(file.toPath(), text.substring(0, text.length() - 3).getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Sets "key=value" in a config file the mod wrote (the line ending in ":key=..."). */
    protected void setConfig(String name, String key, String value) throws IOException {
        File file = configFile(name);
        Matcher line = Pattern.compile("(?m)^(\\s*\\w:" + key + ")=.*$").matcher(read(file));
        if (!line.find()) {
            throw new IllegalArgumentException(key + " not found in " + name);
        }
        String changed = line.replaceAll("$1=" + Matcher.quoteReplacement(value));
        Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
    }

    /** The rank stored in the other mod's player_data row of the named player. */
    protected static String rank(String name) throws Exception {
        try (PreparedStatement stmt = ExtendedPlayer.getConnection().prepareStatement(
                "SELECT rank FROM player_data WHERE player_name = ?")) {
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
