// Stand-in for Minecraft 1.7.10's NetHandlerPlayServer: records the packets sent to the player.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.server.MinecraftServer;

public class NetHandlerPlayServer {

    /** netManager */
    public final NetworkManager field_147371_a;
    /** playerEntity */
    public EntityPlayerMP field_147369_b;
    private final List<Packet> sentPackets = new ArrayList<Packet>();
    private String lastWindowTitle;

    public NetHandlerPlayServer(MinecraftServer server, NetworkManager networkManager, EntityPlayerMP player) {
        this.field_147371_a = networkManager;
        this.field_147369_b = player;
    }

    /** sendPacket */
    public void func_147359_a(Packet packet) {
        sentPackets.add(packet);
        if (packet instanceof S2DPacketOpenWindow) {
            lastWindowTitle = ((S2DPacketOpenWindow) packet).getWindowTitle();
        }
    }

    /** Every packet sent so far, oldest first (for the stand-in console). */
    public List<Packet> getSentPackets() {
        return sentPackets;
    }

    /** The title of the last window opened, or null (for the stand-in console). */
    public String getLastWindowTitle() {
        return lastWindowTitle;
    }
}
