/*
 * Assigns DMX start addresses to a list of channel footprints in order, starting at a given
 * universe and address and placing each one at the first free run that fits. Occupied ranges are
 * loaded into one bit set per universe. Each placed slot is marked there too, so later footprints
 * in the same call avoid it.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Deterministic DMX address packing. No fixture is split across a universe. */
public final class AddressPlan {
    public record Slot(int universe, int address, int footprint) {}

    /**
     * A footprint that would run past the end of a universe moves to address 1 of the next
     * universe, and placement fails past universe 32768.
     */
    public static List<Slot> pack(List<Integer> footprints, List<Slot> occupied, int firstUniverse, int firstAddress) {
        if (firstUniverse < 1 || firstUniverse > 32768 || firstAddress < 1 || firstAddress > Dmx.SIZE)
            throw new IllegalArgumentException("Universum 1..32768; Adresse 1..512.");

        var used = new HashMap<Integer, BitSet>();
        for (var s : occupied) {
            if (s.universe() < 1 || s.address() < 1 || s.footprint() < 1 || s.address() + s.footprint() - 1 > Dmx.SIZE)
                throw new IllegalArgumentException("Ungueltige vorhandene Adresse.");
            used.computeIfAbsent(s.universe(), k -> new BitSet(Dmx.SIZE)).set(s.address() - 1, s.address() - 1 + s.footprint());
        }

        var result = new ArrayList<Slot>();
        int universe = firstUniverse, address = firstAddress;
        for (int footprint : footprints) {
            if (footprint < 1 || footprint > Dmx.SIZE) throw new IllegalArgumentException("Ungueltiger Kanalbedarf.");

            while (true) {
                if (universe > 32768) throw new IllegalArgumentException("Keine freien Universen.");
                if (address + footprint - 1 > Dmx.SIZE) {
                    universe++;
                    address = 1;
                    continue;
                }
                var bits = used.computeIfAbsent(universe, k -> new BitSet(Dmx.SIZE));
                int conflict = bits.nextSetBit(address - 1);
                if (conflict < 0 || conflict >= address - 1 + footprint) break;
                // Bits are zero-based, so the next candidate is one past the conflicting channel:
                // at address 1 with footprint 4 and channel 3 taken, conflict is 2 and the search
                // retries from address 4.
                address = conflict + 2;
            }

            result.add(new Slot(universe, address, footprint));
            used.get(universe).set(address - 1, address - 1 + footprint);
            address += footprint;
        }
        return List.copyOf(result);
    }
}
