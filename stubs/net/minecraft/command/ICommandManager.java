// Stand-in for Minecraft 1.7.10's ICommandManager: only the member the mod calls.
package net.minecraft.command;

public interface ICommandManager {

    /** executeCommand: 1 when the command ran, 0 otherwise. */
    int func_71556_a(ICommandSender sender, String command);
}
