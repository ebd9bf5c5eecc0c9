// Stand-in for FML 1.7.10's FMLControlledNamespacedRegistry: the item registry's type.
package cpw.mods.fml.common.registry;

import net.minecraft.util.RegistryNamespaced;

public class FMLControlledNamespacedRegistry<I> extends RegistryNamespaced {
}
