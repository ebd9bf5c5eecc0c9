// Stand-in for Minecraft 1.7.10's NetHandlerPlayServer: records the title of the last window opened.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.server.MinecraftServer;

public class NetHandlerPlayServer {

    /** netManager */
    public final NetworkManager field_147371_a;
    private String lastWindowTitle;

    public NetHandlerPlayServer(MinecraftServer server, NetworkManager networkManager, EntityPlayerMP player) {
        this.field_147371_a = networkManager;
    }

    /** sendPacket */
    public void func_147359_a(Packet packet) {
        if (packet instanceof S2DPacketOpenWindow) {
            lastWindowTitle = ((S2DPacketOpenWindow) packet).getWindowTitle();
        }
    }

    /** The title of the last window opened, or null (for the stand-in console). */
    public String getLastWindowTitle() {
        return lastWindowTitle;
    }
}
