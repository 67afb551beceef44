package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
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

    static ServerLevel level() {
        launcher();
        return MinecraftServer.current().overworld();
    }

    // Ticks the game until the condition holds; background work (hashing, importing, analysing) needs wall time.
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            run("tick 5");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // The 3 s test tone behind an ID3v2 tag carrying the name, so each song has its own id (the hash of its file).
    static byte[] tone(String name) {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] mp3;
        try {
            mp3 = Files.readAllBytes(Path.of("src/test/resources/tone.mp3"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] out = new byte[10 + text.length + mp3.length];
        out[0] = 'I';
        out[1] = 'D';
        out[2] = '3';
        out[3] = 3;
        out[9] = (byte) text.length;
        System.arraycopy(text, 0, out, 10, text.length);
        System.arraycopy(mp3, 0, out, 10 + text.length, mp3.length);
        return out;
    }

    // Runs console lines and returns what they printed.
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(launcher().run(line));
        return out.toString();
    }
}
