/*
 * Draws video devices as block entities in three kinds. Kind 0 wall tiles each show their own
 * slice of a frame taken from a linked source device. Kind 2 desks show a painted screen image and
 * twelve keys that light in sequence while booting. Every kind except 0 also gets a power switch.
 * extractRenderState copies what is needed from the entity into a State, getting textures through
 * VideoTextures and VideoVisuals, and submit then builds geometry from that State alone; the
 * per-entity switch motion is the only thing kept between frames.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.LaserMotion;
import de.dallelia.clublights.VideoBlock;
import de.dallelia.clublights.VideoEntity;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class VideoRenderer implements BlockEntityRenderer<VideoEntity, VideoRenderer.State> {
    /**
     * Holds one LaserMotion per entity so the lever angle is sampled from an object that lives
     * across frames; weak keys let an entry go once its entity is no longer referenced elsewhere.
     */
    private final Map<VideoEntity, LaserMotion> switches = new WeakHashMap<>();

    @Override
    public State createRenderState() { return new State(); }

    public static final class State extends BlockEntityRenderState {
        Direction facing; int kind, x, y, w, h, fit, brightness; double time; float bootAge, switchAngle;
        boolean powered, on, starting; VideoTextures.Frame frame;
    }

    @Override
    public void extractRenderState(VideoEntity v, State state, float partial, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderer.super.extractRenderState(v, state, partial, cameraPos, overlay);
        state.kind = v.kind(); state.facing = v.getBlockState().getValue(VideoBlock.FACING);
        // Time is in ticks with the partial tick added so animation moves between ticks; without a
        // level it stays 0.
        state.time = v.getLevel() == null ? 0.0 : (double) v.getLevel().getGameTime() + partial;
        state.on = v.on; state.powered = v.power.powered; state.starting = v.on && v.power.powered && !v.ready();
        // Converts ticks since bootStart to seconds at 20 ticks per second, e.g. 50 ticks gives
        // 2.5, which the key chase in submit tests against its 2.6 s window.
        state.bootAge = (float)((state.time - v.bootStart) / 20.0);
        // Target is 18 degrees when on and -18 when off; the clock is System.nanoTime in 50 ms
        // units, so it advances 20 per second independent of game ticks.
        state.switchAngle = (float)switches.computeIfAbsent(v, k -> new LaserMotion()).sample(v.on ? 18 : -18, System.nanoTime() / 50_000_000.0);
        state.frame = null; state.brightness = v.brightness;
        // Wall size is clamped to at least 1 so the aspect ratio in submit never divides by zero.
        state.x = v.tileX; state.y = v.tileY; state.w = Math.max(1, v.wallWidth); state.h = Math.max(1, v.wallHeight);
        // Tiles take frame, fit and brightness from their source, replacing the brightness set
        // above. Desks repaint their screen under a key built from the block position: while
        // booting the version is time/2, giving a new image every two ticks, and once ready it is
        // the status string's hash, so it repaints only when the status changes.
        if (state.kind == 0) {
            // The receiver position must still hold a VideoEntity in a loaded level; otherwise
            // frame stays null and the tile draws nothing.
            if (v.receiver != null && v.getLevel() != null && v.getLevel().getBlockEntity(v.receiver) instanceof VideoEntity source) {
                state.frame = VideoVisuals.frame(source, state.time); state.fit = source.fit; state.brightness = source.brightness;
            }
        } else if (state.kind == 2 && v.on && v.power.powered) {
            // While booting, draw the boot view temporarily and restore the desk's own stage afterwards
            if (!v.ready()) state.frame = VideoTextures.image("desk:"+v.getBlockPos().asLong(), (long)(state.time / 2), () -> { int old=v.view; long oldStart=v.stageStart; int oldDuration=v.stageDuration; v.view=3; v.stageStart=v.bootStart; v.stageDuration=v.bootTicks; BufferedImage image=VideoVisuals.draw(v, state.time); v.view=old; v.stageStart=oldStart; v.stageDuration=oldDuration; return image; });
            else state.frame = VideoTextures.image("desk:"+v.getBlockPos().asLong(), v.status.hashCode(), () -> VideoVisuals.draw(v, state.time));
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose(); pose.translate(0.5, 0, 0.5);
        // Facing maps to yaw as SOUTH 180, EAST 270, WEST 90, anything else 0; the translates
        // around mulPose make it pivot on the block centre in x/z.
        float yaw = state.facing == Direction.SOUTH ? 180 : state.facing == Direction.EAST ? 270 : state.facing == Direction.WEST ? 90 : 0;
        pose.mulPose(Axis.YP.rotationDegrees(yaw)); pose.translate(-0.5, 0, -0.5);
        var light = state.lightCoords;
        if (state.kind == 0) {
            if (state.frame != null) {
                // fit 0 letterboxes the frame inside the wall, otherwise it fills the wall and is cropped; this tile shows its slice
                var f=state.frame; double frameaspect=f.width()/(double)f.height(); double wallaspect=state.w/(double)state.h;
                // Worked case: a 4x2 wall with a 16:9 frame (aspect 1.78) and fit 0 is wider than
                // the frame, so ch = 2 and cw = 3.56, leaving 0.22 empty per side; with fit 1 it
                // gets cw = 4, ch = 2.25, cropping 0.125 top and bottom.
                double cw,ch; if(state.fit==0){ if(wallaspect>frameaspect){ch=state.h;cw=ch*frameaspect;} else {cw=state.w;ch=cw/frameaspect;} } else { if(wallaspect>frameaspect){cw=state.w;ch=cw/frameaspect;} else {ch=state.h;cw=ch*frameaspect;} }
                // left/top centre the content in wall units and go negative when cropping; sx..ex
                // and sy..ey clip it to this tile's unit square in tile-local coordinates, so in
                // the case above tile x 0 gets sx 0.22 and ex 1.
                double left=(state.w-cw)/2,top=(state.h-ch)/2; double sx=Math.max(0,left-state.x); double ex=Math.min(1,left+cw-state.x); double sy=Math.max(0,top-state.y); double ey=Math.min(1,top+ch-state.y);
                // Texture coordinates are the clipped span over the content size, so that tile
                // uses u 0 to 0.22 and row 0 uses v 0 to 0.5; y is flipped because v grows
                // downward. Brightness percent becomes an opaque grey tint, e.g. 50 gives 127 per
                // channel. Tiles wholly outside the content draw nothing.
                if(sx<ex&&sy<ey){ float su=(float)((state.x+sx-left)/cw), eu=(float)((state.x+ex-left)/cw), sv=(float)((state.y+sy-top)/ch), ev=(float)((state.y+ey-top)/ch); int brightness=(int)(255*state.brightness/100.0); int color=0xff000000|(brightness<<16)|(brightness<<8)|brightness; collector.submitCustomGeometry(pose, RenderTypes.entityCutout(f.texture()), (m, buffer) -> quad(m,buffer,(float)sx,1-(float)ey,(float)ex,1-(float)sy,0.748f,su,sv,eu,ev,color)); }
            }
        } else if (state.kind == 2) {
            // The screen quad uses the full texture with opaque white, so the painted image shows
            // unaltered.
            if (state.frame != null) { var f=state.frame; collector.submitCustomGeometry(pose, RenderTypes.entityCutout(f.texture()), (m, buffer) -> quad(m,buffer,.12f,.37f,.88f,.82f,0.4375f,0,0,1,1,-1)); }
            // Twelve keys in two rows of six. During the first 2.6 s of a boot a lit position
            // moves one key every 0.12 s and wraps after 12; keys within 1.1 of it light up, e.g.
            // bootAge 0.5 gives 4.17, lighting keys 4 and 5. Lit keys use full light, the rest the
            // block's light.
            collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (m, buffer) -> { for(int i=0;i<12;i++){float px=.08f+(i%6)*.145f,pz=.14f+(i/6)*.10f;boolean d=state.starting&&state.bootAge>=0&&state.bootAge<2.6&&Math.abs(i-((state.bootAge/.12f)%12))<1.1;ConduitRenderer.box(m,buffer,px,0.21f,pz,.18f+(i%6)*.145f,0.23f,.20f+(i/6)*.10f,d?0xff57e9d1:0xff31434e,d?0xf000f0:light);} });
        }
        // Wall tiles carry no switch.
        if (state.kind != 0) powerSwitch(state, pose, collector);
        pose.popPose();
    }

    /**
     * Places the switch by kind: kind 1 at depth 0.813 and height 0.295, kind 2 at depth 0.938 and
     * height 0.0825, turned 90 degrees about Z and scaled to 82%; other kinds use 0.938 and 0.295.
     */
    private static void powerSwitch(State state, PoseStack pose, SubmitNodeCollector collector) {
        float z = state.kind == 1 ? 0.813f : 0.938f;
        pose.pushPose(); pose.translate(0.74, state.kind == 2 ? 0.0825 : 0.295, z);
        if (state.kind == 2) { pose.mulPose(Axis.ZP.rotationDegrees(90)); pose.scale(0.82f, 0.82f, 1); }
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (m,b)->{
            ConduitRenderer.box(m,b,-.080f,-.105f,0.000f,.080f,.105f,0.030f,0xff10151a,state.lightCoords);
            ConduitRenderer.box(m,b,-.060f,-.085f,0.029f,.060f,.085f,0.037f,0xff353b44,state.lightCoords);
        });
        // The lever is moved in front of the plates before rotating, so it tilts about a pivot on
        // the plate face.
        pose.translate(0,0,0.042);
        pose.mulPose(Axis.XP.rotationDegrees(state.switchAngle));
        // The lever glows red at full light only when the device is both on and powered, otherwise
        // it is dark red under the block's light.
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(ConduitRenderer.TEX), (m,b)->ConduitRenderer.box(m,b,-.047f,-.073f,-0.010f,.047f,.073f,0.025f,state.on&&state.powered?0xffff2525:0xff571d20,state.on&&state.powered?0xf000f0:state.lightCoords));
        pose.popPose();
    }

    /**
     * Emits one quad from (x0,y0) to (x1,y1) at depth zf with x mirrored as 1 - x; the bottom edge
     * takes v1 and the top v0. Light is always full, so screens ignore world light, and the normal
     * faces -Z.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer c, float x0, float y0, float x1, float y1, float zf, float u0, float v0, float u1, float v1, int color) {
        float[][] pos={{1-x0,y0,zf,u0,v1},{1-x1,y0,zf,u1,v1},{1-x1,y1,zf,u1,v0},{1-x0,y1,zf,u0,v0}};
        for (float[] q : pos) c.addVertex(pose,q[0],q[1],q[2]).setColor(color).setUv(q[3],q[4]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xf000f0).setNormal(pose,0,0,-1);
    }
}
