/*
 * Points moving heads and spots at a player or a fixed position and keeps their follow look. apply
 * validates the target, sets follow on the selected heads routed to the desk, and republishes the
 * desk's follow summary through updateDesk. manual lets later attr commands adjust the look of a
 * head that is following.
 */
package de.dallelia.clublights;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Collapses whitespace, so " 10  64 -5 " becomes "10 64 -5". An empty result clears following, and
 * a word of 1 to 16 characters is taken as a player name. Otherwise three finite coordinates, each
 * within 3.0E7, are required.
 */
public final class ConsoleFollow { public static String target(String value){String t=value.trim().replaceAll("\\s+"," ");if(t.isEmpty()||t.matches("[A-Za-z0-9_]{1,16}"))return t;String[] p=t.split(" ");if(p.length!=3)throw new IllegalArgumentException("Player name or x y z required.");for(String part:p){double d=Double.parseDouble(part);if(!Double.isFinite(d)||Math.abs(d)>3.0E7)throw new IllegalArgumentException("Invalid position.");}return t;}
/**
 * Keys are "s" or "h" plus the address, kept sorted. The desk syncs only when the JSON has
 * changed.
 */
public static void updateDesk(ServerLevel l,DeskEntity d){TreeMap<String,String>states=new TreeMap<>();for(BlockPos pos:Infrastructure.devices(l,d.getBlockPos(),d.power.lane))if(RigRuntime.entity(l,pos)instanceof HeadEntity h&&!h.follow.isEmpty()&&h.network.equals(d.network)&&h.followLook.length==4)states.put((h.spot()?"s":"h")+h.address,h.follow);String json=MediaLibrary.JSON.toJson(states);if(!json.equals(d.followStates)){d.followStates=json;d.sync();}}
/**
 * Percent is scaled to 0 to 255 with rounding: 50 gives 127.5, which is stored as 128. Slots run
 * from 0 (dimmer) to 3 (blue).
 */
public static void manual(ServerLevel l,DeskEntity d,String commands){for(String command:commands.split("\n")){String[]p=command.split(" ");if(p.length!=5||!p[0].equals("attr"))continue;int c=switch(p[2]){case "dimmer"->0;case"red"->1;case"green"->2;case"blue"->3;default->-1;};if(c<0)continue;List<Programmer.Fixture>sel=Programmer.selection(p[4]);int value=(int)Math.round(Double.parseDouble(p[3])*255.0/100);for(BlockPos pos:Infrastructure.devices(l,d.getBlockPos(),d.power.lane))if(RigRuntime.entity(l,pos)instanceof HeadEntity h&&h.network.equals(d.network)&&!h.follow.isEmpty()&&h.followLook.length==4&&sel.contains(new Programmer.Fixture(h.spot()?'s':'h',h.address))){h.followLook[c]=value;h.refresh();h.sync();}}}
/**
 * Nothing changes unless every wanted head is found. A new target gets the look {102,255,255,255},
 * which under manual's scaling is a 40 percent dimmer with full colour.
 */
public static int apply(ServerLevel level,DeskEntity desk,String fixtureSelection,String follow){String target=target(follow);List<Programmer.Fixture>wanted=Programmer.selection(fixtureSelection).stream().filter(Programmer.Fixture::head).toList();if(wanted.isEmpty())throw new IllegalArgumentException("Select moving heads / spots first.");LinkedHashSet<HeadEntity>targets=new LinkedHashSet<>();HashSet<Programmer.Fixture>foundWanted=new HashSet<>();for(BlockPos pos:Infrastructure.devices(level,desk.getBlockPos(),desk.power.lane)){BlockEntity entity=RigRuntime.entity(level,pos);if(entity instanceof HeadEntity h&&!(entity instanceof DeskEntity||entity instanceof LaserEntity||entity instanceof BarEntity||entity instanceof FloorEntity||entity instanceof FogEntity||entity instanceof StageEffectEntity)){Programmer.Fixture fixture=new Programmer.Fixture(h.spot()?'s':'h',h.address);if(h.network.equals(desk.network)&&wanted.contains(fixture)&&Infrastructure.route(level,h)){targets.add(h);foundWanted.add(fixture);}}}if(!foundWanted.containsAll(wanted))throw new IllegalArgumentException("Selected heads are not connected to this desk / universe. Reload fixtures.");for(HeadEntity h:targets){h.follow=target;h.followLook=target.isEmpty()?new int[0]:new int[]{102,255,255,255};h.refresh();h.sync();}updateDesk(level,desk);return targets.size();}
}
