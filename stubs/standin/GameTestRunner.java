// Stand-in of the host (the game-test runner): runs each registered game test in a fresh empty area, one after another.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.Identifier;

public final class GameTestRunner {
    public record Result(Identifier id, boolean passed, String message, long ticks) {
        @Override public String toString() {
            return (passed ? "PASS " : "FAIL ") + id + " after " + ticks + " ticks" + (passed ? "" : ": " + message);
        }
    }

    private static final Pattern SIZE = Pattern.compile("size\\s*:\\s*\\[\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*]");
    // Areas lie in a row along x, away from the console player at 0 1 0; y 1 is the first air above the ground.
    private static final int GAP = 16;
    // Tests run in a world that has already been running for a minute, as on a game-test server:
    // some of them reckon back from the game time.
    private static final long WARM_UP = 1200;
    private final Launcher game;
    private final Map<Identifier, GameTestInstance> tests;
    private int nextX = 64;

    GameTestRunner(Launcher game, Map<Identifier, GameTestInstance> tests) {
        this.game = game;
        this.tests = tests;
    }

    public Map<Identifier, GameTestInstance> all() { return tests; }

    public Result run(Identifier id) {
        GameTestInstance test = tests.get(id);
        TestData<?> data = test.info();
        GameTestHelper helper;
        try {
            helper = new GameTestHelper(game.level, new BlockPos(nextX, 1, 64));
            nextX += width(data.structure()) + GAP;
        } catch (IOException | IllegalArgumentException e) {
            return new Result(id, false, e.getMessage(), 0);
        }
        try {
            if (game.level.getGameTime() < WARM_UP) game.tick((int) (WARM_UP - game.level.getGameTime()));
            game.tick(data.setupTicks());
            test.run(helper);
            while (!helper.succeeded()) {
                if (helper.ticks() >= data.maxTicks()) return new Result(id, false, "timed out", helper.ticks());
                game.tick(1);
                helper.tick();
            }
            return new Result(id, true, "", helper.ticks());
        } catch (Throwable t) {
            return new Result(id, false, message(t), helper.ticks());
        } finally {
            helper.cleanUp();
        }
    }

    // Runs every test, or those whose id or path is the name, and prints each result and the count.
    void runAll(String name) {
        List<Result> results = new ArrayList<>();
        for (Identifier id : tests.keySet()) {
            if (name != null && !id.toString().equals(name.trim()) && !id.getPath().equals(name.trim())) continue;
            Result result = run(id);
            System.out.println(result);
            results.add(result);
        }
        if (results.isEmpty()) {
            System.out.println(name == null ? "No game tests are registered (run with -Dclublights.infrastructureTests=true)"
                    : "No game test named " + name.trim());
            return;
        }
        long passed = results.stream().filter(Result::passed).count();
        System.out.println(passed + " passed, " + (results.size() - passed) + " failed");
    }

    // The structures are empty; only their size matters.
    private static int width(Identifier structure) throws IOException {
        String path = "data/" + structure.getNamespace() + "/structure/" + structure.getPath() + ".snbt";
        try (InputStream in = GameTestRunner.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IOException("No structure " + structure + " (" + path + ")");
            Matcher m = SIZE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IOException("Structure " + structure + " names no size");
            return Integer.parseInt(m.group(1));
        }
    }

    // An assertion gives its message; anything else its type, message and where it came from.
    private static String message(Throwable t) {
        if (t instanceof GameTestAssertException) return t.getMessage();
        t.printStackTrace();
        StackTraceElement[] trace = t.getStackTrace();
        return t + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
