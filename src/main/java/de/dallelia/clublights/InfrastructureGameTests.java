/*
 * Registers and runs NeoForge game tests for the mod's power, data and audio cabling, lighting
 * desks, fixtures, fog and stage effects, batteries, music desks, the address tool, switch panels,
 * disc storage and fabrication machines. Each test method builds a small rig through
 * GameTestHelper using structure-relative coordinates. It sets block entity fields directly, then
 * schedules runAfterDelay callbacks that assert state after the world has ticked, and calls
 * succeed from the last callback. register and registerStability do nothing unless the system
 * property clublights.infrastructureTests is true. extra wraps a method as a
 * FunctionGameTestInstance on the infrastructure_large structure, while runTest is registered on
 * its own with the infrastructure_test structure and an 800 tick limit. The public externalSources
 * map is filled and emptied by the tests themselves, keyed by absolute block position.
 */
package de.dallelia.clublights;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Holds only static test bodies and the two registration entry points. Coordinates passed to
 * setBlock and getBlockEntity are relative to the test structure; calls that go straight to the
 * level or to static helpers first convert with absolutePos. Across the tests, conduit lane 0
 * carries power, lane 1 carries DMX data, lane 2 is a second data lane and lane 4 is audio, as the
 * cable placement and cut assertions show.
 */
public final class InfrastructureGameTests {
    /**
     * The desk sits at (2,2,1) beside the conduit run's first block, and the generator sits under
     * it at (2,1,2). Fixtures are placed on top of the conduits at y=3, so they all join one
     * cable.
     */
    private static void deskFollow(GameTestHelper h) { ServerLevel l = h.getLevel();
        // A one million FE buffer keeps energy from limiting the test, so any failed assertion
        // points at follow logic rather than supply.
        h.setBlock(2,2,1, ClubLights.DESK.get()); h.setBlock(2,1,2,ClubLights.GENERATOR.get()); h.getBlockEntity(new BlockPos(2,1,2),UtilityEntity.class).power.set(1_000_000);
        // Each of the four conduit blocks gets lane 0 (power) and lane 1 (data); without both
        // lanes the heads would be unpowered or unpatched.
        for(int x=2;x<=5;x++){ h.setBlock(x,2,2,ClubLights.CONDUIT.get()); ConduitEntity c=h.getBlockEntity(new BlockPos(x,2,2),ConduitEntity.class); c.add(0); c.add(1);}
        // Two HEAD blocks and one SPOT are placed. The SPOT's entity is still fetched as
        // HeadEntity, so the same follow fields apply to it.
        h.setBlock(3,3,2,ClubLights.HEAD.get()); h.setBlock(4,3,2,ClubLights.SPOT.get()); h.setBlock(5,3,2,ClubLights.HEAD.get());
        HeadEntity head=h.getBlockEntity(new BlockPos(3,3,2),HeadEntity.class), spot=h.getBlockEntity(new BlockPos(4,3,2),HeadEntity.class), other=h.getBlockEntity(new BlockPos(5,3,2),HeadEntity.class);
        // Address 1 and 11 give selectors h1 and s11. The third head is moved to universe 2 so it
        // stays outside the desk's connected universe. The 35 tick delay lets the cable network
        // and patch settle before the desk is used.
        head.address=1; spot.address=11; other.power.universe=2; h.runAfterDelay(35,()->{ DeskEntity desk=h.getBlockEntity(new BlockPos(2,2,1),DeskEntity.class);
        // apply returns the number of fixtures it changed, 2 here. The target string " 1  2 3 " is
        // expected to be stored normalized to "1 2 3", with leading, trailing and doubled spaces
        // removed.
        h.assertTrue(ConsoleFollow.apply(l,desk,"h1,s11"," 1  2 3 ")==2&&head.follow.equals("1 2 3")&&spot.follow.equals("1 2 3")&&other.follow.isEmpty(),"desk targets selected head and spot only in its connected universe");
        // followLook holds dimmer then RGB. The starting dimmer is 102 because 40 percent of 255
        // is 102; colour starts at full white.
        h.assertTrue(Arrays.equals(head.followLook,new int[]{102,255,255,255}),"follow starts white at 40 percent dimmer");
        // Two console commands separated by a newline are run in one manual call, both aimed at h1
        // only.
        ConsoleFollow.manual(l,desk,"attr "+desk.network+" red 25 h1\nattr "+desk.network+" dimmer 60 h1");
        // Dimmer 60 gives 153 (0.6 × 255), and red 25 gives 64 (0.25 × 255 = 63.75, rounded up).
        // The spot keeps 102, proving the edit touched only the selection.
        h.assertTrue(head.follow.equals("1 2 3")&&head.followLook[0]==153&&head.followLook[1]==64&&spot.followLook[0]==102,"manual color and dimmer edits retain follow and selection isolation");
        // h101 does not exist, so apply must throw IllegalArgumentException. Because h1 still has
        // the old target afterwards, apply has to validate the whole selection before changing any
        // fixture.
        try{ ConsoleFollow.apply(l,desk,"h1,h101","Tester");throw new AssertionError("missing selection accepted");}catch(IllegalArgumentException ignored){h.assertTrue(head.follow.equals("1 2 3"),"failed selection cannot partially change follow target");}
        // A non-numeric coordinate must also be rejected with IllegalArgumentException; reaching
        // the next statement means it was.
        try{ ConsoleFollow.apply(l,desk,"h1","NaN 2 3");throw new AssertionError("invalid target accepted");}catch(IllegalArgumentException ignored){}
        // Round-trips the head through saveWithoutMetadata and loadWithComponents into a fresh
        // entity at the same position. DISCARDING ignores load problems, so only the asserted
        // fields prove persistence.
        HeadEntity restored=new HeadEntity(head.getBlockPos(),head.getBlockState()); restored.loadWithComponents(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING,l.registryAccess(),head.saveWithoutMetadata(l.registryAccess())));
        h.assertTrue(restored.follow.equals("1 2 3")&&Arrays.equals(restored.followLook,head.followLook),"desk follow target persists in device data");
        // An empty target string turns follow off for every selected fixture, returning them to
        // plain DMX values.
        ConsoleFollow.apply(l,desk,"h1,s11",""); h.assertTrue(head.follow.isEmpty()&&spot.follow.isEmpty(),"desk OFF restores ordinary DMX control for selected heads"); h.succeed();
        }); }
    /**
     * The player is placed 0.3 blocks west of the truss block's min-x edge at its z centre, so it
     * touches the outside of the frame.
     */
    private static void newFeatures(GameTestHelper h) { ServerLevel l=h.getLevel();
        h.setBlock(3,2,3,ClubLights.TRUSS.get()); ServerPlayer player=h.makeMockServerPlayerInLevel(); BlockPos tp=h.absolutePos(new BlockPos(3,2,3)); player.setPos(tp.getX()-.3,tp.getY(),tp.getZ()+.5);
        // isLadder must be true from outside. With horizontalCollision set and a falling velocity
        // of -0.5, one climb call is expected to set vertical speed to exactly 0.2.
        h.assertTrue(ClubLights.TRUSS.get().isLadder(l.getBlockState(tp),l,tp,player),"truss climbs only from outside"); player.horizontalCollision=true; player.setDeltaMovement(0,-.5,0); TrussBlock.climb(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(player)); h.assertTrue(player.getDeltaMovement().y==.2,"external truss contact climbs without entering frame");
        // Sneaking against the truss must hold the player still (y speed 0) instead of climbing.
        // Moving the player to the block centre must make isLadder false, so the inside of the
        // frame is not a ladder.
        player.horizontalCollision=false; player.setShiftKeyDown(true); player.setDeltaMovement(0,-.5,0); TrussBlock.climb(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(player)); h.assertTrue(player.getDeltaMovement().y==0,"sneaking holds on outer truss"); player.setShiftKeyDown(false); player.setPos(net.minecraft.world.phys.Vec3.atCenterOf(tp)); h.assertTrue(!ClubLights.TRUSS.get().isLadder(l.getBlockState(tp),l,tp,player),"truss interior is not climbable");
        // The CO2 jet's footprint is three channels, and the fire jet's entity reports fire(), so
        // one StageEffectEntity class serves both blocks.
        h.setBlock(6,2,3,ClubLights.CO2_JET.get()); h.setBlock(7,2,3,ClubLights.FIRE_JET.get()); h.assertTrue(h.getBlockEntity(new BlockPos(6,2,3),StageEffectEntity.class).footprint()==3,"CO2 has independent three-channel patch"); h.assertTrue(h.getBlockEntity(new BlockPos(7,2,3),StageEffectEntity.class).fire(),"fire entity dispatch correct");
        // Each jet gets its own network named from its packed position in base 36, so the two loop
        // passes cannot share a frame. The 512-channel frame holds 255, 75 and 180 in its first
        // three channels, which address 1 reads.
        for(int fxX : new int[]{6,7}){ StageEffectEntity fx=h.getBlockEntity(new BlockPos(fxX,2,3),StageEffectEntity.class); String fxNet="jet_"+Long.toUnsignedString(fx.getBlockPos().asLong(),36); LightingData lighting=LightingData.get(l); lighting.create(fxNet); ArrayList<Integer> frame=new ArrayList<>(java.util.Collections.nCopies(512,0)); frame.set(0,255); frame.set(1,75); frame.set(2,180); lighting.frame(fxNet,frame);
            // Three refreshes check the ordering rules. With powered true but consumed 0, values
            // keep the old pose (0 and 210). Once consumed is 12, the frame's 255 and 180 are
            // taken. Switching power off zeroes only values[0] and keeps the angle at 180.
            fx.network=fxNet; fx.address=1; fx.values=new int[]{0,50,210}; fx.power.powered=true; fx.dataConnected=true; fx.power.consumed=0; fx.refresh(); h.assertTrue(fx.values[0]==0&&fx.values[2]==210,"activation before first power debit preserves jet angle instead of jumping left"); fx.power.consumed=12; fx.refresh(); h.assertTrue(fx.values[0]==255&&fx.values[2]==180,"powered jet uses programmed angle"); fx.power.powered=false; fx.refresh(); h.assertTrue(fx.values[0]==0&&fx.values[2]==180,"power loss stops emission without resetting jet pose"); }
        // The follow target is 10 blocks straight above the head's centre. deviceOutput fills a
        // 10-slot array, where slots 6 and 7 form a 16-bit tilt value (high byte first) that must
        // land between 32767 and 35000.
        h.setBlock(8,2,3,ClubLights.HEAD.get()); HeadEntity head=h.getBlockEntity(new BlockPos(8,2,3),HeadEntity.class); head.follow=(head.getBlockPos().getX()+.5)+" "+(head.getBlockPos().getY()+10)+" "+(head.getBlockPos().getZ()+.5); int[] target=head.deviceOutput(new int[10]); h.assertTrue((target[6]<<8|target[7])>=32767&&(target[6]<<8|target[7])<35000,"followspot aims upward at world-space fixed target: tilt="+(target[6]<<8|target[7])+" mount="+head.getBlockState().getValue(HeadBlock.MOUNT));
        // Slots 0 and 1 are decks A and B. control(12,0), control(10,25) and control(13,200) are
        // the controls the assertions treat as crossfader, deck A volume and seek. Gain is read
        // from the server per session id. The seek must issue a new sessionA while leaving deck
        // B's session registered. The reloaded copy must keep volume 25, manual mix and crossfade
        // 100.
        h.setBlock(4,2,2,ClubLights.MUSIC_DESK.get()); MusicDeskEntity desk=h.getBlockEntity(new BlockPos(4,2,2),MusicDeskEntity.class); desk.power.set(40_000); desk.setItem(0,new ItemStack(Items.MUSIC_DISC_CAT)); desk.setItem(1,new ItemStack(Items.MUSIC_DISC_13)); desk.control(12,0); desk.playDeck(0); long first=desk.sessionA; h.assertTrue(desk.gain(first)==1,"crossfader left gives A full gain"); desk.control(10,25); h.assertTrue(Math.abs(desk.gain(first)-.25)<.001,"deck volume controls server gain"); h.runAfterDelay(50,()->{ desk.playDeck(1); desk.control(12,100); h.assertTrue(desk.gain(desk.sessionA)<.001&&Math.abs(desk.gain(desk.sessionB)-1)<.001,"crossfader right gives B full gain"); long old=desk.sessionA; desk.control(13,200); h.assertTrue(desk.sessionA!=old&&!MusicBus.get(l).hasSession(l,desk.getBlockPos(),old)&&MusicBus.get(l).hasSession(l,desk.getBlockPos(),desk.sessionA),"seek replaces decoder session without removing other deck"); MusicDeskEntity restored=new MusicDeskEntity(desk.getBlockPos(),desk.getBlockState()); restored.loadWithComponents(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING,l.registryAccess(),desk.saveWithoutMetadata(l.registryAccess()))); h.assertTrue(restored.volumeA==25&&restored.manualMix&&restored.crossfade==100,"DJ settings persist");});
        // Both delays are scheduled from the test start, so this runs 210 ticks after the
        // crossfade check. Both decks must still have sessions, and stop is called before succeed
        // so audio does not outlive the test.
        h.runAfterDelay(260,()->{ h.assertTrue(MusicBus.get(l).hasSession(l,desk.getBlockPos(),desk.sessionA)&&MusicBus.get(l).hasSession(l,desk.getBlockPos(),desk.sessionB),"manual decks coexist beyond old automatic fade duration"); desk.stop(); h.succeed();});}

    /**
     * Registers only console_stability, with a 180 tick limit, behind the same system property
     * gate as register.
     */
    public static void registerStability(RegisterGameTestsEvent e){ if(Boolean.getBoolean("clublights.infrastructureTests")) extra(e,"console_stability",InfrastructureGameTests::consoleStability,180); }

    /**
     * The first 10,000 ticks run a powered FogCycle with demand 180. Each tick must return 180, so
     * this mode has no burst time limit.
     */
    private static void analysisAdmin(GameTestHelper h){ FogCycle continuous=new FogCycle(); continuous.power(true);
        for(int tick=0;tick<10_000;tick++) h.assertTrue(continuous.tick(false,true,5_000,180,1_200,200)==180,"unrealistic mode holds beyond burst timeout");
        // With everything else unchanged, a demand of 0, a false second argument, or 0 in the
        // third argument each make tick return 0.
        h.assertTrue(continuous.tick(false,true,5_000,0,1_200,200)==0,"manual demand off stops continuous fog"); h.assertTrue(continuous.tick(false,false,5_000,255,1_200,200)==0,"no power stops continuous fog"); h.assertTrue(continuous.tick(false,true,0,255,1_200,200)==0,"fluid still required");
        // After power(false), full demand with all other inputs present still yields 0.
        continuous.power(false); h.assertTrue(continuous.tick(false,true,5_000,255,1_200,200)==0,"machine power switch stops continuous fog");
        // The monitor block must place no block entity at all.
        ServerLevel l=h.getLevel(); h.setBlock(3,2,3,ClubLights.ANALYSIS_MONITOR.get()); h.assertTrue(l.getBlockEntity(h.absolutePos(new BlockPos(3,2,3)))==null,"monitor has no command block entity or command execution");
        ServerPlayer player=h.makeMockServerPlayerInLevel(); player.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(3,2,3))));
        // A mock player is not an operator, so both the operator check and the at-monitor check
        // must be false even when the player stands at the monitor's centre.
        h.assertTrue(!MediaServer.operator(player)&&!MediaServer.atMonitor(player,h.absolutePos(new BlockPos(3,2,3))),"non-OP cannot access monitor even nearby");
        // The bulk reanalysis call must return null for a non-operator, so the server refuses it
        // regardless of what a client could send.
        h.assertTrue(MediaServer.get(l.getServer()).reanalyseAll(player,h.absolutePos(new BlockPos(3,2,3)))==null,"non-OP bulk reanalysis denied server-side");
        MinecraftServer server=l.getServer(); CommandDispatcher<CommandSourceStack> dispatcher=server.getCommands().getDispatcher();
        h.assertTrue(dispatcher.getRoot().getChild("clublights")!=null,"analysis command registered");
        // Brigadier skips nodes whose requirement fails while parsing, so an empty node list means
        // the non-operator cannot reach the fog subcommand.
        h.assertTrue(dispatcher.parse("clublights fog realistic false",player.createCommandSourceStack()).getContext().getNodes().isEmpty(),"fog mode hidden from non-OP");
        // The server's own command source passes the permission check. The previous mode is saved
        // and restored at the end, because FogMode.get(server) is shared by every test on the
        // server. The codec round-trip checks that the stored value survives encoding. Command
        // exceptions are rethrown as IllegalArgumentException so the game test fails.
        try{ boolean old=FogMode.get(server).realistic(); dispatcher.execute("clublights fog realistic false",server.createCommandSourceStack()); h.assertTrue(!FogMode.get(server).realistic(),"OP changes fog mode"); Tag saved=FogMode.CODEC.encodeStart(NbtOps.INSTANCE,FogMode.get(server)).getOrThrow(); h.assertTrue(!FogMode.CODEC.parse(NbtOps.INSTANCE,saved).getOrThrow().realistic(),"fog mode persists"); dispatcher.execute("clublights fog realistic true",server.createCommandSourceStack()); h.assertTrue(FogMode.get(server).realistic(),"OP restores realistic mode"); FogMode.get(server).realistic(old); }catch(Exception ex){throw new IllegalArgumentException(ex);}
        h.assertTrue(dispatcher.parse("clublights analysis parallel 2",player.createCommandSourceStack()).getContext().getNodes().isEmpty(),"analysis command hidden from non-OP");
        // Same pattern for the analysis worker count: change it to 2 through the command, check
        // it, then put the old value back so other tests see the original count.
        try{ int old=MediaServer.get(server).analysisParallel(); dispatcher.execute("clublights analysis parallel 2",server.createCommandSourceStack()); h.assertTrue(MediaServer.get(server).analysisParallel()==2,"OP/server command changes worker count"); MediaServer.get(server).analysisParallel(old); }catch(Exception ex){throw new IllegalArgumentException(ex);}
        h.succeed(); }

    /**
     * Slot 0 of the tank gets 7,000 units of source kind 2. Slot 1 is the drain slot, and
     * drainTank moves tank fluid into the canister placed there.
     */
    private static void fogInventory(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(3,2,3,ClubLights.FOG.get()); FogEntity fog=h.getBlockEntity(new BlockPos(3,2,3),FogEntity.class);
        fog.tank.set(0,FluidResource.of(FogFluids.SOURCES.get(2).get()),7_000); fog.setItem(1,new ItemStack(FogFluids.CAN5.get())); fog.drainTank();
        // A 5-unit canister takes 5,000 and leaves 2,000 in the tank, and the canister content
        // must still be kind 2.
        SimpleFluidContent content=fog.drainCanister.get(FogFluids.CONTENT.get()); h.assertTrue(content.getAmount()==5_000&&FogFluids.kind(FluidResource.of(content.copy()))==2&&fog.fluid()==2_000,"drain slot preserves quantity and heavy fluid type");
        // A canister already filled with kind 0 must refuse the kind 2 tank fluid, so the tank
        // stays at 2,000.
        fog.setItem(1,FogFluids.filled(5,0)); fog.drainTank(); h.assertTrue(fog.fluid()==2_000,"different fluid cannot be mixed in drain canister");
        // A 10-unit canister receives only the remaining 2,000, not its full capacity: the tank
        // reaches 0 and the canister holds 2,000.
        fog.setItem(1,new ItemStack(FogFluids.CAN10.get())); fog.drainTank(); h.assertTrue(fog.fluid()==0&&fog.drainCanister.get(FogFluids.CONTENT.get()).getAmount()==2_000,"partial tank drains into larger canister without inventing fluid");
        // Save and load must keep the drain slot item together with its fluid content component.
        FogEntity restored=new FogEntity(fog.getBlockPos(),fog.getBlockState()); restored.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,l.registryAccess(),fog.saveWithoutMetadata(l.registryAccess()))); h.assertTrue(restored.getItem(1).get(FogFluids.CONTENT.get()).getAmount()==2_000,"drain slot survives save/load");
        ServerPlayer player=h.makeMockServerPlayerInLevel(); player.setPos(Vec3.atCenterOf(fog.getBlockPos())); FogMachineMenu menu=new FogMachineMenu(1,player.getInventory(),fog);
        // Button id 1044 must set address 21 and universe 3 on the server-side entity. The
        // out-of-range id 16777216 must return false and leave the address at 21.
        h.assertTrue(menu.clickMenuButton(player,1044)&&fog.address==21&&fog.power.universe==3,"manual menu patch applies universe and DMX address on server"); h.assertTrue(!menu.clickMenuButton(player,16777216)&&fog.address==21,"invalid menu patch rejected");
        // Checks all six combinations of the three fluid names and sizes 5 and 10: no recipe may
        // exist under those ids, so filled canisters cannot be crafted.
        for(int kind=0;kind<3;kind++)for(int size:new int[]{5,10}){ ResourceKey<Recipe<?>> key=ResourceKey.create(Registries.RECIPE,Identifier.fromNamespaceAndPath("clublights","fog_canister_"+size+"l_"+FogFluids.NAMES[kind])); h.assertTrue(l.getServer().getRecipeManager().byKey(key).isEmpty(),"filled fog canisters require production line, not crafting shortcut"); }
        h.succeed(); }

    /**
     * The desk and its generator feed the conduit at (4,2,3), which leads to the fog machine. The
     * fog machine also has its own charged generator beneath it at (5,1,3).
     */
    private static void fogRuntime(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(3,2,3,ClubLights.DESK.get()); h.setBlock(3,1,3,ClubLights.GENERATOR.get()); h.getBlockEntity(new BlockPos(3,1,3),UtilityEntity.class).power.set(1_000_000);
        h.setBlock(4,2,3,ClubLights.CONDUIT.get()); ConduitEntity cable=h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class); cable.add(0); cable.add(1);
        // The canister field is set directly to a full 5-unit kind 0 canister, which the machine's
        // tick should empty into its tank.
        h.setBlock(5,1,3,ClubLights.GENERATOR.get()); h.getBlockEntity(new BlockPos(5,1,3),UtilityEntity.class).power.set(1_000_000); h.setBlock(5,2,3,ClubLights.FOG.get()); FogEntity fog=h.getBlockEntity(new BlockPos(5,2,3),FogEntity.class); fog.canister=FogFluids.filled(5,0);
        // At tick 15 the tank holds 5,000 while the machine is still off and at 20.0 degrees.
        // Power is then toggled on and temperature forced to 200.0 to skip warm-up, and the
        // machine's DMX channel is set to 255.
        h.runAfterDelay(15,()->{ h.assertTrue(fog.fluid()==5_000,"canister fills real tank while machine is off"); h.assertTrue(fog.cycle.temperature==20.0&&!fog.cycle.enabled,"off machine does not heat"); fog.togglePower(); fog.cycle.temperature=200.0; LightingData.get(l).channel(fog.network,fog.address,255); });
        // By tick 25 the burst must be running at 255 with some fluid used; the message prints
        // supply, cost and link fields to help diagnose a failure. remaining=1 makes the burst run
        // out on the next tick.
        h.runAfterDelay(25,()->{ h.assertTrue(fog.hasSupply&&fog.cycle.output==255,"fog burst survives heater-to-output energy transition: supply="+fog.hasSupply+" output="+fog.cycle.output+" demand="+fog.demandCost+" consumed="+fog.power.consumed+" link="+fog.dataConnected+" temp="+fog.cycle.temperature+" net="+fog.network); h.assertTrue(fog.fluid()<5_000,"realistic burst consumes fluid"); fog.cycle.remaining=1; });
        // After the burst runs out, output is 0 and needsTrigger is set. Reheating to 200.0 tests
        // that heat alone does not restart it.
        h.runAfterDelay(30,()->{ h.assertTrue(fog.cycle.output==0&&fog.cycle.needsTrigger,"exhausted burst stops"); fog.cycle.temperature=200.0; });
        // The DMX channel is still 255 from tick 15, yet output stays 0, so a held level does not
        // count as a new trigger; trigger() supplies one.
        h.runAfterDelay(40,()->{ h.assertTrue(fog.cycle.output==0,"held DMX cannot restart reheated machine"); fog.trigger(); });
        // After the manual trigger output returns to 255. togglePower then switches the machine
        // off locally.
        h.runAfterDelay(45,()->{ h.assertTrue(fog.cycle.output==255,"fresh trigger restarts ready machine"); fog.togglePower(); });
        // The local power toggle must clear enabled and drop output to 0 within five ticks.
        h.runAfterDelay(50,()->{ h.assertTrue(!fog.cycle.enabled&&fog.cycle.output==0,"local rocker stops output"); h.succeed(); }); }

    /**
     * Energy handlers keyed by absolute block position. batteryAndDiagnosis and externalCable put
     * a handler at a barrel's position and then expect the battery or cable next to that barrel to
     * treat it as an energy endpoint.
     */
    public static final Map<BlockPos, SimpleEnergyHandler> externalSources = new HashMap<>();

    /**
     * The battery sits between a barrel on its west side and a power-only conduit on its east
     * side.
     */
    private static void batteryAndDiagnosis(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(3,2,3,ClubLights.BATTERY.get()); h.setBlock(2,2,3,Blocks.BARREL); h.setBlock(4,2,3,ClubLights.CONDUIT.get()); h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class).add(0);
        // The barrel position gets a full 100,000 FE source. Every battery side is set to mode 3,
        // then the west side to mode 1; the assertions below show mode 1 accepts input only and
        // mode 2 gives output only.
        UtilityEntity bank=h.getBlockEntity(new BlockPos(3,2,3),UtilityEntity.class); SimpleEnergyHandler source=new SimpleEnergyHandler(100_000,100_000,100_000); source.set(100_000); externalSources.put(h.absolutePos(new BlockPos(2,2,3)),source); Arrays.fill(bank.sideModes,3); bank.sideModes[Direction.WEST.ordinal()]=1;
        // After 5 ticks the battery must hold some energy and the source must have lost some, so
        // energy moved in through the west side.
        h.runAfterDelay(5,()->{ h.assertTrue(bank.power.getAmountAsInt()>0&&source.getAmountAsInt()<100_000,"external NeoForge energy provider charges battery through input side");
            // The capability is fetched once on the west face. The transaction is closed without
            // commit, so any change it would make is rolled back.
            EnergyHandler port=l.getCapability(Capabilities.Energy.BLOCK,bank.getBlockPos(),Direction.WEST); try(Transaction tx=Transaction.openRoot()){ h.assertTrue(port.extract(100,tx)==0,"input-only side rejects extraction"); }
            // The same handler object is reused after the mode change, so it must read the side
            // mode on every call rather than at lookup time: insert now gives 0 and extract gives
            // 100.
            bank.sideModes[Direction.WEST.ordinal()]=2; int before=bank.power.getAmountAsInt(); try(Transaction tx=Transaction.openRoot()){ h.assertTrue(port.insert(100,tx)==0,"cached side capability obeys changed output mode"); h.assertTrue(port.extract(100,tx)==100,"output side extracts energy"); }
            // The 100 FE extracted inside the uncommitted transaction must not leave the buffer.
            h.assertTrue(bank.power.getAmountAsInt()==before,"aborted energy transaction preserves buffer");
            // A 1,000,000 FE charge must give a full redstone signal of 15 and a 9,000,000 FE
            // charge must give 0.
            bank.power.set(1_000_000); h.assertTrue(bank.getBlockState().getSignal(l,bank.getBlockPos(),Direction.EAST)==15,"low battery emits redstone"); bank.power.set(9_000_000); h.assertTrue(bank.getBlockState().getSignal(l,bank.getBlockPos(),Direction.EAST)==0,"charged battery clears redstone warning");
            // The report text must contain the Storage, Devices and Runtime sections.
            String report=InfrastructureReport.create(l,bank.getBlockPos(),0); h.assertTrue(report.contains("Storage:")&&report.contains("Devices:")&&report.contains("Runtime:"),"diagnostics report energy, devices and remaining runtime");
            // The barrel's entry is removed so later tests in the same run do not find this
            // source.
            externalSources.remove(h.absolutePos(new BlockPos(2,2,3))); h.succeed(); }); }

    /**
     * The generator has 100,000 FE and the desk has its own 40,000 FE buffer. resumeAfterPowerLoss
     * false selects the stop policy.
     */
    private static void powerLossPolicy(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(3,2,3,ClubLights.DESK.get()); h.setBlock(3,1,3,ClubLights.GENERATOR.get()); DeskEntity desk=h.getBlockEntity(new BlockPos(3,2,3),DeskEntity.class); h.getBlockEntity(new BlockPos(3,1,3),UtilityEntity.class).power.set(100_000); desk.resumeAfterPowerLoss=false; desk.power.set(40_000);
        // Infrastructure.invalidate after removing the generator makes the network be rebuilt, so
        // the outage is seen by tick 20.
        h.runAfterDelay(10,()->{ h.assertTrue(desk.power.powered,"desk sees connected physical energy source"); LightingData.get(l).demo(desk.network,l.getGameTime()); h.setBlock(3,1,3,Blocks.AIR); Infrastructure.invalidate(); });
        // The desk must report unpowered despite its stored 40,000 FE, and a negative demoStart
        // means the stop policy cancelled the demo. Then the continue policy is enabled and the
        // generator is rebuilt and recharged.
        h.runAfterDelay(20,()->{ h.assertTrue(!desk.power.powered,"stored idle desk buffer cannot hide physical outage"); h.assertTrue(LightingData.get(l).get(desk.network).demoStart()<0L,"stop policy cancels demo motion"); desk.resumeAfterPowerLoss=true; h.setBlock(3,1,3,ClubLights.GENERATOR.get()); h.getBlockEntity(new BlockPos(3,1,3),UtilityEntity.class).power.set(100_000); Infrastructure.invalidate(); });
        // Power must be back by tick 30. A fresh demo is started before the generator is removed
        // again.
        h.runAfterDelay(30,()->{ h.assertTrue(desk.power.powered,"physical power return restores desk"); LightingData.get(l).demo(desk.network,l.getGameTime()); h.setBlock(3,1,3,Blocks.AIR); Infrastructure.invalidate(); });
        // Under the continue policy the desk is unpowered but demoStart stays at or above 0, so
        // the timeline is kept.
        h.runAfterDelay(40,()->{ h.assertTrue(!desk.power.powered&&LightingData.get(l).get(desk.network).demoStart()>=0L,"continue policy preserves running timeline during outage"); h.succeed(); }); }

    /**
     * The start conduit carries only data lane 1. All clicks below hit its east face at the block
     * centre, so placements aim at the frame itself, not a support block.
     */
    private static void cablePlacement(GameTestHelper h){ ServerLevel l=h.getLevel(); ServerPlayer player=h.makeMockServerPlayerInLevel(); BlockPos pos=h.absolutePos(new BlockPos(3,2,3)); h.setBlock(3,2,3,ClubLights.CONDUIT.get()); ConduitEntity cable=(ConduitEntity)l.getBlockEntity(pos); cable.add(1);
        BlockHitResult hit=new BlockHitResult(Vec3.atCenterOf(pos),Direction.EAST,pos,false); ItemStack dmx=new ItemStack(ClubLights.DMX_CABLE.get(),8); player.setItemInHand(InteractionHand.MAIN_HAND,dmx); UseOnContext ctx=new UseOnContext(player,InteractionHand.MAIN_HAND,hit); ClubLights.DMX_CABLE.get().useOn(ctx);
        // Because the clicked frame already has the DMX lane, the DMX cable extends into the east
        // neighbour, creating a conduit there with lane 1.
        h.assertTrue(l.getBlockEntity(pos.east()) instanceof ConduitEntity next&&next.has(1),"same DMX cable places adjacent without aiming at support block");
        ItemStack xlr=new ItemStack(ClubLights.AUDIO_CABLE.get(),8); player.setItemInHand(InteractionHand.MAIN_HAND,xlr); ctx=new UseOnContext(player,InteractionHand.MAIN_HAND,hit); ClubLights.AUDIO_CABLE.get().useOn(ctx);
        // The clicked frame has no audio lane yet, so the first audio click adds lane 4 to the
        // clicked frame and leaves the east neighbour without it.
        h.assertTrue(cable.has(1)&&cable.has(4)&&!((ConduitEntity)l.getBlockEntity(pos.east())).has(4),"first XLR click adds to existing frame instead of adjacent frame");
        // The second click with the same context finds lane 4 already present and extends it into
        // the east frame.
        ClubLights.AUDIO_CABLE.get().useOn(ctx); h.assertTrue(((ConduitEntity)l.getBlockEntity(pos.east())).has(4),"second XLR click extends into adjacent DMX frame");
        // Two power cable clicks follow the same rule: the first adds lane 0 locally and the
        // second extends it east.
        player.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(ClubLights.POWER_CABLE.get(),8)); ctx=new UseOnContext(player,InteractionHand.MAIN_HAND,hit); ClubLights.POWER_CABLE.get().useOn(ctx); ClubLights.POWER_CABLE.get().useOn(ctx);
        h.assertTrue(cable.has(0)&&((ConduitEntity)l.getBlockEntity(pos.east())).has(0),"power cable uses same add-then-extend rules");
        // Stone fills the west neighbour and the click hits the west face, so extending would need
        // to replace stone.
        h.setBlock(2,2,3,Blocks.STONE); UseOnContext blocked=new UseOnContext(player,InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.atCenterOf(pos),Direction.WEST,pos,false));
        // useOn must return FAIL and the stone must still be there.
        h.assertTrue(ClubLights.POWER_CABLE.get().useOn(blocked)==InteractionResult.FAIL&&l.getBlockState(pos.west()).is(Blocks.STONE),"extending never replaces a solid block");
        h.succeed(); }

    /**
     * Same rig layout as deskFollow, but the conduit run reaches x=6 to reach the floor cells
     * placed beside it.
     */
    private static void addressTool(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(2,2,1,ClubLights.DESK.get()); h.setBlock(2,1,2,ClubLights.GENERATOR.get()); h.getBlockEntity(new BlockPos(2,1,2),UtilityEntity.class).power.set(1_000_000);
        for(int x=2;x<=6;x++){ h.setBlock(x,2,2,ClubLights.CONDUIT.get()); ConduitEntity c=h.getBlockEntity(new BlockPos(x,2,2),ConduitEntity.class); c.add(0); c.add(1);}
        // The three heads use 10 channels each, matching the 10-slot output array used for heads
        // elsewhere.
        for(int x=3;x<=5;x++) h.setBlock(x,3,2,ClubLights.HEAD.get());
        // Heads at address 1 and 11 fill channels 1 to 20 of the universe; the third head at x=5
        // is left for the tool.
        h.getBlockEntity(new BlockPos(3,3,2),HeadEntity.class).address=1; h.getBlockEntity(new BlockPos(4,3,2),HeadEntity.class).address=11;
        // A 2×2 block of floor cells on universe 2 sits next to the conduit at x=5 and x=6; the
        // floor patch steps below use it.
        for(int x=5;x<=6;x++)for(int z=3;z<=4;z++){ h.setBlock(x,2,z,ClubLights.FLOOR.get()); h.getBlockEntity(new BlockPos(x,2,z),FloorEntity.class).power.universe=2; }
        // patchDevice must pick universe 1 and the first free channel after 1 to 10 and 11 to 20,
        // which is 21.
        h.runAfterDelay(35,()->{ HeadEntity device=h.getBlockEntity(new BlockPos(5,3,2),HeadEntity.class); AddressTool.patchDevice(l,device); h.assertTrue(device.address==21&&device.power.universe==1,"one-click patch scans all ten occupied channels and assigns DMX 21");
            DeskEntity desk=h.getBlockEntity(new BlockPos(2,2,1),DeskEntity.class); BlockPos a=h.absolutePos(new BlockPos(5,2,3)),b=h.absolutePos(new BlockPos(6,2,4)); ServerPlayer player=h.makeMockServerPlayerInLevel();
            // The tool's mode is stored as an int in its custom data; mode 2 is the floor mode the
            // corner selection below uses.
            ItemStack tool=new ItemStack(ClubLights.ADDRESS_TOOL.get()); CustomData.update(DataComponents.CUSTOM_DATA,tool,d->d.putInt("mode",2)); player.setItemInHand(InteractionHand.MAIN_HAND,tool);
            ((AddressTool)tool.getItem()).use(l,player,InteractionHand.MAIN_HAND); h.assertTrue(AddressTool.mode(tool)==2,"ordinary air right-click does not change mode");
            // A sneaking use cycles 2 to 0, and the next cycles 0 back to 2, so the cycle has only
            // these two modes.
            player.setShiftKeyDown(true); ((AddressTool)tool.getItem()).use(l,player,InteractionHand.MAIN_HAND); h.assertTrue(AddressTool.mode(tool)==0,"sneak right-click cycles mode"); ((AddressTool)tool.getItem()).use(l,player,InteractionHand.MAIN_HAND); h.assertTrue(AddressTool.mode(tool)==2,"two-mode cycle returns directly from DMX to floor without XLR"); player.setShiftKeyDown(false);
            // Mode is forced back to 2 before selection; the two select calls store the opposite
            // corners of the 2×2 floor.
            CustomData.update(DataComponents.CUSTOM_DATA,tool,d->d.putInt("mode",2)); AddressTool.select(l,player,tool,a); AddressTool.select(l,player,tool,b);
            // Corners are stored as packed BlockPos longs under corner and corner2, which the
            // floor patch later reads.
            CompoundTag tag=tool.get(DataComponents.CUSTOM_DATA).copyTag(); h.assertTrue(tag.getLongOr("corner",0L)==a.asLong()&&tag.getLongOr("corner2",0L)==b.asLong(),"two left-click corners retained until desk patch");
            // A prior patch under an unrelated name with custom effect settings and music channel
            // 7 is created, so repatching has existing data to keep.
            FloorData.get(l).patch(l,a,b,"old_floor_name"); FloorData.get(l).effect("old_floor_name","checker",55,70,80,45,123L); FloorData.get(l).musicChannel("old_floor_name",7);
            // Passing corners in reverse order must still find the same rectangle and return 4,
            // the number of cells in the 2×2 area.
            h.assertTrue(AddressTool.patchFloor(l,b,a,desk)==4,"existing rectangle with arbitrary old name repatches in reverse corner order");
            // Pattern, speed, brightness, strobe, fog, channel and start time must all survive the
            // repatch unchanged.
            FloorData.Group saved=FloorData.get(l).group("old_floor_name"); h.assertTrue(saved.pattern().equals("checker")&&saved.speed()==55&&saved.brightness()==70&&saved.strobe()==80&&saved.fog()==45&&saved.channel()==7&&saved.start()==123L,"repatch preserves floor show and music settings");
            // A second patch in normal order also returns 4, and the head patched to 21 earlier
            // keeps that address.
            h.assertTrue(AddressTool.patchFloor(l,a,b,desk)==4,"selected connected floor patches at chosen desk"); h.assertTrue(device.address==21,"floor patch preserves individually patched heads");
            // After refresh the desk's floorGroups string must list the tool-patched group by its
            // existing name.
            desk.refresh(); h.assertTrue(desk.floorGroups.equals("old_floor_name"),"tool-patched group is exposed to floor menu");
            // Sound-to-light is enabled on the floor's own network, so the floor command has a
            // competing source to suspend.
            SoundToLight.get(l).configure(h.getBlockEntity(new BlockPos(5,2,3),FloorEntity.class).network,new SoundToLight.Settings(true,1,"t1",false,false,40,40,0));
            // The floor command carries an explicit time of 200 and must switch the group's
            // pattern to rings.
            FloorConsole.apply(l,desk,"floor apply old_floor_name rings 40 90 0 0 7",200L); h.assertTrue(FloorData.get(l).group("old_floor_name").pattern().equals("rings"),"floor menu activates tool-patched group");
            // Applying a floor look must switch off sound-to-light on that floor network.
            h.assertTrue(!SoundToLight.get(l).active(h.getBlockEntity(new BlockPos(5,2,3),FloorEntity.class).network),"floor menu suspends competing music on reserved-offset physical universe");
            // The music pattern is set through the same floor command, at time 201.
            FloorConsole.apply(l,desk,"floor apply old_floor_name music 40 90 0 0 7",201L); h.assertTrue(FloorData.get(l).group("old_floor_name").pattern().equals("music"),"floor menu music mode targets tool group");
            // The rectangle up to (7,2,4) covers cells with no floor, so patchFloor must throw. A
            // lone floor cell is then placed at (10,2,3), away from every cable.
            try{ AddressTool.patchFloor(l,a,h.absolutePos(new BlockPos(7,2,4)),desk); h.fail("incomplete floor accepted"); return; }catch(IllegalArgumentException incomplete){ BlockPos isolated=h.absolutePos(new BlockPos(10,2,3)); h.setBlock(10,2,3,ClubLights.FLOOR.get());
                // A patch on the isolated cell must also throw, because it has no cable path to
                // the desk; only that exception leads to succeed.
                try{ AddressTool.patchFloor(l,isolated,isolated,desk); h.fail("unconnected floor accepted"); return; }catch(IllegalArgumentException unconnected){ h.succeed(); return; } }
        }); }

    /**
     * The effect panel is wall-mounted facing east with SPIN 1, so the toggles below can be
     * checked for keeping those block state values.
     */
    private static void priority2(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(2,2,2,ClubLights.GENERATOR.get()); h.setBlock(3,2,2,ClubLights.CONDUIT.get()); h.setBlock(4,2,2,ClubLights.EFFECT_PANEL.get().defaultBlockState().setValue(HeadBlock.MOUNT,Direction.EAST).setValue(HeadBlock.SPIN,1)); h.setBlock(3,2,3,ClubLights.DESK.get());
        // The single conduit carries power and data between the generator, the panel and the desk
        // beside it.
        ConduitEntity cable=h.getBlockEntity(new BlockPos(3,2,2),ConduitEntity.class); cable.add(0); cable.add(1); h.getBlockEntity(new BlockPos(2,2,2),UtilityEntity.class).power.set(1_000_000);
        h.runAfterDelay(35,()->{ PoweredSwitchEntity panel=h.getBlockEntity(new BlockPos(4,2,2),PoweredSwitchEntity.class); DeskEntity desk=h.getBlockEntity(new BlockPos(3,2,3),DeskEntity.class); ServerPlayer player=h.makeMockServerPlayerInLevel();
            // Effects 0, 1 and 2 are toggled once each by a mock player while no range is set, so
            // they act on the desk's own network.
            h.assertTrue(panel.power.powered,"compact panel receives real cable power"); SwitchControl.toggle(l,panel.getBlockPos(),player,0); SwitchControl.toggle(l,panel.getBlockPos(),player,1); SwitchControl.toggle(l,panel.getBlockPos(),player,2);
            // Each toggle sets its own state flag: ON, FOG and BLACKOUT are all true after the
            // three calls.
            BlockState state=panel.getBlockState(); h.assertTrue(state.getValue(EffectSwitch.ON)&&state.getValue(EffectSwitch.FOG)&&state.getValue(EffectSwitch.BLACKOUT),"three independent panel indicators");
            h.assertTrue(state.getValue(HeadBlock.MOUNT)==Direction.EAST&&state.getValue(HeadBlock.SPIN)==1,"toggling powered wall panel preserves mounting");
            // Releasing blackout clears only BLACKOUT and leaves ON set.
            SwitchControl.toggle(l,panel.getBlockPos(),player,2); h.assertTrue(!panel.getBlockState().getValue(EffectSwitch.BLACKOUT)&&panel.getBlockState().getValue(EffectSwitch.ON),"blackout release preserves strobe");
            // Universes 2 and 3 are named from the desk's scope and created before range(2,3) is
            // set, so the panel has real targets.
            String scope=Infrastructure.scope(l,desk.getBlockPos()),u2=Infrastructure.universe(scope,2),u3=Infrastructure.universe(scope,3); LightingData.get(l).create(u2); LightingData.get(l).create(u3); panel.range(2,3);
            // targets must return exactly those two universe names in ascending order and leave
            // out the desk's own network.
            h.assertTrue(SwitchControl.targets(l,panel.getBlockPos(),desk.network).equals(List.of(u2,u3)),"range targets exactly configured universes");
            // Each effect is toggled twice per universe, so every value ends where it started.
            for(int effect=0;effect<3;effect++){ SwitchControl.toggle(l,panel.getBlockPos(),player,effect); SwitchControl.toggle(l,panel.getBlockPos(),player,effect); }
            // Blackout, strobe and fog must all be off in both ranged universes after the paired
            // toggles.
            SwitchData overrides=SwitchData.get(l); h.assertTrue(!overrides.blackout(u2)&&!overrides.blackout(u3)&&overrides.effects(u2).strobe()==0&&overrides.effects(u3).fog()==0,"all three effects toggle on and off across range");
            // The desk network still shows strobe and fog at 1 from the toggles made before the
            // range was set, proving the ranged toggles did not reach it.
            h.assertTrue(overrides.effects(desk.network).strobe()==1&&overrides.effects(desk.network).fog()==1,"universes outside range remain unchanged");
            // Round-trips the panel entity through saved data to check the range fields.
            CompoundTag saved=panel.saveWithoutMetadata(l.registryAccess()); PoweredSwitchEntity restored=new PoweredSwitchEntity(panel.getBlockPos(),panel.getBlockState()); restored.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,l.registryAccess(),saved));
            h.assertTrue(restored.rangeStart==2&&restored.rangeEnd==3,"range persists and syncs in block entity data");
            // A start above the end must throw IllegalArgumentException; the test succeeds only
            // through that catch.
            try{ panel.range(3,2); h.fail("reversed range accepted"); return; }catch(IllegalArgumentException reversed){ h.succeed(); return; }
        }); }

    /**
     * Uses only saved data (LightingData and ShowData) with no blocks placed. The network name is
     * built from the test position in base 36, so concurrent runs use different names.
     */
    private static void consoleStability(GameTestHelper h){ ServerLevel level=h.getLevel(); LightingData d=LightingData.get(level); ShowData shows=ShowData.get(level); String net1="stability_"+Long.toUnsignedString(h.absolutePos(new BlockPos(2,2,2)).asLong(),36); d.create(net1);
        // Each transaction passes the expected revision; the first call expects revision 0 and
        // creates the show called cues.
        ConsoleActions.transaction(d,shows,net1,0L,"show new "+net1+" cues",level.getGameTime(),d.get(net1).channels());
        // A multi-line script at revision 1 sets dimmer and red on h1 and stores cue step 0 with
        // times 10 and 10, all in one transaction.
        ConsoleActions.transaction(d,shows,net1,1L,"attr "+net1+" dimmer 100 h1\nattr "+net1+" red 100 h1\nshow step "+net1+" cues 0 10 10",level.getGameTime(),d.get(net1).channels());
        // The current revision and stored frame are captured to test a conflicting edit.
        long revision=d.revision(net1); List<Integer> stored=d.get(net1).channels();
        // An edit based on the revision before the current one must throw IllegalArgumentException
        // rather than apply.
        try{ ConsoleActions.transaction(d,shows,net1,revision-1L,"attr "+net1+" dimmer 1 h1",level.getGameTime(),stored); throw new AssertionError("stale edit accepted"); }catch(IllegalArgumentException stale){
            // The rejected edit must leave the stored channels equal to the captured frame.
            h.assertTrue(d.get(net1).channels().equals(stored),"two-player stale edits cannot overwrite stored frame");
            // A valid play-once transaction at the current revision starts the show.
            ConsoleActions.transaction(d,shows,net1,revision,"show once "+net1+" cues",level.getGameTime(),stored);
            // After 30 ticks, with no fixtures or desk in the world, the show must have finished
            // on the server clock and left the stored frame unchanged.
            h.runAfterDelay(30,()->{ h.assertTrue(!shows.active(net1)&&d.get(net1).channels().equals(stored),"server clock completes sequence without any fixture or desk loaded");
                // The settings have the first flag false, so sound-to-light is configured but
                // disabled on this network.
                SoundToLight.Settings cfg=new SoundToLight.Settings(false,1,"h1",false,false,75,40,0); SoundToLight.get(level).configure(net1,cfg);
                // Sampling while disabled must return the manual frame unchanged.
                h.assertTrue(SoundToLight.get(level).sample(level,net1,level.getGameTime(),stored).equals(stored),"disabled music cannot overwrite manual frame on a running server"); h.succeed(); });
        } }

    /**
     * Returns at once unless the system property clublights.infrastructureTests is true. Each
     * extra call registers one named test with its own tick limit, so the longer multi-stage tests
     * get more time.
     */
    public static void register(RegisterGameTestsEvent e){ if(!Boolean.getBoolean("clublights.infrastructureTests")) return;
        extra(e,"desk_follow",InfrastructureGameTests::deskFollow,100);
        extra(e,"new_media_stage_features",InfrastructureGameTests::newFeatures,300);
        extra(e,"analysis_admin",InfrastructureGameTests::analysisAdmin,120); extra(e,"fog_inventory",InfrastructureGameTests::fogInventory,100); extra(e,"fog_runtime",InfrastructureGameTests::fogRuntime,100); extra(e,"external_cable",InfrastructureGameTests::externalCable,100);
        extra(e,"music_power_return",InfrastructureGameTests::musicPowerReturn,100); extra(e,"power_loss_policy",InfrastructureGameTests::powerLossPolicy,100); extra(e,"battery_diagnosis",InfrastructureGameTests::batteryAndDiagnosis,100);
        extra(e,"shelf_direct",InfrastructureGameTests::shelfDirect,120);
        extra(e,"vinyl_inventory",InfrastructureGameTests::vinyl,180);
        extra(e,"truss_and_generator",InfrastructureGameTests::truss,180);
        extra(e,"fabrication_inventory",InfrastructureGameTests::fabrication,360);
        extra(e,"priority2_controls",InfrastructureGameTests::priority2,180);
        extra(e,"address_tool",InfrastructureGameTests::addressTool,180);
        extra(e,"cable_placement",InfrastructureGameTests::cablePlacement,120);
        extra(e,"infrastructure_energy",InfrastructureGameTests::energy,180);
        extra(e,"infrastructure_isolation",InfrastructureGameTests::isolated,180);
        extra(e,"infrastructure_floor",InfrastructureGameTests::floor,180);
        // The runtime test uses infrastructure_runtime as both its environment id and its test
        // function id.
        Identifier id=Identifier.fromNamespaceAndPath("clublights","infrastructure_runtime");
        Holder<TestEnvironmentDefinition<?>> environment=e.registerEnvironment(id);
        // Unlike extra, this test uses the infrastructure_test structure and an 800 tick limit,
        // enough for its last callback at tick 670.
        TestData<Holder<TestEnvironmentDefinition<?>>> data=new TestData<>(environment,Identifier.fromNamespaceAndPath("clublights","infrastructure_test"),800,0,true);
        // An anonymous subclass sends run to runTest, the same delegation extra uses for the other
        // tests.
        e.registerTest(id,new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION,id),data){
            @Override public void run(GameTestHelper h){ InfrastructureGameTests.runTest(h); }
        });
    }

    /**
     * Registers an environment and a test under the same clublights id. The anonymous subclass
     * passes the helper to the given consumer, and every test made here uses the
     * infrastructure_large structure with retry count 0.
     */
    private static void extra(RegisterGameTestsEvent e, String name, java.util.function.Consumer<GameTestHelper> run, int timeout){ Identifier id=Identifier.fromNamespaceAndPath("clublights",name); Holder<TestEnvironmentDefinition<?>> env=e.registerEnvironment(id); e.registerTest(id,new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION,id),new TestData<>(env,Identifier.fromNamespaceAndPath("clublights","infrastructure_large"),timeout,0,true)){ @Override public void run(GameTestHelper h){ run.accept(h); } }); }
    /**
     * The shelf is rebuilt for each of the four horizontal facings, and each of its ten
     * compartments is tested by hit position.
     */
    private static void shelfDirect(GameTestHelper h){ ServerLevel l=h.getLevel(); ServerPlayer player=h.makeMockServerPlayerInLevel(); BlockPos rel=new BlockPos(3,2,3),p=h.absolutePos(rel); player.setPos(net.minecraft.world.phys.Vec3.atCenterOf(p));
        for(Direction face:new Direction[]{Direction.NORTH,Direction.EAST,Direction.SOUTH,Direction.WEST}){ BlockState state=ClubLights.DISC_SHELF.get().defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING,face); h.setBlock(rel,state); DiscShelfEntity shelf=h.getBlockEntity(rel,DiscShelfEntity.class);
            // Even slots are hit at 0.72 across the face and odd slots at 0.28, mirrored for SOUTH
            // and WEST. Height is 0.16 + row × 0.175 with row = slot / 2; for example slot 7 is
            // odd and in row 3, at 0.28 across and 0.685 up. Insert and sneak-remove must leave
            // containerMenu unchanged, which shows no menu was opened.
            for(int slot=0;slot<10;slot++){ double horizontal=(slot%2==0)?.72:.28,dx=.5,dz=.5; switch(face){case NORTH->{dx=horizontal;dz=0;}case SOUTH->{dx=1-horizontal;dz=1;}case EAST->{dx=1;dz=horizontal;}case WEST->{dx=0;dz=1-horizontal;}default->{}} BlockHitResult hit=new BlockHitResult(new net.minecraft.world.phys.Vec3(p.getX()+dx,p.getY()+.16+(slot/2)*.175,p.getZ()+dz),face,p,false); h.assertTrue(DiscShelfBlock.slot(state,p,hit.getLocation())==slot,"looked-at shelf compartment matches visible disc in "+face); player.setShiftKeyDown(false); player.setItemInHand(InteractionHand.MAIN_HAND,PressedDisc.create("a".repeat(64),"Shelf "+slot)); AbstractContainerMenu previous=player.containerMenu; DiscShelfBlock.interact(l,p,player,InteractionHand.MAIN_HAND,hit); h.assertTrue(shelf.getItem(slot).getHoverName().getString().equals("Shelf "+slot)&&player.containerMenu==previous,"direct insert fills exact compartment without opening an interface"); player.setShiftKeyDown(true); DiscShelfBlock.interact(l,p,player,InteractionHand.MAIN_HAND,hit); h.assertTrue(shelf.getItem(slot).isEmpty()&&player.containerMenu==previous,"sneak-click removes exact disc without an interface"); } }
        // For every facing the root part maps to deck 1 and PART 1 maps to deck 0.
        for(Direction face:new Direction[]{Direction.NORTH,Direction.EAST,Direction.SOUTH,Direction.WEST}){ BlockState root=ClubLights.MUSIC_DESK.get().defaultBlockState().setValue(MusicDeskBlock.FACING,face); h.assertTrue(MusicDeskBlock.deck(root)==1&&MusicDeskBlock.deck(root.setValue(MusicDeskBlock.PART,1))==0,"front-left physical platter maps to A; right maps to B in "+face); }
        // Sneaking is cleared so the mock player does not stay crouched after the last remove.
        player.setShiftKeyDown(false); h.succeed(); }

    /**
     * One generator tick with coal must make exactly 500 FE and lower fuel to 1,599. Inputs are
     * then cleared and 200,000 FE is loaded for a transfer to a battery through a truss carrying
     * all five lanes. Mask 31 is binary 11111, lanes 0 to 4. Cutting lane 1 on the east face must
     * close only that lane.
     */
    private static void truss(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(2,2,2,ClubLights.GENERATOR.get()); UtilityEntity gen=h.getBlockEntity(new BlockPos(2,2,2),UtilityEntity.class); gen.inputA=new ItemStack(Items.COAL); UtilityEntity.tick(l,gen.getBlockPos(),gen.getBlockState(),gen); h.assertTrue(gen.power.getAmountAsInt()==500&&gen.fuel==1_599,"generator creates exactly 500 FE per tick"); gen.inputA=ItemStack.EMPTY; gen.fuel=0; gen.power.set(200_000); h.setBlock(3,2,2,ClubLights.TRUSS.get()); ConduitEntity truss=h.getBlockEntity(new BlockPos(3,2,2),ConduitEntity.class); for(int lane=0;lane<5;lane++)truss.add(lane); h.setBlock(4,2,2,ClubLights.BATTERY.get()); h.runAfterDelay(25,()->{ UtilityEntity bank=h.getBlockEntity(new BlockPos(4,2,2),UtilityEntity.class); h.assertTrue(bank.power.getAmountAsInt()>0&&bank.power.getAmountAsInt()+gen.power.getAmountAsInt()==200_000,"truss carries power without creating or losing energy"); h.assertTrue(truss.mask==31,"all five cable lanes fit inside one truss"); truss.cut(1,Direction.EAST); h.assertTrue(!truss.open(1,Direction.EAST)&&truss.open(0,Direction.EAST)&&truss.open(4,Direction.EAST),"individual lane isolation works inside trusses"); h.succeed(); }); }
    /**
     * The barrel west of the cable is the foreign source, and the battery's west face touches the
     * cable. An uncommitted insert of 2,000 reports success but stores nothing. A committed
     * extract-then-insert moves exactly 2,000, leaving 98,000 in the source. Mode 2 on the
     * battery's west side then refuses input. Cutting lane 0 must remove the capability and make
     * the already-held handler return 0.
     */
    private static void externalCable(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(2,2,2,Blocks.BARREL); SimpleEnergyHandler source=new SimpleEnergyHandler(100_000,100_000,100_000); source.set(100_000); externalSources.put(h.absolutePos(new BlockPos(2,2,2)),source); h.setBlock(3,2,2,ClubLights.CONDUIT.get()); ConduitEntity cable=h.getBlockEntity(new BlockPos(3,2,2),ConduitEntity.class); cable.add(0); h.setBlock(4,2,2,ClubLights.BATTERY.get()); UtilityEntity bank=h.getBlockEntity(new BlockPos(4,2,2),UtilityEntity.class); Infrastructure.invalidate(); h.assertTrue(Infrastructure.connected(l,cable.getBlockPos(),0,Direction.WEST),"power cable recognizes foreign energy endpoint"); EnergyHandler receiver=l.getCapability(Capabilities.Energy.BLOCK,cable.getBlockPos(),Direction.WEST); h.assertTrue(receiver!=null,"cable exposes energy input to foreign push generators"); try(Transaction tx=Transaction.openRoot()){ h.assertTrue(receiver.insert(2_000,tx)==2_000,"push simulation accepts connected battery"); } h.assertTrue(bank.power.getAmountAsInt()==0,"simulation does not create or store energy"); try(Transaction tx=Transaction.openRoot()){ int amount=source.extract(2_000,tx); h.assertTrue(receiver.insert(amount,tx)==amount,"transaction routes pushed energy into battery"); tx.commit(); } h.assertTrue(bank.power.getAmountAsInt()==2_000&&source.getAmountAsInt()==98_000,"push transfer conserves energy"); bank.sideModes[Direction.WEST.ordinal()]=2; try(Transaction tx=Transaction.openRoot()){ h.assertTrue(receiver.insert(2_000,tx)==0,"battery output-only side rejects cable input"); } bank.sideModes[Direction.WEST.ordinal()]=0; cable.cut(0,Direction.WEST); h.assertTrue(l.getCapability(Capabilities.Energy.BLOCK,cable.getBlockPos(),Direction.WEST)==null,"cut cable face exposes no input"); try(Transaction tx=Transaction.openRoot()){ h.assertTrue(receiver.insert(2_000,tx)==0,"previously cached input also respects cuts"); } h.succeed(); }
    /**
     * powerLost with true keeps the session but stops bus use, and powerReturned resumes it.
     * Ejecting while paused drops the session even after power returns. powerLost with false is
     * the stop policy, so power return does not bring the session back.
     */
    private static void musicPowerReturn(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(4,2,2,ClubLights.MUSIC_DESK.get()); MusicDeskEntity desk=h.getBlockEntity(new BlockPos(4,2,2),MusicDeskEntity.class); desk.power.set(10_000); desk.setItem(0,new ItemStack(Items.MUSIC_DISC_CAT)); desk.playDeck(0); MusicBus bus=MusicBus.get(l); long id=desk.sessionA; bus.powerLost(l,desk.getBlockPos(),true); h.assertTrue(bus.hasSession(l,desk.getBlockPos(),id)&&!bus.using(l,desk.getBlockPos()),"power loss pauses audio without losing session"); bus.powerReturned(l,desk.getBlockPos()); h.assertTrue(bus.hasSession(l,desk.getBlockPos(),id)&&bus.using(l,desk.getBlockPos()),"power return restores playback"); bus.powerLost(l,desk.getBlockPos(),true); desk.eject(0); bus.powerReturned(l,desk.getBlockPos()); h.assertTrue(!bus.hasSession(l,desk.getBlockPos(),id),"eject cancels paused playback"); desk.setItem(0,new ItemStack(Items.MUSIC_DISC_CAT)); desk.playDeck(0); id=desk.sessionA; bus.powerLost(l,desk.getBlockPos(),false); bus.powerReturned(l,desk.getBlockPos()); h.assertTrue(!bus.hasSession(l,desk.getBlockPos(),id),"stop policy does not restart audio"); h.succeed(); }
    /**
     * The case menu is filled through its first 32 slots. Index 59 is expected to be the slot
     * holding the case, which must be locked. A hotbar SWAP with button 0 targets inventory slot
     * 0, where the case sits, and must leave the same stack there. The shelf reload checks slot 9.
     * The desk part checks that ejecting or inserting one deck leaves the other deck's session
     * alone, and that ejecting the last playing disc stops bus use.
     */
    private static void vinyl(GameTestHelper h){ ServerLevel l=h.getLevel(); ServerPlayer player=h.makeMockServerPlayerInLevel(); h.setBlock(2,2,2,ClubLights.DISC_SHELF.get()); DiscShelfEntity shelf=h.getBlockEntity(new BlockPos(2,2,2),DiscShelfEntity.class); player.setPos(net.minecraft.world.phys.Vec3.atCenterOf(shelf.getBlockPos())); ItemStack caseStack=new ItemStack(ClubLights.DISC_CASE.get()); net.minecraft.world.entity.player.Inventory inv=player.getInventory(); inv.setItem(0,caseStack); DiscStorageMenu caseMenu=DiscStorageMenu.forCase(1,inv,0,caseStack); for(int i=0;i<32;i++) caseMenu.slots.get(i).set(new ItemStack(Items.MUSIC_DISC_CAT)); h.assertTrue(caseMenu.size==32&&!caseMenu.slots.get(0).mayPlace(caseStack)&&!caseMenu.slots.get(59).mayPickup(player),"case holds 32 discs, rejects nesting and locks its inventory slot"); DiscStorageMenu reopened=DiscStorageMenu.forCase(2,inv,0,caseStack); for(int i=0;i<32;i++) h.assertTrue(reopened.slots.get(i).getItem().is(Items.MUSIC_DISC_CAT),"all case discs survive reopening"); reopened.clicked(0,0,ContainerInput.SWAP,player); h.assertTrue(inv.getItem(0)==caseStack&&reopened.slots.get(0).hasItem(),"hotbar swap cannot remove or duplicate the open case"); for(int i=0;i<10;i++) shelf.setItem(i,PressedDisc.create("a".repeat(64),"Record "+i)); DiscShelfEntity restored=new DiscShelfEntity(shelf.getBlockPos(),shelf.getBlockState()); restored.loadWithComponents(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING,l.registryAccess(),shelf.saveWithoutMetadata(l.registryAccess()))); h.assertTrue(restored.getItem(9).getHoverName().getString().equals("Record 9"),"shelf preserves all ten discs and their labels"); h.setBlock(4,2,2,ClubLights.MUSIC_DESK.get()); MusicDeskEntity desk=h.getBlockEntity(new BlockPos(4,2,2),MusicDeskEntity.class); desk.power.set(10_000); desk.setItem(0,new ItemStack(Items.MUSIC_DISC_CAT)); desk.setItem(1,new ItemStack(Items.MUSIC_DISC_13)); desk.playDeck(0); long first=desk.sessionA; desk.eject(1); h.assertTrue(MusicBus.get(l).hasSession(l,desk.getBlockPos(),first),"ejecting inactive deck B leaves deck A playing"); desk.setItem(1,new ItemStack(Items.MUSIC_DISC_13)); h.assertTrue(MusicBus.get(l).hasSession(l,desk.getBlockPos(),first),"inserting B does not interrupt A"); h.runAfterDelay(50,()->{ desk.playDeck(1); long second=desk.sessionB; h.assertTrue(MusicBus.get(l).hasSession(l,desk.getBlockPos(),first)&&MusicBus.get(l).hasSession(l,desk.getBlockPos(),second),"both decks coexist during smooth transition"); desk.eject(0); h.assertTrue(!MusicBus.get(l).hasSession(l,desk.getBlockPos(),first)&&MusicBus.get(l).hasSession(l,desk.getBlockPos(),second),"eject A removes only A, B continues"); desk.eject(1); h.assertTrue(!MusicBus.get(l).using(l,desk.getBlockPos()),"ejecting the last playing disc stops audio"); h.succeed(); }); }

    /**
     * Menu indices 30 and 31 are expected to be inventory slots 0 and 1, so shift-clicking them
     * loads coal and slime into the machine's two inputs. Button 0 starts a job and takes one of
     * each. At tick 20 progress is recorded, the south lane 0 face toward the maker is cut and its
     * buffer drained. At 35 progress must not have moved. A second cut on the same face reconnects
     * it, so by tick 50 progress has resumed, and by 240 exactly one blank is finished and
     * shift-clicked out.
     */
    private static void fabrication(GameTestHelper h){ ServerLevel l=h.getLevel(); h.setBlock(2,2,2,ClubLights.GENERATOR.get()); h.setBlock(3,2,2,ClubLights.CONDUIT.get()); h.setBlock(3,2,3,ClubLights.BLANK_MACHINE.get()); h.setBlock(4,2,2,ClubLights.PRESS.get()); ConduitEntity cable=h.getBlockEntity(new BlockPos(3,2,2),ConduitEntity.class); cable.add(0); UtilityEntity generator=h.getBlockEntity(new BlockPos(2,2,2),UtilityEntity.class); generator.power.set(1_000_000); UtilityEntity maker=h.getBlockEntity(new BlockPos(3,2,3),UtilityEntity.class); UtilityEntity press=h.getBlockEntity(new BlockPos(4,2,2),UtilityEntity.class); ServerPlayer player=h.makeMockServerPlayerInLevel(); player.setPos(net.minecraft.world.phys.Vec3.atCenterOf(h.absolutePos(new BlockPos(3,2,3)))); net.minecraft.world.entity.player.Inventory inv=player.getInventory(); FabricationMenu menu=new FabricationMenu(1,inv,maker); inv.setItem(0,new ItemStack(Items.COAL,2)); inv.setItem(1,new ItemStack(Items.SLIME_BALL,2)); menu.quickMoveStack(player,30); menu.quickMoveStack(player,31); h.assertTrue(maker.inputA.getCount()==2&&maker.inputB.getCount()==2,"real machine slots accept shift-clicked inputs"); h.assertTrue(!menu.slots.get(2).mayPlace(new ItemStack(Items.DIRT)),"output is extraction-only"); h.assertTrue(!menu.slots.get(0).mayPlace(new ItemStack(Items.DIRT)),"input rejects incorrect materials"); h.assertTrue(menu.clickMenuButton(player,0),"start button validates open machine and reserves ingredients"); h.assertTrue(maker.inputA.getCount()==1&&maker.inputB.getCount()==1,"one ingredient each reserved, remaining stacks stay accessible"); FabricationMenu pressMenu=new FabricationMenu(2,inv,press); h.assertTrue(pressMenu.slots.get(0).mayPlace(new ItemStack(ClubLights.BLANK.get()))&&!pressMenu.slots.get(1).isActive(),"press accepts blanks and hides second input"); var key=ResourceKey.create(Registries.RECIPE,Identifier.fromNamespaceAndPath("clublights","record_blank")); h.assertTrue(l.getServer().getRecipeManager().byKey(key).isEmpty(),"blank remains machine-only, no crafting-table bypass"); AtomicInteger paused=new AtomicInteger(); h.runAfterDelay(20,()->{ h.assertTrue(menu.energy()==maker.power.getAmountAsInt()&&menu.energy()>0,"menu displays the actual loaded FE buffer"); paused.set(maker.progress); cable.cut(0,Direction.SOUTH); maker.power.set(0); }); h.runAfterDelay(35,()->{ h.assertTrue(maker.progress==paused.get()&&!maker.power.powered,"power loss freezes production and animation progress"); cable.cut(0,Direction.SOUTH); }); h.runAfterDelay(50,()->h.assertTrue(maker.progress>paused.get()&&maker.power.getAmountAsInt()>0,"reconnection resumes production with visible FE buffer")); h.runAfterDelay(240,()->{ h.assertTrue(maker.output.is(ClubLights.BLANK.get())&&maker.output.getCount()==1,"machine produces exactly one blank"); menu.quickMoveStack(player,2); h.assertTrue(maker.output.isEmpty()&&inv.contains(stack->stack.is(ClubLights.BLANK.get())),"output shift-click returns blank to player inventory"); h.succeed(); }); }

    /**
     * A 20-tick fade from 0 to 128 sampled at tick 10 gives 64. The same List object must come
     * back on every sample in that tick, until register or go invalidates it. Fixture lists follow
     * a same-tick repatch and are empty at time 21. The world part checks the energy totals and
     * the generator menu. It then cuts the conduit's north face toward the head, so by tick 55 the
     * head is unpowered and the full generator burns no coal.
     */
    private static void energy(GameTestHelper h) { ShowData shows=new ShowData(); List<Integer> dark=Collections.nCopies(512,0), bright=Collections.nCopies(512,128); shows.create("perf","cue"); shows.store("perf","cue",0,bright,20,20); shows.start("perf","cue",dark,0L,true); List<Integer> frame=shows.sample("perf",10L,dark); h.assertTrue(frame.get(0)==64,"cached show frame retains fade values"); for(int i=0;i<5_000;i++) h.assertTrue(shows.sample("perf",10L,dark)==frame,"one shared show evaluation per universe/tick"); shows.register("perf",1); h.assertTrue(shows.sample("perf",10L,dark)!=frame,"new pan/tilt fixture invalidates interpolation cache"); shows.go("perf","cue",1,dark,10L); h.assertTrue(shows.sample("perf",10L,dark).get(0)==0,"same-tick cue restart cannot reuse obsolete frame"); LightingData fixtures=new LightingData(); fixtures.registerFixture("a","one","h1",0L); h.assertTrue(fixtures.fixtureList("one",0L).equals("h1"),"fixture cache includes initial device"); fixtures.registerFixture("a","two","l11",0L); h.assertTrue(fixtures.fixtureList("one",0L).isEmpty()&&fixtures.fixtureList("two",0L).equals("l11"),"same-tick repatch invalidates old and new fixture lists"); h.assertTrue(fixtures.fixtureList("two",21L).isEmpty(),"fixture expiry survives cache"); ServerLevel l=h.getLevel(); h.setBlock(2,2,2,ClubLights.GENERATOR.get()); h.setBlock(4,2,2,ClubLights.BATTERY.get()); h.setBlock(3,2,3,ClubLights.BLANK_MACHINE.get()); h.setBlock(3,2,1,ClubLights.HEAD.get()); h.setBlock(3,2,2,ClubLights.CONDUIT.get()); h.getBlockEntity(new BlockPos(3,2,2),ConduitEntity.class).add(0); UtilityEntity gen=h.getBlockEntity(new BlockPos(2,2,2),UtilityEntity.class),bank=h.getBlockEntity(new BlockPos(4,2,2),UtilityEntity.class),maker=h.getBlockEntity(new BlockPos(3,2,3),UtilityEntity.class); HeadEntity head=h.getBlockEntity(new BlockPos(3,2,1),HeadEntity.class); gen.power.set(200_000); h.runAfterDelay(40,()->{ h.assertTrue(Infrastructure.devices(l,head.getBlockPos(),0)==Infrastructure.devices(l,h.absolutePos(new BlockPos(3,2,2)),0),"fixture shares immutable cable component instead of copying topology"); h.assertTrue(gen.power.getAmountAsInt()+bank.power.getAmountAsInt()+maker.power.getAmountAsInt()+head.power.getAmountAsInt()==200_000,"battery transfer conserves every FE; idle devices draw none"); h.assertTrue(bank.power.getAmountAsInt()>0,"battery actually charges through power cable"); h.assertTrue(maker.power.getAmountAsInt()==40_000&&head.power.getAmountAsInt()==0,"machine fills its displayed buffer; inactive lights draw no reserve"); Inventory inv=h.makeMockServerPlayerInLevel().getInventory(); GeneratorMenu menu=new GeneratorMenu(1,inv,gen); inv.setItem(0,new ItemStack(Items.COAL,4)); menu.quickMoveStack(inv.player,28); h.assertTrue(gen.inputA.getCount()==4,"generator shift-click inserts coal into real fuel slot"); menu.quickMoveStack(inv.player,0); h.assertTrue(gen.inputA.isEmpty(),"fuel can be taken back through inventory"); h.assertTrue(!menu.slots.getFirst().mayPlace(new ItemStack(Items.DIRT)),"fuel slot rejects dirt"); gen.power.set(1_000_000); gen.inputA=new ItemStack(Items.COAL,2); bank.power.set(10_000_000); h.getBlockEntity(new BlockPos(3,2,2),ConduitEntity.class).cut(0,Direction.NORTH); }); h.runAfterDelay(55,()->{ h.assertTrue(!head.power.powered,"disconnected device has no power even when idle"); h.assertTrue(gen.power.getAmountAsInt()==1_000_000&&bank.power.getAmountAsInt()==10_000_000,"full generator and battery remain stable without consumers"); h.assertTrue(gen.inputA.getCount()==2&&gen.fuel==0,"full idle generator does not burn coal"); h.succeed(); }); }
    /**
     * Desk a and the head use the default data lane, while desk b and the laser use lane 2. The
     * branch toward the laser carries only lanes 0 and 2. Both desks set universe 1 channel 1, to
     * 80 and 170, so only lane separation keeps the values apart. Two separate lane-4 audio runs
     * link each music desk to its own PA. Cutting lane 2 south at (4,2,3) must zero only the laser
     * while it keeps power, and a second cut restores it.
     */
    private static void isolated(GameTestHelper h) { ServerLevel l=h.getLevel(); InfrastructureData.get(l).set(true); h.setBlock(2,2,2,ClubLights.DESK.get()); h.setBlock(2,2,4,ClubLights.DESK.get()); h.setBlock(5,2,3,ClubLights.HEAD.get()); h.setBlock(5,2,5,ClubLights.LASER.get()); h.setBlock(2,1,3,ClubLights.GENERATOR.get()); for(int x=2;x<=4;x++){h.setBlock(x,2,3,ClubLights.CONDUIT.get()); ConduitEntity c=h.getBlockEntity(new BlockPos(x,2,3),ConduitEntity.class); c.add(0); c.add(1); c.add(2);} for(int z=4;z<=5;z++){h.setBlock(4,2,z,ClubLights.CONDUIT.get()); ConduitEntity c=h.getBlockEntity(new BlockPos(4,2,z),ConduitEntity.class); c.add(0); c.add(2);} DeskEntity a=h.getBlockEntity(new BlockPos(2,2,2),DeskEntity.class),b=h.getBlockEntity(new BlockPos(2,2,4),DeskEntity.class); HeadEntity head=h.getBlockEntity(new BlockPos(5,2,3),HeadEntity.class); LaserEntity laser=h.getBlockEntity(new BlockPos(5,2,5),LaserEntity.class); b.power.lane=2; laser.power.lane=2; h.getBlockEntity(new BlockPos(2,1,3),UtilityEntity.class).inputA=new ItemStack(Items.COAL); h.getBlockEntity(new BlockPos(2,1,3),UtilityEntity.class).power.set(100_000); h.setBlock(8,2,2,ClubLights.MUSIC_DESK.get()); h.setBlock(10,2,2,ClubLights.MUSIC_DESK.get()); h.setBlock(8,2,5,ClubLights.PA.get()); h.setBlock(10,2,5,ClubLights.PA.get()); for(int x:new int[]{8,10})for(int z=3;z<=4;z++){h.setBlock(x,2,z,ClubLights.CONDUIT.get()); h.getBlockEntity(new BlockPos(x,2,z),ConduitEntity.class).add(4);} MusicDeskEntity audioA=h.getBlockEntity(new BlockPos(8,2,2),MusicDeskEntity.class),audioB=h.getBlockEntity(new BlockPos(10,2,2),MusicDeskEntity.class); audioA.power.set(4_000); audioB.power.set(4_000); audioA.disc=new ItemStack(Items.MUSIC_DISC_CAT); audioB.disc=new ItemStack(Items.MUSIC_DISC_CAT); String one=Infrastructure.universe(Infrastructure.scope(l,a.getBlockPos()),1),two=Infrastructure.universe(Infrastructure.scope(l,b.getBlockPos()),1); LightingData d=LightingData.get(l); d.create(one); d.create(two); d.channel(one,1,80); d.channel(two,1,170); h.runAfterDelay(30,()->{ h.assertTrue(Infrastructure.audioConnected(l,h.absolutePos(new BlockPos(8,2,5)),audioA.getBlockPos())&&!Infrastructure.audioConnected(l,h.absolutePos(new BlockPos(8,2,5)),audioB.getBlockPos()),"isolated audio cables route same XLR number independently"); audioA.play(); audioB.play(); h.assertTrue(head.values[0]==80&&laser.values[0]==170&&!head.network.equals(laser.network),"same universe/address isolated by physical data lanes: h="+head.values[0]+" l="+laser.values[0]+" demand="+head.demandCost+" paid="+head.power.consumed); h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class).cut(2,Direction.SOUTH); }); h.runAfterDelay(45,()->{ h.assertTrue(head.values[0]==80&&laser.values[0]==0&&laser.power.powered,"cut B does not affect A or FE"); h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class).cut(2,Direction.SOUTH); }); h.runAfterDelay(60,()->{ h.assertTrue(head.values[0]==80&&laser.values[0]==170,"isolated lane reconnects"); audioA.stop(); audioB.stop(); h.succeed(); }); }
    /**
     * The floor covers x 2 to 51 and z 3 to 52, 50 × 50 = 2,500 cells, patched as one group fed
     * from one conduit. Identical device snapshot objects at both corners show the topology is
     * shared. The far corner must land in a universe above 1. The blackout switch on universe 1
     * must zero every cell by tick 45, and toggling it again must bring the far corner back.
     */
    private static void floor(GameTestHelper h) { ServerLevel l=h.getLevel(); InfrastructureData.get(l).set(true); h.setBlock(2,2,1,ClubLights.DESK.get()); h.setBlock(2,1,2,ClubLights.GENERATOR.get()); h.setBlock(2,2,2,ClubLights.CONDUIT.get()); ConduitEntity cable=h.getBlockEntity(new BlockPos(2,2,2),ConduitEntity.class); cable.add(0); cable.add(1); UtilityEntity gen=h.getBlockEntity(new BlockPos(2,1,2),UtilityEntity.class); gen.power.set(1_000_000); gen.inputA=new ItemStack(Items.COAL); for(int z=3;z<53;z++)for(int x=2;x<52;x++)h.setBlock(x,2,z,ClubLights.FLOOR.get()); FloorData.get(l).patch(l,h.absolutePos(new BlockPos(2,2,3)),h.absolutePos(new BlockPos(51,2,52)),"runtime_floor"); FloorData.get(l).effect("runtime_floor","checker",40,100,0,0,l.getServer().overworld().getGameTime()); h.setBlock(1,2,2,ClubLights.BLACKOUT_SWITCH.get()); PoweredSwitchEntity sw=h.getBlockEntity(new BlockPos(1,2,2),PoweredSwitchEntity.class); sw.power.universe=1; h.runAfterDelay(30,()->{ FloorEntity near=h.getBlockEntity(new BlockPos(2,2,3),FloorEntity.class),far=h.getBlockEntity(new BlockPos(51,2,52),FloorEntity.class); h.assertTrue(Infrastructure.devices(l,near.getBlockPos(),1)==Infrastructure.devices(l,far.getBlockPos(),1),"2500 floor cells share one topology snapshot"); h.assertTrue(near.power.powered&&far.power.powered,"one feed powers both floor corners"); h.assertTrue(near.power.universe==1&&far.power.universe>1&&!near.network.equals(far.network),"floor auto patch spans multiple universes"); h.assertTrue(near.values[0]>0&&far.values[0]>0,"single data feed drives full 50x50 floor: near="+near.values[0]+" far="+far.values[0]+" demand="+far.demandCost+" paid="+far.power.consumed); SwitchControl.toggle(l,sw.getBlockPos(),h.makeMockServerPlayerInLevel()); }); h.runAfterDelay(45,()->{ h.assertTrue(sw.getBlockState().getValue(EffectSwitch.ON),"blackout button indicator follows state"); for(int z=3;z<53;z++)for(int x=2;x<52;x++)h.assertTrue(h.getBlockEntity(new BlockPos(x,2,z),FloorEntity.class).values[0]==0,"one powered blackout button reaches every floor universe"); SwitchControl.toggle(l,sw.getBlockPos(),h.makeMockServerPlayerInLevel()); }); h.runAfterDelay(60,()->{ h.assertTrue(h.getBlockEntity(new BlockPos(51,2,52),FloorEntity.class).values[0]>0,"floor blackout restores far corner"); h.succeed(); }); }

    /**
     * Turns infrastructure on before building the rig, then builds it in one pass: desk, head,
     * generator, blank maker and press joined by a conduit carrying power, data and audio lanes.
     */
    private static void runTest(GameTestHelper h) { ServerLevel level=h.getLevel(); InfrastructureData.get(level).set(true);
        h.setBlock(2,2,2, ClubLights.DESK.get()); h.setBlock(5,2,3, ClubLights.HEAD.get()); h.setBlock(2,1,3,ClubLights.GENERATOR.get()); h.setBlock(3,1,3,ClubLights.BLANK_MACHINE.get()); h.setBlock(4,1,3,ClubLights.PRESS.get());
        for(int x=2;x<=4;x++){ h.setBlock(x,2,3, ClubLights.CONDUIT.get()); ConduitEntity c=h.getBlockEntity(new BlockPos(x,2,3),ConduitEntity.class); c.add(0); c.add(1); c.add(4);}
        DeskEntity desk=h.getBlockEntity(new BlockPos(2,2,2),DeskEntity.class); HeadEntity head=h.getBlockEntity(new BlockPos(5,2,3),HeadEntity.class);
        // The maker starts with one charcoal and one slime ball, and the head is patched to
        // universe 2. The desk's universe 2 gets channel 1 at 180 and channel 2 at 255, which the
        // head should receive over the data lane.
        UtilityEntity generator=h.getBlockEntity(new BlockPos(2,1,3),UtilityEntity.class),maker=h.getBlockEntity(new BlockPos(3,1,3),UtilityEntity.class),press=h.getBlockEntity(new BlockPos(4,1,3),UtilityEntity.class); generator.power.set(200_000); generator.inputA=new ItemStack(Items.COAL,2); maker.inputA=new ItemStack(Items.CHARCOAL); maker.inputB=new ItemStack(Items.SLIME_BALL); maker.start(level); head.power.universe=2; String net=Infrastructure.universe(Infrastructure.scope(level,desk.getBlockPos()),2); LightingData data=LightingData.get(level); data.create(net); data.channel(net,1,180); data.channel(net,2,255);
        // The MP3 named by the clublights.testMp3 property is copied into the library root and
        // installed, and its id becomes the press's selected song. Any failure is rethrown as
        // IllegalArgumentException labelled Runtime MP3 fixture.
        try{ java.nio.file.Path sample=java.nio.file.Path.of(System.getProperty("clublights.testMp3")),temp=MediaServer.get(level.getServer()).library().root().resolve("runtime-test-upload.mp3"); java.nio.file.Files.copy(sample,temp,java.nio.file.StandardCopyOption.REPLACE_EXISTING); MediaLibrary.Song song=MediaServer.get(level.getServer()).library().install(temp,Mp3Info.hash(temp),"Runtime test",java.nio.file.Files.size(temp)); press.selected=song.id(); }catch(Exception e){throw new IllegalArgumentException("Runtime MP3 fixture",e);}
        // By tick 30 the head and desk are powered, the head's network is the universe 2 name,
        // channel 1 reads 180, the maker has progressed and the generator still holds energy.
        h.runAfterDelay(30,()->{ h.assertTrue(head.power.powered&&desk.power.powered,"FE supply reaches head and console: head=" + head.power.powered + " desk=" + desk.power.powered + " demand="+head.demandCost+" paid="+head.power.consumed+" energy=" + generator.power.getAmountAsInt() + " linked=" + head.dataConnected); h.assertTrue(head.network.equals(net)&&head.values[0]==180,"physical patch delivers independent universe 2"); h.assertTrue(maker.progress>0,"blank maker consumes FE"); h.assertTrue(generator.power.getAmountAsInt()>0,"generator produces real FE"); });
        // The first cut on the data lane's west face at (4,2,3) separates the last conduit from
        // the rest of the chain. By tick 50 output is 0 but power remains. The second cut
        // reconnects the lane.
        h.runAfterDelay(40,()->h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class).cut(1,Direction.WEST)); h.runAfterDelay(50,()->{ h.assertTrue(head.values[0]==0,"cut data disables fixture"); h.assertTrue(head.power.powered,"data cut does not cut energy"); h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class).cut(1,Direction.WEST); });
        // blackout is called twice on the same universe; the first call zeroes output and the
        // second restores the earlier 180.
        h.runAfterDelay(60,()->{ h.assertTrue(head.values[0]==180,"reconnected data restores output"); SwitchControl.blackout(level,net); }); h.runAfterDelay(70,()->{ h.assertTrue(head.values[0]==0,"blackout output zero"); SwitchControl.blackout(level,net); }); h.runAfterDelay(80,()->h.assertTrue(head.values[0]==180,"blackout restores original output"));
        // At tick 220 exactly one blank has been made from the one charcoal and one slime ball. It
        // is moved into the press, which then starts pressing.
        h.runAfterDelay(220,()->{ h.assertTrue(!maker.running&&maker.output.is(ClubLights.BLANK.get()),"one powered blank manufactured"); h.assertTrue(maker.output.getCount()==1&&maker.inputA.isEmpty()&&maker.inputB.isEmpty(),"blank uses exactly one charcoal and one slimeball"); press.inputA=maker.output.copy(); maker.output=ItemStack.EMPTY; press.start(level); });
        // Reloading at tick 350, mid-job, must keep the running flag, progress, job and FE buffer.
        h.runAfterDelay(350,()->{ CompoundTag tag=press.saveWithoutMetadata(level.registryAccess()); UtilityEntity restored=new UtilityEntity(press.getBlockPos(),press.getBlockState()); restored.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,level.registryAccess(),tag)); h.assertTrue(restored.running&&restored.progress==press.progress&&restored.job.equals(press.job)&&restored.power.getAmountAsInt()==press.power.getAmountAsInt(),"in-flight pressing persists job, progress and FE"); });
        // At tick 640 the press has made one record whose id matches the selected song, and the
        // item survives a codec round-trip. A music desk plays it; source(level, 1) must report
        // the same id. Cutting lane 0 and emptying the head's buffer then removes its power.
        h.runAfterDelay(640,()->{ h.assertTrue(!press.running&&PressedDisc.id(press.output).equals(press.selected)&&press.output.getCount()==1,"powered press produces one server-library record"); var codec=level.registryAccess().createSerializationContext(NbtOps.INSTANCE); Tag encoded=ItemStack.CODEC.encodeStart(codec,press.output).getOrThrow(); ItemStack decoded=ItemStack.CODEC.parse(codec,encoded).getOrThrow(); h.assertTrue(PressedDisc.accepted(decoded)&&PressedDisc.id(decoded).equals(press.selected),"custom song and title survive item serialization"); h.setBlock(8,2,3,ClubLights.MUSIC_DESK.get()); MusicDeskEntity music=h.getBlockEntity(new BlockPos(8,2,3),MusicDeskEntity.class); music.power.set(4_000); music.disc=press.output.copy(); music.play(); h.assertTrue(MusicBus.get(level).source(level,1).id().equals(press.selected),"pressed disc plays through existing MP3 synchronization"); music.stop(); ConduitEntity cable=h.getBlockEntity(new BlockPos(4,2,3),ConduitEntity.class); cable.cut(0,Direction.WEST); head.power.set(0); });
        // Without energy the head is unpowered and outputs 0. Switching the infrastructure flag
        // off must not power it again by tick 670, while wired stays true.
        h.runAfterDelay(655,()->{ h.assertTrue(!head.power.powered&&head.values[0]==0,"no energy disables output"); InfrastructureData.get(level).set(false); }); h.runAfterDelay(670,()->{ h.assertTrue(!head.power.powered&&head.power.wired,"wireless bypass cannot be restored"); h.succeed(); }); } }
