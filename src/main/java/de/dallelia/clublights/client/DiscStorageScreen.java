// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights.client;
import net.minecraft.world.entity.player.Inventory; import net.minecraft.network.chat.Component; import de.dallelia.clublights.DiscStorageMenu;
public class DiscStorageScreen extends AdaptiveContainerScreen<DiscStorageMenu> { public DiscStorageScreen(DiscStorageMenu m, Inventory i, Component t) { super(m, i, t, 176, 166); }
  @Override protected void drawBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int x, int y, float d) {} }
