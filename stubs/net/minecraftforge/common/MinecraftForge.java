// Stand-in for Forge 1.7.10's MinecraftForge: only the member the mod uses.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class MinecraftForge {
    /** The Forge bus (entity events such as LivingUpdateEvent, LivingHurtEvent, LivingDeathEvent). */
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
