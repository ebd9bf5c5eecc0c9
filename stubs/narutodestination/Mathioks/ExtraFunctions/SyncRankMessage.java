// Stand-in for the other mod's rank sync packet: only the constructor the mod calls. The
// stand-in host has no client, so the message only records the rank it would carry.
// Chosen here because the code leaves it open: the constructor takes EntityPlayerMP.
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

public class SyncRankMessage {

    private final String rankId;

    public SyncRankMessage(EntityPlayerMP player) {
        ExtendedPlayer props = ExtendedPlayer.get(player);
        this.rankId = props != null ? props.getRank() : null;
    }
}
