// Stand-in for Minecraft 1.7.10's NetworkManager: a player's connection, open until closed.
package net.minecraft.network;

public class NetworkManager {

    private boolean open = true;

    /** isChannelOpen */
    public boolean func_150724_d() {
        return open;
    }

    /** Closes the connection (the stand-in console calls it when a player leaves). */
    public void closeChannel() {
        open = false;
    }
}
