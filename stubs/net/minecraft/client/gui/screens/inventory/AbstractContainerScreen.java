// Stand-in of the host (net.minecraft.client.gui.screens.inventory): a screen showing a menu in a centred image.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    public T menu;
    public int imageWidth;
    public int imageHeight;
    public int leftPos;
    public int topPos;
    public int titleLabelX = 8;
    public int titleLabelY = 6;
    public int inventoryLabelX = 8;
    public int inventoryLabelY;
    private final Component playerInventoryTitle;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        super.tick();
        containerTick();
    }

    protected void containerTick() {}

    // Labels are drawn relative to the image's top-left corner; the mouse position stays absolute.
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Beyond the widgets, only the two labels are drawn here; the real screen also draws its
        // background image, slots, items and tooltips, and this stub handles no slot clicks.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    // Closing the screen closes the menu on the server too.
    @Override
    public void onClose() {
        if (minecraft.getConnection() != null) minecraft.getConnection().closeContainer();
        super.onClose();
    }
}
