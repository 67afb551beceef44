/*
 * Defines the client-to-server console packet and its handler. After checking the player and the
 * desk, the handler routes the command text by prefix. A deskview request is answered with a
 * ConsoleView; follow, floor and blackout go to their own modules. Anything else runs as a
 * ConsoleActions transaction over the currently sampled output. Every handled request ends with an
 * overlay message and a desk resync.
 */
package de.dallelia.clublights;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Before any edit, revision is passed to checkRevision, so commands built on an outdated view are
 * refused.
 */
public record ConsoleControl(BlockPos pos,String network,long revision,String commands) implements CustomPacketPayload{
public static final Type<ConsoleControl> TYPE=new Type<>(Identifier.fromNamespaceAndPath("clublights","console_control"));
@Override public Type<ConsoleControl> type(){return TYPE;}
public static final StreamCodec<RegistryFriendlyByteBuf,ConsoleControl> CODEC=new StreamCodec<>(){
// Both sides cap network names at 24 characters and command text at 65535.
@Override public ConsoleControl decode(RegistryFriendlyByteBuf b){return new ConsoleControl(b.readBlockPos(),b.readUtf(24),b.readLong(),b.readUtf(65535));}
@Override public void encode(RegistryFriendlyByteBuf b,ConsoleControl v){b.writeBlockPos(v.pos);b.writeUtf(v.network,24);b.writeLong(v.revision);b.writeUtf(v.commands,65535);}
};
/**
 * Requests are dropped silently in these cases: the sender is a spectator, the player's squared
 * distance from the block centre exceeds 64 (8 blocks), the chunk is unloaded, or the desk is not
 * ready. In the default branch, the live output is layered as show sample, then sound-to-light,
 * then floor, and the result becomes the transaction's initial frame. After a takeover, both
 * automatic sources are suspended. In deskview, if steps throws, cues stays empty instead of
 * failing.
 */
public static void register(RegisterPayloadHandlersEvent e){e.registrar("console1").playToClient(ConsoleView.TYPE,ConsoleView.CODEC)
.playToServer(TYPE,CODEC,(ConsoleControl p,IPayloadContext c)->{if(!(c.player() instanceof ServerPlayer player)||player.isSpectator()||player.distanceToSqr(p.pos.getX()+.5,p.pos.getY()+.5,p.pos.getZ()+.5)>64||!player.level().hasChunkAt(p.pos))return;if(player.level().getBlockEntity(p.pos) instanceof DeskEntity d){if(!d.ready())return;ServerLevel l=player.level();LightingData data=LightingData.get(l);ShowData shows=ShowData.get(l);long now=l.getServer().overworld().getGameTime();try{if(!d.network.equals(p.network)||data.get(p.network)==null)throw new IllegalArgumentException("Universum hat sich geaendert. Pult neu laden.");if(p.commands.startsWith("deskview ")){String[]parts=p.commands.split(" ");String show=parts[parts.length-1];if(!show.matches("[a-z0-9_-]{1,24}"))throw new IllegalArgumentException("Ungueltiger Showname.");String cues="";try{cues=String.join(",",shows.steps(p.network,show).stream().map(s->s.fade()+":"+s.hold()).toList());}catch(IllegalArgumentException ignored){}PacketDistributor.sendToPlayer(player,new ConsoleView(p.pos,p.network,show,cues,data.revision(p.network)));}else if(p.commands.startsWith("follow ")){data.checkRevision(p.network,p.revision);String[]parts=p.commands.substring(7).split("\n",2);if(parts.length!=2)throw new IllegalArgumentException("Follow target missing.");ConsoleFollow.apply(l,d,parts[0],parts[1]);data.changed(p.network);}else if(p.commands.startsWith("floor ")){data.checkRevision(p.network,p.revision);FloorConsole.apply(l,d,p.commands,now);data.changed(p.network);}else if(p.commands.equals("blackout "+p.network)){data.checkRevision(p.network,p.revision);SwitchControl.blackout(l,p.network);data.changed(p.network);}else{List<Integer>sample=shows.sample(p.network,now,data.get(p.network).channels());boolean takeover=Arrays.stream(p.commands.split("\n")).anyMatch(ConsoleActions::takeover);sample=SoundToLight.get(l).sample(l,p.network,now,sample);sample=FloorData.get(l).sample(l,p.network,now,sample);ConsoleActions.transaction(data,shows,p.network,p.revision,p.commands,now,sample);ConsoleFollow.manual(l,d,p.commands);if(takeover){SoundToLight.get(l).suspend(p.network);FloorData.get(l).suspend(Infrastructure.originalFloorNetwork(l,p.network));}}
// NumberFormatException is an IllegalArgumentException, so malformed numbers also reach the player
// as a message. The desk is refreshed and synced after both success and failure.
player.sendOverlayMessage(ClubText.component("ClubLights: OK"));}catch(IllegalArgumentException ex){player.sendOverlayMessage(ClubText.component(ex.getMessage()));}d.refresh();d.sync();}});}
}
