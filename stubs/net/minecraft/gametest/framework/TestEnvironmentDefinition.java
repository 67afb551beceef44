// Stand-in of the host (net.minecraft.gametest.framework): a test environment (the stand-in sets up nothing for it).
package net.minecraft.gametest.framework;

public class TestEnvironmentDefinition<T> {
}
