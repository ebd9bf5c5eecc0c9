// Stand-in for Minecraft 1.7.10's DamageSource: the kind of damage and the entity behind it, if any.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {

    private final Entity entity;

    private DamageSource(Entity entity) {
        this.entity = entity;
    }

    /** causePlayerDamage: damage dealt by that player (for the stand-in console). */
    public static DamageSource func_76365_a(EntityPlayer player) {
        return new DamageSource(player);
    }

    /** getEntity: the attacker, or null. */
    public Entity func_76346_g() {
        return entity;
    }
}
