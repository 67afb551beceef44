// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights.client;
import com.mojang.blaze3d.vertex.*; import net.minecraft.resources.Identifier;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer; import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import de.dallelia.clublights.ConduitEntity;
public class ConduitRenderer implements BlockEntityRenderer<ConduitEntity, ConduitRenderer.State> {
  public static final Identifier TEX = null; public static final int[] COLORS = new int[6];
  public static final class State extends BlockEntityRenderState {}
  public static void box(PoseStack.Pose p, VertexConsumer v, float x0, float y0, float z0, float x1, float y1, float z1, int color, int light) {}
}
