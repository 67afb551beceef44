// Stand-in of the host (net.minecraft.util): generated skeleton.
package net.minecraft.util;

public class Util {
    public Util() {}
    public static Util.OS getPlatform() { return null; }
    public static java.util.concurrent.Executor nonCriticalIoPool() { return null; }
    public enum OS {
        ;
        public void openFile(java.io.File a0) {}
        public void openPath(java.nio.file.Path a0) {}
    }
}
