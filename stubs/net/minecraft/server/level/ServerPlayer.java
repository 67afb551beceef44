// Stand-in of the host (net.minecraft.server.level): generated skeleton.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public ServerPlayer() {}
    public void closeContainer() {}
    public CommandSourceStack createCommandSourceStack() { return null; }
    public InteractionResult interactOn(Entity a0, InteractionHand a1, Vec3 a2) { return null; }
    public ServerPlayer(ServerLevel level, com.mojang.authlib.GameProfile profile) {}
    public ServerLevel level() { return null; }
}
