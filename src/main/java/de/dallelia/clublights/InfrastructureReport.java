/*
 * Builds the text report for a network. It gathers the devices on the power, DMX and audio lanes
 * from a root, sums stored energy, capacity, recent demand and generation, counts isolated cable
 * faces, and tallies DMX channel use per universe to find overlaps. The output is a summary, one
 * page of up to eight universe maps and one page of up to twelve device rows, cut to 15,000
 * characters so it fits the 16,384-character message text.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class InfrastructureReport {
	public static String create(ServerLevel level, BlockPos root, int page) {
		// Sorting by packed position gives a stable row order and drops positions found on more
		// than one lane.
		TreeSet<BlockPos> positions = new TreeSet<>(Comparator.comparingLong(BlockPos::asLong));
		
		// Lanes 0, 1 and 4: power, DMX and audio
		for (int lane : new int[]{0, 1, 4})
			positions.addAll(Infrastructure.devices(level, root, lane));
		
		Set<BlockPos> dmx = Infrastructure.devices(level, root, 1);
		long stored = 0;
		long capacity = 0;
		long load = 0;
		long generation = 0;
		int devices = 0;
		int unpowered = 0;
		int cuts = 0;
		ArrayList<String> rows = new ArrayList<>();
		TreeMap<Integer, int[]> channels = new TreeMap<>();
		int collisions = 0;
		
		for (BlockPos pos : positions) {
			BlockEntity entity = level.getBlockEntity(pos);
			PowerPort power = Infrastructure.port(entity);
			
			if (entity instanceof ConduitEntity c)
				for (int lane : new int[]{0, 1, 4}) {
					cuts += Integer.bitCount(c.cuts[lane]);
					if (c.cuts[lane] != 0)
						rows.add(
								"Isolated cable @ " + pos.toShortString() + " / " + Infrastructure.laneName(lane) + " / " + Integer.toBinaryString(c.cuts[lane])
						);
				}
			
			if (power == null) {
				continue;
			}
			
			devices++;
			if (!power.powered)
				unpowered++;
			
			stored += power.getAmountAsLong();
			capacity += power.getCapacityAsLong();
			// Demand counts only ports used within the last 20 ticks.
			if (level.getGameTime() - power.lastUse <= 20L)
				load += power.consumed;
			
			if (entity instanceof UtilityEntity u && u.kind() == 2)
				generation += u.generated;
			
			String address = "";
			if (dmx.contains(pos) && entity instanceof HeadEntity head && !(head instanceof DeskEntity)) {
				int[] counts = channels.computeIfAbsent(power.universe, n -> new int[Dmx.SIZE]);
				// Each channel a head covers is counted, and every channel already claimed adds
				// one collision, so two 12-channel heads at the same address add 12.
				for (int i = head.address - 1; i < Math.min(Dmx.SIZE, head.address - 1 + head.footprint()); i++)
					if (counts[i]++ > 0)
						collisions++;
				
				address = " U" + power.universe + " / " + head.address + ".." + (head.address + head.footprint() - 1);
			}
			
			if (entity instanceof AudioDeviceEntity audio)
				address = " XLR " + audio.channel;
			
			if (entity instanceof HeadEntity head && !(head instanceof DeskEntity) && !head.dataConnected)
				address = address + " / DMX MISSING";
			
			rows.add(
					entity.getBlockState().getBlock().getDescriptionId()
							+ " @ "
							+ pos.toShortString()
							+ address
							+ " / "
							+ (power.powered ? "POWER OK" : "NO POWER")
			);
		}
		
		StringBuilder out = new StringBuilder("ClubLights network / loaded chunks only\n");
		out.append("Devices: ").append(devices).append(" / without power: ").append(unpowered).append("\nClubLights generation: ").append(generation)
				.append(" FE/t / demand: ").append(load).append(" FE/t\nStorage: ").append(stored).append(" / ").append(capacity).append(" FE\n");
		
		long deficit = load - generation;
		// Runtime in seconds is ticks divided by 20. For example, 12,000 FE stored against a 30
		// FE/t deficit lasts 400 ticks, which is 20 s.
		out.append("Runtime: ").append(deficit > 0L ? (stored / deficit / 20L) + " s" : "no net drain").append("\nOverlapping DMX channels: ")
				.append(collisions).append("\n");
		
		ArrayList<Map.Entry<Integer, int[]>> visible = new ArrayList<>(channels.entrySet());
		// Universe maps page independently of device rows, and a page beyond the last one shows no
		// maps.
		int mapStart = Math.min(Math.max(0, page) * 8, visible.size());
		for (Map.Entry<Integer, int[]> entry : visible.subList(mapStart, Math.min(visible.size(), mapStart + 8))) {
			int universe = entry.getKey();
			int[] counts = entry.getValue();
			out.append("U").append(universe).append(" [");
			
			// The 64 cells of 8 channels cover channel indices 0 to 511.
			for (int band = 0; band < 64; band++) {
				int occupied = 0;
				int duplicate = 0;
				
				for (int i = band * 8; i < band * 8 + 8; i++) {
					if (counts[i] > 0)
						occupied++;
					
					if (counts[i] > 1)
						duplicate++;
				}
				
				out.append(duplicate > 0 ? '!' : occupied == 0 ? '.' : occupied == 8 ? '#' : '+');
			}
			
			out.append("]\n");
		}
		
		out.append("Isolated cable faces: ").append(cuts).append(" (use cable tool to reconnect)\n");
		out.append("Map: .=free +=partly used #=used !=overlap; 8 channels/cell\n");
		// The page is clamped to the last row page. With 25 rows, page 5 becomes page index 2,
		// starts at row 24 and is shown as page 3 / 3; with no rows the header reads page 1 / 1.
		int start = Math.clamp(page, 0, Math.max(0, (rows.size() - 1) / 12)) * 12;
		out.append("Devices page ").append(start / 12 + 1).append(" / ").append(Math.max(1, (rows.size() + 11) / 12)).append("\n");
		
		for (int i = start; i < Math.min(rows.size(), start + 12); i++)
			out.append(rows.get(i)).append('\n');
		
		if (unpowered > 0)
			out.append("Check power source, battery side mode and cable face isolation.\n");
		
		if (Infrastructure.desks(level, root, 1).size() != 1)
			out.append("DMX: requires exactly one powered lighting desk on the cable.\n");
		
		return out.substring(0, Math.min(out.length(), 15_000));
	}
}
