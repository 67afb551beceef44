/*
 * Carries a music desk's auto-mix switch and crossfade length from client to server. The handler
 * validates the sender and values, updates the desk, tells MusicBus the selection changed, and
 * syncs the desk.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record MixControl(BlockPos pos,boolean enabled,int seconds) implements CustomPacketPayload {
 /**
  * Decode reads position, flag and var-int in the same order encode writes them. Changing one side
  * alone breaks the wire format.
  */
 public static final Type<MixControl> TYPE=new Type<>(Identifier.fromNamespaceAndPath("clublights","mix_control")); public static final StreamCodec<RegistryFriendlyByteBuf,MixControl> CODEC=new StreamCodec<>(){public MixControl decode(RegistryFriendlyByteBuf b){return new MixControl(b.readBlockPos(),b.readBoolean(),b.readVarInt());}public void encode(RegistryFriendlyByteBuf b,MixControl p){b.writeBlockPos(p.pos);b.writeBoolean(p.enabled);b.writeVarInt(p.seconds);}};
 @Override public Type<MixControl> type(){return TYPE;}
 /**
  * Ignores spectators, seconds outside 2 to 30, positions more than 8 blocks from the block
  * centre, and unloaded chunks. Enabling auto-mix clears manual mix, while disabling leaves it as
  * it was.
  */
 public static void register(RegisterPayloadHandlersEvent e){e.registrar("mix1").playToServer(TYPE,CODEC,(p,c)->{if(!(c.player() instanceof ServerPlayer player)||player.isSpectator()||p.seconds<2||p.seconds>30||player.distanceToSqr(p.pos.getX()+.5,p.pos.getY()+.5,p.pos.getZ()+.5)>64||!player.level().hasChunkAt(p.pos))return;if(player.level().getBlockEntity(p.pos) instanceof MusicDeskEntity desk){desk.autoMix=p.enabled;if(p.enabled)desk.manualMix=false;desk.mixSeconds=p.seconds;MusicBus.get(player.level()).selectionChanged(player.level(),p.pos);desk.sync();}});}
}
