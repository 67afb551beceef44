/*
 * Holds a console's power switch and boot timer. After the console is switched on with supply, or
 * supply returns while it is on, ready stays false until bootTicks ticks have passed.
 */
package de.dallelia.clublights;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ConsolePower {
public boolean on=true,hadSupply=true;public long bootStart=-1;public int bootTicks;
public ConsolePower(int ticks){bootTicks=ticks;}
public boolean ready(long now){return on&&hadSupply&&(bootStart<0||now-bootStart>=bootTicks);}
public void toggle(long now,boolean supply){on=!on;bootStart=on&&supply?now:-1;hadSupply=supply;}
/**
 * Returns true when the boot start has changed. Losing supply clears it, and regaining supply
 * while on restarts it at now.
 */
public boolean tick(long now,boolean supply){long before=bootStart;if(on&&supply&&!hadSupply)bootStart=now;if(!supply)bootStart=-1;hadSupply=supply;return before!=bootStart;}
public void save(ValueOutput out){out.putBoolean("console_on",on);out.putLong("console_boot",bootStart);out.putBoolean("console_supply",hadSupply);}
public void load(ValueInput in){on=in.getBooleanOr("console_on",true);bootStart=in.getLongOr("console_boot",-1);hadSupply=in.getBooleanOr("console_supply",true);}
}
