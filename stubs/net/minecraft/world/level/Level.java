// Stand-in of the host (net.minecraft.world.level): a flat world's blocks, block entities, entities and ticks.
package net.minecraft.world.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelReader, LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /**
     * Build height is fixed at -64 to 319 for every dimension; the game takes these bounds from
     * the dimension type.
     */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final WorldBorder WORLD_BORDER = new WorldBorder();
    private static final FuelValues FUEL_VALUES = new FuelValues();
    private static final FluidState NO_FLUID = new FluidState();
    private static final FluidState WATER_SOURCE = new FluidState() {
        @Override public boolean isSource() { return true; }
    };

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create(System.nanoTime());
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public Level() { this(null, OVERWORLD, false); }

    protected Level(MinecraftServer server, ResourceKey<Level> dimension, boolean clientSide) {
        this.server = server;
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public MinecraftServer getServer() { return server; }
    /**
     * Returns RegistryAccess.EMPTY, not the loaded registries that the game's level gives.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public FuelValues fuelValues() { return FUEL_VALUES; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public int getMinY() { return MIN_Y; }
    public int getMaxY() { return MAX_Y; }
    public WorldBorder getWorldBorder() { return WORLD_BORDER; }
    /**
     * Every position inside the border counts as loaded here, while the game answers true only for
     * chunks actually loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return WORLD_BORDER.isWithinBounds(pos); }
    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    private boolean outsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() > MAX_Y; }

    // Stone up to y 0, air above.
    private static BlockState generated(BlockPos pos) {
        return (pos.getY() <= 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (outsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos);
        return state != null ? state : generated(pos);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public java.util.Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    /**
     * Any water state is a source here, whatever its level, and waterlogged blocks give no fluid;
     * in the game only level 0 water is a source and waterlogged blocks hold a water source.
     */
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).is(Blocks.WATER) ? WATER_SOURCE : NO_FLUID; }

    // A changed block loses its block entity (after preRemoveSideEffects) and gets a new one from newBlockEntity;
    // affectNeighborsAfterRemoval runs on the server for every change of state.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: unlike the game, this never updates neighbours or shapes, never
        // syncs clients and never calls onPlace on the new state.
        if (outsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean blockChanged = old.getBlock() != state.getBlock();
        BlockEntity oldEntity = blockEntities.get(pos);
        boolean removeEntity = oldEntity != null && (blockChanged || !state.hasBlockEntity());
        if (removeEntity && !clientSide) oldEntity.preRemoveSideEffects(pos, old);
        if (state == generated(pos)) blocks.remove(pos);
        else blocks.put(pos, state);
        if (removeEntity) blockEntities.remove(pos, oldEntity);
        else if (oldEntity != null) oldEntity.setBlockState(state);
        if (this instanceof ServerLevel serverLevel) old.affectNeighborsAfterRemoval(serverLevel, pos, false);
        if (removeEntity) oldEntity.setRemoved();
        if (getBlockState(pos) == state && state.getBlock() instanceof BaseEntityBlock block && !blockEntities.containsKey(pos)) {
            BlockEntity entity = block.newBlockEntity(pos, state);
            if (entity != null) {
                entity.setLevel(this);
                blockEntities.put(pos, entity);
                entity.onLoad();
            }
        }
        return true;
    }

    /**
     * Unlike the game, this plays no break effect, drops items at the exact block centre without
     * the game's random spread, and always leaves air instead of the block's fluid, so a
     * waterlogged block does not turn to water.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !clientSide) {
            for (ItemStack stack : blockDrops(state))
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // Reads data/<ns>/loot_table/blocks/<path>.json: per roll of each pool whose block_state_property conditions
    // hold, one item entry, with set_count.
    private List<ItemStack> blockDrops(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return drops;
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        JsonObject table;
        try (InputStream in = Level.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return drops;
            table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not read loot table " + path + ": " + e);
            return drops;
        }
        for (JsonElement poolElement : array(table, "pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!holds(array(pool, "conditions"), state)) continue;
            int rolls = number(pool.get("rolls"), 1);
            for (int roll = 0; roll < rolls; roll++) {
                JsonObject entry = pickEntry(array(pool, "entries"));
                if (entry == null || !entry.has("name") || !entry.get("type").getAsString().endsWith("item")) continue;
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
                if (item == null) continue;
                int count = 1;
                for (JsonElement f : array(entry, "functions")) {
                    JsonObject function = f.getAsJsonObject();
                    if (function.get("function").getAsString().endsWith("set_count")) count = number(function.get("count"), 1);
                }
                if (count > 0) drops.add(new ItemStack(item, count));
            }
        }
        return drops;
    }

    private static boolean holds(JsonArray conditions, BlockState state) {
        for (JsonElement c : conditions) {
            JsonObject condition = c.getAsJsonObject();
            // Conditions of any other type, such as match_tool or survives_explosion, are passed
            // over as if they held, whereas the game checks them.
            if (!condition.get("condition").getAsString().endsWith("block_state_property")) continue;
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                var property = state.getBlock().stateDefinition.getProperty(wanted.getKey());
                if (property == null || !property.getValue(wanted.getValue().getAsString()).equals(Optional.of(state.getValue(property))))
                    return false;
            }
        }
        return true;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject pickEntry(JsonArray entries) {
        int total = 0;
        for (JsonElement e : entries) total += number(e.getAsJsonObject().get("weight"), 1);
        if (total <= 0) return null;
        int pick = random.nextInt(total);
        for (JsonElement e : entries) {
            pick -= number(e.getAsJsonObject().get("weight"), 1);
            if (pick < 0) return e.getAsJsonObject();
        }
        return null;
    }

    // A number, or a {min, max} range picked uniformly.
    private int number(JsonElement value, int fallback) {
        if (value == null) return fallback;
        if (value.isJsonPrimitive()) return (int) value.getAsDouble();
        JsonObject range = value.getAsJsonObject();
        if (!range.has("min") || !range.has("max")) return fallback;
        int min = (int) range.get("min").getAsDouble(), max = (int) range.get("max").getAsDouble();
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    /**
     * Does nothing here; the game's server level passes the change on to clients watching the
     * block.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * Does nothing here, unlike the game, which calls neighborChanged on the six adjacent blocks.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {}

    /**
     * Only the block's own signal is read; the game also takes the strongest direct signal into a
     * redstone-conducting block.
     */
    public int getSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getSignal(this, pos, direction); }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    // Nothing is cached, so there is nothing to forget.
    public void invalidateCapabilities(BlockPos pos) {}

    public void playSound(Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick tick : scheduledTicks) if (tick.pos().equals(pos) && tick.block() == block) return;
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    protected void runScheduledTicks() {
        if (!(this instanceof ServerLevel serverLevel)) return;
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick tick : scheduledTicks) if (tick.due() <= gameTime) due.add(tick);
        scheduledTicks.removeAll(due);
        due.sort((a, b) -> Long.compare(a.due(), b.due()));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(serverLevel, tick.pos(), random);
        }
    }

    protected void tickBlockEntities() {
        for (BlockEntity entity : new ArrayList<>(blockEntities.values())) {
            if (!entity.isRemoved() && blockEntities.get(entity.getBlockPos()) == entity) tickBlockEntity(entity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        BlockState state = entity.getBlockState();
        if (!(state.getBlock() instanceof BaseEntityBlock block) || !entity.getType().isValid(state)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        return found;
    }

    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player player && !player.isRemoved()) players.add(player);
        return players;
    }

    // With excludeCreative, creative players don't count; spectators never do.
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean excludeCreative) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            if (player.isSpectator() || excludeCreative && player.isCreative()) continue;
            double d = player.distanceToSqr(x, y, z);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    // Walks the blocks along the ray and returns the nearest face hit of their shapes (and, when asked, of water).
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dtx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x);
        double dty = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y);
        double dtz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * dtx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * dty;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * dtz;
        for (int steps = 0; steps < 100_000; steps++) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z), from, d);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += dtx; }
            else if (ty <= tz) { y += sy; ty += dty; }
            else { z += sz; tz += dtz; }
        }
        Direction back = Direction.values()[0];
        double best = -1;
        for (Direction dir : Direction.values()) {
            double dot = -(dir.getStepX() * d.x + dir.getStepY() * d.y + dir.getStepZ() * d.z);
            if (dot > best) { best = dot; back = dir; }
        }
        return BlockHitResult.miss(to, back, BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 d) {
        BlockState state = getBlockState(pos);
        List<AABB> boxes = new ArrayList<>();
        for (AABB box : context.getBlockShape(state, this, pos).toAabbs()) boxes.add(box.move(pos));
        // A water source is a full cube here; the game clips against the fluid's own shape, 8/9 of
        // a block tall unless water lies above.
        if (context.getFluid() != ClipContext.Fluid.NONE && getFluidState(pos).isSource()) boxes.add(new AABB(pos));
        BlockHitResult nearest = null;
        double nearestT = Double.MAX_VALUE;
        for (AABB box : boxes) {
            double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
            Direction face = null;
            double[] start = {from.x, from.y, from.z}, step = {d.x, d.y, d.z};
            double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
            Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                if (Math.abs(step[axis]) < 1.0E-12) {
                    missed = start[axis] < min[axis] || start[axis] > max[axis];
                    continue;
                }
                double t1 = (min[axis] - start[axis]) / step[axis], t2 = (max[axis] - start[axis]) / step[axis];
                double near = Math.min(t1, t2), far = Math.max(t1, t2);
                if (near > enter) {
                    enter = near;
                    face = faces[axis][step[axis] > 0 ? 0 : 1];
                }
                exit = Math.min(exit, far);
            }
            // A ray that starts inside a box gets no hit from it, since enter is below 0; the
            // game's shape clip reports such a start as an inside hit.
            if (missed || face == null || enter > exit || enter < 0 || enter > 1 || enter >= nearestT) continue;
            nearestT = enter;
            nearest = new BlockHitResult(from.add(d.scale(enter)), face, pos, false);
        }
        return nearest;
    }
}
