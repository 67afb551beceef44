// Stand-in of the host (net.minecraft.client.multiplayer): generated skeleton.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {}
    public void tick() {}
    public java.util.Collection<net.minecraft.world.level.block.entity.BlockEntity> blockEntities() { return java.util.List.of(); }
}
