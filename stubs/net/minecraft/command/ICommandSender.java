// Stand-in for Minecraft 1.7.10's ICommandSender: only the members the mod and the stand-in command manager call.
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {

    /** addChatMessage */
    void func_145747_a(IChatComponent message);

    /** getCommandSenderName */
    String func_70005_c_();

    /** canCommandSenderUseCommand: may this sender use a command needing this op level. */
    boolean func_70003_b(int level, String commandName);
}
