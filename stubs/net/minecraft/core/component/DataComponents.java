// Stand-in of the host (net.minecraft.core.component): the vanilla item data components, registered under minecraft ids.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.Collection;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    // Names are kept as their text.
    public static final DataComponentType<Component> CUSTOM_NAME =
            register("custom_name", Codec.STRING.xmap(Component::literal, Component::getString));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", ItemContainerContents.CODEC);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);

    // Every registered type, the vanilla ones included once this class is loaded.
    public static Collection<DataComponentType<?>> all() { return BuiltInRegistries.DATA_COMPONENT_TYPE.values(); }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
