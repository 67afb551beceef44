// Stand-in of the host (net.minecraft.server.level): the server's level; it ticks and mirrors its blocks and entities to the client level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    // Each entity (players aside) and its copy on the client level.
    private final Map<Entity, Entity> clientCopies = new IdentityHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension, false);
        java.nio.file.Path root = server.getWorldPath(LevelResource.ROOT);
        if (!dimension.equals(OVERWORLD))
            root = root.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
        dataStorage = new DimensionDataStorage(root.resolve("data"));
    }

    public void tick() {
        gameTime++;
        tickBlockEntities();
        runScheduledTicks();
        tickEntities();
        // Only the Post tick event is posted here; NeoForge also posts a LevelTickEvent.Pre before
        // each level ticks.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        syncClientCopies();
    }

    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        ClientLevel client = clientLevel();
        Entity copy = client == null || entity instanceof Player ? null : entity.getType().create(client);
        if (copy != null) {
            clientCopies.put(entity, copy);
            copyToClient(entity, copy);
            client.addFreshEntity(copy);
        }
        return true;
    }

    // The client's copies follow the server's entities: position, box and data; removed ones go.
    private void syncClientCopies() {
        clientCopies.entrySet().removeIf(e -> {
            if (e.getKey().isRemoved()) e.getValue().discard();
            else copyToClient(e.getKey(), e.getValue());
            return e.getKey().isRemoved();
        });
    }

    private static void copyToClient(Entity entity, Entity copy) {
        copy.setPos(entity.position());
        copy.setBoundingBox(entity.getBoundingBox());
        copy.entityData.assignValues(entity.entityData);
    }

    private ClientLevel clientLevel() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel client = minecraft == null ? null : minecraft.level;
        return client == null || !client.dimension().equals(dimension()) ? null : client;
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player player : super.players()) if (player instanceof ServerPlayer serverPlayer) players.add(serverPlayer);
        return players;
    }

    /**
     * Every successful change is mirrored to the client whatever the flags; in the game only
     * changes with flag 2 set are sent to clients.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (!super.setBlock(pos, state, flags)) return false;
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    // Gives the client level the block and the block entity's update packet, as the network would.
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel client = minecraft == null ? null : minecraft.level;
        if (client == null || !client.dimension().equals(dimension())) return;
        BlockState current = getBlockState(pos);
        if (client.getBlockState(pos) != current) client.setBlock(pos, current, flags);
        BlockEntity entity = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = entity == null ? null : entity.getUpdatePacket();
        BlockEntity copy = client.getBlockEntity(pos);
        if (packet != null && copy != null && copy.getType() == entity.getType())
            copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, client.registryAccess(), packet.getTag()));
    }
}
