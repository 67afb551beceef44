// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import net.minecraft.world.item.Item;
public class DiscCaseItem extends Item { public DiscCaseItem(Item.Properties p){super(p);} }
