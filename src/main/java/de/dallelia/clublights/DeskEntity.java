package de.dallelia.clublights;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The lighting desk: the source of its universe on the cable. Switching it off pauses the running
 * show, which resumes when the next boot ends; a power loss pauses it too, or stops show, demo and
 * music mode when resumeAfterPowerLoss is off. The strings are what the desk screens show.
 */
public final class DeskEntity extends HeadEntity {
    public final ConsolePower consolePower = new ConsolePower(300);
    public boolean resumeAfterPowerLoss = true;
    /** The universe's edit revision; the client counts it up for every edit it sends. */
    public long controlRevision;
    /** The visible 512 channels: show, music mode and floor over the universe's frame. */
    public int[] output = new int[Dmx.SIZE];
    public String fixtureList = "", showNames = "", showInfo = "", selectedShow = "", sceneNames = "",
            floorGroups = "", followStates = "", autoSettings = "";
    private ShowData.Paused paused;

    public DeskEntity(BlockPos position, BlockState state) {
        super(ClubLights.DESK_ENTITY.get(), position, state);
    }

    public boolean ready() {
        return consolePower.ready(level == null ? 0L : level.getGameTime());
    }

    public void togglePower() {
        if (level instanceof ServerLevel server) {
            consolePower.toggle(server.getGameTime(), Infrastructure.supplied(server, worldPosition));
            // Switching off by hand pauses the show but keeps music mode and the demo, whatever
            // resumeAfterPowerLoss says.
            if (!consolePower.on) pause(server);
            sync();
        }
    }

    /** Runs every server tick before the desk's power is decided. */
    public void updateStartup(ServerLevel server, boolean supply) {
        if (consolePower.tick(server.getGameTime(), supply)) sync();
        // The paused show continues in the tick the boot ends, from where it stopped.
        if (paused != null && supply && consolePower.ready(server.getGameTime())) {
            ShowData shows = ShowData.get(server);
            if (!shows.active(network)) shows.resume(network, paused, server.getServer().overworld().getGameTime());
            paused = null;
            setChanged();
        }
    }

    /** Called once when supply is lost while the console is switched on. */
    public void powerLost(ServerLevel server) {
        if (resumeAfterPowerLoss) {
            pause(server);
            return;
        }
        LightingData data = LightingData.get(server);
        long now = server.getServer().overworld().getGameTime();
        paused = null;
        if (data.get(network) != null) {
            ShowData.get(server).stop(network, now, data);
            if (data.get(network).demoStart() >= 0) data.demo(network, -1L);
        }
        SoundToLight.get(server).suspend(network);
        setChanged();
    }

    private void pause(ServerLevel server) {
        ShowData.Paused show = ShowData.get(server).pause(network, server.getServer().overworld().getGameTime());
        // A pause still waiting for the boot is kept when no show runs now.
        if (show != null) { paused = show; setChanged(); }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (!(level instanceof ServerLevel server)) return;
        LightingData data = LightingData.get(server);
        SoundToLight music = SoundToLight.get(server);
        long now = server.getServer().overworld().getGameTime();
        LightingData.Universe universe = data.get(network);
        int[] visible = new int[Dmx.SIZE];
        if (universe != null) {
            // The same layers a console edit starts from.
            List<Integer> frame = ShowData.get(server).sample(network, now, universe.channels());
            frame = music.sample(server, network, now, frame);
            frame = FloorData.get(server).sample(server, network, now, frame);
            for (int i = 0; i < visible.length; i++) visible[i] = frame.get(i);
        }
        SoundToLight.Settings settings = music.settings(network);
        String fixtures = data.fixtureList(network, now), shows = ShowData.get(server).names(network),
                info = music.info(server, network),
                scenes = universe == null ? "" : String.join(",", universe.scenes().keySet().stream().sorted().toList()),
                floors = String.join(",", FloorData.get(server).connectedGroups(server, this)),
                auto = settings == null ? "" : MediaLibrary.JSON.toJson(settings);
        long revision = data.revision(network);
        boolean changed = !Arrays.equals(visible, output) || revision != controlRevision || !fixtures.equals(fixtureList)
                || !shows.equals(showNames) || !info.equals(showInfo) || !scenes.equals(sceneNames)
                || !floors.equals(floorGroups) || !auto.equals(autoSettings);
        output = visible; controlRevision = revision; fixtureList = fixtures; showNames = shows; showInfo = info;
        sceneNames = scenes; floorGroups = floors; autoSettings = auto;
        // Syncs by itself when the follow targets changed.
        ConsoleFollow.updateDesk(server, this);
        if (changed) sync();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        consolePower.save(out);
        out.putBoolean("resume_after_power_loss", resumeAfterPowerLoss);
        out.putLong("control_revision", controlRevision);
        out.putIntArray("console_output", output);
        out.putString("fixture_list", fixtureList);
        out.putString("show_names", showNames);
        out.putString("show_info", showInfo);
        out.putString("selected_show", selectedShow);
        out.putString("scene_names", sceneNames);
        out.putString("floor_groups", floorGroups);
        out.putString("follow_states", followStates);
        out.putString("auto_settings", autoSettings);
        if (paused != null) out.store("paused_show", ShowData.Paused.CODEC, paused);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A state-only tag carries none of the desk's own values.
        if (in.getBooleanOr("show_state", false)) return;
        consolePower.load(in);
        resumeAfterPowerLoss = in.getBooleanOr("resume_after_power_loss", true);
        controlRevision = in.getLongOr("control_revision", 0L);
        int[] loaded = in.getIntArray("console_output").orElse(new int[0]);
        output = new int[Dmx.SIZE];
        for (int i = 0; i < Math.min(Dmx.SIZE, loaded.length); i++) output[i] = Math.clamp(loaded[i], 0, 255);
        fixtureList = in.getStringOr("fixture_list", "");
        showNames = in.getStringOr("show_names", "");
        showInfo = in.getStringOr("show_info", "");
        selectedShow = in.getStringOr("selected_show", "");
        sceneNames = in.getStringOr("scene_names", "");
        floorGroups = in.getStringOr("floor_groups", "");
        followStates = in.getStringOr("follow_states", "");
        autoSettings = in.getStringOr("auto_settings", "");
        paused = in.read("paused_show", ShowData.Paused.CODEC).orElse(null);
    }
}
