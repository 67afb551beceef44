/*
 * Keeps two single-record decks and drives their playback through the server-wide MusicBus,
 * storing the session id that each play or seek returns. Playing needs both the block power
 * refreshed by Infrastructure and the console's own power gate, and switching the console off
 * stops everything. Volumes, crossfade and mix timing are kept as fields, clamped on load, and
 * combined per session by gain. Container writes and removals that swap or take out a record stop
 * that deck's session, and fields are pushed to clients through sync after each change.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Server-owned dual-deck console with pressed platters or custom Music Library selections. */
public final class MusicDeskEntity extends AudioDeviceEntity implements Container, MenuProvider {
	/**
	 * Console on/off switch with its own readiness check. It is separate from the block power in
	 * the power field.
	 */
	public final ConsolePower consolePower = new ConsolePower(80);
	/**
	 * This field is not saved, and loading resets it to the empty string.
	 */
	public String selectedMedia = "";
	public boolean autoMix;
	/**
	 * Loading clamps this to 2..30 seconds. The menu steps it through a fixed list of values.
	 */
	public int mixSeconds = 8;
	public ItemStack disc = ItemStack.EMPTY;
	public ItemStack discB = ItemStack.EMPTY;
	/**
	 * Music bus session ids per deck. Zero means no session, which is the value stopDeck and stop
	 * write.
	 */
	public long sessionA;
	public long sessionB;
	/**
	 * Percentages in 0..100. A crossfade of 50 is the centre position.
	 */
	public int volumeA = 100, volumeB = 100, crossfade = 50;
	public boolean manualMix;

	/**
	 * Without a level, readiness is checked at tick 0.
	 */
	public boolean ready() { return consolePower.ready(level == null ? 0L : level.getGameTime()); }

	public void togglePower() {
		if (level instanceof ServerLevel server) {
			consolePower.toggle(server.getGameTime(), power.powered);
			// Turning the console off also cancels auto mix and stops both decks.
			if (!consolePower.on) { autoMix = false; stop(); }
			sync();
		}
	}

	/** Equal-power crossfade between both decks while mixing manually. */
	public float gain(long session) {
		// Only an exact match with sessionB selects deck B. Any other id, including an unknown
		// one, gets deck A's volume.
		boolean deckB = session == sessionB;
		double deck = (deckB ? volumeB : volumeA) / 100.0;
		// Maps crossfade 0..100 to an angle of 0..π/2. At 50 the angle is π/4, so cos and sin are
		// both about 0.707 and each deck at volume 100 plays at about 0.707. At 0, deck A is full
		// and deck B is silent.
		double angle = crossfade * Math.PI / 200.0;
		return (float) (deck * (manualMix ? (deckB ? Math.sin(angle) : Math.cos(angle)) : 1.0));
	}

	/**
	 * Action 10 or 11 sets deck A or B volume. Action 12 sets the crossfade, switches to manual
	 * mixing and drops auto mix. Action 13 or 14 seeks deck A or B to value, and the bus returns
	 * the session id to keep. Unknown actions still sync and notify the bus.
	 */
	public void control(int action, int value) {
		if (action == 10) volumeA = Math.clamp(value, 0, 100);
		else if (action == 11) volumeB = Math.clamp(value, 0, 100);
		else if (action == 12) { crossfade = Math.clamp(value, 0, 100); manualMix = true; autoMix = false; }
		else if (action == 13 || action == 14) { int deck = action - 13; if (level instanceof ServerLevel server) { long next = MusicBus.get(server).seek(server, worldPosition, session(deck), value); if (deck == 0) sessionA = next; else sessionB = next; } }
		sync();
		// The bus is told whether this change moved the crossfade.
		if (level instanceof ServerLevel server) MusicBus.get(server).controlsChanged(server.getServer(), worldPosition, action == 12);
	}

	public MusicDeskEntity(BlockPos pos, BlockState state) { super(ClubLights.MUSIC_DESK_ENTITY.get(), pos, state); }

	/** Inserts a platter only into an empty deck and only if it is an accepted disc. */
	public boolean insert(ItemStack held, Player player) { return insert(held, player, 0); }
	/**
	 * Rejects the insert when the deck already holds a record or the stack is not an accepted
	 * disc. Otherwise one item is taken from the held stack into the deck.
	 */
	public boolean insert(ItemStack held, Player player, int deck) {
		if (!getItem(deck).isEmpty() || !PressedDisc.accepted(held)) return false;
		setItem(deck, held.consumeAndReturn(1, player)); return true;
	}
	public void play() { playDeck(0); }
	public void playDeck(int deck) { playDeck(deck, -1L); }
	/**
	 * The earliest tick is passed unchanged to the bus. Callers without one use -1.
	 */
	public void playDeck(int deck, long earliest) {
		if (!(level instanceof ServerLevel server)) return;
		// Refreshes the infrastructure power state before it is read on the next line.
		Infrastructure.service(server, worldPosition, power, 0, false);
		// These exception messages are meant for players. The menu shows them as an overlay
		// message.
		if (!power.powered || !ready()) throw new IllegalArgumentException("Musikpult braucht Strom.");
		// A non-empty pressed-disc id selects Music Library media. Otherwise the record must carry
		// a vanilla jukebox song.
		ItemStack record = getItem(deck); String media = PressedDisc.id(record);
		long session;
		if (!media.isEmpty())
			session = MusicBus.get(server).playMedia(server, worldPosition, channel, MediaServer.get(server.getServer()).library().require(media), earliest);
		else {
			Holder<JukeboxSong> song = JukeboxSong.fromStack(record).orElseThrow(() -> new IllegalArgumentException("Zuerst eine Schallplatte in dieses Deck einsetzen."));
			session = MusicBus.get(server).play(server, worldPosition, channel, song.value(), earliest);
		}
		// Stores the new session under the deck it was started for.
		if (deck == 0) sessionA = session; else sessionB = session;
		sync();
	}

	/** Forgets deck sessions the music bus no longer knows. */
	@Override public void onLoad() {
		super.onLoad();
		if (level instanceof ServerLevel server) {
			// Saved session ids can outlive the bus's state across a reload, so ids the bus no
			// longer reports are reset to 0.
			if (!MusicBus.get(server).hasSession(server, worldPosition, sessionA)) sessionA = 0;
			if (!MusicBus.get(server).hasSession(server, worldPosition, sessionB)) sessionB = 0;
		}
	}
	public long session(int deck) { return deck == 0 ? sessionA : sessionB; }
	/**
	 * Stops just this deck's session. stop instead ends all playback at this position.
	 */
	public void stopDeck(int deck) {
		if (level instanceof ServerLevel server) MusicBus.get(server).stopSession(server, worldPosition, session(deck));
		if (deck == 0) sessionA = 0; else sessionB = 0;
		sync();
	}
	public void stop() {
		if (level instanceof ServerLevel server) MusicBus.get(server).stop(server, worldPosition);
		sessionA = sessionB = 0;
		sync();
	}
	public void eject() { eject(0); }
	public void eject(int deck) {
		// removeItemNoUpdate already stops the deck's session.
		ItemStack stack = removeItemNoUpdate(deck);
		// The record drops at the block centre, one block up.
		if (!stack.isEmpty() && level != null) Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5, stack);
		sync();
	}

	/** Retuning to another channel stops the current playback. */
	@Override public void channel(int next) { if (next != channel) stop(); super.channel(next); }

	/**
	 * On block removal both records drop into the world and all playback stops.
	 */
	@Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		autoMix = false;
		eject(0); eject(1); stop();
	}

	@Override public int getContainerSize() { return 2; }
	@Override public boolean isEmpty() { return disc.isEmpty() && discB.isEmpty(); }
	@Override public ItemStack getItem(int slot) { return slot == 0 ? disc : discB; }
	/**
	 * The slot holds at most one item, so splitting any positive amount empties it.
	 */
	@Override public ItemStack removeItem(int slot, int amount) { ItemStack stack = getItem(slot).split(amount); stopDeck(slot); sync(); return stack; }
	@Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = getItem(slot); if (slot == 0) disc = ItemStack.EMPTY; else discB = ItemStack.EMPTY; stopDeck(slot); return stack; }
	@Override public void setItem(int slot, ItemStack stack) {
		// Items are compared by type and components, so setting an equal disc leaves the deck's
		// session playing.
		boolean changed = !ItemStack.isSameItemSameComponents(getItem(slot), stack);
		if (slot == 0) disc = stack; else discB = stack;
		if (changed) {
			stopDeck(slot);
			String media = PressedDisc.id(stack);
			// For library media, a prefetch message with the media id goes to players tracking the
			// desk's chunk. Shifting block coordinates right by 4 gives the chunk coordinates.
			if (!media.isEmpty() && level instanceof ServerLevel server)
				TrackingPackets.send(server, new ChunkPos(worldPosition.getX() >> 4, worldPosition.getZ() >> 4), MediaPacket.message(MediaPacket.PREFETCH, worldPosition, media, "", 0, 0));
		}
		sync();
	}
	@Override public void clearContent() { stop(); disc = discB = ItemStack.EMPTY; sync(); }
	@Override public int getMaxStackSize() { return 1; }
	/**
	 * Only acceptance is checked here. The empty-deck rule is enforced in insert.
	 */
	@Override public boolean canPlaceItem(int slot, ItemStack stack) {
		return PressedDisc.accepted(stack);
	}
	@Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
	@Override public Component getDisplayName() { return ClubText.component("ClubLights / DJ Vinyl"); }
	@Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return new MusicDeskMenu(id, inv, this); }

	/**
	 * Records are written only when present. Missing keys load back as EMPTY.
	 */
	@Override protected void saveAdditional(ValueOutput output) { super.saveAdditional(output); consolePower.save(output); output.putInt("volume_a", volumeA); output.putInt("volume_b", volumeB); output.putInt("crossfade", crossfade); output.putBoolean("manual_mix", manualMix); output.putBoolean("auto_mix", autoMix); output.putInt("mix_seconds", mixSeconds); output.putLong("session_a", sessionA); output.putLong("session_b", sessionB); if (!disc.isEmpty()) output.store("disc", ItemStack.CODEC, disc); if (!discB.isEmpty()) output.store("disc_b", ItemStack.CODEC, discB); }
	/**
	 * Loaded values are clamped to the same ranges the controls use. Missing keys fall back to the
	 * field defaults.
	 */
	@Override protected void loadAdditional(ValueInput input) { super.loadAdditional(input); consolePower.load(input); volumeA = Math.clamp(input.getIntOr("volume_a", 100), 0, 100); volumeB = Math.clamp(input.getIntOr("volume_b", 100), 0, 100); crossfade = Math.clamp(input.getIntOr("crossfade", 50), 0, 100); manualMix = input.getBooleanOr("manual_mix", false); autoMix = input.getBooleanOr("auto_mix", false); mixSeconds = Math.clamp(input.getIntOr("mix_seconds", 8), 2, 30); selectedMedia = ""; sessionA = input.getLongOr("session_a", 0); sessionB = input.getLongOr("session_b", 0); disc = input.read("disc", ItemStack.CODEC).orElse(ItemStack.EMPTY); discB = input.read("disc_b", ItemStack.CODEC).orElse(ItemStack.EMPTY); }
}
