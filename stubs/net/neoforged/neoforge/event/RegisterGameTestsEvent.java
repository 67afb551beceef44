// Stand-in of the host (net.neoforged.neoforge.event): generated skeleton.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;

public class RegisterGameTestsEvent extends net.neoforged.bus.api.Event {
    public RegisterGameTestsEvent() {}
    public Holder registerEnvironment(Identifier a0) { return null; }
    public Holder registerEnvironment(Identifier a0, TestEnvironmentDefinition... a1) { return null; }
    public void registerTest(Identifier a0, GameTestInstance a1) {}
}
