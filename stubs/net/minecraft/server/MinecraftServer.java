// Stand-in for Minecraft 1.7.10's MinecraftServer: only the members the mod calls, plus what the stand-in console needs.
package net.minecraft.server;

import java.util.function.Consumer;

import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class MinecraftServer implements ICommandSender {

    /** Where every chat line and player move is printed. */
    public static Consumer<String> output = System.out::println;

    private static MinecraftServer instance;

    private final World world;
    private final ServerConfigurationManager configurationManager;
    private final ServerCommandManager commandManager;

    /** A dedicated server with one world, "world"; it becomes the server func_71276_C returns. */
    public MinecraftServer() {
        this.world = new World("world", 1710L);
        this.configurationManager = new ServerConfigurationManager(this);
        this.commandManager = new ServerCommandManager();
        instance = this;
    }

    /** Prints "[to NAME] text" through output, with the colour codes taken out. */
    public static void printChat(String recipient, IChatComponent message) {
        String text = message.func_150260_c().replaceAll("(?s)\u00a7.", "");
        output.accept("[to " + recipient + "] " + text);
    }

    /** getServer */
    public static MinecraftServer func_71276_C() {
        return instance;
    }

    /** getConfigurationManager */
    public ServerConfigurationManager func_71203_ab() {
        return configurationManager;
    }

    /** isSinglePlayer: false, this is a dedicated server. */
    public boolean func_71264_H() {
        return false;
    }

    /** getAllUsernames: the names of the online players. */
    public String[] func_71213_z() {
        String[] names = new String[configurationManager.field_72404_b.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((EntityPlayerMP) configurationManager.field_72404_b.get(i)).func_70005_c_();
        }
        return names;
    }

    /** getCommandManager */
    public ICommandManager func_71187_D() {
        return commandManager;
    }

    /** The one world (for the stand-in console). */
    public World getWorld() {
        return world;
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        printChat("Server", message);
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    /** The console may use every command. */
    @Override
    public boolean func_70003_b(int level, String commandName) {
        return true;
    }
}
