// Stand-in of the host (net.minecraft.gametest.framework): a test's environment, structure, tick limit and setup ticks.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks,
        boolean required) {
}
