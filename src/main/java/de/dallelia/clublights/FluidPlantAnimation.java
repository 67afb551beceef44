package de.dallelia.clublights;

/** Formfunktionen fuer die Animation der Fluessigkeitsanlage. */
public final class FluidPlantAnimation {
    private FluidPlantAnimation() {}

    /** Kosinus-Verlauf: Start- und Endwert der Phase ergeben dieselbe Hoehe. */
    public static float plate(float phase) {
        float clamped = Math.clamp(phase, 0F, 1F);
        float eased = (float) (0.5 - 0.5 * Math.cos(clamped * Math.PI * 2D));
        // Phases 0 and 1 give 1.16; phase 0.5 gives the lowest value, 0.83.
        return 1.16F - eased * 0.33F;
    }

    public static float height(float plate, boolean seed) {
        float maxHeight = seed ? 0.07F : 0.27F;
        // Example: plate 1.16 gives 0.344, capped to 0.27, or 0.07 for seed; plate 0.83 gives
        // 0.014.
        return Math.min(maxHeight, Math.max(0.01F, plate - 0.81F - 0.006F));
    }
}
