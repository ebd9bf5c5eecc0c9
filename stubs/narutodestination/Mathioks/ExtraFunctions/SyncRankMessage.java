// Stand-in for the other mod's rank sync packet: only the constructor the mod calls. The
// stand-in host has no client, so the message carries nothing.
// Chosen here because the code leaves it open: the constructor takes EntityPlayerMP.
package narutodestination.Mathioks.ExtraFunctions;

import net.minecraft.entity.player.EntityPlayerMP;

public class SyncRankMessage {

    public SyncRankMessage(EntityPlayerMP player) {
    }
}
