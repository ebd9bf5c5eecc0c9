// Stand-in for Forge 1.7.10's LivingHurtEvent: only the members the mod reads.
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Cancelable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

/** Posted before damage is applied; cancelling it means no damage is dealt. */
@Cancelable
public class LivingHurtEvent extends LivingEvent {
    public final DamageSource source;

    public LivingHurtEvent(EntityLivingBase entityLiving, DamageSource source) {
        super(entityLiving);
        this.source = source;
    }
}
