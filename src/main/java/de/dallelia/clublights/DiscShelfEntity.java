/*
 * Keeps ten single-disc slots for a shelf block and exposes them as a vanilla Container for menus
 * and other container code. Most container mutations call sync, which marks the entity dirty and
 * sends a block update so clients receive the full saved data as the update tag. Slots are saved
 * as ItemContainerContents under "records". Before the block is removed, any discs still held drop
 * at the block centre.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Wall shelf inventory of ten disc slots; every change is synced to clients. */
public final class DiscShelfEntity extends BlockEntity implements Container {
    /**
     * The size must match getContainerSize. NonNullList rejects null, so an empty slot holds
     * ItemStack.EMPTY.
     */
    public final NonNullList<ItemStack> records = NonNullList.withSize(10, ItemStack.EMPTY);

    public DiscShelfEntity(BlockPos pos, BlockState state) {
        super(ClubLights.SHELF_ENTITY.get(), pos, state);
    }

    @Override  public int getContainerSize() { return 10; }
    /**
     * True only when all ten stacks are empty.
     */
    @Override  public boolean isEmpty() { return records.stream().allMatch(ItemStack::isEmpty); }
    @Override  public ItemStack getItem(int slot) { return records.get(slot); }
    @Override
    public ItemStack removeItem(int slot, int amount) {
        // split shrinks the stored stack in place and returns the part taken. For example, with
        // one disc and amount 64, the disc is returned and the slot's stack is left with a count
        // of 0.
        ItemStack removed = records.get(slot).split(amount);
        sync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Hands back the stored instance itself and empties the slot, without calling setChanged
        // or sending a client update.
        ItemStack removed = records.get(slot);
        records.set(slot, ItemStack.EMPTY);
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Stores the given instance as is; neither the disc check nor the stack size is applied
        // here.
        records.set(slot, stack);
        sync();
    }

    @Override
    public void clearContent() {
        records.replaceAll(stack -> ItemStack.EMPTY);
        sync();
    }

    @Override  public boolean canPlaceItem(int slot, ItemStack stack) { return PressedDisc.accepted(stack); }
    /**
     * Each slot holds at most one disc.
     */
    @Override  public int getMaxStackSize() { return 1; }
    @Override  public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    public void sync() {
        // Marks the entity changed so the world saves it.
        setChanged();
        // level is null while the entity is not yet in a world. Old and new state are the same
        // because only entity data changed. Flag 3 both notifies neighbours and sends the update
        // to clients.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // The list itself is not cleared here.
        if (level != null) for (ItemStack stack : records) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, stack);
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("records", ItemContainerContents.CODEC, ItemContainerContents.fromItems(records));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clearing first makes slots missing from the input, or a missing "records" key, end up
        // empty instead of keeping earlier stacks.
        records.replaceAll(stack -> ItemStack.EMPTY);
        input.read("records", ItemContainerContents.CODEC)
                .orElse(ItemContainerContents.EMPTY)
                .copyInto(records);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same data as a save, so loadAdditional fills their copy of the disc
        // list.
        return saveWithoutMetadata(registries);
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }
}
