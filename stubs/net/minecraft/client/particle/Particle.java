// Stand-in of the host (net.minecraft.client.particle): a client-side particle at a position, alive until removed.
package net.minecraft.client.particle;

import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    public RandomSource random = RandomSource.create(ThreadLocalRandom.current().nextLong());
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Empty here; the real Particle's tick ages, moves and expires it.
     */
    protected void tick() {}

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }
}
