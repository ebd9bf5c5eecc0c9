// Stand-in for FML 1.7.10's FMLServerStartingEvent: only the members the mod calls.
package cpw.mods.fml.common.event;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    /** Adds the command to the server's command manager. */
    public void registerServerCommand(ICommand command) {
        CommandHandler handler = (CommandHandler) server.func_71187_D();
        handler.func_71560_a(command);
    }
}
