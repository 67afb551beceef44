/*
 * Defines the screen-side container for a fabrication machine, with three machine slots, the
 * player's inventory and five synced integers. The server builds it from a UtilityEntity, whose
 * live fields feed a read-only ContainerData. The client builds it from a buffer holding a block
 * position and a kind, backed by an empty three-slot container. Kind 0 takes coal or charcoal plus
 * slime balls. Any other kind takes a single blank item. Button 0 asks the machine to start, and
 * shift-clicks route stacks by the same item rules the slots enforce.
 */
package de.dallelia.clublights;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FabricationMenu extends AbstractContainerMenu {
    public final BlockPos pos;

    /**
     * Selects the recipe family: 0 uses the fuel and slime inputs, any other value uses the blank
     * input and hides slot 1.
     */
    public final int kind;
    private final Container materials;
    private final ContainerData data;

    public FabricationMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The buffer must carry the block position first and then the kind as a varint, in the
        // order the opening side wrote them.
        this(id, inventory, new SimpleContainer(3), new SimpleContainerData(5), buf.readBlockPos(), buf.readVarInt());
    }

    public FabricationMenu(int id, Inventory inventory, UtilityEntity machine) {
        this(id, inventory, machine, new ContainerData() {
            @Override
            public int get(int index) {
                // Energy is split into its low and high 16 bits over slots 0 and 1
                return switch (index) {
                    // Example: 70000 energy is 0x11170, so slot 0 holds 0x1170 (4464) and slot 1
                    // holds 1.
                    case 0 -> machine.power.getAmountAsInt() & 0xFFFF;
                    case 1 -> machine.power.getAmountAsInt() >>> 16;
                    case 2 -> machine.progress;
                    case 3 -> machine.running ? 1 : 0;
                    // Also answers index 4 and any index outside 0..3.
                    default -> machine.power.powered ? 1 : 0;
                };
            }

            // Writes are ignored because every value is read live from the machine.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 5;
            }
        }, machine.getBlockPos(), machine.kind());
    }

    private FabricationMenu(
        int id,
        Inventory inventory,
        Container materials,
        ContainerData data,
        BlockPos pos,
        int kind
    ) {
        super(ClubLights.FABRICATION_MENU.get(), id);
        this.materials = materials;
        this.data = data;
        this.pos = pos;
        this.kind = kind;
        // Slot 0 takes fuel for kind 0 and blanks for other kinds.
        addSlot(new Slot(materials, 0, 26, 75) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return kind == 0
                    ? stack.is(Items.COAL) || stack.is(Items.CHARCOAL)
                    : stack.is(ClubLights.BLANK.get());
            }
        });
        addSlot(new Slot(materials, 1, 62, 75) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return kind == 0 && stack.is(Items.SLIME_BALL);
            }

            @Override
            public boolean isActive() {
                return kind == 0;
            }
        });
        // Slot 2 is output only; items can be taken out but never placed in.
        addSlot(new Slot(materials, 2, 138, 75) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // Player slots follow the three machine slots: indices 3..29 are the main inventory and
        // 30..38 the hotbar.
        addStandardInventorySlots(inventory, 8, 206);
        addDataSlots(data);
    }

    public int energy() {
        // Masks each half to 16 bits and rejoins them: 4464 | (1 << 16) gives back 70000.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int progress() {
        return data.get(2);
    }

    public boolean running() {
        return data.get(3) != 0;
    }

    public boolean powered() {
        return data.get(4) != 0;
    }

    public int duration() {
        return kind == 0 ? 200 : 400;
    }

    @Override
    public boolean stillValid(Player player) {
        // Delegates to the container, so the server checks the machine, while the client's plain
        // container applies its own rule.
        return materials.stillValid(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        if (button != 0 || player.isSpectator() || !stillValid(player)) {
            return false;
        }
        // Only the server-side menu holds the machine itself, so a client-side call stops here.
        if (!(materials instanceof UtilityEntity machine)
            || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        try {
            machine.start(level);
            // Pushes the new running state and progress to the client at once instead of waiting
            // for the next sync.
            broadcastChanges();
            return true;
        } catch (IllegalArgumentException ex) {
            // A refused start reports the exception's message to the player as an overlay, and the
            // click is rejected.
            player.sendOverlayMessage(ClubText.component(ex.getMessage()));
            return false;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < 3) {
            // Machine slots empty into the player slots searched from the end, so the hotbar fills
            // first.
            if (!moveItemStackTo(stack, 3, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (kind == 0 && (stack.is(Items.COAL) || stack.is(Items.CHARCOAL))
            || kind == 1 && stack.is(ClubLights.BLANK.get())) {
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (kind == 0 && stack.is(Items.SLIME_BALL)) {
            if (!moveItemStackTo(stack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < 30) {
            if (!moveItemStackTo(stack, 30, 39, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 3, 30, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return original;
    }
}
