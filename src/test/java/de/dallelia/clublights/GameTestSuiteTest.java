package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Stream;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;
import standin.GameTestRunner;
import standin.Launcher;

// Every game test the mod registers, each as one JUnit test, run by the launcher's game-test runner.
class GameTestSuiteTest {

    @TestFactory
    Stream<DynamicTest> gameTests() {
        Launcher launcher = Game.launcher();
        assertFalse(launcher.gameTests().all().isEmpty(), "no game tests registered");
        return launcher.gameTests().all().keySet().stream().map(id -> DynamicTest.dynamicTest(id.toString(), () -> {
            GameTestRunner.Result result = launcher.gameTests().run(id);
            assertTrue(result.passed(), result.toString());
        }));
    }
}
