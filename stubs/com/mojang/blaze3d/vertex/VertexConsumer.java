// Stand-in of the host (com.mojang.blaze3d.vertex): generated skeleton.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    default VertexConsumer addVertex(PoseStack.Pose a0, float a1, float a2, float a3) { return null; }
    default VertexConsumer setColor(int a0) { return null; }
    default VertexConsumer setLight(int a0) { return null; }
    default VertexConsumer setNormal(PoseStack.Pose a0, float a1, float a2, float a3) { return null; }
    default VertexConsumer setOverlay(int a0) { return null; }
    default VertexConsumer setUv(float a0, float a1) { return null; }
}
