/*
 * Builds a NeoForge config spec with a fogMachines section holding three bounded integers: warm-up
 * seconds (1 to 600, default 60), maximum burst seconds (1 to 120, default 10) and fluid
 * millilitres per second (1 to 1000, default 5).
 */
package de.dallelia.clublights;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FogSettings {
	public static final ModConfigSpec SPEC;
	public static final ModConfigSpec.IntValue WARM_SECONDS;
	public static final ModConfigSpec.IntValue BURST_SECONDS;
	public static final ModConfigSpec.IntValue ML_PER_SECOND;

	static {
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		b.push("fogMachines");
		WARM_SECONDS = b.defineInRange("warmUpSeconds", 60, 1, 600);
		BURST_SECONDS = b.defineInRange("maxBurstSeconds", 10, 1, 120);
		ML_PER_SECOND = b.defineInRange("fluidMillilitersPerSecond", 5, 1, 1000);
		b.pop();
		SPEC = b.build();
	}
}
