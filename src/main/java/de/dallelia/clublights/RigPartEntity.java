/*
 * Acts as a server-spawned, never-saved click box for one device inside a motor rig. The server
 * sets owner, source and assembly, then calls move, which places the 0.8-block box and copies
 * owner and source into synced entity data. owner() and source() read that synced copy on clients
 * and the plain fields on the server. Each server tick discards the entity once its motor is gone
 * or no longer holds a node at source. A main-hand click on the server toggles or opens the fog
 * device held there.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server-synchronized click proxy for a rig component. */
public final class RigPartEntity extends Entity {
  private static final EntityDataAccessor<BlockPos> OWNER =
      SynchedEntityData.defineId(RigPartEntity.class, EntityDataSerializers.BLOCK_POS);
  private static final EntityDataAccessor<BlockPos> SOURCE =
      SynchedEntityData.defineId(RigPartEntity.class, EntityDataSerializers.BLOCK_POS);
  /**
   * Server-side values. Clients see them only after move has pushed them into entity data.
   */
  public BlockPos owner = BlockPos.ZERO;
  public BlockPos source = BlockPos.ZERO;
  /**
   * Must be the very block entity at owner, or tick discards this proxy.
   */
  public MotorEntity assembly;
  /**
   * Starts null, so the first move always applies because equals against null is false.
   */
  private Vec3 lastCenter;

  public RigPartEntity(EntityType<? extends RigPartEntity> type, Level l) {
    super(type, l);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder b) {
    b.define(OWNER, BlockPos.ZERO);
    b.define(SOURCE, BlockPos.ZERO);
  }

  public BlockPos source() {
    return level().isClientSide() ? entityData.get(SOURCE) : source;
  }

  public BlockPos owner() {
    return level().isClientSide() ? entityData.get(OWNER) : owner;
  }

  /** Centers the proxy box on the given point and syncs owner and source to clients. */
  public void move(Vec3 center) {
    // An unchanged center returns early, so changes to owner or source reach clients only on a
    // move to a new center.
    if (center.equals(lastCenter)) return;
    lastCenter = center;
    entityData.set(OWNER, owner);
    entityData.set(SOURCE, source);
    // The entity position is the box bottom, 0.4 below the center.
    setPos(center.x, center.y - 0.4, center.z);
    // setPos rebuilds the box from the entity type's size, so the centered 0.8 cube is set after
    // it.
    setBoundingBox(
        new AABB(
            center.x - 0.4,
            center.y - 0.4,
            center.z - 0.4,
            center.x + 0.4,
            center.y + 0.4,
            center.z + 0.4));
  }

  @Override
  public void tick() {
    // Only the server discards. It does so when the owner chunk is unloaded, when the block there
    // is not this assembly, or when the motor has no node at source.
    if (!level().isClientSide()
        && (!level().hasChunkAt(owner)
            || !(level().getBlockEntity(owner) instanceof MotorEntity m
                && m == assembly
                && m.node(source) != null))) discard();
  }

  @Override
  public boolean isPickable() {
    // Picking must be on so player aim can hit the box.
    return true;
  }

  @Override
  public boolean canBeCollidedWith(Entity other) {
    return true;
  }

  @Override
  public boolean isPushable() {
    return false;
  }

  @Override
  public boolean hurtServer(ServerLevel l, DamageSource s, float a) {
    // Damage is always refused, so attacks never remove the proxy.
    return false;
  }

  @Override
  public InteractionResult interact(Player p, InteractionHand hand, Vec3 hit) {
    if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
    // Reach is 8 blocks from the box center, because 8 squared is 64.
    if (p.isSpectator()
        || p.position().distanceToSqr(getBoundingBox().getCenter()) > 64)
      return InteractionResult.FAIL;
    // Only the server acts on the click. Shift toggles the fog device's power, and a plain click
    // opens its menu.
    if (!level().isClientSide() && level().getBlockEntity(owner()) instanceof MotorEntity m) {
      var n = m.node(source());
      if (n != null && n.entity instanceof FogEntity f) {
        if (p.isShiftKeyDown()) f.togglePower();
        else p.openMenu(f);
      }
    }
    // SUCCESS is returned on both sides even when no fog device was found, so the click stops
    // here.
    return InteractionResult.SUCCESS;
  }

  @Override
  protected void readAdditionalSaveData(ValueInput i) {
    // A proxy read back from save data removes itself at once, because rigs respawn their own
    // proxies.
    discard();
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput o) {}

  @Override
  public boolean shouldBeSaved() {
    // It is never written to disk, and it has no extra state to save.
    return false;
  }
}
