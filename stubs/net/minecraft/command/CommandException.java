// Stand-in for Minecraft 1.7.10's CommandException: a command failure whose message goes to the sender.
package net.minecraft.command;

public class CommandException extends RuntimeException {

    private final Object[] args;

    public CommandException(String message, Object... args) {
        super(message);
        this.args = args;
    }

    /** The message with its arguments filled in (when there are any). */
    public String getFormattedMessage() {
        if (args == null || args.length == 0) {
            return getMessage();
        }
        return String.format(getMessage(), args);
    }
}
