/*
 * Builds hoist rigs, cables, generators, batteries and switches with console lines, then checks
 * MotorEntity, ConduitEntity, UtilityEntity and HeadEntity fields, rig part entities and the
 * printed text. rig lays out a powered rig, and attach opens its left hoist and presses Attach
 * rig. Most motor tests therefore call rig and then attach before they move anything. Screens are
 * driven by "type <box> <value>" and "press <label>", so the button labels are part of what these
 * tests depend on. Each test uses its own x range along z -636 or -626, so the layouts in the
 * shared world stay apart.
 */
package de.dallelia.clublights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

// Rigging, motors, cables and power, run from the console in x -40..40, z -640..-600.
class RiggingTest {

    /**
     * assertInstanceOf fails the test on null or on a wrong type and returns the value cast, so
     * callers get a typed entity and never a ClassCastException.
     */
    private static <T> T at(Class<T> type, int x, int y, int z) {
        return assertInstanceOf(type, Game.level().getBlockEntity(new BlockPos(x, y, z)));
    }

    // A powered rig: trusses x..x+2 at y 3, hoists above both ends at y 7, a power and DMX cable
    // between them, a fuelled generator at x-1 and the motor desk on the cable.
    private static String rig(int x, int z) {
        // The cable and DMX lanes run at x+1 between the hoists, and the desk at x+1 y 8 is itself
        // a MotorEntity. The coal click fuels the generator through its screen, opened by the
        // preceding "use".
        return Game.run(
                "use " + x + " 3 " + z + " clublights:truss",
                "use " + (x + 1) + " 3 " + z + " clublights:truss",
                "use " + (x + 2) + " 3 " + z + " clublights:truss",
                "use " + x + " 7 " + z + " clublights:chain_hoist",
                "use " + (x + 2) + " 7 " + z + " clublights:chain_hoist",
                "use " + (x + 1) + " 8 " + z + " down clublights:power_cable",
                "use " + (x + 1) + " 7 " + z + " clublights:dmx_cable",
                "use " + (x - 1) + " 7 " + z + " clublights:club_generator",
                "use " + (x - 1) + " 7 " + z,
                "click 0 minecraft:coal",
                "use " + (x + 1) + " 8 " + z + " clublights:motor_desk",
                "tick 5");
    }

    /**
     * Clicks the left hoist at x, y 7, which attach makes the master (checked in
     * motorScreensDriveTheRig). Returns the console text for callers that check messages.
     */
    private static String attach(int x, int z) {
        return Game.run("use " + x + " 7 " + z, "press Attach rig", "press Done");
    }

    /**
     * Reads "now at X Y Z (highest y H)" from the walk output into {x, y, z, highest y}. The tests
     * then use index 1, the current y.
     */
    private static double[] walked(String out) {
        Matcher m = Pattern.compile("now at (\\S+) (\\S+) (\\S+) \\(highest y (\\S+)\\)").matcher(out);
        assertTrue(m.find(), out);
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)),
                Double.parseDouble(m.group(4))};
    }

    // The hoist and desk screens send settings, moves, attach and release (MotorControl 0-5).
    @Test
    void motorScreensDriveTheRig() {
        rig(-36, -636);
        MotorEntity left = at(MotorEntity.class, -36, 7, -636), right = at(MotorEntity.class, -34, 7, -636);
        // Box 2 sets the travel to 1.0 and box 3 the speed to 2.0, as the asserts confirm. Down
        // then lowers the hoist by one travel within the 20 ticks.
        String out = Game.run("use -36 7 -636", "type 2 1", "type 3 2", "press Attach rig", "press Down", "tick 20");
        assertTrue(out.contains("\"Chain Hoist\" (MotorScreen)") && out.contains("[overlay] Sent."), out);
        assertTrue(left.engaged() && right.master() == left, "attach makes the clicked hoist the master");
        assertEquals(1.0, left.travel);
        assertEquals(2.0, left.speed);
        assertEquals(1.0, left.drop, 1e-6, "the hoist lowers its travel");
        assertEquals(0.0, right.drop, "a hoist moves alone from its own screen");

        out = Game.run("use -35 8 -636", "type 1 2", "press Up", "tick 15");
        assertTrue(out.contains("\"Motor Desk\" (MotorScreen)"), out);
        assertEquals(0.0, left.drop, 1e-6, "the desk raises its group");

        // Release returns the trusses to blocks, which is why a TrussBlock is found again at the
        // middle truss position.
        out = Game.run("use -36 7 -636", "press Release rig", "press Done");
        assertFalse(left.engaged() || right.engaged(), out);
        assertInstanceOf(TrussBlock.class, Game.level().getBlockState(new BlockPos(-35, 3, -636)).getBlock());
    }

    // The motor switch's panel buttons send down, stop and up; its panel screen sets the groups.
    @Test
    void motorSwitchPressesUpStopDown() {
        rig(-28, -636);
        attach(-28, -636);
        // "north" on the cable at z -636 puts the switch at z -637. Sneak-using it opens its panel
        // screen, where Save groups stores the group.
        String out = Game.run("use -27 7 -636 north clublights:motor_switch", "use -27 7 -637 sneak", "press Save groups");
        assertTrue(out.contains("\"Motor Switch\" (MotorPanelScreen)"), out);
        MotorEntity panel = at(MotorEntity.class, -27, 7, -637);
        assertEquals(1, panel.firstGroup());
        MotorEntity left = at(MotorEntity.class, -28, 7, -636), right = at(MotorEntity.class, -26, 7, -636);

        // The clicked face selects the button: down lowers, north (the middle one) stops and up
        // raises.
        Game.run("use -27 7 -637 down", "tick 10");
        assertTrue(left.drop > 0.1 && left.running && left.drop == right.drop, "down lowers the whole group");

        Game.run("use -27 7 -637 north", "tick 5");
        double held = left.drop;
        Game.run("tick 5");
        assertTrue(!left.running && left.drop == held && held > 0, "the middle button stops");
        assertEquals("rig.status.stopped", left.status);
        RigPartEntity part = Game.level().getEntitiesOfClass(RigPartEntity.class, new AABB(-27, 2, -636, -26, 4, -635)).getFirst();
        // The truss block's centre is y 3.5, and the part sinks by the drop. For example, held 0.6
        // puts the centre at 2.9.
        assertEquals(3.5 - held, part.getBoundingBox().getCenter().y, 1e-6, "the truss's rig part hangs lower");

        Game.run("use -27 7 -637 up", "tick 20");
        assertEquals(0.0, left.drop, 1e-6, "up brings the rig home");
        assertEquals(0.0, right.drop, 1e-6);
    }

    // Attaching captures the truss plane and its devices as rig parts; releasing puts the blocks back.
    @Test
    void attachCapturesAndReleaseRestores() {
        rig(-20, -636);
        // Devices placed with "down" under the trusses at y 3 end up at y 2. This is why head,
        // laser and fog machine are looked up at y 2.
        Game.run("use -20 3 -636 down clublights:moving_head", "use -19 3 -636 down clublights:laser_projector",
                "use -18 3 -636 down clublights:fog_machine", "use -17 2 -636 clublights:power_cable");
        BlockPos head = new BlockPos(-20, 2, -636), laser = new BlockPos(-19, 2, -636), cable = new BlockPos(-17, 3, -636);
        attach(-20, -636);
        Game.run("tick 1");
        MotorEntity master = at(MotorEntity.class, -20, 7, -636);
        assertEquals(7, master.nodes.size(), "three trusses, head, laser, fog machine and the cable");
        assertTrue(Game.level().getBlockState(head).isAir() && Game.level().getBlockState(cable).isAir());
        // The laser's block is gone after capture, but RigRuntime.entity still resolves its device
        // entity by the old position.
        assertInstanceOf(LaserEntity.class, RigRuntime.entity(Game.level(), laser));
        AABB area = new AABB(-21, 1, -637, -16, 5, -635);
        assertEquals(7, Game.level().getEntitiesOfClass(RigPartEntity.class, area).size());

        // After release the same positions hold real block entities again, and the master's node
        // list and the rig parts are emptied.
        Game.run("use -20 7 -636", "press Release rig", "press Done", "tick 1");
        assertInstanceOf(HeadEntity.class, Game.level().getBlockEntity(head));
        assertInstanceOf(LaserEntity.class, Game.level().getBlockEntity(laser));
        assertInstanceOf(FogEntity.class, Game.level().getBlockEntity(new BlockPos(-18, 2, -636)));
        assertTrue(at(ConduitEntity.class, -17, 3, -636).has(0), "the cable keeps its lane");
        assertTrue(master.nodes.isEmpty() && Game.level().getEntitiesOfClass(RigPartEntity.class, area).isEmpty());
    }

    // The desk's cue list moves the groups; music mode with nothing playing brings them home.
    @Test
    void deskShowsAndMusicModeMoveTheRig() {
        rig(-12, -636);
        attach(-12, -636);
        MotorEntity desk = at(MotorEntity.class, -11, 8, -636), left = at(MotorEntity.class, -12, 7, -636),
                right = at(MotorEntity.class, -10, 7, -636);
        // Two cues are added, the first lowering group 1 by 1 over its duration and the second
        // back to 0. They are stored as a scene named rigshow and played.
        Game.run("use -11 8 -636", "type 1 2", "type 4 1", "type 6 0.5", "press Add", "type 4 0", "press Add",
                "type 2 rigshow", "press Rename", "press Store scene", "press Play", "tick 14");
        assertEquals("rigshow", desk.show.names[0]);
        assertTrue(desk.show.playing, "the stored scene plays");
        assertEquals(1.0, left.drop, 1e-6, "the first cue lowers group 1");
        assertEquals(1.0, right.drop, 1e-6);
        Game.run("tick 40");
        assertFalse(desk.show.playing, "a one-shot show ends");
        assertEquals(0.0, left.drop, 1e-6, "the second cue raised it again");

        // Box 4 is the travel here. Down with travel 1 lowers the group so that music mode has
        // something to bring home.
        Game.run("type 4 1", "press Down", "tick 15");
        assertEquals(1.0, left.drop, 1e-6);
        Game.run("press Music mode", "tick 1");
        assertTrue(desk.music.globalEnabled() && left.musicDriven, "music mode is on for every group");
        assertEquals(0.0, left.target, "with no music playing the rig goes home");
        Game.run("tick 100");
        assertEquals(0.0, left.drop, 1e-3);
        Game.run("press Music mode", "press Done");
        assertFalse(desk.music.globalEnabled());
    }

    // An engaged hoist can't be broken and the rig's home positions can't be built into.
    @Test
    void engagedRigIsProtected() {
        rig(-4, -636);
        attach(-4, -636);
        // x -3, y 3 is the middle truss, captured into the rig on attach. Placing a hoist there is
        // refused as reserved space, and breaking the engaged hoist is refused too.
        String out = Game.run("break -4 7 -636", "use -3 3 -636 clublights:chain_hoist");
        assertTrue(out.contains("Release the rig before breaking this.") && out.contains("chain_hoist stays"), out);
        assertTrue(out.contains("This space is reserved for a rig."), out);
        assertTrue(Game.level().getBlockState(new BlockPos(-3, 3, -636)).isAir());
        assertInstanceOf(MotorEntity.class, Game.level().getBlockEntity(new BlockPos(-4, 7, -636)));

        // Once released, the same break command succeeds.
        out = Game.run("use -4 7 -636", "press Release rig", "press Done", "break -4 7 -636");
        assertTrue(out.contains("broke clublights:chain_hoist"), out);
    }

    // Clicking rig parts opens the fog machine's menu and the head, speaker and cable screens; rig devices
    // reach the client through RigDeviceUpdates.
    @Test
    void rigPartsOpenTheirDevices() {
        rig(4, -636);
        Game.run("use 4 3 -636 down clublights:moving_head", "use 5 3 -636 down clublights:pa_speaker",
                "use 6 3 -636 down clublights:fog_machine");
        attach(4, -636);
        Game.run("tick 1");
        // "interact" clicks the rig part entity at that position rather than a block, since the
        // devices were captured when the rig was attached.
        String out = Game.run("interact 6 2 -636");
        assertTrue(out.contains("server: entity SUCCESS") && out.contains("screen: \"Fog Machine\" (FogMachineScreen)"), out);
        assertTrue(Game.run("interact 4 2 -636").contains("(InfrastructureScreen)"));
        assertTrue(Game.run("interact 5 2 -636").contains("(MusicScreen)"));
        // y 3 is a truss part, so the cable tool on it opens the infrastructure screen rather than
        // a device screen.
        assertTrue(Game.run("interact 5 3 -636 clublights:cable_tool").contains("(InfrastructureScreen)"), "a truss part takes the cable tool");

        BlockPos fog = new BlockPos(6, 2, -636);
        // The fog machine now exists only as a rig device, so its state is read through
        // RigRuntime.entity on both server and client levels.
        boolean before = ((FogEntity) RigRuntime.entity(Game.level(), fog)).cycle.enabled;
        Game.run("interact 6 2 -636 sneak", "tick 5");
        boolean after = ((FogEntity) RigRuntime.entity(Game.level(), fog)).cycle.enabled;
        assertNotEquals(before, after, "sneak-clicking the fog part toggles its power");
        assertEquals(after, ((FogEntity) RigRuntime.entity(Minecraft.getInstance().level, fog)).cycle.enabled,
                "the client's copy of the rig device follows");
    }

    // A player walking into a truss climbs it, holds on while sneaking and falls off when stepping away.
    @Test
    void trussCanBeClimbed() {
        // Four trusses stacked at x 12 from y 0 up form the column that the walks run into.
        Game.run("use 12 0 -633 clublights:truss", "use 12 1 -633 clublights:truss", "use 12 2 -633 clublights:truss",
                "use 12 3 -633 clublights:truss", "use 12 1 -600", "use 12 1 -634");
        double[] climbed = walked(Game.run("walk north 10"));
        assertTrue(climbed[1] > 2.2, "climbs at 0.2 a tick");
        double[] held = walked(Game.run("walk north 10 sneak"));
        assertTrue(held[1] >= climbed[1] && held[1] < climbed[1] + 0.5, "sneaking holds on");
        double[] off = walked(Game.run("walk west 20"));
        // y 1.0 is standing on the ground, whose top face is at y 1.
        assertEquals(1.0, off[1], 1e-6, "away from the truss the player falls to the ground");
    }

    // Cable parts lay the six lanes into one bundle; the cable tool cycles its lane and cuts a face; broken,
    // the bundle gives its cables back.
    @Test
    void cablesLayLanesAndTheToolCutsFaces() {
        String out = Game.run("use 20 0 -636 clublights:power_cable", "use 20 1 -636 clublights:dmx_cable",
                "use 20 1 -636 clublights:data_cable_b", "use 20 1 -636 clublights:data_cable_c",
                "use 20 1 -636 clublights:audio_cable", "use 20 1 -636 clublights:hdmi_cable",
                "use 20 1 -636 clublights:dmx_cable");
        ConduitEntity cable = at(ConduitEntity.class, 20, 1, -636);
        // 63 is binary 111111, one bit for each of the six lanes. The second DMX cable cannot join
        // the full bundle and goes on top with mask 2, so DMX is bit 1.
        assertEquals(63, cable.mask);
        assertEquals(2, at(ConduitEntity.class, 20, 2, -636).mask, "a lane already there goes against the face");

        out = Game.run("use 20 0 -634 clublights:cable_tool", "use 20 1 -636 east clublights:cable_tool");
        assertTrue(out.contains("Kabelwerkzeug: DMX") && out.contains("DMX / EAST: getrennt"), out);
        // cuts is indexed by lane and holds a bitmask of faces. DMX is lane 1, and EAST has
        // ordinal 5, so the value is 1 << 5 = 32.
        assertEquals(1 << Direction.EAST.ordinal(), cable.cuts[1]);
        assertFalse(cable.open(1, Direction.EAST));
        assertTrue(cable.open(0, Direction.EAST), "only the tool's lane is cut");
        // Using the tool on the same face again toggles the cut back.
        assertTrue(Game.run("use 20 1 -636 east clublights:cable_tool").contains("DMX / EAST: verbunden"));

        Game.run("break 20 1 -636");
        assertEquals(6, Game.level().getEntitiesOfClass(ItemEntity.class, new AABB(19, 0, -637, 22, 3, -635)).size(),
                "each lane gives its cable back");
    }

    // The patch screen patches a head, sets a switch's universe range, a battery side, and toggles and
    // removes a cable lane.
    @Test
    void patchScreenSendsInfrastructureControl() {
        String out = Game.run("use 28 0 -636 clublights:moving_head", "use 28 1 -636 sneak clublights:cable_tool",
                "press Datenleitung", "type 2 5", "type 3 20", "press Patch speichern", "type 3 999", "press Patch speichern");
        HeadEntity head = at(HeadEntity.class, 28, 1, -636);
        // The lane and universe come from the screen's button and box 2, while box 3's valid 20 is
        // saved before the refused 999.
        assertEquals(2, head.power.lane);
        assertEquals(5, head.power.universe);
        assertEquals(20, head.address, "an address out of range is refused");
        assertTrue(out.contains("DMX-Adresse ausserhalb des Bereichs."), out);

        Game.run("use 30 0 -636 clublights:strobe_switch", "use 30 1 -636 sneak", "type 1 3", "type 2 6",
                "press Universenbereich speichern");
        PoweredSwitchEntity sw = at(PoweredSwitchEntity.class, 30, 1, -636);
        assertEquals(3, sw.rangeStart);
        assertEquals(6, sw.rangeEnd);

        // Each press advances a side's mode by one: one press gives 1 here, and two presses on the
        // battery below give 2, the output-only mode.
        Game.run("use 32 0 -636 clublights:club_battery", "use 32 1 -636", "press east");
        assertEquals(1, at(UtilityEntity.class, 32, 1, -636).sideModes[Direction.EAST.ordinal()]);

        // Four presses of the lane button select lane 4, and the east button then turns that
        // lane's east face off.
        Game.run("use 34 0 -636 clublights:power_cable", "use 34 1 -636 clublights:audio_cable",
                "use 34 1 -636 sneak clublights:cable_tool", "press Leitung waehlen", "press Leitung waehlen",
                "press Leitung waehlen", "press Leitung waehlen", "tick 1", "press east: AN");
        ConduitEntity cable = at(ConduitEntity.class, 34, 1, -636);
        assertFalse(cable.open(4, Direction.EAST));
        Game.run("press Gewaehlte Leitung entfernen", "press X");
        // The mask keeps only bit 0, the power cable's lane, after the selected lane is removed.
        assertEquals(1, cable.mask, "the XLR lane is removed");
    }

    // The diagnostics screen shows the network report and exports it to clublights-diagnostics/.
    @Test
    void diagnosticsReportAndExport() throws Exception {
        String out = Game.run("use -36 0 -626 clublights:club_generator", "use -35 0 -626 clublights:power_cable",
                "use -34 0 -626 clublights:moving_head", "tick 5", "use -34 1 -626 sneak clublights:cable_tool",
                "press Diagnose", "screen", "press Export", "screen", "press Close", "press X");
        assertTrue(out.contains("(DiagnosticScreen)") && out.contains("Moving Head @ -34, 1, -626 U1 / 1..10 / DMX MISSING"), out);
        // The exported file's name is read from the screen text, then the file is read from the
        // game folder to check its contents.
        Matcher file = Pattern.compile("text: (report-\\d+\\.txt)").matcher(out);
        assertTrue(file.find(), out);
        String report = Files.readString(FMLPaths.GAMEDIR.get().resolve("clublights-diagnostics").resolve(file.group(1)));
        assertTrue(report.startsWith("ClubLights ") && report.contains("Moving Head @ -34, 1, -626"), report);
    }

    // The generator burns fuel into FE, shows it on its screen and is switched off by sneaking.
    @Test
    void generatorBurnsFuelIntoEnergy() {
        String out = Game.run("use -26 0 -626 clublights:club_generator", "use -26 1 -626", "click 0 minecraft:coal",
                "tick 20", "screen");
        UtilityEntity generator = at(UtilityEntity.class, -26, 1, -626);
        // Worked case: 20 ticks at 500 FE a tick give 10000 FE, and 1600 - 20 = 1580 ticks of burn
        // time are left.
        assertEquals(10_000, generator.power.getAmountAsInt(), "500 FE a tick");
        assertEquals(1_580, generator.fuel, "coal burns 1600 ticks");
        assertTrue(out.contains("text: 10000 FE") && out.contains("text: 500 FE / Tick"), out);

        out = Game.run("use -26 1 -626 sneak", "tick 10", "use -26 1 -626", "screen");
        // The stored amount is unchanged after ten ticks switched off, so no FE was added in that
        // time.
        assertEquals(10_000, generator.power.getAmountAsInt(), "switched off it makes nothing");
        assertTrue(out.contains("text: Aus"), out);
    }

    // The battery holds 10 M FE, charges from a generator, sends a redstone signal while low, and an
    // output-only side takes no charge.
    @Test
    void batteryChargesAndSignalsLow() {
        Game.run("use -18 0 -626 clublights:club_generator", "use -18 1 -626", "click 0 minecraft:coal",
                "use -17 0 -626 clublights:power_cable", "use -16 0 -626 clublights:club_battery", "tick 20");
        UtilityEntity battery = at(UtilityEntity.class, -16, 1, -626);
        BlockPos pos = battery.getBlockPos();
        assertEquals(10_000_000, battery.power.getCapacityAsInt());
        assertTrue(battery.power.getAmountAsInt() > 0, "the battery charges from the cable");
        assertEquals(15, Game.level().getSignal(pos, Direction.UP), "low charge gives a redstone signal");

        // Two presses on west give mode 2 (output-only), and X closes the screen before the next
        // stored amount is taken.
        Game.run("use -16 1 -626", "press west", "press west", "press X", "tick 2");
        assertEquals(2, battery.sideModes[Direction.WEST.ordinal()]);
        int stored = battery.power.getAmountAsInt();
        Game.run("tick 10");
        assertEquals(stored, battery.power.getAmountAsInt(), "an output-only side takes no charge");
    }

    // A floor controller relays power; a power cable takes FE from outside into the storage on it,
    // except through a cut face.
    @Test
    void energyFlowsThroughRelayAndCables() {
        Game.run("use -8 0 -626 clublights:club_generator", "use -8 1 -626", "click 0 minecraft:coal",
                "use -7 0 -626 clublights:floor_controller", "use -6 0 -626 clublights:moving_head", "tick 5");
        assertTrue(at(HeadEntity.class, -6, 1, -626).power.powered, "the head is powered through the controller");

        Game.run("use -4 0 -626 clublights:club_battery", "use -3 0 -626 clublights:power_cable");
        UtilityEntity battery = at(UtilityEntity.class, -4, 1, -626);
        BlockPos cable = new BlockPos(-3, 1, -626);
        // The cable's energy capability on its UP face passes FE into the battery it stands on.
        var handler = Game.level().getCapability(Capabilities.Energy.BLOCK, cable, Direction.UP);
        assertNotNull(handler);
        // The insert only counts once committed, because closing a root transaction without commit
        // rolls it back.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(1_000, handler.insert(1_000, tx));
            tx.commit();
        }
        assertEquals(1_000, battery.power.getAmountAsInt(), "the FE went into the battery on the cable");
        // Cutting the UP face with the cable tool removes the capability there, so the lookup
        // gives null.
        Game.run("use -3 1 -626 up clublights:cable_tool");
        assertNull(Game.level().getCapability(Capabilities.Energy.BLOCK, cable, Direction.UP), "a cut face takes no FE");
    }

    // MotorEntity's refusals reach the player: no truss, a blocked chain, no power, no attachment, not at home.
    @Test
    void rigRefusalsAreReported() {
        // The hoist at y 38 has no truss below it. The one at y 7 has no load and no power, so the
        // attach and Down presses get different refusals.
        String out = Game.run("use 12 38 -626 clublights:chain_hoist", "use 12 38 -626", "press Attach rig", "press Done");
        assertTrue(out.contains("The load must be a truss."), out);
        out = Game.run("use 14 7 -626 clublights:chain_hoist", "use 14 7 -626", "press Attach rig", "press Down", "press Done");
        assertTrue(out.contains("No load below the chain.") && out.contains("No power."), out);

        rig(20, -626);
        // Down before attaching is refused. After attaching, 15 ticks at speed 2 lower the hoist
        // past 0.9, so the Release press is refused as not at home.
        out = Game.run("use 20 7 -626", "type 2 1", "type 3 2", "press Down", "press Attach rig", "press Down", "tick 15",
                "press Release rig", "press Done");
        assertTrue(out.contains("Attach the rig first."), out);
        assertTrue(out.contains("The rig is not at its home position."), out);
        MotorEntity hoist = at(MotorEntity.class, 20, 7, -626);
        assertTrue(hoist.engaged() && hoist.drop > 0.9);
    }

    // MotorShow: a looped scene keeps playing past its end until the desk stops it, which holds the motors.
    @Test
    void loopedShowRunsUntilStopped() {
        rig(28, -626);
        attach(28, -626);
        MotorEntity desk = at(MotorEntity.class, 29, 8, -626), left = at(MotorEntity.class, 28, 7, -626);
        // Box 4 is the travel again: 0.5 for the first cue and 0 for the second. Loop keeps the
        // show playing past its last cue.
        Game.run("use 29 8 -626", "type 1 2", "type 4 0.5", "press Add", "type 4 0", "press Add", "press Store scene",
                "press Loop", "tick 40");
        assertTrue(desk.show.playing && desk.show.loop, "a looped show goes on");
        // The drop is read just after Stop show. After five more ticks it must be the same,
        // because stopping holds the motors in place.
        Game.run("tick 3", "press Stop show", "tick 1");
        double held = left.drop;
        Game.run("tick 5", "press Done");
        assertFalse(desk.show.playing || left.running);
        assertEquals(held, left.drop, "stop holds the motors where they are");
    }
}
