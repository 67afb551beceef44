/*
 * Game test of how a console survives power cycles. Fixtures must stay dark while it boots, and
 * music mode must return afterwards. A looping show paused by switching off must resume near its
 * paused position after a save and load, without the manual frame being overwritten.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class ConsoleResumeTests {
/**
 * The test is registered only when the system property clublights.infrastructureTests is true.
 */
public static void register(RegisterGameTestsEvent e){if(!Boolean.getBoolean("clublights.infrastructureTests"))return;Identifier id=Identifier.fromNamespaceAndPath("clublights","console_resume_startup");Holder<TestEnvironmentDefinition<?>> env=e.registerEnvironment(id);e.registerTest(id,new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION,id),new TestData(env,Identifier.fromNamespaceAndPath("clublights","infrastructure_large"),720,0,true)){@Override public void run(GameTestHelper h){runChecks(h);}});}
private static void runChecks(GameTestHelper h){ServerLevel l=h.getLevel();
h.setBlock(2,2,2,ClubLights.GENERATOR.get());h.getBlockEntity(new BlockPos(2,2,2),UtilityEntity.class).power.set(1_000_000);
for(int x=3;x<=7;x++){h.setBlock(x,2,2,ClubLights.CONDUIT.get());ConduitEntity c=h.getBlockEntity(new BlockPos(x,2,2),ConduitEntity.class);c.add(0);c.add(1);}
h.setBlock(3,2,3,ClubLights.DESK.get());h.setBlock(5,2,3,ClubLights.HEAD.get());h.setBlock(6,2,3,ClubLights.LASER.get());h.setBlock(7,2,3,ClubLights.BAR.get());
DeskEntity d=h.getBlockEntity(new BlockPos(3,2,3),DeskEntity.class);HeadEntity head=h.getBlockEntity(new BlockPos(5,2,3),HeadEntity.class);LaserEntity laser=h.getBlockEntity(new BlockPos(6,2,3),LaserEntity.class);BarEntity bar=h.getBlockEntity(new BlockPos(7,2,3),BarEntity.class);
laser.address=11;bar.address=23;
// Each frame block starts one below the fixture address: laser 11 starts at index 10 and bar 23 at
// index 22, matching the l11 and b23 selection. Each block gets 170, 180, 90 and 130.
ArrayList<Integer> manual=new ArrayList<>(java.util.Collections.nCopies(512,0));for(int a:new int[]{0,10,22}){manual.set(a,170);manual.set(a+1,180);manual.set(a+2,90);manual.set(a+3,130);}
// The first toggle switches the console off, so the music settings can be checked as kept even
// though resumeAfterPowerLoss is false. The second toggle switches it back on, which begins the
// boot checked below.
h.runAfterDelay(15,()->{h.assertTrue(d.ready()&&head.dataConnected,"initial console routes all fixtures");LightingData.get(l).frame(d.network,manual);d.resumeAfterPowerLoss=false;SoundToLight.Settings music=new SoundToLight.Settings(true,1,"h1,l11,b23",true,true,75,40,0);SoundToLight.get(l).configure(d.network,music);d.togglePower();h.assertTrue(!d.ready()&&SoundToLight.get(l).settings(d.network).equals(music),"manual off retains music configuration, even with stop-on-outage policy");d.togglePower();});
// Samples from tick 20 to tick 314 confirm that no fixture gets data or light, and no demo starts,
// before the boot ends.
for(int at:new int[]{20,50,150,300,314})h.runAfterDelay(at,()->{for(HeadEntity fixture:List.of(head,laser,bar))h.assertTrue(!fixture.dataConnected&&fixture.values[0]==0&&fixture.demoStart<0,"head/laser/bar remain dark for entire startup at tick "+at);h.assertTrue(!d.ready(),"console is still starting");});
// Once the console is restored, music is suspended and a step with every channel at 200 is stored
// and started looping over the manual frame.
h.runAfterDelay(322,()->{h.assertTrue(d.ready()&&head.dataConnected&&laser.dataConnected&&bar.dataConnected,"routing returns after startup completes");h.assertTrue(SoundToLight.get(l).active(d.network),"music mode is restored after boot");SoundToLight.get(l).suspend(d.network);LightingData.get(l).frame(d.network,manual);ShowData.get(l).create(d.network,"resume_test");ShowData.get(l).store(d.network,"resume_test",0,java.util.Collections.nCopies(512,200),200,400);ShowData.get(l).start(d.network,"resume_test",manual,l.getServer().overworld().getGameTime(),true);});
// The one-element array lets the later lambdas share the paused sample.
List<Integer>[] paused=new List[1];
// The show is sampled just before switching off. The desk is then saved and reloaded, so the pause
// state has to survive serialization.
h.runAfterDelay(332,()->{long now=l.getServer().overworld().getGameTime();paused[0]=ShowData.get(l).sample(d.network,now,manual);d.togglePower();h.assertTrue(!ShowData.get(l).active(d.network),"off pauses scene executor");CompoundTag tag=d.saveWithoutMetadata(l.registryAccess());d.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,l.registryAccess(),tag));d.togglePower();});
h.runAfterDelay(340,()->h.assertTrue(head.values[0]==0&&!head.dataConnected,"scene restart remains black during boot"));
// 300 ticks after the restart, channel 0 must be within 2 of the paused sample.
h.runAfterDelay(632,()->{h.assertTrue(d.ready()&&ShowData.get(l).active(d.network),"scene resumes after startup, including serialized pause state");long now=l.getServer().overworld().getGameTime();var value=ShowData.get(l).sample(d.network,now,manual);h.assertTrue(Math.abs(value.get(0)-paused[0].get(0))<=2,"scene resumes near paused position rather than skipping fifteen seconds");h.assertTrue(LightingData.get(l).get(d.network).channels().equals(manual),"manual DMX values were never overwritten by boot blackout");h.succeed();});
}}
