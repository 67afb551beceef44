// Stand-in of the host (net.minecraft.gametest.framework): generated skeleton.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class FunctionGameTestInstance extends GameTestInstance {
    public FunctionGameTestInstance() {}
    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> a0, TestData<Holder<TestEnvironmentDefinition<?>>> a1) {}
    public void run(GameTestHelper a0) {}
}
