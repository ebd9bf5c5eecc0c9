// Stand-in for Minecraft 1.7.10's CommandHandler: registers commands and runs command lines.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class CommandHandler implements ICommandManager {

    /** Command name or alias to command. */
    private final Map<String, ICommand> commands = new HashMap<String, ICommand>();

    /** registerCommand: under its name and every alias not taken yet. */
    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        List aliases = command.func_71514_a();
        if (aliases != null) {
            for (Object alias : aliases) {
                String name = (String) alias;
                if (!commands.containsKey(name)) {
                    commands.put(name, command);
                }
            }
        }
        return command;
    }

    /** The registered commands by name and alias (read by the tests). */
    public Map<String, ICommand> getCommands() {
        return commands;
    }

    @Override
    public int func_71556_a(ICommandSender sender, String line) {
        line = line.trim();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        String[] parts = line.split(" ");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);

        ICommand command = commands.get(parts[0]);
        if (command == null) {
            // Minecraft 1.7.10 sends these errors as red translatable messages (such as
            // commands.generic.notFound and commands.generic.permission), not as the fixed English
            // strings this stub uses.
            sendError(sender, "Unknown command. Try /help for a list of commands");
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sendError(sender, "You do not have permission to use this command.");
            return 0;
        }
        try {
            // Unlike Minecraft, this stub expands no player selector such as @a; the command runs
            // once with the arguments exactly as typed.
            command.func_71515_b(sender, args);
            return 1;
        } catch (WrongUsageException e) {
            sendError(sender, "Usage: " + e.getFormattedMessage());
        } catch (CommandException e) {
            sendError(sender, e.getFormattedMessage());
        } catch (Exception e) {
            sendError(sender, "An unknown error occurred while attempting to perform this command");
            e.printStackTrace();
        }
        return 0;
    }

    private static void sendError(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + text));
    }
}
