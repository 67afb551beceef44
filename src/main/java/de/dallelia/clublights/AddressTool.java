/*
 * Implements the addressing item, whose mode lives in the stack's custom data as 0 for single DMX
 * devices or 2 for dance floors. Crouching while using the item cycles the mode and clears stored
 * corners. In floor mode, selection packets record a first and second corner plus the dimension,
 * and a right-click on a block is routed to useOn. useOn either moves one device to a free address
 * or patches the marked floor onto the clicked desk. Failures are thrown as
 * IllegalArgumentException and shown to the player as chat text, and Infrastructure.invalidate
 * runs only after a successful patch.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Two patch modes. Shift+right changes mode; right on a desk reaches us but opens no screen. */
public final class AddressTool extends Item {
    public AddressTool(Properties p) { super(p); }

    public static int mode(ItemStack s) {
        // Any stored value other than 2, including a missing tag, reads as mode 0.
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("mode", 0) == 2 ? 2 : 0;
    }

    private static void message(Player p, String text) { p.sendSystemMessage(ClubText.component(text)); }

    private static void cycle(Player p, ItemStack s) {
        int next = mode(s) == 0 ? 2 : 0;
        CustomData.update(DataComponents.CUSTOM_DATA, s, d -> {
            // Corners are dropped on every mode change, so a half-marked area never carries into
            // the next floor session.
            d.putInt("mode", next); d.remove("corner"); d.remove("corner2");
        });
        message(p, "Adressierungs-Tool: " + (next == 0
                ? "DMX-Geraete / Rechtsklick auf Geraet"
                : "Tanzflaeche / zwei Ecken links, dann Lichtpult rechts"));
    }

    @Override public InteractionResult use(Level l, Player p, InteractionHand hand) {
        // Only the server changes the stack, but both sides report success.
        if (!l.isClientSide() && p.isShiftKeyDown()) cycle(p, p.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }

    public static void select(ServerLevel l, Player p, ItemStack stack, BlockPos pos) {
        if (mode(stack) == 0) {
            message(p, "DMX: Rechtsklick auf das einzelne Geraet. Modus wechseln: Ducken + Rechtsklick.");
            return;
        }

        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String dim = l.dimension().identifier().toString();
        // A new first corner starts when none is stored, when both are already set, or when the
        // click is in another dimension than the stored one; for example, a third click after two
        // marked corners begins a fresh area.
        boolean first = !tag.contains("corner") || tag.contains("corner2") || !dim.equals(tag.getStringOr("dimension", ""));
        if (first) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, d -> {
                d.putLong("corner", pos.asLong()); d.remove("corner2"); d.putString("dimension", dim);
            });
            message(p, "Position 1: " + pos.toShortString());
        } else {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, d -> d.putLong("corner2", pos.asLong()));
            message(p, "Position 2: " + pos.toShortString() + " / zum Patchen Rechtsklick auf das angeschlossene Pult.");
        }
    }

    public static void intercept(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity().getItemInHand(e.getHand()).getItem() instanceof AddressTool tool) {
            // Cancelling with a success result keeps the clicked block's own interaction, such as
            // a desk screen, from running on either side; only the server then calls useOn
            // directly.
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            if (!e.getLevel().isClientSide())
                tool.useOn(new UseOnContext(e.getEntity(), e.getHand(), e.getHitVec()));
        }
    }

    public static void protect(PlayerInteractEvent.LeftClickBlock e) {
        // Cancelled only on the server, so the server does not act on left-clicks made while
        // holding the tool.
        if (!e.getLevel().isClientSide() && e.getEntity().getMainHandItem().getItem() instanceof AddressTool) e.setCanceled(true);
    }

    @Override public InteractionResult useOn(UseOnContext c) {
        // Client-side calls and calls without a player do nothing but report success.
        if (!(c.getLevel() instanceof ServerLevel l) || c.getPlayer() == null) return InteractionResult.SUCCESS;
        Player player = c.getPlayer();
        ItemStack stack = c.getItemInHand();
        if (player.isShiftKeyDown()) { cycle(player, stack); return InteractionResult.SUCCESS; }

        try {
            BlockPos root = Infrastructure.root(l, c.getClickedPos());
            var entity = l.getBlockEntity(root);
            if (mode(stack) == 0) {
                // Desks and floor blocks are rejected here; floors are patched only in area mode.
                if (!(entity instanceof HeadEntity h) || h instanceof DeskEntity || h instanceof FloorEntity)
                    throw new IllegalArgumentException("DMX: eine Lampe, einen Laser oder eine Nebelmaschine rechtsklicken. Fuer Boden den Tanzflaechenmodus verwenden.");
                patchDevice(l, h);
                message(player, "Patchen erfolgreich: Universum " + h.power.universe + ", DMX " + h.address + " (" + h.footprint() + " Kanaele).");
            } else {
                var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                if (!tag.contains("corner") || !tag.contains("corner2"))
                    throw new IllegalArgumentException("Zuerst Position 1 und Position 2 mit Linksklick markieren.");
                if (!l.dimension().identifier().toString().equals(tag.getStringOr("dimension", "")))
                    throw new IllegalArgumentException("Auswahl befindet sich in einer anderen Dimension.");

                // Both corners were checked present above, so the default 0 is never used.
                BlockPos a = BlockPos.of(tag.getLongOr("corner", 0)), b = BlockPos.of(tag.getLongOr("corner2", 0));
                if (!(entity instanceof DeskEntity desk))
                    throw new IllegalArgumentException("Zum Patchen das angeschlossene Lichtpult rechtsklicken.");
                int count = patchFloor(l, a, b, desk);
                message(player, "Patchen erfolgreich: " + count + " Tanzflaechenbloecke am Lichtpult adressiert.");
            }
            Infrastructure.invalidate();
        } catch (IllegalArgumentException ex) {
            message(player, "Patchen fehlgeschlagen: " + ex.getMessage());
        }
        return InteractionResult.SUCCESS;
    }

    static void patchDevice(ServerLevel l, HeadEntity h) {
        // Exactly one desk must come back for the device's lane; zero or several abort before any
        // address changes.
        var desks = Infrastructure.desks(l, h.getBlockPos(), h.power.lane);
        if (desks.size() != 1) throw new IllegalArgumentException("Geraet mit genau einem eingeschalteten Lichtpult per DMX-Kabel verbinden.");
        var occupied = new ArrayList<AddressPlan.Slot>();
        // Occupied ranges come from every other device reachable from that desk on the same lane.
        // Desks and the device itself are left out, so its old address does not block its own
        // placement.
        for (BlockPos p : Infrastructure.devices(l, desks.getFirst().getBlockPos(), h.power.lane))
            if (l.getBlockEntity(p) instanceof HeadEntity other && !(other instanceof DeskEntity) && other != h)
                occupied.add(new AddressPlan.Slot(other.power.universe, other.address, other.footprint()));
        // Packing one footprint from address 1 of the current universe gives the lowest free start
        // there, or a later universe if none fits; for example, a 6-channel device with 1 to 10
        // taken lands on 11.
        var slot = AddressPlan.pack(java.util.List.of(h.footprint()), occupied, h.power.universe, 1).getFirst();
        h.power.universe = slot.universe();
        h.address = slot.address();
        // The new universe and address are stored before routing, refreshing and syncing, so those
        // steps see the new values.
        Infrastructure.route(l, h);
        h.refresh();
        h.sync();
    }

    static int patchFloor(ServerLevel l, BlockPos a, BlockPos b, DeskEntity desk) {
        if (a.getY() != b.getY()) throw new IllegalArgumentException("Beide Ecken muessen auf gleicher Hoehe sein.");
        // Corner differences up to 63 allow at most 64 blocks per side, 4096 blocks in all.
        if (Math.abs(a.getX() - b.getX()) > 63 || Math.abs(a.getZ() - b.getZ()) > 63)
            throw new IllegalArgumentException("Maximal 64x64 Bloecke.");
        if (!desk.power.powered) throw new IllegalArgumentException("Lichtpult braucht Strom.");
        var connected = Infrastructure.devices(l, desk.getBlockPos(), desk.power.lane);
        int count = 0;
        // Every block in the box is validated before floors.patch runs, so a single bad block
        // throws before any floor is patched.
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            if (!l.hasChunkAt(p) || !(l.getBlockEntity(p) instanceof FloorEntity f))
                throw new IllegalArgumentException("Kein geladener Tanzflaechenblock bei " + p.toShortString());
            if (f.power.lane != desk.power.lane || !connected.contains(p))
                throw new IllegalArgumentException("Boden bei " + p.toShortString() + " ist nicht mit diesem Pult verbunden.");
            count++;
        }
        // The desk check follows the block loop, so a block error is reported first.
        var desks = Infrastructure.desks(l, desk.getBlockPos(), desk.power.lane);
        if (desks.size() != 1 || desks.getFirst() != desk)
            throw new IllegalArgumentException("Die Auswahl muss mit genau diesem einen eingeschalteten Lichtpult verbunden sein.");
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()));
        FloorData floors = FloorData.get(l);
        String prefix = floors.selectionPrefix(l.dimension().identifier().toString(), a, b,
                "floor" + Long.toUnsignedString(min.asLong(), 36));
        floors.patch(l, a, b, prefix);
        // Each block in the box either counted or threw, so this is the box's block count.
        return count;
    }
}
