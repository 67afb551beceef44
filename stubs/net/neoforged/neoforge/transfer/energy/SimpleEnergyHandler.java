// Stand-in of the host (NeoForge transfer API): an energy buffer with a capacity and insert/extract limits.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    private final int capacity;
    private final int maxInsert;
    private final int maxExtract;
    private int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    @Override public long getAmountAsLong() { return energy; }

    @Override public long getCapacityAsLong() { return capacity; }

    public void set(int amount) {
        int previous = energy;
        energy = amount;
        if (previous != amount) onEnergyChanged(previous);
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int accepted = Math.min(amount, Math.min(maxInsert, capacity - energy));
        if (accepted <= 0) return 0;
        change(energy + accepted, transaction);
        return accepted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int taken = Math.min(amount, Math.min(maxExtract, energy));
        if (taken <= 0) return 0;
        change(energy - taken, transaction);
        return taken;
    }

    private void change(int amount, TransactionContext transaction) {
        int before = energy;
        transaction.journal(this, () -> energy = before, () -> {
            if (energy != before) onEnergyChanged(before);
        });
        energy = amount;
    }

    protected void onEnergyChanged(int previousAmount) {}
}
