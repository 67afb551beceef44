/*
 * Turns a floor block entity's channel values into a colored glass top. extractRenderState fades
 * from the previous to the current values over two ticks, applies intensity and the shutter, and
 * packs one ARGB color into State. submit then draws that color as a full-bright square with a
 * dark frame, plus six dark bars when footprint() is 6.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.dallelia.clublights.FloorEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Floor glass top, blended from the previous to the current channel values. */
public final class FloorRenderer implements BlockEntityRenderer<FloorEntity, FloorRenderer.State> {
    private static final Identifier WHITE=Identifier.fromNamespaceAndPath("clublights","textures/block/white.png");
    /**
     * Holds only what submit needs, so drawing never reads the block entity.
     */
    public static final class State extends BlockEntityRenderState {int color; boolean fog;}
    @Override public State createRenderState(){return new State();}
    @Override public void extractRenderState(final FloorEntity floor,final State state,final float partialTicks,final Vec3 position,final net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay crumble){
        BlockEntityRenderer.super.extractRenderState(floor,state,partialTicks,position,crumble);if(floor.getLevel()==null)return;
        // blend rises from 0 to 1 over the two ticks after changedAt, and an empty previous array
        // means there is no fade. Channel 0 is intensity: it is scaled to 0..1 and forced to 0
        // whenever its current value is 0.
        final double now=floor.getLevel().getGameTime()+partialTicks,blend=Math.clamp((now-floor.changedAt)/2d,0,1),output=floor.values[0]==0?0:((floor.previous.length>0?floor.previous[0]:floor.values[0])+(floor.values[0]-(floor.previous.length>0?floor.previous[0]:floor.values[0]))*blend)/255;
        int color=0;final boolean on=EffectsConfig.shutter(floor.values[4],now);
        // Channels 1 to 3 are shifted in as red, green and blue, then scaled by intensity, or
        // zeroed while the shutter is closed. For example, values 128, 255, 128, 0 fully blended
        // give an output of about 0.502 and the color 0xff804000.
        for(int i=1;i<=3;i++){final double start=i<floor.previous.length?floor.previous[i]:floor.values[i],value=(start+(floor.values[i]-start)*blend)*(on?output:0);color=color<<8|Math.clamp((int)Math.round(value),0,255);}state.color=0xff000000|color;state.fog=floor.footprint()==6;
    }
    @Override public void submit(final State state,final PoseStack stack,final SubmitNodeCollector collector,final CameraRenderState camera){
        collector.submitCustomGeometry(stack,RenderTypes.beaconBeam(WHITE,false),(pose,vertices)->{
            quad(pose,vertices,0.055F,0.055F,0.945F,0.945F,1.002F,state.color);
            // Each layer sits a thousandth of a block above the one below, so the frame and bars
            // are drawn over the glass.
            final int frame=0xff343b44;quad(pose,vertices,0.01F,0.01F,0.99F,0.03F,1.003F,frame);quad(pose,vertices,0.01F,0.97F,0.99F,0.99F,1.003F,frame);quad(pose,vertices,0.01F,0.03F,0.03F,0.97F,1.003F,frame);quad(pose,vertices,0.97F,0.03F,0.99F,0.97F,1.003F,frame);
            if(state.fog)for(int i=0;i<6;i++){final float x=0.33F+i*0.055F;quad(pose,vertices,x,0.43F,x+0.025F,0.57F,1.004F,0xff111820);}
        });
    }
    private static void quad(final PoseStack.Pose pose,final VertexConsumer vertices,final float x0,final float z0,final float x1,final float z1,final float top,final int color){
        // The corners get slightly different shades, which gives the flat color a faint gradient.
        vertex(pose,vertices,x0,top,z0,color,0,0);vertex(pose,vertices,x0,top,z1,shade(color,0.97),0,1);vertex(pose,vertices,x1,top,z1,shade(color,0.91),1,1);vertex(pose,vertices,x1,top,z0,shade(color,0.96),1,0);
    }
    /**
     * Scales each color byte by the factor and forces full alpha.
     */
    private static int shade(final int color,final double factor){return 0xff000000|((int)(((color>>16)&255)*factor)<<16)|((int)(((color>>8)&255)*factor)<<8)|(int)((color&255)*factor);}
    private static void vertex(final PoseStack.Pose pose,final VertexConsumer vertices,final float x,final float y,final float z,final int color,final float u,final float v){
        // 15728880 is the packed full-bright light value, so the top glows regardless of world
        // lighting.
        vertices.addVertex(pose,x,y,z).setColor(color).setUv(u,v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose,0,1,0);
    }
    public int getViewDistance(){return 80;}
}
