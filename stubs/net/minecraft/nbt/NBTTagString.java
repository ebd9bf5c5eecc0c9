// Stand-in for Minecraft 1.7.10's NBTTagString: a string tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {

    static final byte ID = 8;

    private String value;

    public NBTTagString(String value) {
        // A null value is accepted in this stub, unlike the game, which throws
        // IllegalArgumentException.
        this.value = value;
    }

    /** getString */
    public String func_150285_a_() {
        return value;
    }

    @Override
    public byte func_74732_a() {
        return ID;
    }

    @Override
    public NBTBase func_74737_b() {
        return new NBTTagString(value);
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    void read(DataInput in) throws IOException {
        value = in.readUTF();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagString && ((NBTTagString) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return ID ^ value.hashCode();
    }
}
