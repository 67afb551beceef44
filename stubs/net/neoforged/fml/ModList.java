// Stand-in of the host (net.neoforged.fml): generated skeleton.
package net.neoforged.fml;

public class ModList {
    public ModList() {}
    public static ModList get() { return null; }
    public java.util.Optional<ModContainer> getModContainerById(String a0) { return null; }
}
