/*
 * Renders the lighting desk, the DJ desk and utility machines in two steps. extractRenderState
 * copies everything needed into a State: a kind code, facing, switch and supply flags, the eased
 * switch angle, screen frames and the nested states of the record and machine renderers. submit
 * draws those nested parts first, then rotates by facing and draws screens and the power switch.
 * Kind 3 is a utility machine without its own switch and stops right after its machine. Boot and
 * deck images come from VideoTextures under a string key plus a version that changes only in
 * whole-percent steps of boot progress.
 */
package de.dallelia.clublights.client;

import com.mojang.math.Axis;

import de.dallelia.clublights.ConsolePower;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.Infrastructure;
import de.dallelia.clublights.MusicDeskEntity;
import de.dallelia.clublights.PowerPort;
import de.dallelia.clublights.UtilityEntity;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Renderer fuer Lichtkonsole, DJ-Pult und Versorgungsmaschinen: Bildschirme und Netzschalter. */
public final class ConsoleRenderer<T extends BlockEntity>
        implements BlockEntityRenderer<T, ConsoleRenderer.State> {
    /**
     * Draws the records of a DJ desk; its state is kept in State.records and passed back to it in
     * submit.
     */
    private final RecordRenderer<MusicDeskEntity> records = new RecordRenderer<>();
    /**
     * Draws the machine of every utility block; State.machine is non-null only for those.
     */
    private final FabricationRenderer machines = new FabricationRenderer();
    /* The power switch eases towards its target angle instead of snapping to it. */
    private final java.util.Map<BlockEntity, de.dallelia.clublights.LaserMotion> motion =
            new java.util.WeakHashMap<>();

    /**
     * kind is 0 for the lighting desk, 1 for the DJ desk, 2 for a utility with a switch and 3 for
     * one without; angle is the rocker tilt in degrees; frame is the boot or black image, decks
     * the two waveform images.
     */
    public static final class State extends BlockEntityRenderState {
        Direction facing; int kind; boolean on, supply, ready; float angle;
        VideoTextures.Frame frame; VideoTextures.Frame[] decks;
        /* kind 3: utility machine without a power switch of its own */
        RecordRenderer.State records; FabricationRenderer.State machine;
    }

    @Override public State createRenderState() { return new State(); }

    @Override public void extractRenderState(T e, State s, float f, Vec3 cam,
                                             ModelFeatureRenderer.CrumblingOverlay o) {
        BlockEntityRenderer.super.extractRenderState(e, s, f, cam, o);
        // Any entity that is neither desk starts as 2; a utility without its own switch is changed
        // to 3 below.
        s.kind = e instanceof DeskEntity ? 0 : e instanceof MusicDeskEntity ? 1 : 2;
        s.facing = e.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Clears nested and deck results so nothing from an earlier fill of this State remains
        // when the entity no longer has them.
        s.records = null; s.machine = null; s.decks = null;
        if (e instanceof MusicDeskEntity dj) {
            s.records = records.createRenderState();
            records.extractRenderState(dj, s.records, f, cam, o);
        }
        /* every utility block renders its machine; only kind 2 also gets the switch */
        if (e instanceof UtilityEntity u) {
            s.machine = machines.createRenderState();
            machines.extractRenderState(u, s.machine, f, cam, o);
            // Returning here leaves supply, on, angle and frame unset, which is fine because
            // submit returns for kind 3 before reading them.
            if (u.kind() != 2) { s.kind = 3; return; }
        }
        // p is null only for kind 2, which is why the switch state below falls back to the
        // UtilityEntity field.
        ConsolePower p = e instanceof DeskEntity d ? d.consolePower
                : e instanceof MusicDeskEntity d2 ? d2.consolePower : null;
        PowerPort pp = Infrastructure.port(e);
        // Without a power port the switch is treated as unsupplied and never lights up.
        s.supply = pp != null && pp.powered;
        /* consoles take the switch state from their power, machines from their own switch */
        s.on = p != null ? p.on : ((UtilityEntity) e).switchedOn;
        // Time in game ticks including the partial tick; 0 when the entity has no level yet.
        double now = e.getLevel() == null ? 0 : e.getLevel().getGameTime() + f;
        // Machines have no boot phase and always count as ready.
        s.ready = p == null || p.ready((long) now);
        // The rocker eases towards +18 degrees when on and -18 when off, sampled against a clock
        // counted in 50 ms steps from System.nanoTime.
        s.angle = (float) motion.computeIfAbsent(e, k -> new de.dallelia.clublights.LaserMotion())
                .sample(s.on ? 18 : -18, System.nanoTime() / 50_000_000D);
        s.frame = null;
        // Only the two desks get screens, so p is non-null inside this branch.
        if (s.kind < 2) {
            // A negative bootStart counts as fully booted; otherwise, for example, bootStart 100,
            // bootTicks 40 and now 120 give (120 - 100) / 40 = 0.5.
            double progress = p.bootStart < 0 ? 1 : Math.clamp((now - p.bootStart) / p.bootTicks, 0, 1);
            // The screen is black when switched off or when the desk has not had supply; active
            // means booting; a ready, powered desk shows neither.
            boolean black = !s.on || !p.hadSupply;
            boolean active = !s.ready && !black, show = black || active;
            // Each boot gets its own key through bootStart and kind, while every black screen
            // shares one texture.
            String key = black ? "console:off" : "console:boot:" + s.kind + ":" + p.bootStart;
            /* nur Fortschritt ganzer Prozente entscheidet ueber neue Pixel */
            long version = black ? -2 : s.ready ? -1 : (long) (progress * 100);
            // Version is -2 for black, -1 for ready and 0 to 100 while booting, so progress 0.537
            // gives 53 and the image is only drawn again at 54.
            if (show) s.frame = VideoTextures.image(key, version,
                    () -> image(s.kind, black, active, progress));
            else if (e instanceof MusicDeskEntity dj) {
                /* decks show their track overview, one texture per peaks array */
                s.decks = new VideoTextures.Frame[2];
                // n is the desk's item slot; each slot gets its own waveform.
                for (int n = 0; n < 2; n++) {
                    // null while no disc is inserted, the file is missing or the analysis is still
                    // running or failed.
                    int[] peaks = DeckWaveforms.get(dj.getItem(n));
                    // WAVE_KEYS is keyed by array identity, so the string is built once per peaks
                    // array; different arrays with equal contents still share one texture key.
                    String deckKey = peaks == null ? "deck:flat"
                            : WAVE_KEYS.computeIfAbsent(peaks,
                                    k -> "deck:wave:" + java.util.Arrays.toString(k));
                    // Version stays 0 because the key alone already identifies the picture.
                    s.decks[n] = VideoTextures.image(deckKey, 0, () -> DeckDisplay.image(peaks));
                }
            }
        }
    }

    /**
     * Loaded on first need; if reading fails it stays null and is tried again on the next image.
     */
    private static BufferedImage logo;
    /* Boot screen: logo with the console name; the lighting console also shows a
       progress bar while booting. Switched off or without supply it stays black. */
    private static BufferedImage image(int kind, boolean off, boolean active, double progress) {
        // Drawn at 640 by 360 and filled dark first, so an off screen is just this background.
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(5, 10, 15)); g.fillRect(0, 0, 640, 360);
        if (!off) {
            try {
                // Any loading error is swallowed and the screen is drawn without the logo.
                if (logo == null) try (var wrapper = ConsoleRenderer.class.getResourceAsStream(
                        "/assets/clublights/textures/video/logo.png")) {
                    logo = ImageIO.read(wrapper);
                }
            } catch (Exception ignored) {}
            /* during boot the logo fades in over the first third of the progress */
            float fade = active ? (float) Math.min(1, progress * 3) : 1;
            // For example progress 0.2 gives alpha 0.6, and from a third of the progress on the
            // logo is fully opaque.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fade));
            // 184 pixels square at x 228, which centres it: (640 - 184) / 2 = 228.
            if (logo != null) g.drawImage(logo, 228, 60, 184, 184, null);
            // Resets the alpha so the label and bar are drawn opaque even during the fade.
            g.setComposite(AlphaComposite.SrcOver);
            g.setColor(new Color(115, 219, 208));
            g.setFont(new Font("SansSerif", Font.PLAIN, 22));
            String label = kind == 0 ? "LIGHTING CONTROL" : "DJ CONSOLE";
            // Centres the label horizontally using its measured width at this font.
            g.drawString(label, (640 - g.getFontMetrics().stringWidth(label)) / 2, 280);
            if (active && kind == 0) {
                /* boot progress bar */
                g.setColor(new Color(35, 58, 70)); g.fillRect(145, 310, 350, 5);
                // Fills part of the 350-pixel track, for example 175 pixels at progress 0.5.
                g.setColor(new Color(107, 235, 210)); g.fillRect(145, 310, (int) (350 * progress), 5);
            }
        }
        g.dispose(); return img;
    }

    /**
     * Nested renderers draw first with the unrotated pose, since they handle their own placement.
     */
    @Override public void submit(State s, com.mojang.blaze3d.vertex.PoseStack p,
                                 net.minecraft.client.renderer.SubmitNodeCollector out,
                                 net.minecraft.client.renderer.state.level.CameraRenderState cam) {
        if (s.records != null) records.submit(s.records, p, out, cam);
        if (s.machine != null) machines.submit(s.machine, p, out, cam);
        if (s.kind == 3) return;
        // This push is matched by the second popPose at the end of the method.
        p.pushPose();
        p.translate(.5, 0, .5);
        // Rotates around the block centre by moving there, turning and moving back: north 0, south
        // 180, east 270, west 90 degrees.
        p.mulPose(Axis.YP.rotationDegrees(s.facing == Direction.SOUTH ? 180
                : s.facing == Direction.EAST ? 270 : s.facing == Direction.WEST ? 90 : 0));
        p.translate(-.5, 0, -.5);

        if (s.frame != null) {
            /* the lighting console spans three blocks; the DJ console shows the frame on both deck screens */
            if (s.kind == 0) for (int n = -1; n <= 1; n++) {
                // The lighting desk draws the same frame three times, one block apart from -1 to
                // 1.
                p.pushPose();
                p.translate(n, 0, 0);
                screen(p, out, s.frame, .10625f, .71250f, .89375f, 1.39375f, .87718750f);
                p.popPose();
            } else for (float x : new float[] {0, 1.25f})
                deckScreen(p, out, s.frame, x);
        }
        /* ready DJ console: one waveform per deck screen */
        if (s.decks != null) {
            // Deck 1 goes on the screen at offset 0 and deck 0 on the one at offset 1.25.
            deckScreen(p, out, s.decks[1], 0);
            deckScreen(p, out, s.decks[0], 1.25f);
        }
        /* power switch: housing plus rocker, lit full-bright while on and supplied */
        float z = s.kind == 0 ? 1.005f : s.kind == 1 ? .945f : .95f;
        // The switch sits at x 1.05 on the DJ desk and 0.74 otherwise; kind 2 uses depth 0.045 on
        // the opposite side instead of z.
        p.pushPose(); p.translate(s.kind == 1 ? 1.05 : .74,
                s.kind == 0 ? .3 : s.kind == 1 ? .39 : .4,
                s.kind == 2 ? .045f : z);
        // Turns the kind 2 switch to face out from that side.
        if (s.kind == 2) p.mulPose(Axis.YP.rotationDegrees(180));
        /* stand the switch upright */
        p.mulPose(Axis.ZP.rotationDegrees(90));
        // Housing in a fixed dark colour with the world light.
        out.submitCustomGeometry(p, RenderTypes.entityCutout(ConduitRenderer.TEX),
                (pose, v) -> ConduitRenderer.box(pose, v, -.08f, -.105f, -.02f, .08f, .105f, .02f,
                        0xff10151a, s.lightCoords));
        // The rocker sits just in front of the housing and tilts around X by the eased angle.
        p.translate(0, 0, .026); p.mulPose(Axis.XP.rotationDegrees(s.angle));
        // Only when switched on and supplied does the rocker get its bright colour and full-bright
        // light; otherwise it takes the darker colour and world light.
        out.submitCustomGeometry(p, RenderTypes.entityCutout(ConduitRenderer.TEX),
                (pose, v) -> ConduitRenderer.box(pose, v, -.047f, -.073f, -.01f, .047f, .073f, .025f,
                        s.on && s.supply ? 0xffff3030 : 0xff571d20,
                        s.on && s.supply ? 0x00f000f0 : s.lightCoords));
        // Pops the switch pose and then the facing pose pushed at the start.
        p.popPose(); p.popPose();
    }

    /* one deck screen, tilted back by 22.5 degrees around its centre line */
    private static void deckScreen(com.mojang.blaze3d.vertex.PoseStack p,
            net.minecraft.client.renderer.SubmitNodeCollector out,
            VideoTextures.Frame f, float dx) {
        // A missing frame, for example a deck slot without an image, draws nothing.
        if (f == null) return;
        p.pushPose();
        // Moves to the screen's centre line, tilts, and moves back so the tilt pivots there; dx
        // shifts to the second deck 1.25 blocks over.
        p.translate(dx + .375f, .6875f, .875f);
        p.mulPose(Axis.XP.rotationDegrees(22.5f));
        p.translate(-.375f, -.6875f, -.875f);
        screen(p, out, f, .100f, .71875f, .650f, .96875f, .83656250f);
        p.popPose();
    }

    /* full-bright textured quad from (x0, y0) to (x1, y1) at depth z */
    private static void screen(com.mojang.blaze3d.vertex.PoseStack p,
            net.minecraft.client.renderer.SubmitNodeCollector out,
            VideoTextures.Frame f, float x0, float y0, float x1, float y1, float z) {
        out.submitCustomGeometry(p, RenderTypes.entityCutout(f.texture()),
                (pose, v) -> {
                    // u falls from 1 to 0 as x rises and v from 1 to 0 as y rises, so the image is
                    // upright and not mirrored when seen from the -z side the normal points to.
                    float[][] q = {{x0,y0,z,1,1},{x1,y0,z,0,1},{x1,y1,z,0,0},{x0,y1,z,1,0}};
                    // White vertex colour keeps the texture unchanged, and full-bright light keeps
                    // screens lit in the dark.
                    for (float[] a : q) v.addVertex(pose, a[0], a[1], a[2]).setColor(-1)
                            .setUv(a[3], a[4]).setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(0x00f000f0).setNormal(pose, 0, 0, -1);
                });
    }

    /**
     * The lighting desk's screens reach a block beyond the entity on each side, so rendering
     * continues when the entity's own block is out of view.
     */
    @Override public boolean shouldRenderOffScreen() { return true; }

    /** Texture key per peaks array, held weakly. */
    private static final java.util.Map<int[], String> WAVE_KEYS = new java.util.WeakHashMap<>();
}
