// Stand-in for Minecraft 1.7.10's ServerConfigurationManager: the online players and the op list.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

public class ServerConfigurationManager {

    /** playerEntityList: the online EntityPlayerMPs */
    public final List field_72404_b = new ArrayList();
    private final Set<GameProfile> ops = new HashSet<GameProfile>();
    private final MinecraftServer server;

    public ServerConfigurationManager(MinecraftServer server) {
        this.server = server;
    }

    /** canSendCommands: is this profile on the op list. */
    public boolean func_152596_g(GameProfile profile) {
        return ops.contains(profile);
    }

    /** getPlayerByUsername: ignoring case; null when not online. */
    public EntityPlayerMP func_152612_a(String name) {
        for (Object o : field_72404_b) {
            EntityPlayerMP player = (EntityPlayerMP) o;
            if (player.func_70005_c_().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** sendChatMsg: a message to everyone, printed once. */
    public void func_148539_a(IChatComponent message) {
        MinecraftServer.printChat("all", message);
    }

    /** The player comes online (for the stand-in console). */
    public void addPlayer(EntityPlayerMP player) {
        if (!field_72404_b.contains(player)) {
            field_72404_b.add(player);
        }
    }

    /** The player goes offline and the connection closes (for the stand-in console). */
    public void removePlayer(EntityPlayerMP player) {
        field_72404_b.remove(player);
        player.field_71135_a.field_147371_a.closeChannel();
    }

    /** Puts the profile on the op list (for the stand-in console). */
    public void addOp(GameProfile profile) {
        ops.add(profile);
    }
}
