/*
 * holds one world-wide flag in the overworld's saved data, and each machine copies it every tick.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** world-wide fog mode, stored with the overworld; off means machines use no fluid. */
public final class FogMode extends SavedData {
	private boolean realistic = true;

	/**
	 * stored as a single boolean field.
	 */
	public static final Codec<FogMode> CODEC = Codec.BOOL.fieldOf("realistic").codec()
			.xmap(value -> { var mode = new FogMode(); mode.realistic = value; return mode; }, mode -> mode.realistic);
	public static final SavedDataType<FogMode> TYPE =
			new SavedDataType<>(Identifier.fromNamespaceAndPath("clublights", "fog_mode"), FogMode::new, CODEC);

	public static FogMode get(MinecraftServer server) {
		// always read from the overworld, and created with realistic on when absent.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean realistic() {
		return realistic;
	}

	public void realistic(boolean value) {
		realistic = value;
		// marking dirty makes the change get saved with the world.
		setDirty();
	}
}
