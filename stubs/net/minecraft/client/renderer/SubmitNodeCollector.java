// Stand-in of the host (net.minecraft.client.renderer): takes a frame's draw submissions; custom geometry runs against a sink that draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

public interface SubmitNodeCollector {
    VertexConsumer DISCARD = new VertexConsumer() {};

    default void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        renderer.render(pose.last(), DISCARD);
    }

    default void submitText(PoseStack pose, int x, int y, FormattedCharSequence text, boolean shadow, Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {}

    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }
}
