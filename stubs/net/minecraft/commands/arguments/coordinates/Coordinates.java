// Stand-in of the host (net.minecraft.commands.arguments.coordinates): generated skeleton.
package net.minecraft.commands.arguments.coordinates;

public class Coordinates {
    public Coordinates() {}
}
