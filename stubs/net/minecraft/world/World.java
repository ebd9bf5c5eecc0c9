// Stand-in for Minecraft 1.7.10's World: only the members the mod uses, plus the list of spawned entities for the console.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.world.storage.WorldInfo;

public class World {

    /** isRemote: always the server side here */
    public final boolean field_72995_K = false;
    /** Entities spawned through func_72838_d, oldest first (read by the tests). */
    public final List<Entity> spawnedEntities = new ArrayList<Entity>();
    private final WorldInfo worldInfo;

    public World(String name, long seed) {
        this.worldInfo = new WorldInfo(name, seed);
    }

    /** getWorldInfo */
    public WorldInfo func_72912_H() {
        return worldInfo;
    }

    /** getSeed */
    public long func_72905_C() {
        return worldInfo.func_76063_b();
    }

    /** playSoundAtEntity: there is no client to hear it. */
    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {
    }

    /** spawnEntityInWorld */
    public boolean func_72838_d(Entity entity) {
        spawnedEntities.add(entity);
        return true;
    }
}
