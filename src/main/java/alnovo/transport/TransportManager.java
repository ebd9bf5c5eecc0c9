/*
 * Opens a transport inventory window for a server-side player, tracks one open transport inventory
 * per viewer UUID, and keeps a per-UUID cooldown timestamp. init must run once before getInstance
 * returns anything but null, and onServerTick has to be registered on an event bus for expired
 * cooldowns to be purged. openTransportGui reads affiliation and level from the target player,
 * builds a TransportInventory and TransportContainer, replaces the viewer's current window and
 * sends the open packet. openGuis is filled only through onTransportGuiOpened and emptied through
 * onTransportGuiClosed. Cooldowns are stamped by setCooldown and read by isOnCooldown and
 * getCooldownRemaining.
 */
package alnovo.transport;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import alnovo.AlnoVo;
import alnovo.config.TransportConfig;
import alnovo.util.ReflectionCache;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.network.play.server.S2EPacketCloseWindow;
import net.minecraft.server.MinecraftServer;

public class TransportManager
{
    private static TransportManager instance;
    /**
     * Keyed by the viewer's UUID, so each viewer has at most one tracked transport inventory; a
     * second put for the same viewer replaces the first.
     */
    private Map<UUID, TransportInventory> openGuis = new HashMap<UUID, TransportInventory>();
    /**
     * Player UUID string to the millisecond time of the last setCooldown; entries stay until
     * cleanupCooldowns drops them or shutdown clears the map.
     */
    private Map<String, Long> cooldowns = new HashMap<String, Long>();
    /**
     * Counts END-phase server ticks only.
     */
    private int tickCounter = 0;

    public static TransportManager getInstance()
    {
        // Null until init has run.
        return instance;
    }

    public static void init()
    {
        if (instance == null)
        {
            instance = new TransportManager();
            AlnoVo.LOGGER.info("TransportManager initialized");
        }
    }

    private TransportManager()
    {
    }

    /**
     * player is the viewer whose window opens; targetPlayer supplies the affiliation and level
     * shown, and may be the same player. Players that are not EntityPlayerMP are ignored.
     */
    public void openTransportGui(EntityPlayer player, EntityPlayer targetPlayer)
    {
        if (!(player instanceof EntityPlayerMP))
            return;

        EntityPlayerMP playerMP = (EntityPlayerMP) player;

        // A still-open inventory left from an earlier call gets func_70305_f before the new one is
        // built.
        TransportInventory existingGui = openGuis.get(player.func_110124_au());
        if (existingGui != null && existingGui.isOpen())
        {
            existingGui.func_70305_f();
        }

        String playerAffiliation = getPlayerAffiliation(targetPlayer);
        int playerAffiliationIndex = getPlayerAffiliationIndex(targetPlayer);
        int playerLevel = getPlayerLevel(targetPlayer);

        TransportInventory transportInv = new TransportInventory(targetPlayer, playerAffiliation, playerAffiliationIndex, playerLevel);
        TransportContainer container = new TransportContainer(player.field_71071_by, transportInv);

        // When the viewer has a container other than field_71069_bz open, that container's window
        // id is sent in a close packet first.
        if (playerMP.field_71070_bA != playerMP.field_71069_bz)
        {
            playerMP.field_71135_a.func_147359_a(new S2EPacketCloseWindow(playerMP.field_71070_bA.field_75152_c));
        }

        playerMP.func_71128_l();
        // The cursor is cleared only after the close, which hands its item back to the player
        if (playerMP.field_71071_by.func_70445_o() != null)
        {
            playerMP.field_71071_by.func_70437_b(null);
        }
        playerMP.func_71117_bO();

        // Read only after func_71117_bO; the same id goes on the open packet and on the new
        // container so both sides refer to one window.
        int windowId = playerMP.field_71139_cq;

        // The open-window packet only carries up to 32 characters of title
        String invName = transportInv.func_145825_b();
        if (invName.length() > 32)
        {
            invName = invName.substring(0, 32);
        }

        playerMP.field_71135_a.func_147359_a(new S2DPacketOpenWindow(windowId, 0, invName, transportInv.func_70302_i_(), true));

        // The container is installed only after the open packet is sent, then func_75132_a is
        // called with the viewer.
        playerMP.field_71070_bA = container;
        playerMP.field_71070_bA.field_75152_c = windowId;
        playerMP.field_71070_bA.func_75132_a(playerMP);

        transportInv.func_70295_k_();

        AlnoVo.LOGGER.info(player.func_70005_c_() + " opened transport GUI" +
                (player != targetPlayer ? " for " + targetPlayer.func_70005_c_() : ""));
    }

    public void openTransportGui(EntityPlayer player)
    {
        openTransportGui(player, player);
    }

    /**
     * Example: with 30 seconds configured and a stamp 12 s old, 12000 < 30000, so true. A zero or
     * negative setting disables cooldowns, and online ops are exempt; a UUID with no online player
     * is judged by the map alone.
     */
    public boolean isOnCooldown(String uuid)
    {
        if (TransportConfig.transportCooldownSeconds <= 0)
        {
            return false;
        }

        EntityPlayerMP player = getPlayerByUUID(uuid);
        if (player != null && isOp(player))
        {
            return false;
        }

        Long lastTime = cooldowns.get(uuid);
        if (lastTime == null)
        {
            return false;
        }

        long cooldownMs = (long) TransportConfig.transportCooldownSeconds * 1000L;
        return System.currentTimeMillis() - lastTime < cooldownMs;
    }

    /**
     * Whole seconds left, truncated: 18.5 s left gives 18. Once the window has passed, the
     * negative value is clamped to 0; an unknown UUID also gives 0.
     */
    public long getCooldownRemaining(String uuid)
    {
        Long lastTime = cooldowns.get(uuid);
        if (lastTime == null)
        {
            return 0;
        }

        long cooldownMs = (long) TransportConfig.transportCooldownSeconds * 1000L;
        long elapsed = System.currentTimeMillis() - lastTime;
        return Math.max(0, (cooldownMs - elapsed) / 1000L);
    }

    /**
     * Does nothing while cooldowns are disabled, so no stamps build up then.
     */
    public void setCooldown(String uuid)
    {
        if (TransportConfig.transportCooldownSeconds > 0)
        {
            cooldowns.put(uuid, System.currentTimeMillis());
        }
    }

    /**
     * Drops stamps whose age is at or past the window, or every stamp when cooldowns are disabled.
     */
    private void cleanupCooldowns()
    {
        if (TransportConfig.transportCooldownSeconds <= 0)
        {
            cooldowns.clear();
            return;
        }

        long now = System.currentTimeMillis();
        long cooldownMs = (long) TransportConfig.transportCooldownSeconds * 1000L;

        cooldowns.entrySet().removeIf(entry -> (now - entry.getValue()) >= cooldownMs);
    }

    public void onTransportGuiOpened(TransportInventory inv)
    {
        openGuis.put(inv.getViewerUUID(), inv);
    }

    public void onTransportGuiClosed(TransportInventory inv)
    {
        openGuis.remove(inv.getViewerUUID());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Server ticks are posted for both the START and END phases; counting only END makes 1200
        // a count of whole server ticks.
        if (event.phase != TickEvent.Phase.END)
            return;

        tickCounter++;

        // Purge expired cooldowns every 1200 ticks
        if (tickCounter % 1200 == 0)
        {
            cleanupCooldowns();
        }
    }

    private String getPlayerAffiliation(EntityPlayer player)
    {
        return ReflectionCache.getPlayerAffiliationName(player);
    }

    private int getPlayerAffiliationIndex(EntityPlayer player)
    {
        int aff = ReflectionCache.getPlayerAffiliation(player);
        // Negative results are mapped to 0.
        return aff >= 0 ? aff : 0;
    }

    /**
     * Read by reflection by class name; a missing class, a null props object or any failed call
     * yields level 1.
     */
    private int getPlayerLevel(EntityPlayer player)
    {
        try
        {
            Class<?> epClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Object props = epClass.getMethod("get", EntityPlayer.class).invoke(null, player);
            if (props == null)
                return 1;
            return (Integer) epClass.getMethod("getLevel").invoke(props);
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    /**
     * Linear scan of the online player list comparing UUID strings; null when nothing matches or
     * on any exception.
     */
    private EntityPlayerMP getPlayerByUUID(String uuid)
    {
        try
        {
            for (Object obj : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b)
            {
                EntityPlayerMP p = (EntityPlayerMP) obj;
                if (p.func_110124_au().toString().equals(uuid))
                {
                    return p;
                }
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Checks func_152596_g on the server's config manager with the player's func_146103_bH;
     * anything but an EntityPlayerMP gives false.
     */
    public boolean isOp(EntityPlayer player)
    {
        if (player instanceof EntityPlayerMP)
        {
            return MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(((EntityPlayerMP) player).func_146103_bH());
        }
        return false;
    }

    /**
     * Clears cooldowns and open-window tracking; the singleton itself stays set.
     */
    public void shutdown()
    {
        cooldowns.clear();
        openGuis.clear();
    }
}
