// Stand-in of the host (NeoForge dist marker): the physical side a mod class is for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT;
}
