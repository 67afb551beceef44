// Stand-in of the host (NeoForge chunk load and unload events).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

/**
 * Carries no chunk, unlike NeoForge's ChunkEvent, which has getChunk.
 */
public class ChunkEvent extends Event {
    private final LevelAccessor level;

    public ChunkEvent(LevelAccessor level) { this.level = level; }

    public LevelAccessor getLevel() { return level; }

    public static class Load extends ChunkEvent {
        public Load(LevelAccessor level) { super(level); }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelAccessor level) { super(level); }
    }
}
