package de.dallelia.clublights;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import standin.Launcher;

// The one running game of the test JVM (the mod's registries and buses exist once per process).
final class Game {
    private static Launcher launcher;

    private Game() {}

    static synchronized Launcher launcher() {
        if (launcher == null) {
            try {
                launcher = Launcher.start(Files.createTempDirectory("clublights-test"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> { if (!launcher.stopped()) launcher.stop(); }));
        }
        return launcher;
    }

    // Runs console lines and returns what they printed.
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(launcher().run(line));
        return out.toString();
    }
}
