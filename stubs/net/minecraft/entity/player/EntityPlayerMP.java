// Stand-in for Minecraft 1.7.10's EntityPlayerMP: only the members the mod uses, plus what the stand-in console needs.
package net.minecraft.entity.player;

import java.util.Locale;

import com.mojang.authlib.GameProfile;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ICrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.S2EPacketCloseWindow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer implements ICrafting {

    /** mcServer */
    public final MinecraftServer field_71133_b;
    /** playerNetServerHandler */
    public NetHandlerPlayServer field_71135_a;
    /** currentWindowId */
    public int field_71139_cq;

    public EntityPlayerMP(MinecraftServer server, World world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
        this.field_71135_a = new NetHandlerPlayServer(server, new NetworkManager(), this);
    }

    /** getNextWindowId: 1 to 100, then round again. */
    public void func_71117_bO() {
        field_71139_cq = field_71139_cq % 100 + 1;
    }

    /** closeContainer: the open window is closed and the player's own window is open again. */
    public void func_71128_l() {
        field_71070_bA.func_75134_a(this);
        field_71070_bA = field_71069_bz;
    }

    /** closeScreen: tells the client, then closes the container. */
    @Override
    public void func_71053_j() {
        field_71135_a.func_147359_a(new S2EPacketCloseWindow(field_71070_bA.field_75152_c));
        func_71128_l();
    }

    /** setPositionAndUpdate: the move is printed in place of the position packet. */
    @Override
    public void func_70634_a(double x, double y, double z) {
        super.func_70634_a(x, y, z);
        MinecraftServer.output.accept(String.format(Locale.ROOT, "[%s is now at %.1f, %.1f, %.1f in dimension %d]",
                func_70005_c_(), x, y, z, field_71093_bK));
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        MinecraftServer.printChat(func_70005_c_(), message);
    }

    /** Ops (level 4) may use commands up to level 4; other players none through this rule. */
    @Override
    public boolean func_70003_b(int level, String commandName) {
        return level <= 4 && field_71133_b.func_71203_ab().func_152596_g(func_146103_bH());
    }

    @Override
    public void func_71111_a(Container container, int slotNumber, ItemStack stack) {
        // No client exists in the stand-in host.
    }
}
