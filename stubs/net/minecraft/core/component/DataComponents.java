// Stand-in of the host (net.minecraft.core.component): generated skeleton.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public class DataComponents {
    public static DataComponentType<ItemContainerContents> CONTAINER;
    public static DataComponentType<CustomData> CUSTOM_DATA;
    public static DataComponentType<Component> CUSTOM_NAME;
    public DataComponents() {}
}
