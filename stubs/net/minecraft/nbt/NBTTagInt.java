// Stand-in for Minecraft 1.7.10's NBTTagInt: an int tag (the stand-in ItemStack stores its count and damage in it).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTBase {

    static final byte ID = 3;

    private int value;

    public NBTTagInt(int value) {
        this.value = value;
    }

    /** getInt */
    public int func_150287_d() {
        return value;
    }

    @Override
    public byte func_74732_a() {
        return ID;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagInt(value);
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    void read(DataInput in) throws IOException {
        value = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagInt && ((NBTTagInt) o).value == value;
    }

    @Override
    public int hashCode() {
        return ID ^ value;
    }
}
