// Stand-in of the host (net.minecraft.gametest.framework): a game test that runs a test function.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
            TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    // The mod overrides run; the stand-in keeps no registry of test functions.
    @Override
    public void run(GameTestHelper helper) {
        helper.fail("No test function " + function.identifier());
    }
}
