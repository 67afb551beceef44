// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights.client;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer; import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import de.dallelia.clublights.AudioDeviceEntity;
public class LineArrayRenderer implements BlockEntityRenderer<AudioDeviceEntity, LineArrayRenderer.State> { public static final class State extends BlockEntityRenderState {} }
