/*
 * Holds a fixture's patch (network and 1-based DMX start address), its power port, its follow
 * target and its latest channel values, and recomputes the values on the server. serverTick
 * services power and data routing every tick. It then calls refresh on a staggered five-tick
 * cadence, or whenever floor, show, sound, switch or follow state is active. refresh samples the
 * universe through the show layers, masks the result for power and blackout, aims for follow,
 * scales by live intensity, and pushes an update only when something changed. stateTag reuses
 * saveAdditional through the writingState flag to produce a smaller tag.
 */
package de.dallelia.clublights;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class HeadEntity extends BlockEntity {
	/**
	 * Its powered, wired, consumed and universe fields are read and written directly in this
	 * class.
	 */
	public final PowerPort power = new PowerPort(this, 40_000);
	public String legacyNetwork = "";
	public boolean legacyCaptured;
	/**
	 * Overwritten every server tick by Infrastructure.route.
	 */
	public boolean dataConnected = true;
	public String network = "";
	/**
	 * demandCost is recomputed in refresh and passed to Infrastructure.service on the next tick.
	 */
	public int address = 1, demandCost;
	/**
	 * Channel levels. When loaded they are clamped to 0..255, and a state tag is accepted only if
	 * its length equals footprint().
	 */
	public int[] values = new int[10];
	/**
	 * -1 means no demo start applies.
	 */
	public long demoStart = -1;
	/**
	 * availableNetworks is a comma-joined list of up to 64 universe names. follow is either a
	 * player name or three space-separated coordinates.
	 */
	public String availableNetworks = "", follow = "";
	/**
	 * Either empty or exactly four values, which loadAdditional enforces.
	 */
	public int[] followLook = new int[0];
	/**
	 * getUpdatePacket clears fullPacketPending, and syncState checks it to choose between a full
	 * block update and the state queue.
	 */
	private boolean statePacket, fullPacketPending, writingState;
	/**
	 * MIN_VALUE forces the network name list to be built on the first refresh.
	 */
	private long networkNamesAt = Long.MIN_VALUE;
	private String networkNamesScope = "";

	public HeadEntity(BlockPos position, BlockState state) {
		this(ClubLights.HEAD_ENTITY.get(), position, state);
		// footprint() reads the block state, which is only available after the super call. Only
		// this constructor resizes the array; the protected one keeps the ten slots from the field
		// initialiser.
		values = new int[footprint()];
	}

	protected HeadEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
		super(type, position, state);
	}

	public boolean spot() {
		return getBlockState().is(ClubLights.SPOT.get());
	}

	/** Returns this fixture's DMX footprint. */
	public int footprint() {
		return spot() ? 12 : Dmx.FOOTPRINT;
	}

	/** Last usable start address that keeps every channel inside the 512-slot DMX universe. */
	public int maxAddress() {
		// For a 12-channel spot with Dmx.SIZE 512, this gives 512 − 12 + 1 = 501, so channels 501
		// to 512 are the last that fit.
		return Dmx.SIZE - footprint() + 1;
	}

	/** Assigns the network and 1-based DMX start address. */
	public void patch(String net, int addr) {
		if (addr < 1 || addr > maxAddress()) {
			throw new IllegalArgumentException("DMX-Adresse muss 1.." + maxAddress() + " sein.");
		}
		network = net; address = addr;
		// A wired fixture on a network shaped like c<hex>_u<digits> takes its universe from the
		// digits after the last 'u'; for example "c1f_u3" gives 3.
		if (power.wired && net.matches("c[a-f0-9]+_u[0-9]+")) {
			power.universe = Integer.parseInt(net.substring(net.lastIndexOf('u') + 1));
		}
		// Floor fixtures record the patch as legacy and parse the universe after the last
		// underscore whether wired or not. A non-numeric suffix leaves the universe unchanged.
		if (this instanceof FloorEntity) { legacyNetwork = net; legacyCaptured = true;
			int i = net.lastIndexOf('_');
			try { power.universe = Integer.parseInt(net.substring(i + 1)); } catch (Exception ignored) {} }
		refresh();
	}
	public static void serverTick(Level level, BlockPos pos, BlockState state, HeadEntity head) {
		// These values are captured before servicing so that power, wiring or link changes can be
		// detected afterwards.
		if (level instanceof ServerLevel sl) { boolean before = head.power.powered,
				mode = head.power.wired, linked = head.dataConnected;
			// Demand is zero for desks. Fog fixtures always ask for demandCost, and other fixtures
			// only while data is linked.
			Infrastructure.service(sl, pos, head.power, head instanceof DeskEntity ? 0
					: head instanceof FogEntity ? head.demandCost
					: head.dataConnected ? head.demandCost : 0, false);
			if (head instanceof DeskEntity desk) { boolean supply = Infrastructure.supplied(sl, pos);
				// For desks, powered is replaced by supply combined with the console switch.
				desk.updateStartup(sl, supply); head.power.powered = supply && desk.consolePower.on; }
			// On the tick power drops while the console is switched on, the desk runs powerLost.
			if (before && !head.power.powered && head instanceof DeskEntity desk && desk.consolePower.on) {
				desk.powerLost(sl);
			}
			head.dataConnected = Infrastructure.route(sl, head);
			// A full resync happens only when power, wiring mode or data link actually changed.
			if (before != head.power.powered || mode != head.power.wired || linked != head.dataConnected) { head.refresh(); head.sync(); } }
		// Floor fixtures go on to refresh only on every second tick while music is active, and on
		// every fourth tick otherwise. Power servicing above still runs every tick.
		if (head instanceof FloorEntity && level instanceof ServerLevel floorLevel
				&& level.getGameTime() % (FloorData.get(floorLevel).musicActive(Infrastructure.floorNetwork(head))
						? 2L : 4L) != 0) return;
		// Adding pos.asLong spreads fixtures across the five-tick cycle instead of refreshing them
		// all on the same tick.
		if (Math.floorMod(level.getGameTime() + pos.asLong(), 5) == 0
				|| level instanceof ServerLevel server
						&& (FloorData.get(server).active(Infrastructure.floorNetwork(head))
								|| ShowData.get(server).active(head.network)
								|| SoundToLight.get(server).active(head.network)
								|| SwitchData.get(server).active(head.network) || !head.follow.isEmpty())) {
			head.refresh();
		}
	}
	public void refresh() {
		if (level instanceof ServerLevel server) {
			LightingData data = LightingData.get(server);
			// All time values come from the overworld clock, so fixtures in every dimension share
			// one timeline.
			ShowData.get(server).finish(server.getServer().overworld().getGameTime(), data);
			if (!(this instanceof DeskEntity)) {
				// The key is "dimension:pos" and the label is a type letter followed by the
				// address, for example "s5" for a spot at address 5.
				data.registerFixture(server.dimension() + ":" + worldPosition.asLong(), network,
						(this instanceof StageEffectEntity fx ? fx.fire() ? "e" : "c"
								: this instanceof BarEntity ? "b" : this instanceof FloorEntity
										? footprint() == 6 ? "g" : "t" : this instanceof FogEntity ? "f"
										: this instanceof LaserEntity ? "l" : spot() ? "s" : "h") + address,
						server.getServer().overworld().getGameTime());
			}
			LightingData.Universe u = data.get(network);
			int[] next = new int[footprint()]; long start = -1;
			// Without a universe, or when a non-desk fixture has no data link, next stays all
			// zeros.
			if (u != null && (this instanceof DeskEntity || dataConnected)) {
				ShowData shows = ShowData.get(server);
				if (!(this instanceof DeskEntity) && !(this instanceof LaserEntity)
						&& (footprint() == Dmx.FOOTPRINT || spot())) shows.register(network, address);
				if (spot()) { shows.registerDiscrete(network, address + 9); shows.registerDiscrete(network, address + 10); }
				else if (this instanceof LaserEntity) shows.registerDiscrete(network, address + 10);
				// Layers apply in a fixed order, each taking the previous output: the show sample
				// of the universe, then sound-to-light, then floor, then switch.
				List<Integer> output = SoundToLight.get(server).sample(server, network,
						server.getServer().overworld().getGameTime(), shows.sample(network,
								server.getServer().overworld().getGameTime(), u.channels()));
				output = FloorData.get(server).sample(server, Infrastructure.floorNetwork(this),
						server.getServer().overworld().getGameTime(), output, network);
				output = SwitchData.get(server).sample(server, network, server.getServer().overworld().getGameTime(), output);
				// address - 1 turns the 1-based DMX address into a list index.
				for (int j = 0; j < next.length; j++) next[j] = output.get(address - 1 + j);
				// Blackout clears channel 0, and also channel 5 on six-channel floor fixtures.
				if (!(this instanceof DeskEntity) && SwitchData.get(server).blackout(network)) { next[0] = 0; if (this instanceof FloorEntity && next.length == 6) next[5] = 0; }
				// The demo start is used only when neither a show nor sound-to-light is active on
				// the network.
				start = !shows.active(network) && !SoundToLight.get(server).active(network) ? u.demoStart() : -1L;
			}
			if (this instanceof StageEffectEntity fx) { if (!SwitchData.get(server).blackout(network)) StageOverrides.get(server).apply(network, fx, next); }
			if (!(this instanceof DeskEntity)) next = SwitchData.get(server).fixture(network,
					new Programmer.Fixture(this instanceof StageEffectEntity fx ? fx.fire() ? 'e' : 'c' : this instanceof BarEntity ? 'b'
							: this instanceof FloorEntity ? footprint() == 6 ? 'g' : 't'
							: this instanceof FogEntity ? 'f' : this instanceof LaserEntity ? 'l' : spot() ? 's' : 'h', address), next);
			// A stored follow look replaces the first four channels unless the network is blacked
			// out.
			if (!follow.isEmpty() && followLook.length == 4 && !SwitchData.get(server).blackout(network)) System.arraycopy(followLook, 0, next, 0, 4);
			// Demand is zero when channel 0 is dark, no demo runs and no six-channel floor has
			// channel 5 lit. Otherwise floors cost 2 and other fixtures 12, while fog always uses
			// energyCost.
			demandCost = this instanceof FogEntity f ? f.energyCost()
					: next[0] <= 0 && start < 0 && !(this instanceof FloorEntity && next.length == 6 && next[5] > 0) ? 0 : this instanceof FloorEntity ? 2 : this instanceof FogEntity ? 30 : 12;
			// Stage effects keep channels 1 and 2 from the previous values with channel 0 forced
			// to zero; every other fixture goes all dark.
			if (!power.powered || !dataConnected || !(this instanceof DeskEntity) && demandCost > 0 && power.consumed < demandCost) {
				next = this instanceof StageEffectEntity ? new int[] { 0, values[1], values[2] } : new int[footprint()];
				start = -1;
			}
			String names = availableNetworks; long now = server.getGameTime();
			// The list is rebuilt at most every 100 ticks unless the network changes. Wired
			// fixtures see only names sharing the prefix before "_u"; a network without "_u" keeps
			// only names starting with "_u".
			if (networkNamesAt == Long.MIN_VALUE || now - networkNamesAt >= 100 || !network.equals(networkNamesScope)) {
				names = String.join(",", data.names().stream().filter(name -> !power.wired
						|| name.startsWith(network.substring(0, Math.max(0, network.lastIndexOf("_u"))) + "_u"))
						.sorted().limit(64).toList());
				networkNamesAt = now; networkNamesScope = network;
			}
			next = deviceOutput(next);
			if (!(this instanceof DeskEntity)) {
				// Live intensity scales only the level channels, which are channel 0 and, on
				// six-channel floors, channel 5.
				double live = LiveShow.intensity(server.getServer(), network);
				next[0] = (int) Math.round(next[0] * live);
				if (this instanceof FloorEntity && next.length == 6) next[5] = (int) Math.round(next[5] * live);
			}
			// Desks and fog send full syncs, while other fixtures use the lighter state path.
			boolean changed = !Arrays.equals(next, values) || start != demoStart || !names.equals(availableNetworks);
			values = next; demoStart = start; availableNetworks = names;
			if (changed) {
				if (this instanceof DeskEntity || this instanceof FogEntity) sync();
				else syncState();
			}
		}
	}

	/** Aims a plain head's pan and tilt at the followed player or coordinates. */
	protected int[] deviceOutput(int[] next) {
		// Only plain heads and spots with at least ten channels are aimed; every other case
		// returns next untouched.
		if (follow.isEmpty() || !(level instanceof ServerLevel server)
				|| this instanceof LaserEntity || this instanceof FogEntity
				|| this instanceof FloorEntity || this instanceof BarEntity
				|| this instanceof StageEffectEntity || next.length < 10) return next;
		Vec3 target = null;
		// A player name is tried first and counts only if that player is in this level. Otherwise
		// follow is parsed as "x y z", and anything unparsable leaves the channels unchanged.
		ServerPlayer player = server.getServer().getPlayerList().getPlayerByName(follow);
		if (player != null && player.level() == server) target = player.getEyePosition();
		else {
			String[] parts = follow.split(" ");
			if (parts.length == 3) try {
				target = new Vec3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
						Double.parseDouble(parts[2]));
			} catch (NumberFormatException ignored) {}
		}
		if (target == null) return next;
		BlockState state = getBlockState();
		Direction mount = state.getValue(HeadBlock.MOUNT);
		int spin = state.getValue(HeadBlock.SPIN);
		RigPose rig = RigRuntime.pose(level, worldPosition, 0);
		Vec3 origin = rig.point(Vec3.atLowerCornerOf(worldPosition).add(HeadMount.pivot(mount)));
		Vec3 dir = target.subtract(origin).normalize();
		// The dot products give the target direction in the fixture's local frame, with each local
		// axis passed through the rig pose.
		double x = dir.dot(rig.direction(HeadMount.rotate(mount, spin, new Vec3(1, 0, 0))));
		double y = dir.dot(rig.direction(HeadMount.rotate(mount, spin, new Vec3(0, 1, 0))));
		double z = dir.dot(rig.direction(HeadMount.rotate(mount, spin, new Vec3(0, 0, 1))));
		// Pan is the heading around local Y from 0 to 360. Tilt is the angle from local Y, clamped
		// to 0..90.
		double pan = (Math.toDegrees(Math.atan2(x, z)) + 360) % 360;
		double tilt = Math.clamp(Math.toDegrees(Math.acos(Math.clamp(y, -1, 1))), 0, 90);
		// 16-bit pan over 540 degrees and tilt over 180 degrees, written as coarse/fine pairs.
		int p = (int) Math.round(pan * 65_535 / 540), t = (int) Math.round((tilt + 90) * 65_535 / 180);
		// For example, pan 90 gives round(10922.5) = 10923, which is coarse 42 and fine 171. Tilt
		// 0 gives 32768, which is coarse 128 and fine 0.
		next[4] = p >>> 8; next[5] = p & 255; next[6] = t >>> 8; next[7] = t & 255;
		return next;
	}

	/** Updates dynamic fixture state without replacing the block-entity record. */
	private void syncState() {
		// Fixtures owned by a rig mark the owner dirty and always go through the queue.
		if (RigRuntime.owner(level, worldPosition) != null) {
			RigRuntime.owner(level, worldPosition).setChanged(); ShowUpdates.queue(this); return;
		}
		// While a full packet is pending, a block update is sent so the client gets the complete
		// record; otherwise only the state is queued.
		setChanged(); if (fullPacketPending) {
			if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		} else {
			ShowUpdates.queue(this);
		}
	}

	/** NBT changes do not notify clients automatically; this sends a full update. */
	public void sync() {
		// Setting statePacket to false makes getUpdatePacket send the full tag. If RigRuntime.sync
		// handles the fixture, no block update is sent here.
		fullPacketPending = true; statePacket = false;
		if (RigRuntime.sync(this)) return;
		setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
	}

	/** Tag holding only the dynamic show state. */
	CompoundTag stateTag(net.minecraft.core.HolderLookup.Provider provider) {
		// The finally block resets the flag even when saving throws, so later saves write the full
		// record.
		writingState = true;
		try { return saveWithoutMetadata(provider); }
		finally { writingState = false; }
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		if (writingState) {
			// This marker tells loadAdditional to take its short path and leave the patch fields
			// alone.
			output.putBoolean("show_state", true);
			output.putIntArray("values", values);
			output.putLong("demo_start", demoStart);
			output.putBoolean("wire_powered", power.powered);
			output.putBoolean("data_link", dataConnected);
			return;
		}
		output.putString("follow", follow);
		output.putIntArray("follow_look", followLook);
		power.save(output);
		output.putBoolean("data_link", dataConnected);
		output.putString("legacy_network", legacyNetwork);
		output.putBoolean("legacy_captured", legacyCaptured);
		output.putString("network", network);
		output.putInt("address", address);
		output.putIntArray("values", values);
		output.putLong("demo_start", demoStart);
		output.putString("networks", availableNetworks);
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		if (input.getBooleanOr("show_state", false)) {
			// Values of the wrong length are ignored and the current values kept, for example
			// after the block state changed its footprint.
			int[] incoming = input.getIntArray("values").orElse(values);
			if (incoming.length == footprint()) {
				values = incoming.clone();
				for (int j = 0; j < values.length; j++) values[j] = Math.clamp(values[j], 0, 255);
			}
			demoStart = input.getLongOr("demo_start", demoStart);
			power.powered = input.getBooleanOr("wire_powered", power.powered);
			dataConnected = input.getBooleanOr("data_link", dataConnected);
			return;
		}
		follow = input.getStringOr("follow", ""); followLook = input.getIntArray("follow_look").orElse(new int[0]);
		// Any stored follow look that is not exactly four entries is dropped.
		if (followLook.length != 4) followLook = new int[0]; else for (int j = 0; j < 4; j++)
			followLook[j] = Math.clamp(followLook[j], 0, 255);
		power.load(input);
		dataConnected = input.getBooleanOr("data_link", true);
		legacyNetwork = input.getStringOr("legacy_network", "");
		legacyCaptured = input.getBooleanOr("legacy_captured", false);
		network = input.getStringOr("network", "");
		// An out-of-range address is clamped; for example, a stored 510 on a spot becomes 501.
		address = Math.clamp(input.getIntOr("address", 1), 1, maxAddress());
		// Stored arrays may be shorter than the footprint; missing channels stay zero.
		int[] loaded = input.getIntArray("values").orElse(new int[10]);
		values = new int[footprint()];
		for (int j = 0; j < Math.min(footprint(), loaded.length); j++) values[j] = Math.clamp(loaded[j], 0, 255);
		demoStart = input.getLongOr("demo_start", -1L);
		availableNetworks = input.getStringOr("networks", "");
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
		return saveWithoutMetadata(provider);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		ClientboundBlockEntityDataPacket packet = statePacket
				? ClientboundBlockEntityDataPacket.create(this, (entity, provider) -> stateTag(provider))
				: ClientboundBlockEntityDataPacket.create(this);
		// Clearing the flag sends later syncState calls back to the state queue.
		fullPacketPending = false;
		return packet;
	}
}
