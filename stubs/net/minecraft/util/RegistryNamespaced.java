// Stand-in for Minecraft 1.7.10's RegistryNamespaced: objects under "modid:name" names, looked up both ways.
package net.minecraft.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RegistryNamespaced {

    private final Map<String, Object> byName = new HashMap<String, Object>();
    private final Map<Object, String> names = new IdentityHashMap<Object, String>();

    /** putObject */
    public void func_82595_a(Object name, Object value) {
        byName.put((String) name, value);
        names.put(value, (String) name);
    }

    /** getObject: null when absent. */
    public Object func_82594_a(String name) {
        return byName.get(name);
    }

    /** getNameForObject: "modid:name", or null when not registered. */
    public String func_148750_c(Object value) {
        return names.get(value);
    }
}
