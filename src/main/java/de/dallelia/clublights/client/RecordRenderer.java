/*
 * Draws vinyl records on two kinds of block entity: a shelf with ten slots and a title card under
 * each filled slot, and a desk with two slots whose records spin. extractRenderState copies the
 * facing, one title per slot and a spin angle into State. submit rotates the model to that facing
 * and emits geometry only for slots with a title. Any block entity that is not a DiscShelfEntity
 * is read as a MusicDeskEntity.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.dallelia.clublights.DiscShelfEntity;
import de.dallelia.clublights.MusicDeskEntity;
import de.dallelia.clublights.RecordTitles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Renders records on disc shelves (with title cards) and spinning on the DJ desk. */
public final class RecordRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, RecordRenderer.State> {
  /**
   * Per-frame snapshot, so that submit does not read the block entity itself.
   */
  public static final class State extends BlockEntityRenderState {
    boolean shelf;
    Direction facing;
    String[] names;
    float spin;
  }

  @Override public State createRenderState() { return new State(); }

  @Override
  public void extractRenderState(T blockEntity, State state, float partialTick, Vec3 cameraPosition,
      ModelFeatureRenderer.CrumblingOverlay overlay) {
    BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, overlay);
    state.shelf = blockEntity instanceof DiscShelfEntity;
    state.facing = blockEntity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    state.names = new String[state.shelf ? 10 : 2];
    for (int index = 0; index < state.names.length; index++) {
      ItemStack disc = state.shelf ? ((DiscShelfEntity) blockEntity).getItem(index)
          : ((MusicDeskEntity) blockEntity).getItem(index);
      // An empty string marks an empty slot, which submit skips.
      state.names[index] = disc.isEmpty() ? "" : RecordTitles.title(disc.getHoverName().getString());
    }
    // Spin is 3 degrees per game tick, smoothed with partialTick, which is 60 degrees per second
    // at 20 ticks per second. It is 0 when there is no level.
    state.spin = blockEntity.getLevel() == null ? 0 : (blockEntity.getLevel().getGameTime() + partialTick) * 3.0F;
  }

  @Override
  public void submit(State state, PoseStack pose, SubmitNodeCollector commands, CameraRenderState camera) {
    pose.pushPose();
    pose.translate(0.5D, 0.0D, 0.5D);
    // The rotation is about the block centre: north 0, south 180, east 270, west 90 degrees.
    pose.mulPose(Axis.YP.rotationDegrees(state.facing == Direction.SOUTH ? 180.0F
        : state.facing == Direction.EAST ? 270.0F : state.facing == Direction.WEST ? 90.0F : 0.0F));
    pose.translate(-0.5D, 0.0D, -0.5D);
    for (int index = 0; index < state.names.length; index++) {
      if (state.names[index].isEmpty()) {
        continue;
      }
      // Shelf slots form two columns: even indices at x 0.72, odd at 0.28, with rows index/2 apart
      // by 0.175. Slot 5 sits at x 0.28, y 0.448. The desk slot at x 1.625 lies outside the
      // block's own cell.
      float x = state.shelf ? (index % 2 == 0 ? 0.72F : 0.28F) : (index == 0 ? 1.625F : 0.375F);
      float y = state.shelf ? 0.098F + (index / 2) * 0.175F : 0.668F;
      float shelfZ = state.shelf ? 0.125F : 0.5625F;
      float radius = state.shelf ? 0.175F : 0.255F;
      pose.pushPose();
      pose.translate(x, y, shelfZ);
      if (!state.shelf) {
        pose.mulPose(Axis.YP.rotationDegrees(state.spin));
      }
      int hash = state.names[index].hashCode();
      // Each RGB channel of the title hash is masked to 0..0x7F and then OR'd with 0x50, giving
      // 0x50..0x7F per channel at full alpha. Equal titles always get the same label colour.
      int label = 0xFF000000 | (hash & 0x7F7F7F) | 0x505050;
      commands.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (matrix, vertices) -> {
        FabricationRenderer.cylinder(matrix, vertices, 0, 0, 0, radius, 0.008F, 0xFF101318, state.lightCoords);
        FabricationRenderer.cylinder(matrix, vertices, 0, 0.009F, 0, radius * 0.29F, 0.003F, label, state.lightCoords);
        // Five groove rings are placed at 0.42 to 0.82 of the record radius.
        for (int groove = 0; groove < 5; groove++) {
          FabricationRenderer.ring(matrix, vertices, 0, 0.009F, 0, radius * (0.42F + groove * 0.10F), 0xFF30343A, state.lightCoords);
        }
      });
      pose.popPose();
      if (state.shelf) {
        float cardX = x;
        float cardY = y;
        commands.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (matrix, vertices) ->
            FabricationRenderer.box(matrix, vertices, cardX - 0.195F, cardY - 0.034F, 0.027F,
                cardX + 0.195F, cardY - 0.004F, 0.040F, 0xFF222D39, state.lightCoords));
        pose.pushPose();
        pose.translate(x + 0.19D, y - 0.010D, 0.025D);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The negative Y scale flips the text upright. At 0.0029 per font pixel, the 125px clip
        // below spans about 0.36 block, inside the 0.39-wide card.
        pose.scale(0.0029F, -0.0029F, 0.0029F);
        String clipped = Minecraft.getInstance().font.plainSubstrByWidth(state.names[index], 125);
        commands.submitText(pose, 0, 0, Component.literal(clipped).getVisualOrderText(),
            false, Font.DisplayMode.NORMAL, 0xF000F0, 0xFFE2E8EE, 0, 0);
        pose.popPose();
      }
    }
    pose.popPose();
  }

  /**
   * Rendering continues while the block's own cell is off screen, so the desk record that lies
   * outside that cell is still drawn.
   */
  @Override public boolean shouldRenderOffScreen() { return true; }
}
