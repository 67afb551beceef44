// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
public record ConsoleView(BlockPos pos, String network, String show, String cues, long revision) implements CustomPacketPayload {
  public static final Type<ConsoleView> TYPE = null; public static final StreamCodec<RegistryFriendlyByteBuf, ConsoleView> CODEC = null;
  @Override public Type<ConsoleView> type(){return TYPE;}
}
