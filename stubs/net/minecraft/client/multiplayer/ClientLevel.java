// Stand-in of the host (net.minecraft.client.multiplayer): the client's copy of the level, fed by the server level.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(null, Level.OVERWORLD, true); }

    // Runs the client tickers.
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }

    // The client keeps the server's time.
    @Override public long getGameTime() {
        // Reads the in-process server's overworld time directly; the real client level keeps its
        // own copy, updated by server packets.
        MinecraftServer server = MinecraftServer.current();
        return server != null ? server.overworld().getGameTime() : gameTime;
    }

    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.particleEngine != null) minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override public List<? extends Player> players() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.player != null && minecraft.player.level() == this ? List.of(minecraft.player) : List.of();
    }
}
