/*
 * Entity renderer for RigPartEntity that creates a plain EntityRenderState and adds no drawing of
 * its own, leaving only the base EntityRenderer behaviour.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.RigPartEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class RigPartRenderer extends EntityRenderer<RigPartEntity, EntityRenderState> {
  public RigPartRenderer(EntityRendererProvider.Context context) { super(context); }

  @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
