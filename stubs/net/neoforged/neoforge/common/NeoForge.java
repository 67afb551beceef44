// Stand-in of the host (net.neoforged.neoforge.common): generated skeleton.
package net.neoforged.neoforge.common;

public class NeoForge {
    public static net.neoforged.bus.api.IEventBus EVENT_BUS;
    public NeoForge() {}
}
