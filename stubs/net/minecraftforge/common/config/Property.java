// Stand-in for Forge 1.7.10's config Property: only the member the mod calls, plus the state
// Configuration keeps in it.
package net.minecraftforge.common.config;

/** One key of a category: a single value, or a list when {@code values} is set. */
public class Property {
    final String name;
    /** File type prefix: 'I' int, 'D' decimal, 'B' boolean, 'S' string. */
    char type;
    String value;
    String[] values;
    String comment;

    Property(String name, char type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    Property(String name, String[] values) {
        this.name = name;
        this.type = 'S';
        this.values = values.clone();
    }

    public String[] getStringList() {
        return values != null ? values.clone() : new String[] {value};
    }
}
