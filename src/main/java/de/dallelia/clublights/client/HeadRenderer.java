// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights.client;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer; import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import de.dallelia.clublights.HeadEntity;
public class HeadRenderer implements BlockEntityRenderer<HeadEntity, HeadRenderer.State> { public static final class State extends BlockEntityRenderState {} }
