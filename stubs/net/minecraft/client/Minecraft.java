// Stand-in of the host (net.minecraft.client): generated skeleton.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    public Font font;
    public MultiPlayerGameMode gameMode;
    public GameRenderer gameRenderer;
    public Gui gui;
    public ClientLevel level;
    public LocalPlayer player;
    public net.minecraft.client.particle.ParticleEngine particleEngine;
    public Minecraft() {}
    public <R__> R__ execute(Runnable a0) { return null; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return null; }
    public BlockModelResolver getBlockModelResolver() { return null; }
    public ClientPacketListener getConnection() { return null; }
    public static Minecraft getInstance() { return null; }
    public ResourceManager getResourceManager() { return null; }
    public SoundManager getSoundManager() { return null; }
    public TextureManager getTextureManager() { return null; }
    public boolean isPaused() { return false; }
}
