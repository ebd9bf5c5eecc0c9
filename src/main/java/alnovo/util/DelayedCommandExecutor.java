/*
 * Queues commands to run for a player a number of server ticks later through the server's command
 * manager. executeDelayed adds to a shared list under its lock, and onServerTick, once registered
 * on the event bus, counts each entry down at the end of every tick and runs those that reach
 * zero. Delays below one are raised to one, so nothing runs in the same call that queued it.
 */
package alnovo.util;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class DelayedCommandExecutor
{
    private static DelayedCommandExecutor instance;
    /**
     * Guarded by its own monitor so queueing from another thread can't race the tick loop; the
     * lock is reentrant, so a command run inside the loop may queue another.
     */
    private final List<PendingCommand> pendingCommands = new ArrayList<PendingCommand>();

    public static DelayedCommandExecutor getInstance()
    {
        if (instance == null)
        {
            instance = new DelayedCommandExecutor();
        }
        return instance;
    }

    private DelayedCommandExecutor()
    {
    }

    public void executeDelayed(EntityPlayerMP player, String command)
    {
        synchronized (pendingCommands)
        {
            pendingCommands.add(new PendingCommand(player, command, 1));
        }
    }

    public void executeDelayed(EntityPlayerMP player, String command, int delayTicks)
    {
        synchronized (pendingCommands)
        {
            // Example: delay 3 runs at the third END tick after queueing; 0 or -5 becomes 1, the
            // next END tick.
            pendingCommands.add(new PendingCommand(player, command, Math.max(1, delayTicks)));
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END)
            return;

        synchronized (pendingCommands)
        {
            // A copy is walked, so a command that queues another one while it runs adds to the
            // list without breaking this loop; the new one waits for the next tick.
            for (PendingCommand pending : new ArrayList<PendingCommand>(pendingCommands))
            {
                pending.ticksRemaining--;

                if (pending.ticksRemaining <= 0)
                {
                    // The entry is removed before its connection check, so a skipped command is
                    // dropped, not retried.
                    pendingCommands.remove(pending);

                    // Skip commands whose player's connection is no longer open
                    if (pending.player != null &&
                            !pending.player.field_71135_a.field_147371_a.func_150724_d())
                    {
                        continue;
                    }

                    // An exception from one command is swallowed, so the rest of this tick's due
                    // commands still run.
                    try
                    {
                        MinecraftServer.func_71276_C().func_71187_D()
                                .func_71556_a(pending.player, pending.command);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    private static class PendingCommand
    {
        final EntityPlayerMP player;
        final String command;
        int ticksRemaining;

        PendingCommand(EntityPlayerMP player, String command, int ticksRemaining)
        {
            this.player = player;
            this.command = command;
            this.ticksRemaining = ticksRemaining;
        }
    }
}
