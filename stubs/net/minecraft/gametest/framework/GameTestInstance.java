// Stand-in of the host (net.minecraft.gametest.framework): generated skeleton.
package net.minecraft.gametest.framework;

public class GameTestInstance {
    public GameTestInstance() {}
}
