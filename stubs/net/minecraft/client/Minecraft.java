// Stand-in of the host (net.minecraft.client): the client: GUI, level, player, particles, renderers and sound, ticked by the launcher.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public Font font = new Font();
    public Gui gui = new Gui(this);
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public ClientLevel level;
    public LocalPlayer player;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final BlockModelResolver blockModelResolver = new BlockModelResolver();
    /**
     * Resources come only from the class path here, with no resource packs or reloading as in the
     * game.
     */
    private final ResourceManager resourceManager = new ResourceManager() {
        @Override
        public Optional<Resource> getResource(Identifier id) { return classPathResource(id); }
    };
    private final SubmitNodeCollector submitNodeCollector = new SubmitNodeCollector() {};
    private final List<EntityRenderer<?, ?>> entityRenderers = new ArrayList<>();

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    // Runs the task now on the client thread; from other threads it waits for the next tick.
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public Screen screen() { return gui.screen(); }

    public ClientPacketListener getConnection() { return player == null ? null : connection; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public BlockModelResolver getBlockModelResolver() { return blockModelResolver; }

    /**
     * Always false here, while the game's client reports true while a single-player game is
     * paused.
     */
    public boolean isPaused() { return false; }

    // One client tick; the frame part draws nothing but runs the code that would draw.
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        extractScreen();
        extractLevel();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Extracts the open screen (background, then widgets and text); null when no screen is open.
    public GuiGraphicsExtractor extractScreen() {
        Screen screen = gui.screen();
        if (screen == null) return null;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractBackground(graphics, -1, -1, 1.0F);
        screen.extractRenderState(graphics, -1, -1, 1.0F);
        return graphics;
    }

    private void extractLevel() {
        // Renderers are built once, from the registered providers, on the first frame; the game
        // builds them again on each resource reload.
        if (entityRenderers.isEmpty()) {
            for (EntityRendererProvider<?> provider : EntityRenderersEvent.RegisterRenderers.entityRenderers()) {
                entityRenderers.add(provider.create(new EntityRendererProvider.Context()));
            }
        }
        if (level == null) return;
        // The camera sits at the player's eye, or at the origin with no player; the game's camera
        // can move off the eye, as in third-person view.
        Vec3 camera = player != null ? player.getEyePosition() : new Vec3(0, 0, 0);
        CameraRenderState cameraState = new CameraRenderState();
        for (BlockEntity blockEntity : List.copyOf(level.blockEntities())) {
            BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer = blockEntityRenderDispatcher.getRenderer(blockEntity);
            if (renderer == null) continue;
            BlockPos pos = blockEntity.getBlockPos();
            double dx = pos.getX() + 0.5 - camera.x, dy = pos.getY() + 0.5 - camera.y, dz = pos.getZ() + 0.5 - camera.z;
            double distance = renderer.getViewDistance();
            // Only the renderer's view distance culls here, with no frustum test, where the game
            // also skips block entities the camera cannot see.
            if (dx * dx + dy * dy + dz * dz > distance * distance) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            if (state == null) continue;
            // The partial tick is fixed at 1.0 here, where the game passes each frame's own
            // partial tick.
            renderer.extractRenderState(blockEntity, state, 1.0F, camera, null);
            PoseStack pose = new PoseStack();
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            renderer.submit(state, pose, submitNodeCollector, cameraState);
        }
        particleEngine.extract(gameRenderer.mainCamera());
    }

    // Client resources: assets/<namespace>/<path> on the class path.
    private static Optional<Resource> classPathResource(Identifier id) {
        URL url = Minecraft.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url == null) return Optional.empty();
        return Optional.of(new Resource(url::openStream));
    }
}
