// Stand-in of the host (com.mojang.blaze3d.vertex): generated skeleton.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public PoseStack() {}
    public void mulPose(org.joml.Quaternionf a0) {}
    public void popPose() {}
    public void pushPose() {}
    public void scale(float a0, float a1, float a2) {}
    public void translate(double a0, double a1, double a2) {}
    public static class Pose {
        public Pose() {}
    }
}
