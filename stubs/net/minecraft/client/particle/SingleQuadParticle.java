// Stand-in of the host (net.minecraft.client.particle): a particle drawn as one quad; it ages, moves and slows down.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected final TextureAtlasSprite sprite;
    public int age;
    public int lifetime = 20;
    public double xd;
    public double yd;
    public double zd;
    public float friction = 0.98F;
    public float gravity;
    public boolean hasPhysics = true;
    public float roll;
    public float alpha = 1.0F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float quadSize = 0.1F;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    // Gravity pulls at 0.04 blocks per tick squared; friction scales the speed each tick.
    @Override
    protected void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        // Moves without collision: hasPhysics is ignored, where the real particle stops against
        // blocks and slows further on the ground.
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    public void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    protected abstract Layer getLayer();

    public float getQuadSize(float partialTick) { return quadSize; }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        extractRotatedQuad(state, camera, new Quaternionf(), partialTick);
    }

    // Nothing is drawn; the quad's size is still asked for, as drawing it would.
    public void extractRotatedQuad(QuadParticleRenderState state, Camera camera, Quaternionf rotation, float partialTick) {
        getQuadSize(partialTick);
    }

    public static final class Layer {
        public static final Layer TRANSLUCENT = new Layer();

        private Layer() {}
    }
}
