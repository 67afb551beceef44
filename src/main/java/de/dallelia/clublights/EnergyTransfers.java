package de.dallelia.clublights;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Energy transfer between two handlers within one transaction. */
public final class EnergyTransfers {
    /** Moves at most `maximum` from `from` to `to` and returns the amount moved; nothing when the
     *  extracted amount can't be inserted in full, when `maximum` isn't positive or when the two
     *  are the same handler. */
    public static int pull(EnergyHandler from, EnergyHandler to, int maximum) {
        if (from == to || maximum <= 0) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            int wanted;
            // The check transaction is never committed, so this trial insert rolls back and only
            // measures how much `to` would take.
            try (Transaction check = Transaction.open(tx)) {
                wanted = to.insert(maximum, check);
            }
            // Extracting only what fits keeps energy from leaving `from` with nowhere to go.
            int extracted = from.extract(wanted, tx);
            int moved = to.insert(extracted, tx);
            // Returning without a commit rolls back both the extract and the insert.
            if (moved != extracted) return 0;
            tx.commit();
            return moved;
        }
    }
}
