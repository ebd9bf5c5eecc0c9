// Stand-in for Minecraft 1.7.10's NBTTagList: an ordered list of tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {

    static final byte ID = 9;

    private final List<NBTBase> tags = new ArrayList<NBTBase>();

    /** appendTag */
    public void func_74742_a(NBTBase tag) {
        tags.add(tag);
    }

    /** tagCount */
    public int func_74745_c() {
        return tags.size();
    }

    /** getStringTagAt: "" when the entry is missing or not a string. */
    public String func_150307_f(int index) {
        if (index < 0 || index >= tags.size() || !(tags.get(index) instanceof NBTTagString)) {
            return "";
        }
        return ((NBTTagString) tags.get(index)).func_150285_a_();
    }

    @Override
    public byte func_74732_a() {
        return ID;
    }

    @Override
    public NBTBase func_74737_b() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase tag : tags) {
            copy.tags.add(tag.func_74737_b());
        }
        return copy;
    }

    @Override
    void write(DataOutput out) throws IOException {
        // The count comes first, then a type byte before each entry, so types may mix. The game's
        // list instead writes one element type byte and then the count.
        out.writeInt(tags.size());
        for (NBTBase tag : tags) {
            out.writeByte(tag.func_74732_a());
            tag.write(out);
        }
    }

    @Override
    void read(DataInput in) throws IOException {
        tags.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            NBTBase tag = create(in.readByte());
            tag.read(in);
            tags.add(tag);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagList && ((NBTTagList) o).tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return ID ^ tags.hashCode();
    }
}
