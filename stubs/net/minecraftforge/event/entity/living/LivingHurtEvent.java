// Stand-in for Forge 1.7.10's LivingHurtEvent: only the members the mod reads, plus the damage amount.
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Cancelable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

/** Posted before damage is applied; cancelling it means no damage is dealt. */
@Cancelable
public class LivingHurtEvent extends LivingEvent {
    public final DamageSource source;
    /** Spelled as in Forge. */
    public float ammount;

    public LivingHurtEvent(EntityLivingBase entityLiving, DamageSource source, float ammount) {
        super(entityLiving);
        this.source = source;
        this.ammount = ammount;
    }
}
