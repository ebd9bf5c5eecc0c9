// Stand-in for Minecraft 1.7.10's NBTBase: a tag of the stand-in's own small binary format.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {

    /** getId: the tag type. */
    public abstract byte func_74732_a();

    /** copy: a deep copy. */
    public abstract NBTBase func_74737_b();

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in) throws IOException;

    static NBTBase create(byte id) throws IOException {
        switch (id) {
            case NBTTagInt.ID:
                return new NBTTagInt(0);
            case NBTTagString.ID:
                return new NBTTagString("");
            case NBTTagList.ID:
                return new NBTTagList();
            case NBTTagCompound.ID:
                return new NBTTagCompound();
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }
}
