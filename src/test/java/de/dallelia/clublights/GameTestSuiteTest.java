package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;
import org.junit.jupiter.api.io.TempDir;
import standin.GameTestRunner;
import standin.Launcher;

// Starts the mod once through the launcher (one per process), then runs the console and every registered game test.
class GameTestSuiteTest {
    @TempDir
    static Path gameDir;
    static Launcher launcher;

    @BeforeAll
    static void start() { launcher = Launcher.start(gameDir); }

    @AfterAll
    static void stop() { if (launcher != null) launcher.stop(); }

    @Test
    void consoleCreatesAndListsANetwork() {
        launcher.run("/club create main");
        String listed = launcher.run("/club list");
        assertTrue(listed.contains("main"), listed);
    }

    @TestFactory
    Stream<DynamicTest> gameTests() {
        assertFalse(launcher.gameTests().all().isEmpty(), "no game tests registered");
        return launcher.gameTests().all().keySet().stream().map(id -> DynamicTest.dynamicTest(id.toString(), () -> {
            GameTestRunner.Result result = launcher.gameTests().run(id);
            assertTrue(result.passed(), result.toString());
        }));
    }
}
