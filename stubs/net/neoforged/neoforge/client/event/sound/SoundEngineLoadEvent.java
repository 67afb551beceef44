// Stand-in of the host (net.neoforged.neoforge.client.event.sound): posted on the mod bus when the sound engine (re)loads.
package net.neoforged.neoforge.client.event.sound;

import net.neoforged.bus.api.Event;

public class SoundEngineLoadEvent extends Event {
}
