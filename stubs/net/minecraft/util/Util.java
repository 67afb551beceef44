// Stand-in of the host (net.minecraft.util): a background I/O pool and the desktop (which opens nothing).
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    public Util() {}

    public static Util.OS getPlatform() { return OS.UNKNOWN; }

    public static java.util.concurrent.Executor nonCriticalIoPool() { return IO_POOL; }

    public enum OS {
        UNKNOWN;

        public void openFile(java.io.File file) {}

        public void openPath(java.nio.file.Path path) {}
    }
}
