// Stand-in for Forge 1.7.10's Configuration: only the members the mod calls. The file format is
// the stand-in's own: one block per category, sorted by name, each key under its comment lines.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A config file of named categories holding typed keys. Example of the text written by save():
 * <pre>
 * # Configuration file
 *
 * # category comment
 * general {
 *     # key comment
 *     I:checkIntervalTicks=100
 *
 *     S:"rank ids" &lt;
 *         Kage
 *         Advisor
 *      &gt;
 * }
 * </pre>
 * A get call on a missing key stores its default (and marks the config changed); present values are
 * kept as read, and numeric results are clamped into the caller's range. Comments are replaced by
 * the ones given to the get calls and setCategoryComment.
 */
public class Configuration {
    private static final class Category {
        String comment;
        final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    }

    private final File file;
    private final Map<String, Category> categories = new TreeMap<String, Category>();
    private boolean changed;

    /**
     * Unlike Forge's Configuration, whose constructor goes on to load the file, this stub only
     * creates the parent folder, so nothing is held until load() is called.
     */
    public Configuration(File file) {
        this.file = file;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void setCategoryComment(String category, String comment) {
        Category cat = category(category);
        if (!same(cat.comment, comment)) {
            cat.comment = comment;
            changed = true;
        }
    }

    /**
     * Forge's getInt adds the range and the default to the key's comment; this stub stores the
     * comment exactly as given, so a saved file shows neither.
     */
    public int getInt(String name, String category, int def, int min, int max, String comment) {
        Property prop = scalar(category, name, 'I', Integer.toString(def), comment);
        int value;
        try {
            value = Integer.parseInt(prop.value.trim());
        } catch (NumberFormatException e) {
            prop.value = Integer.toString(def);
            changed = true;
            value = def;
        }
        return Math.max(min, Math.min(max, value));
    }

    public float getFloat(String name, String category, float def, float min, float max, String comment) {
        Property prop = scalar(category, name, 'D', Float.toString(def), comment);
        float value;
        try {
            value = Float.parseFloat(prop.value.trim());
        } catch (NumberFormatException e) {
            value = Float.NaN;
        }
        if (Float.isNaN(value)) {
            prop.value = Float.toString(def);
            changed = true;
            value = def;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Forge also adds the default to the comment of boolean and string keys; this stub keeps the
     * caller's text unchanged.
     */
    public boolean getBoolean(String name, String category, boolean def, String comment) {
        Property prop = scalar(category, name, 'B', Boolean.toString(def), comment);
        String text = prop.value.trim();
        if (text.equalsIgnoreCase("true")) {
            return true;
        }
        if (text.equalsIgnoreCase("false")) {
            return false;
        }
        prop.value = Boolean.toString(def);
        changed = true;
        return def;
    }

    public String getString(String name, String category, String def, String comment) {
        return scalar(category, name, 'S', def, comment).value;
    }

    public String[] getStringList(String name, String category, String[] def, String comment) {
        return get(category, name, def, comment).getStringList();
    }

    /** The string-list key {@code key} of {@code category}, created with {@code def} when missing. */
    public Property get(String category, String key, String[] def, String comment) {
        Category cat = category(category);
        Property prop = cat.properties.get(key);
        if (prop == null || prop.values == null) {
            prop = new Property(key, def);
            cat.properties.put(key, prop);
            changed = true;
        } else if (prop.type != 'S') {
            prop.type = 'S';
            changed = true;
        }
        comment(prop, comment);
        return prop;
    }

    private Property scalar(String category, String name, char type, String def, String comment) {
        Category cat = category(category);
        Property prop = cat.properties.get(name);
        if (prop == null || prop.values != null) {
            prop = new Property(name, type, def);
            cat.properties.put(name, prop);
            changed = true;
        } else if (prop.type != type) {
            prop.type = type;
            changed = true;
        }
        comment(prop, comment);
        return prop;
    }

    private void comment(Property prop, String comment) {
        if (!same(prop.comment, comment)) {
            prop.comment = comment;
            changed = true;
        }
    }

    private Category category(String name) {
        Category cat = categories.get(name);
        if (cat == null) {
            cat = new Category();
            categories.put(name, cat);
            changed = true;
        }
        return cat;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---------------------------------------------------------------- file

    /** Replaces everything held with the file's content (nothing when the file does not exist). */
    public void load() {
        categories.clear();
        changed = false;
        // When the file is missing, Forge's load creates an empty one; this stub leaves the disk
        // untouched and just starts with no categories.
        if (!file.exists()) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Forge's load prints a read failure and carries on, while this stub throws it to the
            // caller.
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        List<String> pendingComment = new ArrayList<String>();
        Category current = null;
        Property list = null;
        List<String> elements = new ArrayList<String>();
        int[] end = new int[1];
        for (int n = 0; n < lines.size(); n++) {
            String line = stripLeading(lines.get(n));
            String trimmed = line.trim();
            if (list != null) {
                if (trimmed.equals(">")) {
                    list.values = elements.toArray(new String[0]);
                    elements.clear();
                    list = null;
                } else {
                    elements.add(line);
                }
                continue;
            }
            if (trimmed.isEmpty()) {
                pendingComment.clear();
                continue;
            }
            if (line.startsWith("#")) {
                String text = line.substring(1);
                pendingComment.add(text.startsWith(" ") ? text.substring(1) : text);
                continue;
            }
            if (current == null) {
                String name = readName(line, 0, end, n);
                if (!line.substring(end[0]).trim().equals("{")) {
                    throw bad(n, "expected a category name followed by {");
                }
                current = categories.get(name);
                if (current == null) {
                    current = new Category();
                    categories.put(name, current);
                }
                current.comment = joined(pendingComment);
            } else if (trimmed.equals("}")) {
                current = null;
            } else {
                if (line.length() < 3 || line.charAt(1) != ':' || "IDBS".indexOf(line.charAt(0)) < 0) {
                    throw bad(n, "expected T:name=value or T:name <, T being I, D, B or S");
                }
                String name = readName(line, 2, end, n);
                String rest = line.substring(end[0]);
                Property prop;
                if (rest.startsWith("=")) {
                    prop = new Property(name, line.charAt(0), rest.substring(1));
                } else if (rest.trim().equals("<")) {
                    prop = new Property(name, new String[0]);
                    prop.type = line.charAt(0);
                    list = prop;
                } else {
                    throw bad(n, "expected = or < after the key name");
                }
                prop.comment = joined(pendingComment);
                current.properties.put(name, prop);
            }
            pendingComment.clear();
        }
        if (list != null || current != null) {
            throw new IllegalArgumentException(file + ": unexpected end of file (missing > or })");
        }
    }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n\n");
        for (Map.Entry<String, Category> entry : categories.entrySet()) {
            Category cat = entry.getValue();
            writeComment(out, "", cat.comment);
            out.append(quote(entry.getKey())).append(" {\n");
            boolean first = true;
            for (Property prop : cat.properties.values()) {
                if (!first) {
                    out.append('\n');
                }
                first = false;
                writeComment(out, "    ", prop.comment);
                out.append("    ").append(prop.type).append(':').append(quote(prop.name));
                if (prop.values != null) {
                    out.append(" <\n");
                    for (String element : prop.values) {
                        out.append("        ").append(element).append('\n');
                    }
                    out.append("     >\n");
                } else {
                    out.append('=').append(prop.value).append('\n');
                }
            }
            out.append("}\n\n");
        }
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Forge's save prints a write failure and carries on; this stub throws instead, and
            // changed stays set because the reset below is skipped.
            throw new UncheckedIOException("Cannot write " + file, e);
        }
        changed = false;
    }

    private static void writeComment(StringBuilder out, String indent, String comment) {
        if (comment == null) {
            return;
        }
        for (String line : comment.split("\n", -1)) {
            out.append(indent).append('#');
            if (!line.isEmpty()) {
                out.append(' ').append(line);
            }
            out.append('\n');
        }
    }

    private static String joined(List<String> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    private static String stripLeading(String line) {
        int i = 0;
        while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
            i++;
        }
        return line.substring(i);
    }

    private static boolean plainChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }

    /** Names made of letters, digits, '_', '-' and '.' are written bare; others in double quotes. */
    private static String quote(String name) {
        boolean plain = !name.isEmpty();
        for (int i = 0; i < name.length() && plain; i++) {
            plain = plainChar(name.charAt(i));
        }
        if (plain) {
            return name;
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Reads a bare or quoted name starting at {@code start}; stores the index after it in end[0]. */
    private String readName(String line, int start, int[] end, int n) {
        StringBuilder sb = new StringBuilder();
        int i = start;
        if (i < line.length() && line.charAt(i) == '"') {
            i++;
            while (true) {
                if (i >= line.length()) {
                    throw bad(n, "unterminated quoted name");
                }
                char c = line.charAt(i++);
                if (c == '"') {
                    break;
                }
                if (c == '\\' && i < line.length()) {
                    c = line.charAt(i++);
                }
                sb.append(c);
            }
        } else {
            while (i < line.length() && plainChar(line.charAt(i))) {
                sb.append(line.charAt(i++));
            }
            if (sb.length() == 0) {
                throw bad(n, "missing name");
            }
        }
        end[0] = i;
        return sb.toString();
    }

    private IllegalArgumentException bad(int lineIndex, String message) {
        return new IllegalArgumentException(file + " line " + (lineIndex + 1) + ": " + message);
    }
}
