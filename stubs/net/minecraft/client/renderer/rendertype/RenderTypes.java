// Stand-in of the host (net.minecraft.client.renderer.rendertype): generated skeleton.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public RenderTypes() {}
    public static RenderType beaconBeam(Identifier a0, boolean a1) { return null; }
    public static RenderType entityCutout(Identifier a0) { return null; }
    public static RenderType entityTranslucent(Identifier a0) { return null; }
}
