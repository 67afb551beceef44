// Stand-in of the host (net.neoforged.fml.loading): generated skeleton.
package net.neoforged.fml.loading;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;
    public static void init(java.nio.file.Path gameDir) {}
    public java.nio.file.Path get() { return null; }
}
