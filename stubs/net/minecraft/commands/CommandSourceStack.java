// Stand-in of the host (net.minecraft.commands): generated skeleton.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {
    public CommandSourceStack() {}
    public CommandSourceStack(MinecraftServer server, ServerLevel level, net.minecraft.world.entity.Entity entity) {}
    public ServerLevel getLevel() { return null; }
    public MinecraftServer getServer() { return null; }
    public void sendFailure(Component a0) {}
    public void sendSuccess(Supplier<Component> a0, boolean a1) {}
}
