// Stand-in for Minecraft 1.7.10's CompressedStreamTools: a compound written to and read from a gzip stream.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {

    /** writeCompressed: closes the stream when done. */
    public static void func_74799_a(NBTTagCompound tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out));
        try {
            tag.write(data);
        } finally {
            data.close();
        }
    }

    /** readCompressed: closes the stream when done. */
    public static NBTTagCompound func_74796_a(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        try {
            NBTTagCompound tag = new NBTTagCompound();
            tag.read(data);
            return tag;
        } finally {
            data.close();
        }
    }
}
