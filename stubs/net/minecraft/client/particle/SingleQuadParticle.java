// Stand-in of the host (net.minecraft.client.particle): generated skeleton.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SingleQuadParticle extends Particle {
    public int age;
    public float alpha;
    public float friction;
    public float gravity;
    public boolean hasPhysics;
    public int lifetime;
    public float roll;
    public double xd;
    public double yd;
    public double zd;
    public SingleQuadParticle() {}
    public SingleQuadParticle(ClientLevel a0, double a1, double a2, double a3, TextureAtlasSprite a4) {}
    public <R__> R__ extractRotatedQuad(QuadParticleRenderState a0, Camera a1, org.joml.Quaternionf a2, float a3) { return null; }
    public void remove() {}
    public <R__> R__ setColor(float a0, float a1, float a2) { return null; }
    public <R__> R__ setSize(float a0, float a1) { return null; }
    protected void tick() {}
    public void extract(QuadParticleRenderState a0, Camera a1, float a2) {}
    protected SingleQuadParticle.Layer getLayer() { return null; }
    public float getQuadSize(float a0) { return 0f; }
    public static class Layer {
        public static SingleQuadParticle.Layer TRANSLUCENT;
        public Layer() {}
    }
}
