/*
 * Parses a text action sent from a lighting desk and applies it to the level's dance floors. A
 * "patch" action assigns an area, and both corners must lie within 128 blocks of the desk. An
 * "apply" action checks that the group sits in the desk's dimension and near it, sets its effect
 * and channel, and resets every related floor network reachable on the desk's lane. Every failure,
 * including a bad number from parseInt, surfaces as an IllegalArgumentException.
 */
package de.dallelia.clublights;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class FloorConsole {
    private FloorConsole() {
    }

    public static void apply(ServerLevel level, DeskEntity desk, String command, long time) {
        // Splitting on runs of spaces tolerates repeated spaces; the first token is never checked.
        String[] parts = command.split(" +");
        FloorData floors = FloorData.get(level);
        // Expected form: any word, "patch", x1 y1 z1 x2 y2 z2, group.
        if (parts.length == 9 && parts[1].equals("patch")) {
            BlockPos first = new BlockPos(
                Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]),
                Integer.parseInt(parts[4])
            );
            BlockPos second = new BlockPos(
                Integer.parseInt(parts[5]),
                Integer.parseInt(parts[6]),
                Integer.parseInt(parts[7])
            );
            // 16384 = 128 squared
            if (first.distSqr(desk.getBlockPos()) > 16384.0
                || second.distSqr(desk.getBlockPos()) > 16384.0
            ) {
                throw new IllegalArgumentException("Tanzflaeche muss im Umkreis von 128 Bloecken um das Pult liegen.");
            }
            floors.patch(level, first, second, parts[8]);
            return;
        }
        // Expected form: any word, "apply", group, pattern, speed, brightness, strobe, fog,
        // channel.
        if (parts.length != 9 || !parts[1].equals("apply")) {
            throw new IllegalArgumentException("Ungueltige Tanzflaechenaktion.");
        }
        FloorData.Group group = floors.group(parts[2]);
        // Both the dimension and the group's stored anchor are checked, so a desk cannot reach a
        // same-named group elsewhere.
        if (!group.dimension().equals(level.dimension().identifier().toString())
            || new BlockPos(group.x(), group.y(), group.z()).distSqr(desk.getBlockPos())
            > 16384.0
        ) {
            throw new IllegalArgumentException("Tanzflaeche liegt nicht beim Pult.");
        }
        int channel = Integer.parseInt(parts[8]);
        if (channel < 1 || channel > 512) {
            throw new IllegalArgumentException("XLR-Kanal 1..512.");
        }
        // Called only for its checks on the pattern and numbers before any floor data changes; its
        // result is discarded.
        FloorPatterns.color(
            parts[3],
            0,
            0,
            1,
            1,
            0,
            Integer.parseInt(parts[4]),
            Integer.parseInt(parts[5]),
            Integer.parseInt(parts[6]),
            Integer.parseInt(parts[7])
        );
        floors.effect(
            parts[2],
            parts[3],
            Integer.parseInt(parts[4]),
            Integer.parseInt(parts[5]),
            Integer.parseInt(parts[6]),
            Integer.parseInt(parts[7]),
            time
        );
        // The effect is stored before the channel, so a failing channel update still leaves the
        // new effect in place.
        floors.musicChannel(parts[2], channel);
        // A network reached through several floor tiles is reset only once.
        HashSet<String> touched = new HashSet<>();
        for (var pos : Infrastructure.devices(level, desk.getBlockPos(), desk.power.lane)) {
            if (!(level.getBlockEntity(pos) instanceof FloorEntity floor)
                || !floors.relatedNetworks(group.prefix() + "_1").contains(Infrastructure.floorNetwork(floor))
            ) {
                continue;
            }
            String network = floor.network;
            if (!touched.add(network)) {
                continue;
            }
            SoundToLight.get(level).suspend(network);
            ShowData.get(level).stop(network, time, LightingData.get(level));
            // The desk's own network gets no change notice; the others are marked changed after
            // their shows stop.
            if (!network.equals(desk.network)) {
                LightingData.get(level).changed(network);
            }
        }
    }
}
