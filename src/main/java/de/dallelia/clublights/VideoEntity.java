/*
 * Block entity used by two block kinds taken from the block: kind 2 runs as a desk that follows a
 * connected music source and exposes its playback position, energy and spectrum, while kind 1 runs
 * as a receiver that finds its wall of panels and mirrors one matching desk. The static tick
 * forwards to serverTick on the server, which draws power, runs a boot countdown and, every fifth
 * game tick, refreshes the kind-specific state and calls sync. Player actions arrive through
 * control, which validates input, changes fields and also syncs. Saved data and the client update
 * tag share saveAdditional and loadAdditional.
 */
package de.dallelia.clublights;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class VideoEntity extends BlockEntity {
	public final PowerPort power = new PowerPort(this, 40_000);
	public boolean on;
	public boolean dj = true;
	public boolean visual = true;
	public boolean loop = true;
	public boolean playing;
	public int first = 1;
	public int last = 1;
	public int music = 1;
	public int brightness = 100;
	public int fit;
	public int bootTicks = 200;
	/**
	 * Kept in -1..4 by control and by loading; -1 fails the held >= 0 test in receiverTick, and a
	 * receiver copies the desk's value while showing the test stage.
	 */
	public int held = -1;
	public int view;
	/**
	 * Game time when the current boot began, or -1 while off or unpowered; ready() measures
	 * bootTicks from here.
	 */
	public long bootStart = -1L;
	/**
	 * Either -1 or the game time a 200-tick test stage begins; a desk sets it to the moment its
	 * boot ends.
	 */
	public long testStart = -1L;
	public long clock;
	/**
	 * Game time at which position was last written, sent alongside it.
	 */
	public long positionTick;
	public double position;
	public double length;
	/**
	 * Seconds; with manualStart and playing, currentManual derives the live manual position.
	 */
	public double manualPosition;
	public String selected = "";
	public String clip = "";
	public String status = "video.off";
	/**
	 * On a panel, the position of the receiver that claimed it, or null when unclaimed.
	 */
	public BlockPos receiver;
	/**
	 * Zero-based tile of a panel within its wall, set by the receiver in assignWall.
	 */
	public int tileX;
	public int tileY;
	public int wallWidth = 1;
	public int wallHeight = 1;
	public long sourcePos;
	public long stageStart = -1L;
	public int stageDuration;
	public String extension = "";
	/**
	 * Last VideoWall.revision this receiver acted on; any mismatch triggers wall re-detection in
	 * serverTick.
	 */
	private long revision = -1L;
	/**
	 * Power state from the previous tick, so serverTick can tell when power has just come back.
	 */
	private boolean previousPower;
	/**
	 * Panels from the last detection; used to release them on the next detection and to size the
	 * receiver's power cost.
	 */
	private List<BlockPos> wall = List.of();
	private long manualStart;
	/**
	 * Preparation for the song whose id is in analysisId; it is replaced only when the source id
	 * changes, so a song is prepared once while it stays current.
	 */
	private CompletableFuture<PreparedSongs.Prepared> analysis;
	private String analysisId = "";
	/**
	 * Starts non-empty so a receiver reports a wall problem until its first detection runs.
	 */
	private String wallError = "video.no_panels";
	public int energy;
	public int visualStyle;
	/**
	 * Always sized 36; loading pads or trims to that length and clamps each bin to 0..255.
	 */
	public int[] spectrum = new int[36];
	public VideoEntity(BlockPos pos, BlockState state) {
		super(VideoContent.ENTITY.get(), pos, state);
	}
	public int kind() {
		return ((VideoBlock) getBlockState().getBlock()).kind;
	}
	/**
	 * All five conditions must hold; e.g. bootStart 1000 with bootTicks 350 becomes ready at game
	 * time 1350.
	 */
	public boolean ready() {
		return on && power.powered && bootStart >= 0L && level != null && level.getGameTime() - bootStart >= bootTicks;
	}
	/**
	 * Clearing bootStart and testStart makes serverTick begin a fresh boot on its next tick while
	 * on; a desk draws 300 + nextInt(101), i.e. 300 to 400 ticks, and a receiver resets to 200.
	 */
	public void toggle() {
		on = !on;
		bootStart = -1L;
		testStart = -1L;
		if (on && kind() == 2) bootTicks = 300 + ((ServerLevel) level).getRandom().nextInt(101);
		// Receivers keep their fixed short signal search time.
		else if (kind() == 1) bootTicks = 200;
		sync();
	}
	/**
	 * Runs only on the server; actions other than 0, 1 and 9 are rejected before the switch, and
	 * each accepted action ends in sync so clients receive the new state.
	 */
	public void control(int action, String id, String text, long value) {
		if (!(level instanceof ServerLevel serverLevel)) return;
		if (action != 0 && action != 1 && action != 9) {
			// Only configure, power and visual style are enabled for now.
			throw new IllegalArgumentException("Coming soon");
		}
		switch (action) {
			case 0 -> {
				Config c = MediaLibrary.JSON.fromJson(text, Config.class);
				// A null parse or any out-of-range value rejects the whole config before any field
				// changes; e.g. first 5 with last 3 fails on last < first.
				if (c == null || c.first() < 1 || c.last() < c.first() || c.last() > 512 || c.music() < 1 || c.music() > 512 || c.brightness() < 0 || c.brightness() > 100 || c.fit() < 0 || c.fit() > 1) {
					throw new IllegalArgumentException("video.error.config");
				}
				first = c.first();
				// A receiver listens on a single channel, so its last collapses to first; the
				// submitted dj flag is ignored and dj stays true.
				last = kind() == 1 ? first : c.last();
				music = c.music();
				brightness = c.brightness();
				fit = c.fit();
				dj = true;
				visual = c.visual();
				// Loop is server-owned; the submitted config cannot disable it.
				loop = true;
				playing = false;
			}
			case 1 -> toggle();
			case 2 -> {
				if (!ready()) throw new IllegalArgumentException("video.error.not_ready");
				if (kind() != 2 || VideoServer.get(serverLevel.getServer()).reference(selected) == null) {
					throw new IllegalArgumentException("video.error.select");
				}
				if (!playing) {
					// Pause stores the exact position; play resumes from that frame.
					playing = true;
					manualStart = serverLevel.getGameTime();
				}
			}
			case 3 -> {
				manualPosition = currentManual(serverLevel);
				playing = false;
			}
			case 4 -> {
				playing = false;
				manualPosition = 0.0;
			}
			case 5 -> {
				if (value < 0L || value > 21_600_000L) throw new IllegalArgumentException("video.error.config");
				manualPosition = value / 1000.0;
				manualStart = serverLevel.getGameTime();
			}
			case 6 -> {
				if (!ready()) throw new IllegalArgumentException("video.error.not_ready");
				// Tests are preview-only and automatically revert after 200 ticks.
				testStart = serverLevel.getGameTime();
				held = -1;
			}
			case 7 -> {
				if (value < -1L || value > 4L) throw new IllegalArgumentException("video.error.config");
				held = (int) value;
			}
			case 8 -> {
				if (kind() != 2 || VideoServer.get(serverLevel.getServer()).reference(id) == null) {
					throw new IllegalArgumentException("video.error.select");
				}
				selected = id;
				manualPosition = 0.0;
				manualStart = serverLevel.getGameTime();
				playing = false;
			}
			case 9 -> {
				// Only a desk accepts a style, and only 0..2, the same range loadAdditional clamps
				// to.
				if (kind() != 2 || value < 0L || value > 2L) throw new IllegalArgumentException("video.error.config");
				visualStyle = (int) value;
			}
			default -> throw new IllegalArgumentException("video.error.config");
		}
		sync();
	}
	/**
	 * Adds elapsed game time while playing; e.g. manualPosition 12.0 with 100 ticks since
	 * manualStart gives 12.0 + 100 / 20 = 17.0 seconds.
	 */
	private double currentManual(ServerLevel serverLevel) {
		return manualPosition + (playing ? (serverLevel.getGameTime() - manualStart) / 20.0 : 0.0);
	}
	/**
	 * Re-detects the wall around this receiver, releases panels from the previous list that still
	 * point here, stores the new size and error, and on a valid result claims each panel.
	 */
	private void assignWall(ServerLevel serverLevel) {
		VideoWall.Wall detected = VideoWall.detect(serverLevel, worldPosition);
		// Detached panels must not keep stale pointers to this receiver.
		for (BlockPos p : wall) {
			// Panels in unloaded chunks are skipped and keep their old pointer.
			if (serverLevel.hasChunkAt(p) && serverLevel.getBlockEntity(p) instanceof VideoEntity panel && worldPosition.equals(panel.receiver)) {
				panel.receiver = null;
				panel.sync();
			}
		}
		wall = detected.panels();
		wallWidth = detected.width();
		wallHeight = detected.height();
		wallError = detected.error();
		// The detection error doubles as status; receiverTick stops at it while it is non-empty.
		status = wallError;
		if (!detected.valid()) return;
		Direction right = detected.facing().getCounterClockWise();
		// A valid rectangle assigns each panel its tile coordinates within the wall.
		for (BlockPos p : wall) {
			// Positions without a VideoEntity are skipped rather than failing the whole wall.
			if (!(serverLevel.getBlockEntity(p) instanceof VideoEntity panel)) continue;
			panel.receiver = worldPosition.immutable();
			panel.wallWidth = wallWidth;
			panel.wallHeight = wallHeight;
			// Projects the offset from the bottom-left corner onto the wall's right-hand
			// direction; facing north, right is west (step X -1), so a panel two blocks west of
			// the corner gets tileX 2.
			panel.tileX = (p.getX() - detected.bottomLeft().getX()) * right.getStepX() + (p.getZ() - detected.bottomLeft().getZ()) * right.getStepZ();
			// Rows count from the top: with wallHeight 3, the bottom row (offset 0) gets tileY 2
			// and the top row gets 0.
			panel.tileY = wallHeight - 1 - (p.getY() - detected.bottomLeft().getY());
			panel.sync();
		}
	}
	public static void tick(Level level, BlockPos pos, BlockState state, VideoEntity entity) {
		if (level instanceof ServerLevel serverLevel) entity.serverTick(serverLevel);
	}
	private void serverTick(ServerLevel serverLevel) {
		if (kind() == 1 && revision != VideoWall.revision) {
			revision = VideoWall.revision;
			assignWall(serverLevel);
		}
		// Off costs 0, a desk 40, a receiver 20 plus 2 per panel, so a six-panel receiver draws
		// 32.
		int cost = on ? kind() == 1 ? 20 + wall.size() * 2 : 40 : 0;
		Infrastructure.service(serverLevel, worldPosition, power, cost, true);
		// Off or unpowered clears the boot; otherwise a new boot starts when none is running or
		// power has just returned, because previousPower still holds last tick's value here.
		if (!on || !power.powered) bootStart = -1L;
		else if (bootStart < 0L || !previousPower) {
			// Power restoration restarts the signal search on the receiver too.
			bootStart = serverLevel.getGameTime();
			if (kind() == 2) bootTicks = 300 + serverLevel.getRandom().nextInt(101);
			// A desk schedules its test right after boot: bootStart 1000 with bootTicks 350 gives
			// testStart 1350, and receivers show the test until 1550.
			testStart = kind() == 2 ? bootStart + bootTicks : -1L;
		}
		// Must follow the boot check, or a power return would never be seen as a change.
		previousPower = power.powered;
		// Power and boot run every tick, but the display state refreshes only on every fifth game
		// tick, which is also when clients get synced.
		if (serverLevel.getGameTime() % 5L != 0L) return;
		clock = serverLevel.getGameTime();
		if (kind() == 2) deskTick(serverLevel);
		else receiverTick(serverLevel);
		sync();
	}
	/**
	 * Until ready, only view and status change; afterwards the outputs are cleared each pass so a
	 * missing source or disabled picture leaves zeroed data.
	 */
	private void deskTick(ServerLevel serverLevel) {
		view = 0;
		status = !on ? "video.off" : !power.powered ? "video.no_power" : !ready() ? "video.starting" : "video.ready";
		if (!ready()) return;
		clip = "";
		extension = "";
		energy = 0;
		spectrum = new int[36];
		position = 0.0;
		length = 0.0;
		Set<BlockPos> connected = Infrastructure.devices(serverLevel, worldPosition, 1);
		// Looks up the music source among the devices connected to this desk, on the desk's music
		// channel.
		MusicBus.Source source = MusicBus.get(serverLevel).videoSource(serverLevel, connected, music);
		if (source == null) {
			// No connected music source.
			status = "video.no_dj";
			return;
		}
		if (!visual) {
			status = "video.no_picture";
			positionTick = serverLevel.getGameTime();
			return;
		}
		// Elapsed is in ticks, so 600 ticks gives a position of 30.0 seconds.
		position = source.elapsed() / 20.0;
		view = 6;
		if (!source.id().equals(analysisId)) {
			analysisId = source.id();
			analysis = source.id().isEmpty() ? null : MediaServer.get(serverLevel.getServer()).prepare(source.id());
		}
		// Energy falls back to 40 while preparation is missing, still running or failed.
		if (analysis == null || !analysis.isDone() || analysis.isCompletedExceptionally()) {
			energy = 40;
		} else {
			AudioAnalysis.Profile profile = analysis.join().profile();
			double[] data = SongShow.features(profile).energy();
			// The tick index is clamped into the data; with 100 samples, elapsed 150 reads index
			// 99, and a sample of 0.42 gives energy 42.
			energy = (int) (100.0 * data[Math.clamp(source.elapsed(), 0, data.length - 1)]);
			spectrum = VideoSpectrum.window(profile, source.elapsed());
		}
		positionTick = serverLevel.getGameTime();
	}
	/**
	 * Checks run in order (power switch, power, wall error, claimed panels, own boot, desk lookup,
	 * desk boot, test) and the first failure sets view and status and returns.
	 */
	private void receiverTick(ServerLevel serverLevel) {
		view = 0;
		clip = "";
		energy = 0;
		if (!on) {
			status = "video.off";
			return;
		}
		if (!power.powered) {
			status = "video.no_power";
			return;
		}
		if (!wallError.isEmpty()) {
			view = 7;
			status = wallError;
			return;
		}
		// At least one panel must still name this receiver; status keeps any earlier text and
		// falls back to video.no_panels only when empty.
		if (wall.isEmpty() || wallWidth < 1 || wallHeight < 1 || wall.stream().noneMatch(p -> serverLevel.getBlockEntity(p) instanceof VideoEntity panel && worldPosition.equals(panel.receiver))) {
			view = 7;
			if (status.isEmpty()) status = "video.no_panels";
			return;
		}
		if (!ready()) {
			// Receiver startup shows its own fixed-length signal search.
			view = 1;
			stageStart = bootStart;
			stageDuration = 200;
			status = "video.starting";
			return;
		}
		// A desk matches when the receiver's channel lies in its range; e.g. receiver channel 3
		// matches desks set to 1..4 and to 3..3, and both together give a conflict.
		List<VideoEntity> desks = Infrastructure.devices(serverLevel, worldPosition, 5).stream()
			.filter(p -> !p.equals(worldPosition) && serverLevel.getBlockEntity(p) instanceof VideoEntity d && d.kind() == 2 && first >= d.first && first <= d.last)
			.map(p -> (VideoEntity) serverLevel.getBlockEntity(p))
			.sorted(Comparator.comparingLong(d -> d.getBlockPos().asLong()))
			.toList();
		if (desks.size() != 1) {
			status = desks.isEmpty() ? "video.no_signal" : "video.source_conflict";
			view = 2;
			return;
		}
		VideoEntity source = desks.getFirst();
		if (!source.on || !source.power.powered) {
			view = 2;
			status = "video.no_signal";
			return;
		}
		// While the desk boots, the receiver shows the desk's own boot start and length.
		if (!source.ready()) {
			view = 3;
			stageStart = source.bootStart;
			stageDuration = source.bootTicks;
			status = "video.starting";
			return;
		}
		// && binds tighter than ||, so a held value shows the test regardless of timing, and
		// otherwise the test lasts 200 ticks from testStart.
		if (source.held >= 0 || source.testStart >= 0L && serverLevel.getGameTime() < source.testStart + 200L) {
			view = 4;
			held = source.held;
			stageStart = source.testStart;
			status = "video.test";
			return;
		}
		held = -1;
		// Receivers copy the source state directly so every panel samples the same timeline.
		sourcePos = source.getBlockPos().asLong();
		view = source.view;
		clip = source.clip;
		extension = source.extension;
		position = source.position;
		positionTick = source.positionTick;
		length = source.length;
		playing = source.dj || source.playing;
		fit = source.fit;
		loop = source.loop;
		energy = source.energy;
		visualStyle = source.visualStyle;
		// Copied, so later writes to either array stay separate.
		spectrum = source.spectrum.clone();
		status = source.status;
	}
	/**
	 * setChanged marks the entity for saving, and sendBlockUpdated with flag 2 pushes the update
	 * packet to clients.
	 */
	public void sync() {
		setChanged();
		if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
	}
	@Override
	public void onLoad() {
		super.onLoad();
		// Restarting manualStart here keeps time spent unloaded out of the manual position.
		if (level != null) manualStart = level.getGameTime();
		VideoWall.changed();
		Infrastructure.invalidate();
	}
	@Override
	public void setRemoved() {
		// Wall detection and device lookups are notified both on load and on removal, before super
		// runs.
		VideoWall.changed();
		Infrastructure.invalidate();
		super.setRemoved();
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		power.save(output);
		output.putBoolean("videoOn", on);
		output.putBoolean("dj", dj);
		output.putBoolean("visual", visual);
		output.putBoolean("loop", loop);
		output.putBoolean("playing", playing);
		output.putInt("first", first);
		output.putInt("last", last);
		output.putInt("music", music);
		output.putInt("brightness", brightness);
		output.putInt("fit", fit);
		output.putInt("bootTicks", bootTicks);
		output.putLong("bootStart", bootStart);
		output.putLong("testStart", testStart);
		output.putInt("held", held);
		output.putInt("view", view);
		output.putLong("clock", clock);
		output.putLong("positionTick", positionTick);
		output.putDouble("position", position);
		output.putDouble("length", length);
		// Saves the live manual position, folding in time played since manualStart.
		output.putDouble("manualPosition", level instanceof ServerLevel serverLevel ? currentManual(serverLevel) : manualPosition);
		output.putString("selected", selected);
		output.putString("clip", clip);
		output.putString("extension", extension);
		output.putString("status", status);
		if (receiver != null) output.putLong("receiver", receiver.asLong());
		output.putInt("tileX", tileX);
		output.putInt("tileY", tileY);
		output.putInt("wallWidth", wallWidth);
		output.putInt("wallHeight", wallHeight);
		output.putLong("sourcePos", sourcePos);
		output.putLong("stageStart", stageStart);
		output.putInt("stageDuration", stageDuration);
		output.putInt("videoEnergy", energy);
		output.putInt("visualStyle", visualStyle);
		output.putIntArray("videoSpectrum", spectrum);
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		power.load(input);
		on = input.getBooleanOr("videoOn", false);
		dj = true;
		visual = input.getBooleanOr("visual", false);
		loop = input.getBooleanOr("loop", true);
		playing = false;
		first = Math.clamp(input.getIntOr("first", 1), 1, 512);
		last = Math.clamp(input.getIntOr("last", 1), first, 512);
		music = Math.clamp(input.getIntOr("music", 1), 1, 512);
		brightness = Math.clamp(input.getIntOr("brightness", 100), 0, 100);
		fit = Math.clamp(input.getIntOr("fit", 0), 0, 1);
		// 200..400 covers both kinds: 200 for receivers and 300..400 for desks.
		bootTicks = Math.clamp(input.getIntOr("bootTicks", 200), 200, 400);
		bootStart = input.getLongOr("bootStart", -1L);
		testStart = input.getLongOr("testStart", -1L);
		held = Math.clamp(input.getIntOr("held", -1), -1, 4);
		view = input.getIntOr("view", 0);
		clock = input.getLongOr("clock", 0L);
		positionTick = input.getLongOr("positionTick", 0L);
		position = Math.max(0.0, input.getDoubleOr("position", 0.0));
		length = Math.max(0.0, input.getDoubleOr("length", 0.0));
		manualPosition = Math.max(0.0, input.getDoubleOr("manualPosition", 0.0));
		manualStart = level == null ? 0L : level.getGameTime();
		selected = input.getStringOr("selected", "");
		clip = input.getStringOr("clip", "");
		extension = input.getStringOr("extension", "");
		status = input.getStringOr("status", "video.off");
		// Presence decides null, since position value 0 is itself a valid position.
		receiver = input.getLong("receiver").isPresent() ? BlockPos.of(input.getLongOr("receiver", 0L)) : null;
		tileX = input.getIntOr("tileX", 0);
		tileY = input.getIntOr("tileY", 0);
		wallWidth = input.getIntOr("wallWidth", 1);
		wallHeight = input.getIntOr("wallHeight", 1);
		sourcePos = input.getLongOr("sourcePos", 0L);
		stageStart = input.getLongOr("stageStart", -1L);
		stageDuration = input.getIntOr("stageDuration", 0);
		energy = Math.clamp(input.getIntOr("videoEnergy", 0), 0, 100);
		visualStyle = Math.clamp(input.getIntOr("visualStyle", 0), 0, 2);
		// A 20-element array gets 16 zeros appended; a longer one is cut to 36.
		spectrum = Arrays.copyOf(input.getIntArray("videoSpectrum").orElse(new int[36]), 36);
		for (int n = 0; n < spectrum.length; n++) spectrum[n] = Math.clamp(spectrum[n], 0, 255);
	}
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients receive the full saved data, including live fields such as position and
		// spectrum.
		return saveWithoutMetadata(registries);
	}
	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
	/**
	 * dj and loop are parsed but control overrides both.
	 */
	public record Config(int first, int last, int music, int brightness, int fit, boolean dj, boolean visual, boolean loop) {}
}
