// Stand-in of the host (net.minecraft.client.resources.sounds): one sound file of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.ConstantFloat;

public class Sound {
    private final Identifier location;

    public Sound(Identifier location, ConstantFloat volume, ConstantFloat pitch, int weight, Type type, boolean stream, boolean preload, int attenuationDistance) {
        this.location = location;
    }

    public Identifier getLocation() { return location; }

    // The file: sounds/<path>.ogg in the location's namespace.
    public Identifier getPath() {
        return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

    public enum Type {
        FILE
    }
}
