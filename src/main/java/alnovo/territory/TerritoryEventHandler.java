/*
 * Forwards each server-side player's position to TerritoryManager.updatePlayerLocation, through
 * four Forge/FML event hooks that share one per-player tick-counter map. Regular living updates
 * are throttled by that counter, while login, respawn and dimension change trigger an immediate
 * check. Logout drops the player's counter and calls the manager's onPlayerLogout. A dimension
 * change calls onPlayerLogout and then updatePlayerLocation, in that order. Every hook except
 * logout returns early when TerritoryConfig.enabled is false.
 */
package alnovo.territory;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import alnovo.AlnoVo;
import alnovo.config.TerritoryConfig;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Event handler for territory entry/exit detection.
 * Periodically passes player positions to the TerritoryManager and
 * forces a location check on login, respawn and dimension change.
 */
public class TerritoryEventHandler {

    // Check interval (every 10 ticks = 0.5 seconds)
    private static final int LOCATION_CHECK_INTERVAL = 10;

    // Track player tick counters
    private final Map<UUID, Integer> playerTickCounters = new ConcurrentHashMap<UUID, Integer>();

    /**
     * Player tick update.
     */
    @SubscribeEvent
    public void onPlayerUpdate(LivingEvent.LivingUpdateEvent event) {
        // Only server-side players go on; other living entities return before the counter map is
        // touched.
        if (!(event.entityLiving instanceof EntityPlayerMP)) {
            return;
        }
        // loggedInit is set before the enabled check, so this line is written once, on the first
        // player update, even while the system is disabled.
        if (!loggedInit) { loggedInit = true; AlnoVo.LOGGER.info("TerritoryEventHandler is active (enabled=" + TerritoryConfig.enabled + ", territories=" + TerritoryData.getCount() + ")"); }

        if (!TerritoryConfig.enabled) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        UUID uuid = player.func_110124_au();

        // A new player starts from 0 via getOrDefault. Updates 1 to 9 store the count and return,
        // and update 10 resets it to 0 and runs the check, so each player is checked on every
        // tenth update.
        int counter = playerTickCounters.getOrDefault(uuid, 0) + 1;

        // Throttled location check
        if (counter < LOCATION_CHECK_INTERVAL) {
            playerTickCounters.put(uuid, counter);
            return;
        }

        playerTickCounters.put(uuid, 0);

        TerritoryManager manager = TerritoryManager.getInstance();
        // getInstance can return null, and each hook skips the manager call in that case instead
        // of failing.
        if (manager != null) {
            manager.updatePlayerLocation(player);
        }
    }

    private boolean loggedInit = false;

    /**
     * Player login - immediate location check.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!TerritoryConfig.enabled) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        TerritoryManager manager = TerritoryManager.getInstance();
        if (manager != null) {
            manager.updatePlayerLocation(player);
        }
    }

    /**
     * Player logout.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // The counter is removed before the enabled check, so departed players leave no entries in
        // the map even while disabled.
        playerTickCounters.remove(player.func_110124_au());

        if (!TerritoryConfig.enabled) return;

        TerritoryManager manager = TerritoryManager.getInstance();
        if (manager != null) {
            manager.onPlayerLogout(player);
        }
    }

    /**
     * Player changed dimension - force immediate location check.
     */
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!TerritoryConfig.enabled) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;

        TerritoryManager manager = TerritoryManager.getInstance();
        if (manager != null) {
            // The logout call runs before the location update, so the player is processed in the
            // new dimension after the same handling a logout gets.
            manager.onPlayerLogout(player);
            manager.updatePlayerLocation(player);
        }
    }

    /**
     * Player respawn.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!TerritoryConfig.enabled) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        TerritoryManager manager = TerritoryManager.getInstance();
        if (manager != null) {
            manager.updatePlayerLocation(player);
        }
    }
}
