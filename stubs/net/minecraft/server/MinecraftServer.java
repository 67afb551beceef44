// Stand-in of the host (net.minecraft.server): generated skeleton.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    public MinecraftServer(java.nio.file.Path worldFolder) {}
    public static MinecraftServer current() { return null; }
    public CommandSourceStack createCommandSourceStack() { return null; }
    public void execute(Runnable a0) {}
    public Iterable<ServerLevel> getAllLevels() { return null; }
    public Commands getCommands() { return null; }
    public ServerLevel getLevel(ResourceKey<Level> a0) { return null; }
    public PlayerList getPlayerList() { return null; }
    public RecipeManager getRecipeManager() { return null; }
    public java.nio.file.Path getWorldPath(LevelResource a0) { return null; }
    public boolean isDedicatedServer() { return false; }
    public boolean isSingleplayer() { return false; }
    public ServerLevel overworld() { return null; }
}
