// Stand-in of the host (the game's start): loads the mod, starts one server and one client in this process, reads the console.
package standin;

import com.mojang.authlib.GameProfile;
import de.dallelia.clublights.ClubLights;
import de.dallelia.clublights.client.ClubClient;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Posts the mod-bus registration events by hand, one after another in a fixed order, then builds
 * the server, the client level and the console player in the constructor, where NeoForge fires
 * these events during its own loading stages.
 */
public final class Launcher {
    static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("clublights console player".getBytes(StandardCharsets.UTF_8));

    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    final Minecraft minecraft;
    final LocalPlayer localPlayer;
    private final CommandSourceStack source;
    private final GameTestRunner gameTests;
    final RecipeViewer recipeViewer;
    private boolean stopped;

    private Launcher(Path worldFolder, Path gameDir) {
        FMLPaths.init(gameDir);
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer("clublights");
        new ClubLights(modBus, container);
        new ClubClient(modBus, container);
        for (Registry<?> registry : BuiltInRegistries.all()) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        RegisterGameTestsEvent tests = modBus.post(new RegisterGameTestsEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        modBus.post(new SoundEngineLoadEvent());

        server = new MinecraftServer(worldFolder);
        level = server.overworld();
        // The client comes up with the server, so its level mirrors every block from the start.
        minecraft = new Minecraft(gameDir);
        minecraft.level = new ClientLevel();
        recipeViewer = RecipeViewer.start(ClubLights.class);
        ModConfig.loadServerConfigs(server.getWorldPath(LevelResource.ROOT).resolve("serverconfig"));
        // Only the about-to-start event is posted here; NeoForge also posts the server starting
        // and started events, which nothing here raises.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        // One load event stands for the whole level, where NeoForge posts a load event for each
        // chunk as it loads.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        Console.register(this, server.getCommands().getDispatcher());

        GameProfile profile = new GameProfile(PLAYER_ID, "Console");
        player = new ServerPlayer(level, profile);
        player.permissionLevel = Commands.LEVEL_GAMEMASTERS;
        player.setPos(0.5, 1, 0.5);
        localPlayer = new LocalPlayer(minecraft.level, profile);
        localPlayer.setPos(0.5, 1, 0.5);
        minecraft.player = localPlayer;
        player.connection = new ServerGamePacketListenerImpl(player);
        level.addFreshEntity(player);
        server.getPlayerList().add(player);

        source = new CommandSourceStack(server, level, player);
        gameTests = new GameTestRunner(this, tests.tests());
        // The joined client ticks before its player can act, so per-connection state starts before the first click.
        minecraft.tick();
    }

    // The world folder is gameDir/world.
    public static Launcher start(Path gameDir) { return start(gameDir.resolve("world"), gameDir); }

    // The mod's registries and buses are global, so one launcher per process.
    public static Launcher start(Path worldFolder, Path gameDir) { return new Launcher(worldFolder, gameDir); }

    // Runs one console line and returns what it printed (it is printed as well).
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { out.write(b); copy.write(b); }
            @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); copy.write(b, off, len); }
        }, true, StandardCharsets.UTF_8));
        try {
            execute(line);
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return copy.toString(StandardCharsets.UTF_8);
    }

    void execute(String line) {
        if (!line.isBlank()) server.getCommands().performPrefixedCommand(source, line.strip());
    }

    // n game ticks: the server, then the client.
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Both sides tick in lockstep on this thread, unlike the game, whose integrated server
            // ticks on a thread of its own.
            server.tickServer();
            minecraft.tick();
        }
    }

    public GameTestRunner gameTests() { return gameTests; }

    public boolean stopped() { return stopped; }

    public void stop() {
        if (stopped) return;
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level));
        server.saveAll();
    }

    // Arguments: the world folder (default run/world) and the game folder (default run).
    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world");
        Path gameDir = Path.of(args.length > 1 ? args[1] : "run");
        Launcher launcher = start(world, gameDir);
        System.out.println("clublights console: world " + world.toAbsolutePath() + ". Commands: use, interact, walk, attack, break, tick,"
                + " data, button, click, screen, hover, press, type, config, jei, test, stop, and the mod's /club and /clublights.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !launcher.stopped() && (line = in.readLine()) != null; ) launcher.execute(line);
        launcher.stop();
        // Worker threads the mod may have left must not keep the process alive.
        System.exit(0);
    }
}
