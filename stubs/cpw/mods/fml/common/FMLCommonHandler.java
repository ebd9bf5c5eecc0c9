// Stand-in for FML 1.7.10's FMLCommonHandler: only the members the mod calls.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus bus = new EventBus();

    private FMLCommonHandler() {
    }

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** The one FML bus (ticks, player login/logout/respawn/dimension change). */
    public EventBus bus() {
        return bus;
    }
}
