/*
 * Persists one boolean under the clublights infrastructure key in the overworld's data storage, so
 * get returns the same instance whichever level is passed. set marks the data dirty so it is
 * saved, and calls Infrastructure.invalidate.
 */
package de.dallelia.clublights;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class InfrastructureData extends SavedData {
	public static final Codec<InfrastructureData> CODEC = Codec.BOOL.xmap(InfrastructureData::new, d -> d.enabled);
	public static final SavedDataType<InfrastructureData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("clublights", "infrastructure"),
			InfrastructureData::new,
			CODEC
	);

	public final boolean enabled = true;

	public InfrastructureData() {}

	private InfrastructureData(boolean e) {}

	public static InfrastructureData get(ServerLevel l) {
		return l.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public void set(boolean e) {
		setDirty();
		Infrastructure.invalidate();
	}
}
