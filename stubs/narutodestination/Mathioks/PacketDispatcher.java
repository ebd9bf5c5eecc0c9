// Stand-in for the other mod's packet dispatcher: only sendTo, which the mod calls after a rank
// change. The stand-in host has no client to send to, so sendTo does nothing.
// Chosen here because the code leaves it open: the parameter types (SyncRankMessage,
// EntityPlayerMP) and a void result.
package narutodestination.Mathioks;

import narutodestination.Mathioks.ExtraFunctions.SyncRankMessage;
import net.minecraft.entity.player.EntityPlayerMP;

public class PacketDispatcher {

    public static void sendTo(SyncRankMessage message, EntityPlayerMP player) {
        // No client exists in the stand-in host.
    }
}
