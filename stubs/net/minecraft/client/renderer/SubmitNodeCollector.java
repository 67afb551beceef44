// Stand-in of the host (net.minecraft.client.renderer): generated skeleton.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

public interface SubmitNodeCollector {
    default void submitCustomGeometry(PoseStack a0, RenderType a1, SubmitNodeCollector.CustomGeometryRenderer a2) {}
    default <R__> R__ submitText(PoseStack a0, int a1, int a2, FormattedCharSequence a3, boolean a4, Object a5, int a6, int a7, int a8, int a9) { return null; }
    public interface CustomGeometryRenderer {
        void render(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer vertices);
    }
}
