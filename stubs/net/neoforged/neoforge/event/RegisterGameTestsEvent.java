// Stand-in of the host (net.neoforged.neoforge.event): mod-bus event that collects the game tests, kept in registration order.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;

public class RegisterGameTestsEvent extends net.neoforged.bus.api.Event {
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    // The stand-in sets up no environment, so the definitions are not kept.
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?>... definitions) {
        TestEnvironmentDefinition<?> environment = new TestEnvironmentDefinition<>();
        return new Holder<>() {
            @Override public TestEnvironmentDefinition<?> value() { return environment; }
        };
    }

    public void registerTest(Identifier id, GameTestInstance test) { tests.put(id, test); }

    public Map<Identifier, GameTestInstance> tests() { return tests; }
}
