/*
 * Finds the screen a receiver drives. It flood-fills from a panel next to the receiver across
 * same-facing panels in that panel's plane, then measures the bounding box. The result must be a
 * full rectangle of at most 64×32, touched by exactly one receiver, this one. Failures come back
 * as a Wall whose error is a translation key, not as exceptions.
 */
package de.dallelia.clublights;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/// Detects complete coplanar rectangular screens and their control node.
public final class VideoWall {
    public record Wall(List<BlockPos> panels, BlockPos bottomLeft, Direction facing,
                       int width, int height, String error) {
        public boolean valid() {
            return error.isEmpty();
        }
    }

    public static long revision;

    public static void changed() {
        revision++;
    }

    public static Wall detect(Level l, BlockPos receiver) {
        List<BlockPos> seeds = new ArrayList<>();
        for (Direction d : Direction.values()) {
            BlockPos q = receiver.relative(d);
            if (l.hasChunkAt(q) && l.getBlockState(q).is(VideoContent.PANEL.get())) seeds.add(q);
        }
        if (seeds.isEmpty()) return new Wall(List.of(), receiver, Direction.NORTH, 0, 0, "video.no_panels");
        BlockPos seed = seeds.getFirst();
        // The first adjacent panel sets the facing; panels with any other facing are never joined.
        Direction facing = l.getBlockState(seed).getValue(VideoBlock.FACING);
        Direction right = facing.getCounterClockWise();
        Set<BlockPos> panels = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        boolean unloaded = false;
        while (!queue.isEmpty()) {
            BlockPos p = queue.removeFirst();
            if (panels.contains(p)) continue;
            if (!l.hasChunkAt(p)) {
                unloaded = true;
                continue;
            }
            BlockState s = l.getBlockState(p);
            if (!s.is(VideoContent.PANEL.get()) || s.getValue(VideoBlock.FACING) != facing) continue;
            panels.add(p.immutable());
            // Returns as soon as more than 1024 panels are found, so a huge structure is not
            // walked any further.
            if (panels.size() > 1024) return new Wall(List.copyOf(panels), seed, facing, 0, 0, "video.too_large");
            // Only up, down and sideways within the plane are followed, so panels in front of or
            // behind the wall are never joined.
            for (Direction d : List.of(Direction.UP, Direction.DOWN, right, right.getOpposite()))
                queue.add(p.relative(d));
        }
        int min = 0, max = 0, low = seed.getY(), high = seed.getY();
        for (BlockPos p : panels) {
            // Projects each panel onto the right axis relative to the seed, so the seed is at 0
            // and min is ≤ 0. root is the seed shifted by min along right, at the lowest y.
            int x = (p.getX() - seed.getX()) * right.getStepX() + (p.getZ() - seed.getZ()) * right.getStepZ();
            min = Math.min(min, x);
            max = Math.max(max, x);
            low = Math.min(low, p.getY());
            high = Math.max(high, p.getY());
        }
        int w = max - min + 1, h = high - low + 1;
        BlockPos root = seed.relative(right, min).atY(low);
        // For example, a 3×2 box with one gap holds 5 panels, and 5 ≠ 6 gives video.rectangle.
        String error = unloaded ? "video.unloaded"
                : w > 64 || h > 32 || w * h != panels.size() ? "video.rectangle" : "";
        Set<BlockPos> receivers = new HashSet<>();
        for (BlockPos p : panels) {
            for (Direction d : Direction.values()) {
                BlockPos q = p.relative(d);
                if (l.hasChunkAt(q) && l.getBlockState(q).is(VideoContent.RECEIVER.get())) receivers.add(q);
            }
        }
        // The receiver checks run last and overwrite any earlier error, so a conflict is reported
        // even on a broken rectangle.
        if (receivers.size() != 1 || !receivers.contains(receiver)) error = "video.receiver_conflict";
        // A panel beside the receiver that the fill did not reach, such as one with another
        // facing, also counts as a conflict.
        for (BlockPos p : seeds)
            if (!panels.contains(p)) error = "video.receiver_conflict";
        return new Wall(List.copyOf(panels), root, facing, w, h, error);
    }
}
