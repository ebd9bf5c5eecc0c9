// Stand-in for FML 1.7.10's FMLServerStoppingEvent: the mod uses it only as a handler parameter type.
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent {
}
