// Stand-in for Minecraft 1.7.10's DamageSource: the kind of damage and the entity behind it, if any.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class DamageSource {

    public final String damageType;
    private final Entity entity;

    public DamageSource(String damageType) {
        this(damageType, null);
    }

    private DamageSource(String damageType, Entity entity) {
        this.damageType = damageType;
        this.entity = entity;
    }

    /** causePlayerDamage: "player" damage dealt by that player (for the stand-in console). */
    public static DamageSource func_76365_a(EntityPlayer player) {
        return new DamageSource("player", player);
    }

    /** getEntity: the attacker, or null. */
    public Entity func_76346_g() {
        return entity;
    }
}
