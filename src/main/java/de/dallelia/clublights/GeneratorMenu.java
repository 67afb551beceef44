// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
public class GeneratorMenu extends AbstractContainerMenu {
  public GeneratorMenu(int id, Inventory inv){this(id,inv,null);}
  public GeneratorMenu(int id, Inventory inv, UtilityEntity e){super(ClubLights.GENERATOR_MENU.get(),id);}
  public int energy(){return 0;} public int burnTicks(){return 0;} public int burnTotal(){return 1;} public boolean on(){return false;}
  @Override public ItemStack quickMoveStack(Player p,int i){return ItemStack.EMPTY;} @Override public boolean stillValid(Player p){return true;}
}
