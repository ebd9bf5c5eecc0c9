// Stand-in for Forge 1.7.10's LivingDeathEvent: only the members the mod reads.
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Cancelable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

/** Posted when a living entity dies; cancelling it means the death does not happen. */
@Cancelable
public class LivingDeathEvent extends LivingEvent {
    public final DamageSource source;

    public LivingDeathEvent(EntityLivingBase entityLiving, DamageSource source) {
        super(entityLiving);
        this.source = source;
    }
}
