// Stand-in for Minecraft 1.7.10's WorldInfo: a world's name and seed.
package net.minecraft.world.storage;

public class WorldInfo {

    private final String worldName;
    private final long seed;

    public WorldInfo(String worldName, long seed) {
        this.worldName = worldName;
        this.seed = seed;
    }

    /** getWorldName */
    public String func_76065_j() {
        return worldName;
    }

    /** getSeed */
    public long func_76063_b() {
        return seed;
    }
}
