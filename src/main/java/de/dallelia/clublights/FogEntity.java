/*
 * runs a fog machine block entity on the server. each tick it records itself in a per-level map
 * that machines() reads back, copies the world fog mode and sets its energy demand. it then pours
 * the fill canister in slot 0 into a 10000 ml tank, and pours the tank into the drain canister in
 * slot 1. the cycle turns supply, fluid and the requested level into an output stored in
 * values[0], which deviceOutput returns and which burns fluid in realistic mode. the two canister
 * slots form the container that FogMachineMenu opens, and each slot change syncs the entity.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class FogEntity extends HeadEntity implements Container, MenuProvider {
	/**
	 * enabled state, temperature, remaining time, trigger latch, last demand and output all live
	 * here, and all of them are saved and clamped on load.
	 */
	public final FogCycle cycle = new FogCycle();
	/** server fog mode, copied from {@link FogMode} every tick. */
	public boolean realistic = true;
	/** whether power and supply were present on the last tick. */
	public boolean hasSupply;
	/** status code computed by the cycle from mode, supply and fluid. */
	public int fogStatus;
	/**
	 * fraction of a millilitre burned but not yet taken from the tank; only whole millilitres are
	 * extracted and the rest carries over, so it stays below 1.
	 */
	private double used;
	/**
	 * first forwarded channel value, captured in deviceOutput and passed to the cycle only while
	 * data is connected.
	 */
	private int requested;
	public ItemStack canister = ItemStack.EMPTY;
	public ItemStack drainCanister = ItemStack.EMPTY;

	/**
	 * one slot of up to 10000 ml that holds only fog fluids; any change marks the entity as
	 * changed so it gets saved.
	 */
	public final FluidStacksResourceHandler tank = new FluidStacksResourceHandler(1, 10000) {
		@Override
		public boolean isValid(int slot, FluidResource resource) {
			return FogFluids.accepted(resource);
		}

		@Override
		protected void onContentsChanged(int slot, FluidStack previous) {
			FogEntity.this.setChanged();
		}
	};

	/** live loaded machines per dimension. */
	private static final java.util.Map<net.minecraft.server.level.ServerLevel, java.util.Map<BlockPos, FogEntity>> LOADED =
			new java.util.WeakHashMap<>();

	/**
	 * skips the removal side effects while the rig runtime is capturing.
	 *
	 * @see RigRuntime
	 */
	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		if (!RigRuntime.capturing) super.preRemoveSideEffects(pos, state);
	}

	/**
	 * loaded machines for the given networks; removed, unloaded or replaced
	 * entities are evicted first.
	 */
	public static java.util.List<FogEntity> machines(net.minecraft.server.level.ServerLevel level, java.util.List<String> networks) {
		// a level with no ticked machine has no bucket, so the result is empty.
		var bucket = LOADED.get(level);
		if (bucket == null) return java.util.List.of();
		// eviction happens on read: removeIf on the values view drops the entries from the map,
		// and tick puts a live entity back on its next tick.
		bucket.values().removeIf(f -> f.isRemoved()
				|| !level.hasChunkAt(f.getBlockPos())
				|| RigRuntime.entity(level, f.getBlockPos()) != f);
		return bucket.values().stream()
				.filter(f -> f.dataConnected && networks.contains(f.network))
				.toList();
	}

	public int fluid() {
		// safe to narrow because the tank never holds more than 10000.
		return (int) tank.getAmountAsLong(0);
	}

	public int fluidKind() {
		return FogFluids.kind(tank.getResource(0));
	}

	public boolean supplied() {
		// demandCost is set from energyCost at the start of each tick, so supply also means the
		// power delivered covers this tick's demand.
		return Infrastructure.supplied((net.minecraft.server.level.ServerLevel) level, worldPosition)
				&& power.consumed >= demandCost;
	}

	public void togglePower() {
		cycle.power(!cycle.enabled);
		sync();
	}

	public void trigger() {
		// burst seconds become ticks at 20 per second, so a setting of 3 gives 60 ticks.
		cycle.trigger(realistic, supplied(), fluid(), FogSettings.BURST_SECONDS.get() * 20);
	}

	/** energy demand while off, bursting, heating up or idling warm. */
	public int energyCost() {
		// off costs 0, bursting costs 60, heating in realistic mode below 200 degrees costs 100,
		// and anything else costs 5; non-realistic mode skips the heating cost.
		return !cycle.enabled ? 0 : cycle.output > 0 ? 60 : realistic && cycle.temperature < 200 ? 100 : 5;
	}

	@Override
	protected int[] deviceOutput(int[] forwarded) {
		requested = forwarded[0];
		return new int[]{cycle.output};
	}

	public static void tick(Level level, BlockPos position, BlockState state, FogEntity entity) {
		// client copies do nothing.
		if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return;
		// put replaces any earlier entity at the same position, so a replaced block entity takes
		// over its slot.
		LOADED.computeIfAbsent(server, k -> new java.util.HashMap<>()).put(position, entity);
		entity.realistic = FogMode.get(level.getServer()).realistic();
		// demand must be set before serverTick so that supplied() compares against this tick's
		// cost.
		entity.demandCost = entity.energyCost();
		serverTick(level, position, state, entity);
		entity.refresh();
		var content = entity.canister.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY);
		if (!content.isEmpty() && FogFluids.capacity(entity.canister) > 0) {
			// without a commit, closing the transaction discards the insert, so a canister the
			// tank cannot take stays unchanged.
			try (var transaction = Transaction.openRoot()) {
				var inserted = entity.tank.insert(0, FluidResource.of(content.copy()), content.getAmount(), transaction);
				if (inserted > 0) {
					transaction.commit();
					var remaining = content.getAmount() - inserted;
					// an emptied canister becomes a blank can of the same size. otherwise it keeps
					// the leftover: 5000 ml poured into a tank holding 7000 inserts 3000 and
					// leaves a 5 l canister with 2000.
					entity.canister = remaining == 0 ? new ItemStack(FogFluids.capacity(entity.canister) == 5000 ? FogFluids.CAN5.get() : FogFluids.CAN10.get())
							: FogFluids.contained(FogFluids.capacity(entity.canister) / 1000,
									FogFluids.kind(FluidResource.of(content.copy())), remaining);
					entity.sync();
				}
			}
		}
		// drains after filling, so fluid poured in on this tick can leave on the same tick.
		entity.drainTank();
		var previous = entity.cycle.output;
		var previousStatus = entity.fogStatus;
		entity.hasSupply = entity.supplied();
		// requests are ignored while data is disconnected, and warm and burst seconds are
		// converted to ticks.
		entity.values[0] = entity.cycle.tick(entity.realistic, entity.hasSupply,
				entity.fluid(), entity.dataConnected ? entity.requested : 0,
				FogSettings.WARM_SECONDS.get() * 20, FogSettings.BURST_SECONDS.get() * 20);
		if (entity.realistic && entity.values[0] > 0) {
			// the per-second rate is scaled by output over 255 and split over 20 ticks: 20 ml/s at
			// output 127 burns about 0.498 ml per tick, so 1 ml leaves roughly every other tick.
			entity.used += FogSettings.ML_PER_SECOND.get() * entity.values[0] / 255.0 / 20.0;
			var amount = (int) entity.used;
			if (amount > 0) {
				entity.used -= amount;
				try (var transaction = Transaction.openRoot()) {
					entity.tank.extract(0, entity.tank.getResource(0), amount, transaction);
					transaction.commit();
				}
			}
		}
		// status is computed after consumption, so it reflects the fluid left after this tick.
		entity.fogStatus = entity.cycle.status(entity.realistic, entity.supplied(), entity.fluid());
		// syncs when the output or the status changes, and every 10 ticks otherwise.
		if (previous != entity.values[0] || previousStatus != entity.fogStatus || level.getGameTime() % 10 == 0) entity.sync();
		else if (level.getGameTime() % 20 == 0) entity.setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("fog_supply", hasSupply);
		output.putBoolean("fog_on", cycle.enabled);
		output.putDouble("fog_temp", cycle.temperature);
		output.putInt("fog_remaining", cycle.remaining);
		output.putBoolean("fog_latch", cycle.needsTrigger);
		output.putInt("fog_last", cycle.lastDemand);
		output.putInt("fog_output", cycle.output);
		output.putInt("fog_status", fogStatus);
		output.putBoolean("fog_realistic", realistic);
		output.putDouble("fog_used", used);
		tank.serialize(output.child("fog_tank"));
		output.store("fog_canister", ItemStack.OPTIONAL_CODEC, canister);
		output.store("fog_drain_canister", ItemStack.OPTIONAL_CODEC, drainCanister);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		hasSupply = input.getBooleanOr("fog_supply", false);
		cycle.enabled = input.getBooleanOr("fog_on", false);
		// load clamps every cycle value to its range: temperature 20 to 200, remaining 0 to 2400,
		// demand and output 0 to 255. a missing latch defaults to needing a trigger.
		cycle.temperature = Math.clamp(input.getDoubleOr("fog_temp", 20.0), 20.0, 200.0);
		cycle.remaining = Math.clamp(input.getIntOr("fog_remaining", 0), 0, 100 * 24);
		cycle.needsTrigger = input.getBooleanOr("fog_latch", true);
		cycle.lastDemand = Math.clamp(input.getIntOr("fog_last", 0), 0, 255);
		cycle.output = Math.clamp(input.getIntOr("fog_output", 0), 0, 255);
		fogStatus = input.getIntOr("fog_status", 0);
		realistic = input.getBooleanOr("fog_realistic", true);
		used = Math.clamp(input.getDoubleOr("fog_used", 0.0), 0.0, 1.0);
		tank.deserialize(input.childOrEmpty("fog_tank"));
		canister = input.read("fog_canister", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		drainCanister = input.read("fog_drain_canister", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
	}

	public void drainTank() {
		// only a single canister is filled.
		if (drainCanister.getCount() != 1) return;
		var capacity = FogFluids.capacity(drainCanister);
		if (capacity == 0 || fluid() == 0) return;
		var current = drainCanister.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY);
		var resource = tank.getResource(0);
		// a canister that already holds a different fluid is left alone.
		if (!current.isEmpty() && !FluidResource.of(current.copy()).equals(resource)) return;
		// takes what fits or what is there: a 10 l canister with 4000 ml and a tank with 3000
		// takes min(6000, 3000) = 3000 and ends with 7000.
		var amount = Math.min(capacity - current.getAmount(), fluid());
		if (amount <= 0) return;
		// the kind is read before extracting, because emptying the tank loses its resource.
		var kind = fluidKind();
		try (var transaction = Transaction.openRoot()) {
			var extracted = tank.extract(0, resource, amount, transaction);
			if (extracted > 0) {
				transaction.commit();
				drainCanister = FogFluids.contained(capacity / 1000, kind, current.getAmount() + extracted);
				sync();
			}
		}
	}

	@Override
	public int getContainerSize() {
		return 2;
	}

	@Override
	public boolean isEmpty() {
		return canister.isEmpty() && drainCanister.isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot == 0 ? canister : slot == 1 ? drainCanister : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		// split shrinks the stored stack in place, so the slot field keeps the remainder.
		var removed = getItem(slot).split(amount);
		sync();
		return removed;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		var removed = getItem(slot);
		setItem(slot, ItemStack.EMPTY);
		return removed;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot == 0) canister = stack;
		else if (slot == 1) drainCanister = stack;
		else return;
		sync();
	}

	@Override
	public void clearContent() {
		canister = drainCanister = ItemStack.EMPTY;
		sync();
	}

	@Override
	public boolean stillValid(Player player) {
		// the menu closes once another entity sits at this position or the player moves out of
		// range.
		return RigRuntime.entity(level, worldPosition) == this && RigRuntime.close(this, player);
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.clublights.fog_machine");
	}

	@Override
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new FogMachineMenu(id, inventory, this);
	}

	public FogEntity(BlockPos position, BlockState state) {
		super(ClubLights.FOG_ENTITY.get(), position, state);
		// one value, the fog output written in tick.
		values = new int[1];
	}

	@Override
	public int footprint() {
		return 1;
	}
}
