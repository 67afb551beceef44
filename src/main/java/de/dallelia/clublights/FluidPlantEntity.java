/*
 * Runs a multi-stage fluid plant as a block entity. On each server tick, step reads five switch
 * bits and gates each stage on its tank levels and on power. It then advances per-stage progress
 * counters and moves fluid between eleven tanks that share one index space across two handlers.
 * Fluid moves through root transactions in add, take and transfer, while items sit in fields that
 * the Container slots expose. Changes set changed or call sync, and sync pushes the full saved
 * data to clients through getUpdateTag. loadAdditional clamps restored counters to the ranges step
 * works within.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class FluidPlantEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Capacity per combined tank index 0-10. handler(offset, size) reads CAPACITIES[offset +
     * slot], so buffers slot 0 uses index 4, and this table overrides the handlers' own 100000
     * limit.
     */
    public static final int[] CAPACITIES = {100000, 100000, 5000, 5000, 50000, 10000, 10000, 50000, 50000, 50000, 10000};
    public final PowerPort power = new PowerPort(this, 40000);
    /**
     * Combined indices 0-3. Public methods address every tank by combined index through
     * handler(int) and slot(int).
     */
    public final FluidStacksResourceHandler tanks = handler(0, 4);
    /**
     * Combined indices 4-10, stored as local slots 0-6.
     */
    public final FluidStacksResourceHandler buffers = handler(4, 7);
    /**
     * workingCanister is reachable through no Container slot; it holds the canister being filled
     * and is saved and dropped separately.
     */
    public ItemStack pumpkin = ItemStack.EMPTY, filter = ItemStack.EMPTY, canister = ItemStack.EMPTY, output = ItemStack.EMPTY, workingCanister = ItemStack.EMPTY;
    /**
     * switches holds five on/off bits as used by step: 0 filter, 1 press, 2 heating and
     * processing, 3 mixing, 4 filling. active marks running stages with 1, 2, 4, 8 and 16 in the
     * same order. temperature stays within 200-2000.
     */
    public int switches, active, variant, fillVariant, temperature = 200, filterProgress, pressProgress, processProgress, mixProgress, fillProgress, cost;
    /**
     * Set only in loadAdditional here: the level's game time at load, or 0 when no level is
     * attached yet.
     */
    public long seen;
    /**
     * Set by any fluid or item movement during a tick, so the end of step syncs to clients.
     */
    private boolean changed;

    // Tanks 0-3 and buffers 4-10 share one index space; 7-9 hold the fog fluid variants.
    public static Fluid fluid(int slot) {
        // Tank 1's fluid is shared by buffers 4 and 10, tank 2's by buffer 5 and tank 3's by
        // buffer 6, so transfers between these pairs move one fluid. For example, fluid(8) is
        // FogFluids.SOURCES.get(1).
        return slot == 10 ? PlantContent.FLUIDS.get(1).get() : slot < 4 ? PlantContent.FLUIDS.get(slot).get()
                : slot == 4 ? PlantContent.FLUIDS.get(1).get() : slot == 5 ? PlantContent.FLUIDS.get(2).get()
                : slot == 6 ? PlantContent.FLUIDS.get(3).get() : FogFluids.SOURCES.get(slot - 7).get();
    }

    private FluidStacksResourceHandler handler(int offset, int size) {
        return new FluidStacksResourceHandler(size, 100000) {
            // Per-slot capacity from the shared table, e.g. buffers slot 6 is index 10 with 10000.
            @Override protected int getCapacity(int slot, net.neoforged.neoforge.transfer.fluid.FluidResource resource) { return CAPACITIES[offset + slot]; }
            // Each slot accepts only its one fixed fluid and rejects out-of-range slots.
            @Override public boolean isValid(int slot, net.neoforged.neoforge.transfer.fluid.FluidResource resource) { return slot >= 0 && slot < size && resource.is(fluid(offset + slot)); }
            // Any contents change marks the entity dirty so the chunk is saved.
            @Override protected void onContentsChanged(int slot, FluidStack old) { FluidPlantEntity.this.setChanged(); }
            @Override public void deserialize(net.minecraft.world.level.storage.ValueInput input) {
                super.deserialize(input);
                // Older saves may hold fewer slots; pad them up to the current size.
                if (stacks.size() < size) {
                    var wider = net.minecraft.core.NonNullList.withSize(size, FluidStack.EMPTY);
                    for (int i = 0; i < stacks.size(); i++) wider.set(i, stacks.get(i));
                    setStacks(wider);
                }
            }
        };
    }

    public FluidPlantEntity(BlockPos pos, BlockState state) { super(PlantContent.ENTITY.get(), pos, state); }
    /**
     * Maps a combined index to its handler and local slot, e.g. index 6 becomes buffers slot 2.
     */
    private FluidStacksResourceHandler handler(int tank) { return tank < 4 ? tanks : buffers; }
    private int slot(int tank) { return tank < 4 ? tank : tank - 4; }
    public int amount(int tank) { return (int) handler(tank).getAmountAsLong(slot(tank)); }

    /**
     * Inserts up to amount of the index's fixed fluid and commits at once, returning what fit. A
     * full tank takes less than requested, and the remainder is simply not added.
     */
    public int add(int tank, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int done = handler(tank).insert(slot(tank), net.neoforged.neoforge.transfer.fluid.FluidResource.of(fluid(tank)), amount, tx);
            tx.commit();
            return done;
        }
    }

    /**
     * Extracts whatever resource the slot currently holds, up to amount. The return value is what
     * was actually removed, which falls short when the tank runs low.
     */
    private int take(int tank, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            var source = handler(tank);
            int done = source.extract(slot(tank), source.getResource(slot(tank)), amount, tx);
            tx.commit();
            return done;
        }
    }

    private void transfer(int from, int to, int maximum) {
        // Bounded by the maximum, the source content and the target's free room; e.g. maximum 100,
        // source 60 and room 500 move 60.
        int amount = Math.min(maximum, Math.min(amount(from), CAPACITIES[to] - amount(to)));
        if (amount <= 0) return;
        try (Transaction tx = Transaction.openRoot()) {
            var source = handler(from);
            var target = handler(to);
            int taken = source.extract(slot(from), source.getResource(slot(from)), amount, tx);
            int inserted = target.insert(slot(to), net.neoforged.neoforge.transfer.fluid.FluidResource.of(fluid(to)), taken, tx);
            // If the insert comes up short, the transaction closes uncommitted, which rolls the
            // extraction back too, so nothing moves.
            if (inserted == taken) {
                tx.commit();
                changed = true;
            }
        }
    }

    // Splits filtered water between the processor buffer and the mixer buffer.
    private void distributeFilteredWater() {
        // Free room in buffer 10 (capacity 10000) and buffer 4 (capacity 50000).
        int processor = 10000 - amount(10);
        int mixer = 50000 - amount(4);
        int amount = Math.min(100, Math.min(amount(1), processor + mixer));
        if (amount <= 0) return;
        // Halves the amount with the odd unit going to the processor, then hands any share a full
        // buffer can't take to the other. For example, 100 units with 30 free in the processor
        // give 30 and 50, and the spilled 20 go to the mixer for 30 and 70.
        int toProcessor = Math.min(processor, (amount + 1) / 2);
        int toMixer = Math.min(mixer, amount / 2);
        int spill = amount - toProcessor - toMixer;
        int extraProcessor = Math.min(spill, processor - toProcessor);
        toProcessor += extraProcessor;
        spill -= extraProcessor;
        toMixer += Math.min(spill, mixer - toMixer);
        transfer(1, 10, toProcessor);
        transfer(1, 4, toMixer);
    }

    public boolean on(int bit) { return (switches & (1 << bit)) != 0; }
    public boolean validFilter() { return !filter.isEmpty() && filter.is(PlantContent.FILTER.get()) && filter.getDamageValue() < filter.getMaxDamage(); }
    /**
     * The heating in step brings temperature to this threshold.
     */
    public boolean warm() { return temperature >= 1800; }
    /**
     * A zero yield also means the item is refused by slot 0 in canPlaceItem.
     */
    public static int oilYield(ItemStack stack) { return stack.is(Items.PUMPKIN) ? 100 : stack.is(Items.PUMPKIN_SEEDS) ? 10 : 0; }

    public void toggle(int bit) {
        // Bits above 4 are ignored, matching the mask of 31 in loadAdditional. Toggling the mixing
        // bit either way restarts its progress.
        if (bit < 0 || bit > 4) return;
        switches ^= 1 << bit;
        if (bit == 3) mixProgress = 0;
        sync();
    }

    /**
     * The filter can't change while bit 0 is on. Sneaking returns the filter to the inventory, or
     * drops it when the inventory is full. Otherwise a held, unspent filter is installed only into
     * an empty slot, consuming one from the held stack.
     */
    public void filterInteraction(Player player, ItemStack held) {
        if (on(0)) {
            player.sendOverlayMessage(Component.translatable("clublights.plant.filter_stop"));
            return;
        }
        if (player.isShiftKeyDown()) {
            if (!filter.isEmpty()) {
                ItemStack taken = filter;
                filter = ItemStack.EMPTY;
                if (!player.getInventory().add(taken)) player.drop(taken, false);
                sync();
            }
            return;
        }
        if (held.is(PlantContent.FILTER.get())) {
            if (held.getDamageValue() >= held.getMaxDamage()) {
                player.sendOverlayMessage(Component.translatable("clublights.plant.filter_spent"));
                return;
            }
            if (filter.isEmpty()) {
                filter = held.copyWithCount(1);
                held.shrink(1);
                sync();
            }
        }
    }

    public int fillWater(ItemStack carried) {
        // Capped by tank 0's 100000 capacity. The canister is lowered by what was actually
        // inserted, and the method returns 0 when the canister is empty or the tank is full.
        int accepted = Math.min(WaterCanisterItem.amount(carried), 100000 - amount(0));
        if (accepted <= 0) return 0;
        int inserted = add(0, accepted);
        WaterCanisterItem.amount(carried, WaterCanisterItem.amount(carried) - inserted);
        sync();
        return inserted;
    }

    private int filled() { return canister.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY).getAmount(); }
    /**
     * A canister is compatible when it has capacity and is either empty or already holds an
     * accepted fog fluid of the kind selected by fillVariant.
     */
    private boolean compatible() {
        if (canister.isEmpty() || FogFluids.capacity(canister) <= 0) return false;
        SimpleFluidContent content = canister.getOrDefault(FogFluids.CONTENT.get(), SimpleFluidContent.EMPTY);
        return content.isEmpty() || FogFluids.accepted(net.neoforged.neoforge.transfer.fluid.FluidResource.of(content.copy())) && FogFluids.kind(net.neoforged.neoforge.transfer.fluid.FluidResource.of(content.copy())) == fillVariant;
    }
    /**
     * Amount still missing to fill the canister, or 0 when it is incompatible.
     */
    private int needed() { return compatible() ? Math.max(0, FogFluids.capacity(canister) - filled()) : 0; }
    /**
     * Takes 10%, 30% or otherwise 20% of total by variant, rounded up. basis(100) is the base
     * fluid per mixing batch, e.g. (100*20+99)/100 = 20 for variant 0.
     */
    private int basis(int total) { return (total * (variant == 1 ? 10 : variant == 2 ? 30 : 20) + 99) / 100; }

    public static void tick(Level level, BlockPos pos, BlockState state, FluidPlantEntity plant) {
        // Only the server side runs the simulation.
        if (level instanceof ServerLevel server) plant.step(server);
    }

    public void step(ServerLevel level) {
        // Output export runs every 10 ticks, before the stages are evaluated.
        if (level.getGameTime() % 10 == 0) exportOutput(level);
        // Each flag requires its switch, its inputs and room for a full batch. For example,
        // processing needs tank 3 at or below 4800 so that 200 more fits in its 5000 capacity.
        boolean filter = on(0) && validFilter() && amount(0) >= 100 && amount(1) <= 99900;
        boolean press = on(1) && oilYield(pumpkin) > 0 && amount(2) <= 5000 - oilYield(pumpkin);
        boolean process = on(2) && warm() && amount(5) >= 100 && amount(10) >= 100 && amount(3) <= 4800;
        // A mix batch uses 100 - basis(100) from buffer 4 and basis(100) from buffer 6 to make 100
        // of the variant's fog fluid.
        boolean mix = on(3) && amount(7 + variant) <= 49900 && amount(4) >= 100 - basis(100) && amount(6) >= basis(100);
        boolean fill = canFill();
        // True when any of the end-of-tick pipe transfers has fluid to move and room to receive
        // it.
        boolean pipes = amount(2) > 0 && amount(5) < 10000 || amount(3) > 0 && amount(6) < 10000 || amount(1) > 0 && (amount(10) < 10000 || amount(4) < 50000);
        // Power demand for this tick. Heating adds 40 whenever bit 2 is on, even without
        // processing, e.g. heating with filter and pipes running costs 40 + 8 + 2 = 50.
        cost = (on(2) ? 40 : 0) + (filter ? 8 : 0) + (press ? 20 : 0) + (process ? 30 : 0) + (mix ? 25 : 0) + (fill ? 10 : 0) + (pipes ? 2 : 0);
        Infrastructure.service(level, worldPosition, power, cost, true);
        active = 0;
        if (on(2) && power.powered && cost > 0) {
            // Heating gains 4 per powered tick up to 2000, so going from 200 to warm at 1800 takes
            // 400 ticks. Otherwise the temperature falls by 1 per tick down to 200.
            temperature = Math.min(2000, temperature + 4);
            active |= 4;
        } else if (!on(2) || !power.powered || cost <= 0) temperature = Math.max(200, temperature - 1);
        // Stages and pipes advance only while powered; an unpowered tick leaves their progress
        // counters as they are.
        boolean supplied = power.powered && cost > 0;
        if (supplied) {
            if (filter) {
                active |= 1;
                // Every 10 ticks, moves 100 from tank 0 into tank 1 and wears the filter by one
                // point. The earlier flag checks guarantee that the 100 is present and fits.
                if (++filterProgress >= 10) {
                    filterProgress = 0;
                    take(0, 100);
                    add(1, 100);
                    this.filter.setDamageValue(this.filter.getDamageValue() + 1);
                    changed = true;
                }
            }
            if (press) {
                active |= 2;
                // Every 40 ticks, presses one item: 100 oil for a pumpkin, 10 for seeds.
                if (++pressProgress >= 40) {
                    pressProgress = 0;
                    int yield = oilYield(pumpkin);
                    pumpkin.shrink(1);
                    add(2, yield);
                    changed = true;
                }
            }
            if (process) {
                active |= 4;
                // Every 60 ticks, 100 from buffer 5 and 100 from buffer 10 become 200 in tank 3.
                if (++processProgress >= 60) {
                    processProgress = 0;
                    take(5, 100);
                    take(10, 100);
                    add(3, 200);
                    changed = true;
                }
            }
            // canMix repeats the same conditions as the mix flag.
            if (mix && canMix()) {
                active |= 8;
                if (++mixProgress >= 40) {
                    mixProgress = 0;
                    int base = basis(100);
                    take(4, 100 - base);
                    take(6, base);
                    add(7 + variant, 100);
                    changed = true;
                }
            }
            if (fill && canFill()) {
                if (workingCanister.isEmpty()) {
                    int capacity = FogFluids.capacity(canister);
                    int amount = needed();
                    // A new canister is consumed only when exactly the needed amount came out of
                    // the selected fog tank. The filled result receives capacity / 1000, e.g. 5
                    // for capacity 5000.
                    if (take(7 + fillVariant, amount) == amount) {
                        canister.shrink(1);
                        workingCanister = FogFluids.filled(capacity / 1000, fillVariant);
                        fillProgress = 0;
                        changed = true;
                    }
                }
                if (!workingCanister.isEmpty()) {
                    active |= 16;
                    // The duration follows workingCanister's capacity, e.g. 5000 gives 100 ticks.
                    // The finished canister then occupies output, which stops filling until it is
                    // emptied.
                    if (++fillProgress >= fillDuration()) {
                        output = workingCanister;
                        workingCanister = ItemStack.EMPTY;
                        fillProgress = 0;
                        changed = true;
                    }
                }
            }
            // Pipes run after the stages on every powered tick: the filtered-water split, plus up
            // to 100 per tick from tank 2 to buffer 5 and from tank 3 to buffer 6.
            distributeFilteredWater();
            transfer(2, 5, 100);
            transfer(3, 6, 100);
        }
        // Switching a stage off discards its partial progress; fill progress is not reset here.
        if (!on(0)) filterProgress = 0;
        if (!on(1)) pressProgress = 0;
        if (!on(2)) processProgress = 0;
        if (!on(3)) mixProgress = 0;
        setChanged();
        // Syncs on any change, every 5 ticks while a stage is active or the plant is above minimum
        // temperature, and every 40 ticks regardless.
        if (changed || level.getGameTime() % 5 == 0 && (active != 0 || temperature > 200) || level.getGameTime() % 40 == 0) {
            changed = false;
            sync();
        }
    }

    /**
     * Flag 2 sends the update to clients, which then receive the data from getUpdateTag and
     * getUpdatePacket.
     */
    public void sync() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2); }
    /**
     * Five slots are declared, but slot 4 always reads empty and ignores writes, while
     * workingCanister still counts in isEmpty.
     */
    @Override public int getContainerSize() { return 5; }
    @Override public boolean isEmpty() { return pumpkin.isEmpty() && filter.isEmpty() && canister.isEmpty() && output.isEmpty() && workingCanister.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return switch (slot) { case 0 -> pumpkin; case 1 -> filter; case 2 -> canister; case 3 -> output; default -> ItemStack.EMPTY; }; }
    /**
     * Replacing the pumpkin or filter restarts that stage's progress.
     */
    @Override public void setItem(int slot, ItemStack stack) { switch (slot) { case 0 -> { pumpkin = stack; pressProgress = 0; } case 1 -> { filter = stack; filterProgress = 0; } case 2 -> canister = stack; case 3 -> output = stack; default -> {} } sync(); }
    /**
     * split removes items from the stored stack in place.
     */
    @Override public ItemStack removeItem(int slot, int amount) { var result = getItem(slot).split(amount); sync(); return result; }
    @Override public ItemStack removeItemNoUpdate(int slot) { var result = getItem(slot); setItem(slot, ItemStack.EMPTY); return result; }
    @Override public void clearContent() { output = workingCanister = canister = filter = pumpkin = ItemStack.EMPTY; sync(); }
    @Override public boolean stillValid(Player player) { return level != null && level.getBlockEntity(worldPosition) == this && FluidPlantBlock.near(level, worldPosition, player); }
    /**
     * Automation can pull only from the output slot.
     */
    @Override public boolean canTakeItem(Container target, int slot, ItemStack stack) { return slot == 3; }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case 0 -> oilYield(stack) > 0;
            // Placing a filter is refused while the filter stage is on, as in filterInteraction.
            case 1 -> !on(0) && stack.is(PlantContent.FILTER.get()) && stack.getDamageValue() < stack.getMaxDamage();
            case 2 -> FogFluids.capacity(stack) > 0;
            default -> false;
        };
    }

    @Override public Component getDisplayName() { return Component.translatable("block.clublights.fluid_plant"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new FluidPlantMenu(id, inventory, this); }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops slots 0-3 and any canister mid-fill at the block centre before removal.
        if (level != null) for (int slot = 0; slot < 4; slot++) if (!getItem(slot).isEmpty()) Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, getItem(slot));
        if (level != null && !workingCanister.isEmpty()) Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, workingCanister);
        Infrastructure.invalidate();
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        power.save(output);
        tanks.serialize(output.child("tanks"));
        buffers.serialize(output.child("station_buffers"));
        output.store("workingCanister", ItemStack.OPTIONAL_CODEC, workingCanister);
        output.putInt("fillVariant", fillVariant);
        output.putInt("fillProgress", fillProgress);
        output.store("pumpkin", ItemStack.OPTIONAL_CODEC, pumpkin);
        output.store("filter", ItemStack.OPTIONAL_CODEC, filter);
        output.store("canister", ItemStack.OPTIONAL_CODEC, canister);
        output.store("output", ItemStack.OPTIONAL_CODEC, this.output);
        output.putInt("switches", switches);
        output.putInt("active", active);
        output.putInt("variant", variant);
        output.putInt("temperature", temperature);
        output.putInt("filterProgress", filterProgress);
        output.putInt("pressProgress", pressProgress);
        output.putInt("processProgress", processProgress);
        output.putInt("mixProgress", mixProgress);
        output.putInt("cost", cost);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        power.load(input);
        tanks.deserialize(input.childOrEmpty("tanks"));
        buffers.deserialize(input.childOrEmpty("station_buffers"));
        workingCanister = input.read("workingCanister", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // workingCanister is read first because the fillProgress clamp comes from fillDuration,
        // which depends on it.
        fillVariant = Math.clamp(input.getIntOr("fillVariant", 0), 0, 2);
        fillProgress = Math.clamp(input.getIntOr("fillProgress", 0), 0, Math.max(0, fillDuration() - 1));
        pumpkin = input.read("pumpkin", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        filter = input.read("filter", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        canister = input.read("canister", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        output = input.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Keeps only the five switch bits 0-4.
        switches = input.getIntOr("switches", 0) & 31;
        active = input.getIntOr("active", 0) & 31;
        variant = Math.clamp(input.getIntOr("variant", 0), 0, 2);
        temperature = Math.clamp(input.getIntOr("temperature", 200), 200, 2000);
        // Each counter is capped one below its stage's threshold, so a loaded value can't skip
        // past a batch.
        filterProgress = Math.clamp(input.getIntOr("filterProgress", 0), 0, 9);
        pressProgress = Math.clamp(input.getIntOr("pressProgress", 0), 0, 39);
        processProgress = Math.clamp(input.getIntOr("processProgress", 0), 0, 59);
        mixProgress = Math.clamp(input.getIntOr("mixProgress", 0), 0, 39);
        // Not clamped; step recomputes it on the next tick.
        cost = input.getIntOr("cost", 0);
        seen = level == null ? 0 : level.getGameTime();
    }

    /**
     * Sends the full saved data, so clients receive tanks, items and counters.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() { return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Capacity divided by 50, at least 1 tick.
     */
    public int fillDuration() { return Math.max(1, FogFluids.capacity(workingCanister) / 50); }

    /**
     * Status code for the filling line driven by bit 4. It returns 0 when off, 2 when output is
     * occupied, 1 with no canister, 3 when incompatible, 4 when already full and 5 when the fog
     * tank is short. Otherwise it returns 7 or 6 depending on power, both while filling and when
     * filling can start.
     */
    public int mixStatus() {
        if (!on(4)) return 0;
        if (!output.isEmpty()) return 2;
        if (!workingCanister.isEmpty()) return power.powered ? 7 : 6;
        if (canister.isEmpty()) return 1;
        if (!compatible()) return 3;
        if (needed() <= 0) return 4;
        if (amount(7 + fillVariant) < needed()) return 5;
        return power.powered ? 7 : 6;
    }

    public boolean canMix() { return on(3) && amount(7 + variant) <= 49900 && amount(4) >= 100 - basis(100) && amount(6) >= basis(100); }
    private boolean canFill() { return on(4) && output.isEmpty() && (!workingCanister.isEmpty() || needed() > 0 && amount(7 + fillVariant) >= needed()); }
    /**
     * Seven blocks to the counter-clockwise side of the block's facing.
     */
    public BlockPos outputPosition() { return worldPosition.relative(getBlockState().getValue(FluidPlantBlock.FACING).getCounterClockWise(), 7); }

    /**
     * Pushes the output stack into the item handler at outputPosition, through its face toward the
     * plant. It does nothing when output is empty, the chunk isn't loaded or no handler exists
     * there. Only a committed move shrinks output.
     */
    void exportOutput(ServerLevel level) {
        if (output.isEmpty()) return;
        BlockPos target = outputPosition();
        if (!level.hasChunkAt(target)) return;
        Direction side = getBlockState().getValue(FluidPlantBlock.FACING).getClockWise();
        ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, target, side);
        if (handler == null) return;
        try (Transaction tx = Transaction.openRoot()) {
            int moved = handler.insert(ItemResource.of(output), output.getCount(), tx);
            if (moved > 0) {
                tx.commit();
                output.shrink(moved);
                changed = true;
                setChanged();
            }
        }
    }
}
