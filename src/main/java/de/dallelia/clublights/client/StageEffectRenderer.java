/*
 * Draws the nozzle of a StageEffectEntity as custom geometry: a pipe with a dark bore, three
 * rings, an end rim and a cross box. The nozzle is oriented by the block's mount face, its spin
 * and a smoothed tilt angle. Extraction copies block state and entity data into State each frame
 * and takes the angle from a LaserMotion kept per entity. Extraction also writes that angle back
 * to visualAngle and runs StageEffectEntity.tick on the client.
 */
package de.dallelia.clublights.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.dallelia.clublights.HeadBlock;
import de.dallelia.clublights.LaserMotion;
import de.dallelia.clublights.StageEffectEntity;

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
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class StageEffectRenderer implements BlockEntityRenderer<StageEffectEntity,StageEffectRenderer.State> {
    public static final class State extends BlockEntityRenderState { Direction mount; int spin; float valve,angle; boolean active; Vec3 pivot; float length; }
    /**
     * Weak keys let an entry disappear once its entity is no longer strongly referenced elsewhere.
     */
    private final Map<StageEffectEntity,LaserMotion> valves=new WeakHashMap<>();
    public State createRenderState(){return new State();}
    /**
     * Time is passed as nanoseconds / 50,000,000, which is time in 50 ms units, the length of one
     * game tick.
     */
    public void extractRenderState(StageEffectEntity e,State state,float p,Vec3 cam,ModelFeatureRenderer.CrumblingOverlay c){BlockEntityRenderer.super.extractRenderState(e,state,p,cam,c);state.mount=e.getBlockState().getValue(HeadBlock.MOUNT);state.spin=e.getBlockState().getValue(HeadBlock.SPIN);state.active=e.values[0]>0;state.pivot=e.nozzlePivot();state.length=(float)e.nozzleLength();state.angle=(float)valves.computeIfAbsent(e,k->new LaserMotion()).sample(e.angle(),System.nanoTime()/50_000_000.0);e.visualAngle=state.angle;if(e.getLevel()!=null)StageEffectEntity.tick(e.getLevel(),e.getBlockPos(),e.getBlockState(),e);}
    /**
     * The pose moves to the block centre and turns local +Y toward the mount face; DOWN, for
     * example, is 180° about Z. It then applies spin quarter turns about Y, moves to the pivot and
     * tilts about Z by the negative angle. The outer tube has radius 0.070 along the full length,
     * the bore has radius 0.061 over the last 0.12, and the cross box measures 0.05×0.05×0.24
     * along Z.
     */
    public void submit(State s,PoseStack p,SubmitNodeCollector c,CameraRenderState r){p.pushPose();p.translate(.5,.5,.5);switch(s.mount){case UP->{}case DOWN->p.mulPose(Axis.ZP.rotationDegrees(180));case NORTH->p.mulPose(Axis.XP.rotationDegrees(-90));case SOUTH->p.mulPose(Axis.XP.rotationDegrees(90));case EAST->p.mulPose(Axis.ZP.rotationDegrees(-90));case WEST->p.mulPose(Axis.ZP.rotationDegrees(90));}p.mulPose(Axis.YP.rotationDegrees(s.spin*90));p.translate(s.pivot.x,s.pivot.y,s.pivot.z);p.mulPose(Axis.ZP.rotationDegrees(-s.angle));c.submitCustomGeometry(p,RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("clublights","textures/block/rig_alloy.png")),(m,v)->{tube(m,v,.070f,0,s.length,0xFF24282D,s.lightCoords);tube(m,v,.061f,s.length-.120f,s.length,0xFF080A0C,s.lightCoords);for(float z:new float[]{0,.035f,s.length-.035f})tube(m,v,.077f,z,z+.018f,0xFF41474F,s.lightCoords);rim(m,v,.070f,.061f,s.length,0xFF747B82,s.lightCoords);ConduitRenderer.box(m,v,-.025f,-.025f,-.12f,.025f,.025f,.12f,0xFF555B65,s.lightCoords);});p.popPose();}
    /**
     * A flat ring at height y between radii ri and ro, built from 16 quads of 22.5° each. Each
     * quad runs inner-a, outer-a, outer-b, inner-b with an upward normal.
     */
    private static void rim(PoseStack.Pose pose,VertexConsumer v,float ro,float ri,float y,int color,int light){final int overlay=OverlayTexture.NO_OVERLAY;int n=16;for(int i=0;i<n;i++){double a=i*Math.PI/(n/2.0),b=(i+1)*Math.PI/(n/2.0);float[][] q={{(float)Math.cos(a)*ri,y,(float)Math.sin(a)*ri},{(float)Math.cos(a)*ro,y,(float)Math.sin(a)*ro},{(float)Math.cos(b)*ro,y,(float)Math.sin(b)*ro},{(float)Math.cos(b)*ri,y,(float)Math.sin(b)*ri}};for(int j=0;j<4;j++)v.addVertex(pose,q[j][0],q[j][1],q[j][2]).setColor(color).setUv(j<2?0:1,j==0||j==3?1:0).setOverlay(overlay).setLight(light).setNormal(pose,0,1,0);}}
    /**
     * The side wall of a 16-sided cylinder between y0 and y1. Each quad takes its normal from its
     * starting angle, so every segment shades flat, and its UVs span the whole texture.
     */
    private static void tube(PoseStack.Pose pose,VertexConsumer v,float r,float y0,float y1,int color,int light){final int overlay=OverlayTexture.NO_OVERLAY;int n=16;for(int i=0;i<n;i++){double a=i*Math.PI/(n/2.0),b=(i+1)*Math.PI/(n/2.0);float x0=(float)Math.cos(a)*r,z0=(float)Math.sin(a)*r,x1=(float)Math.cos(b)*r,z1=(float)Math.sin(b)*r;float[][] q={{x0,y0,z0},{x0,y1,z0},{x1,y1,z1},{x1,y0,z1}};for(int j=0;j<4;j++)v.addVertex(pose,q[j][0],q[j][1],q[j][2]).setColor(color).setUv(j<2?0:1,j==0||j==3?1:0).setOverlay(overlay).setLight(light).setNormal(pose,(float)Math.cos(a),0,(float)Math.sin(a));}}
}
