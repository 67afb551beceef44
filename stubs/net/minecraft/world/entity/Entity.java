// Stand-in of the host (net.minecraft.world.entity): generated skeleton.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public SynchedEntityData entityData;
    public boolean horizontalCollision;
    public Entity() {}
    public Entity(EntityType a0, Level a1) {}
    public void discard() {}
    public double distanceToSqr(double a0, double a1, double a2) { return 0d; }
    public AABB getBoundingBox() { return null; }
    public Vec3 getDeltaMovement() { return null; }
    public Vec3 getEyePosition() { return null; }
    public java.util.UUID getUUID() { return null; }
    public double getX() { return 0d; }
    public double getY() { return 0d; }
    public float getYRot() { return 0f; }
    public float getXRot() { return 0f; }
    public double getZ() { return 0d; }
    public boolean isRemoved() { return false; }
    public boolean isShiftKeyDown() { return false; }
    public Level level() { return null; }
    public Vec3 position() { return null; }
    public void setBoundingBox(AABB a0) {}
    public void setPos(double a0, double a1, double a2) {}
    public void setPos(Vec3 a0) {}
    public net.minecraft.core.BlockPos blockPosition() { return null; }
    public void setShiftKeyDown(boolean a0) {}
    protected void addAdditionalSaveData(ValueOutput a0) {}
    public boolean canBeCollidedWith(Entity a0) { return false; }
    protected void defineSynchedData(SynchedEntityData.Builder a0) {}
    public boolean hurtServer(ServerLevel a0, DamageSource a1, float a2) { return false; }
    public InteractionResult interact(Player a0, InteractionHand a1, Vec3 a2) { return null; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    protected void readAdditionalSaveData(ValueInput a0) {}
    public boolean shouldBeSaved() { return false; }
    protected void tick() {}
}
