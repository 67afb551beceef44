// Stand-in of the host (net.neoforged.neoforge.client.event.sound): generated skeleton.
package net.neoforged.neoforge.client.event.sound;

public class SoundEngineLoadEvent extends net.neoforged.bus.api.Event {
    public SoundEngineLoadEvent() {}
}
