// Stand-in of the host (net.minecraft.client.resources.sounds): generated skeleton.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public class Sound {
    public Sound() {}
    public Sound(Identifier a0, Object a1, Object a2, int a3, Sound.Type a4, boolean a5, boolean a6, int a7) {}
    public Identifier getLocation() { return null; }
    public Identifier getPath() { return null; }
    public enum Type {
        FILE;
    }
}
