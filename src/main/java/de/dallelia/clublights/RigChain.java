/*
 * Offsets link n from its anchor by minus SPACING × n.
 */
package de.dallelia.clublights;

public final class RigChain {
    public static final double SPACING = .06;
    public static double center(double anchored, int link) { return anchored - SPACING * link; }
}
