// Stand-in of the host (net.minecraft.world.level.block.state.properties): a property over some constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.Direction;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, List<T> values) {
        return new EnumProperty<>(name, type, values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return create(name, type, List.of(type.getEnumConstants()));
    }

    @Override public List<T> getPossibleValues() { return values; }

    /**
     * Names come from Direction.getName or the lowercased constant name, whereas the game's
     * EnumProperty uses each value's serialized name.
     */
    @Override public String getName(T value) {
        return value instanceof Direction d ? d.getName() : value.name().toLowerCase(Locale.ROOT);
    }
}
