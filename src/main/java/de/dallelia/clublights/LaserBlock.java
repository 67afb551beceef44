// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import net.minecraft.world.level.block.state.BlockBehaviour;
public class LaserBlock extends HeadBlock { public LaserBlock(BlockBehaviour.Properties p){super(p);} }
