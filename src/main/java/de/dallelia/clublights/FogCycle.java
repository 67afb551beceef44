/*
 * Tracks one fog machine's power, heat and burst state; the caller runs tick once per step with
 * the current demand and settings, then reads output and status. In realistic mode a burst needs a
 * temperature of 180 or more, lasts pulse ticks while demand holds, and cools the machine, which
 * reheats between bursts. Otherwise output simply follows demand.
 */
package de.dallelia.clublights;

/** Fog burst cycle: a rising demand edge starts one burst, zero demand rearms. */
public final class FogCycle {
    public boolean enabled;
    public boolean needsTrigger = true;
    public double temperature = 20;
    public int remaining;
    public int output;
    public int lastDemand;

    public void power(boolean on) {
        enabled = on;
        output = 0;
        remaining = 0;
        needsTrigger = true;
    }

    /**
     * Both the stored power flag and the caller's enabled flag must be set.
     */
    public boolean ready(boolean realistic, boolean enabled, int fluid) {
        return this.enabled && enabled && fluid > 0 && (!realistic || temperature >= 180D);
    }

    /**
     * A rising edge while not ready starts nothing; demand must fall to 0 and rise again.
     */
    public void trigger(boolean realistic, boolean enabled, int fluid, int pulse) {
        if (ready(realistic, enabled, fluid)) {
            remaining = pulse;
            needsTrigger = false;
        }
    }

    public int tick(boolean realistic, boolean enabled, int fluid, int demand, int period, int pulse) {
        demand = Math.clamp(demand, 0, 255);
        if (demand > 0 && lastDemand == 0) trigger(realistic, enabled, fluid, pulse);
        lastDemand = demand;
        output = 0;
        if (!this.enabled || !enabled) {
            remaining = 0;
            needsTrigger = true;
            // While switched off it cools by 0.08 per tick, down to 20.
            temperature = Math.max(20D, temperature - 0.08D);
            return 0;
        }
        if (fluid <= 0) {
            remaining = 0;
            needsTrigger = true;
            return 0;
        }
        if (!realistic) {
            temperature = 200D;
            remaining = 0;
            needsTrigger = demand == 0;
            return output = demand;
        }
        if (demand == 0) {
            remaining = 0;
            needsTrigger = true;
        }
        if (!needsTrigger && remaining > 0 && demand > 0) {
            output = demand;
            remaining--;
            // Each burst tick cools by 80 / pulse, floored at 120: with pulse 40 that is 2 per
            // tick, so a full burst takes 200 down to 120.
            if (realistic) temperature = Math.max(120D, temperature - 80D / pulse);
            if (remaining == 0) needsTrigger = true;
        } else if (realistic) temperature = Math.min(200D, temperature + 180D / Math.max(1, period));
        return output;
    }

    public int status(boolean realistic, boolean enabled, int fluid) {
        // Returns 0 when off or out of fluid, 3 while emitting, 2 when ready, and 1 otherwise.
        return !this.enabled || !enabled || fluid <= 0 ? 0 : output > 0 ? 3 : ready(realistic, enabled, fluid) ? 2 : 1;
    }
}
