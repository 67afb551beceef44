/*
 * Backs one utility block whose numeric kind, read from its block, selects the behaviour. Kind 0
 * turns coal or charcoal plus a slime ball into a blank, kind 1 presses a blank into a disc for
 * the selected song, kind 2 burns fuel into its power port, and kind 3 only holds energy while
 * tracking drain and a low-charge state. The server calls start to reserve inputs and begin a job,
 * then tick advances it on powered ticks until the result lands in the output slot. Items, job and
 * power state share one saved tag, and sync pushes that same full tag to clients.
 */
package de.dallelia.clublights;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class UtilityEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Six side modes; loading always rebuilds exactly six entries and clamps each to 0..3.
     */
    public int[] sideModes = new int[6];
    public int generated, netDrain;
    /**
     * Long.MIN_VALUE means no drain sample exists yet, so the first kind 3 tick only records a
     * baseline.
     */
    private long sampledAt = Long.MIN_VALUE;
    private int sampledEnergy;
    /**
     * Last low-charge state, kept so neighbours are notified only when it flips rather than every
     * tick.
     */
    private boolean lowSignal;
    public final PowerPort power;
    public ItemStack inputA = ItemStack.EMPTY, inputB = ItemStack.EMPTY, output = ItemStack.EMPTY;
    /**
     * One item of each input taken out by start, held so it can be dropped if the block is removed
     * mid-job and cleared when the job finishes.
     */
    public ItemStack reservedA = ItemStack.EMPTY, reservedB = ItemStack.EMPTY;
    public String selected = "", label = "", job = "", jobLabel = "", status = "";
    public int progress, fuel;
    public boolean running, switchedOn = true;
    /**
     * Burn time of the last fuel item lit, with fuel counting down from it; loading keeps it at
     * least 1.
     */
    public int fuelTotal = 1_600;
    public long clientProgressSeen;

    /**
     * Empty stacks give 0 without consulting the fuel table; any positive result means the stack
     * can fuel kind 2.
     */
    public static int burnTime(Level level, ItemStack stack) { return stack.isEmpty() ? 0 : stack.getBurnTime(RecipeType.SMELTING, level.fuelValues()); }
    public void togglePower() { switchedOn = !switchedOn; sync(); }

    public UtilityEntity(BlockPos pos, BlockState state) { super(ClubLights.UTILITY_ENTITY.get(), pos, state);
        // kind() reads the block state stored by the super constructor, so the port can only be
        // built after it: kind 3 gets 10,000,000, kind 2 gets 1,000,000 and the rest 40,000.
        power = new PowerPort(this, kind() == 3 ? 10_000_000 : kind() == 2 ? 1_000_000 : 40_000); }
    /**
     * Slots map to 0 inputA, 1 inputB and 2 output; kind 2 exposes only its fuel slot.
     */
    @Override public int getContainerSize() { return kind() == 2 ? 1 : 3; }
    @Override public boolean isEmpty() { return inputA.isEmpty() && inputB.isEmpty() && output.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return switch (slot) { case 0 -> inputA; case 1 -> inputB; case 2 -> output; default -> ItemStack.EMPTY; }; }
    /**
     * split takes up to amount from the live stack in place, so the slot keeps the remainder
     * without a setItem call.
     */
    @Override public ItemStack removeItem(int slot, int amount) { ItemStack result = getItem(slot).split(amount); sync(); return result; }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack result = getItem(slot); setItem(slot, ItemStack.EMPTY); return result; }
    @Override public void setItem(int slot, ItemStack stack) { switch (slot) { case 0 -> inputA = stack; case 1 -> inputB = stack; case 2 -> output = stack; } sync(); }
    @Override public void clearContent() { inputA = inputB = output = ItemStack.EMPTY; sync(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slot 0 takes blanks on kind 1, anything with a burn time on kind 2 (false until a level
        // is attached), and coal or charcoal on other kinds.
        if (slot == 0) return kind() == 1 ? stack.is(ClubLights.BLANK.get()) : kind() == 2 ? level != null && burnTime(level, stack) > 0 : stack.is(Items.COAL) || stack.is(Items.CHARCOAL);
        // Only kind 0 has a second input, which takes slime balls; the output slot never accepts
        // inserts.
        return slot == 1 && kind() == 0 && stack.is(Items.SLIME_BALL);
    }
    @Override public Component getDisplayName() { return ClubText.component(kind() == 0 ? "Rohlingmaschine" : kind() == 1 ? "Plattenpresse" : "ClubLights Generator"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return kind() == 2 ? new GeneratorMenu(id, inventory, this) : new FabricationMenu(id, inventory, this); }
    /**
     * Assumes the block is a UtilityBlock; any other block makes the cast throw.
     */
    public int kind() { return ((UtilityBlock) getBlockState().getBlock()).kind; }
    /**
     * Kind 0 finishes after 200 powered ticks, every other kind after 400.
     */
    public int duration() { return kind() == 0 ? 200 : 400; }
    public void start(ServerLevel server) {
        // Refuses while a job runs or a result still sits in the output, so a finished item is
        // never overwritten; nothing is consumed before all checks pass.
        if (running || !output.isEmpty()) throw new IllegalArgumentException("Maschine arbeitet oder Ausgabe ist belegt.");
        if (kind() == 0) {
            if (inputA.isEmpty() || inputB.isEmpty() || !canPlaceItem(0, inputA) || !canPlaceItem(1, inputB))
                throw new IllegalArgumentException("Kohle und Schleimball einlegen.");
            // Exactly one of each input moves into the reserve, so a stack of 5 coal leaves 4 in
            // the slot.
            reservedA = inputA.copyWithCount(1); reservedB = inputB.copyWithCount(1); inputA.shrink(1); inputB.shrink(1);
        } else if (kind() == 1) {
            if (inputA.isEmpty() || !canPlaceItem(0, inputA)) throw new IllegalArgumentException("Rohling einlegen.");
            // The job captures the song id and label now, so later changes to selected or label do
            // not alter this disc; a blank label falls back to the song title.
            MediaLibrary.Song song = MediaServer.get(server.getServer()).library().require(selected); job = song.id(); jobLabel = label.isBlank() ? song.title() : label; reservedA = inputA.copyWithCount(1); inputA.shrink(1);
        } else return;
        // Kinds 2 and 3 have no job and return before this point.
        running = true; progress = 0; status = "Arbeitet"; sync();
    }
    /**
     * Runs only on the server; generated is reset so it reports just this tick's output.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, UtilityEntity entity) { if (!(level instanceof ServerLevel server)) return; boolean wasPowered = entity.power.powered; entity.generated = 0;
        if (entity.kind() == 2) {
            // A new fuel item is lit only when the previous one is spent, the generator is on and
            // the port has room, so nothing burns into a full port.
            if (entity.switchedOn && entity.fuel <= 0 && burnTime(server, entity.inputA) > 0 && entity.power.getAmountAsInt() < entity.power.getCapacityAsInt()) {
                entity.fuel = entity.fuelTotal = burnTime(server, entity.inputA);
                ItemStackTemplate remainderTemplate = entity.inputA.getCraftingRemainder();
                ItemStack remainder = remainderTemplate == null ? ItemStack.EMPTY : remainderTemplate.create();
                // When the last item is used, its crafting remainder, such as the bucket from a
                // lava bucket, takes the slot; otherwise the remainder is dropped at the block
                // centre because the slot is still occupied.
                entity.inputA.shrink(1); if (entity.inputA.isEmpty()) entity.inputA = remainder; else if (!remainder.isEmpty()) Containers.dropItemStack(server, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, remainder); entity.setChanged();
            }
            if (entity.switchedOn && entity.fuel > 0 && entity.power.getAmountAsInt() < entity.power.getCapacityAsInt()) {
                // Adds up to 500 per tick but never past capacity: with 1,000,000 capacity and
                // 999,800 stored it adds 200.
                entity.generated = Math.min(500, entity.power.getCapacityAsInt() - entity.power.getAmountAsInt());
                entity.power.set(entity.power.getAmountAsInt() + entity.generated);
                // Fuel only counts down on ticks that generate, so a full port pauses burning;
                // afterwards the generator marks its own port powered whatever its charge.
                entity.fuel--; entity.setChanged();
            } entity.power.powered = true;
        } else if (entity.kind() == 3) Infrastructure.service(server, pos, entity.power, 0, true);
        else { Infrastructure.service(server, pos, entity.power, entity.running ? entity.kind() == 0 ? 30 : 50 : 0, true);
        // Progress advances only on powered ticks, with a demand of 30 for kind 0, 50 for kind 1
        // and 0 while idle passed to the service call.
        if (entity.running && entity.power.powered && ++entity.progress >= entity.duration()) {
            // Kind 0 yields a new blank; kind 1 yields a pressed disc built from the captured job
            // id and label.
            entity.output = entity.kind() == 0 ? new ItemStack(ClubLights.BLANK.get()) : PressedDisc.create(entity.job, entity.jobLabel);
            entity.running = false; entity.reservedA = entity.reservedB = ItemStack.EMPTY; entity.status = "Fertig"; entity.sync();
        } else if (entity.running && entity.power.powered) entity.setChanged(); }
        // Average energy drop per tick, sampled at least every 20 ticks
        if (entity.kind() == 3) {
            // Example: 1,000,000 at the baseline and 990,000 twenty ticks later gives a drain of
            // 500 per tick; a rising charge gives a negative value.
            if (entity.sampledAt == Long.MIN_VALUE) { entity.sampledAt = server.getGameTime(); entity.sampledEnergy = entity.power.getAmountAsInt(); }
            else if (server.getGameTime() - entity.sampledAt >= 20) { entity.netDrain = (int) (((long) entity.sampledEnergy - entity.power.getAmountAsInt()) / (server.getGameTime() - entity.sampledAt)); entity.sampledEnergy = entity.power.getAmountAsInt(); entity.sampledAt = server.getGameTime(); }
        }
        // Low means at or below a fifth of capacity, 2,000,000 for a 10,000,000 port; other kinds
        // are never low.
        boolean low = entity.kind() == 3 && entity.power.getAmountAsInt() <= entity.power.getCapacityAsInt() / 5;
        if (low != entity.lowSignal) { entity.lowSignal = low; server.updateNeighborsAt(pos, state.getBlock()); }
        // Clients get a full update whenever the powered state changes, and otherwise every 5
        // ticks while running or every 20 while idle.
        if (wasPowered != entity.power.powered || server.getGameTime() % (entity.running ? 5 : 20) == 0) entity.sync(); }
    /**
     * Flag 3 notifies neighbours and sends the block update to clients, which then receive the
     * full tag from getUpdateTag.
     */
    public void sync() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3); }
    /**
     * Held slots are always dropped, reserved inputs only while a job runs, since a finished job
     * has already cleared its reserve.
     */
    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) { if (level != null) { for (ItemStack stack : List.of(inputA, inputB, output)) if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, stack); if (running) for (ItemStack stack : List.of(reservedA, reservedB)) if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, stack); } Infrastructure.invalidate(); }
    @Override protected void saveAdditional(ValueOutput output) { super.saveAdditional(output); power.save(output); output.putIntArray("side_modes", sideModes); output.putInt("generated", generated); output.putInt("net_drain", netDrain); output.store("input_a", ItemStack.OPTIONAL_CODEC, inputA); output.store("input_b", ItemStack.OPTIONAL_CODEC, inputB); output.store("output", ItemStack.OPTIONAL_CODEC, this.output);
        output.store("reserved_a", ItemStack.OPTIONAL_CODEC, reservedA); output.store("reserved_b", ItemStack.OPTIONAL_CODEC, reservedB); output.putString("selected", selected); output.putString("label", label); output.putString("job", job); output.putString("job_label", jobLabel); output.putString("status", status); output.putInt("progress", progress); output.putInt("fuel", fuel); output.putInt("fuel_total", fuelTotal); output.putBoolean("switched_on", switchedOn); output.putBoolean("running", running); }
    /**
     * A missing or short side-mode array is padded with 0, extra entries are ignored and values
     * are clamped to 0..3.
     */
    @Override protected void loadAdditional(ValueInput input) { super.loadAdditional(input); power.load(input); int[] saved = input.getIntArray("side_modes").orElse(new int[6]); sideModes = new int[6]; for (int i = 0; i < Math.min(6, saved.length); i++) sideModes[i] = Math.clamp(saved[i], 0, 3); generated = input.getIntOr("generated", 0); netDrain = input.getIntOr("net_drain", 0); inputA = input.read("input_a", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY); inputB = input.read("input_b", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY); output = input.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Progress is clamped to 0..duration() and fuel to at least 0; on the client the game time
        // of each load is stored in clientProgressSeen.
        reservedA = input.read("reserved_a", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY); reservedB = input.read("reserved_b", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY); selected = input.getStringOr("selected", ""); label = input.getStringOr("label", ""); job = input.getStringOr("job", ""); jobLabel = input.getStringOr("job_label", ""); status = input.getStringOr("status", ""); progress = Math.clamp(input.getIntOr("progress", 0), 0, duration()); fuel = Math.max(0, input.getIntOr("fuel", 0)); fuelTotal = Math.max(1, input.getIntOr("fuel_total", 1_600)); switchedOn = input.getBooleanOr("switched_on", true); running = input.getBooleanOr("running", false); if (level != null && level.isClientSide()) clientProgressSeen = level.getGameTime(); }
    /**
     * The update tag is the whole saved state, so clients see inventory, job and power alike.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveWithoutMetadata(provider); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
