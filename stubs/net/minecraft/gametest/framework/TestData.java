// Stand-in of the host (net.minecraft.gametest.framework): generated skeleton.
package net.minecraft.gametest.framework;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class TestData<EnvironmentType> {
    public TestData() {}
    public TestData(Holder a0, Identifier a1, int a2, int a3, boolean a4) {}
}
