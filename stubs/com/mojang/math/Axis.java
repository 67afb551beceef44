// Stand-in of the host (com.mojang.math): generated skeleton.
package com.mojang.math;

public interface Axis {
    Axis XP = null;
    Axis YP = null;
    Axis ZP = null;
    default org.joml.Quaternionf rotationDegrees(float a0) { return null; }
}
