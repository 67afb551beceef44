// Stand-in of the host (net.minecraft.commands): who runs a command, where, and with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    final int permission;

    // The server's own source: the overworld, no entity, operator level.
    public CommandSourceStack() {
        this(MinecraftServer.current(), MinecraftServer.current().overworld(), null);
    }

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity) {
        this(server, level, entity, Commands.LEVEL_OWNERS);
    }

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permission) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permission = permission;
    }

    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        // Prints to standard output and ignores broadcast; the host sends the message to the
        // source and can also pass it on to operators when broadcast is set.
        System.out.println(message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println(message.getString());
    }
}
