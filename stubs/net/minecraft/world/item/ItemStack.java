// Stand-in of the host (net.minecraft.world.item): a count of an item with its data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.FuelValues;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    // Saved form: {id, count, components: {<component id>: value}}; the optional form also takes the empty stack.
    public static final Codec<ItemStack> CODEC = codec(Codec.STRING.fieldOf("id"));
    public static final Codec<ItemStack> OPTIONAL_CODEC = codec(Codec.STRING.optionalFieldOf("id", "minecraft:air"));

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>()); }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
        this.components = components;
    }

    private static Codec<ItemStack> codec(MapCodec<String> id) {
        return RecordCodecBuilder.create(instance -> instance.group(
                id.forGetter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
                CompoundTag.CODEC.optionalFieldOf("components", new CompoundTag()).forGetter(ItemStack::componentTag)
        ).apply(instance, ItemStack::decoded));
    }

    private CompoundTag componentTag() {
        CompoundTag tag = new CompoundTag();
        components.forEach((type, value) -> {
            if (type.codec() != null) tag.put(type.toString(), encode(type, value));
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    private static ItemStack decoded(String id, int count, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        // Air or a count below 1 decodes to the empty stack here, unlike the game's non-optional
        // codec, which fails on both.
        if (item == null || item == Items.AIR || count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(item, count);
        for (DataComponentType<?> type : DataComponents.all()) {
            String key = type.toString();
            if (type.codec() != null && tag.contains(key))
                stack.components.put(type, type.codec().fieldOf(key).codec().parse(NbtOps.INSTANCE, tag).getOrThrow());
        }
        return stack;
    }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        return isEmpty() || count <= 0 ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    // Players with infinite materials keep their stack.
    public void consume(int amount, Player player) {
        if (player == null || !player.isCreative()) shrink(amount);
    }

    public ItemStack consumeAndReturn(int amount, Player player) {
        ItemStack part = copyWithCount(amount);
        consume(amount, player);
        return part;
    }

    /**
     * Reads the item's own limit, so a max stack size component on the stack is ignored here,
     * unlike the game; getMaxDamage below does the same with the max damage component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    /**
     * Clamps only at 0, unlike the game, which also caps the damage at the stack's max damage.
     */
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }

    public int getMaxDamage() { return getItem().getMaxDamage(); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(getItem().getDescriptionId());
    }

    // What shows when the mouse rests on the stack: its name, then the item's own lines.
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Gives only the name and the item's own lines, unlike the game, which also adds lines for
        // components such as enchantments.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    // Returns the previous value.
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public ItemStackTemplate getCraftingRemainder() {
        Item remainder = getItem().getCraftingRemainder();
        return remainder == null ? null : new ItemStackTemplate(remainder);
    }

    /**
     * Ignores both arguments and reads the fixed table in Items, unlike the game, where the burn
     * time comes from the given fuel values.
     */
    public int getBurnTime(RecipeType type, FuelValues fuelValues) { return Items.burnTime(getItem()); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
