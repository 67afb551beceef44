/*
 * Registers the fluid plant block, its casing, items, block entity, menu and fluids, and attaches
 * energy and fluid capabilities to them. The static block runs after the field initialisers above,
 * registering four water canisters and three custom fluids. FLUIDS lists vanilla water first, then
 * the source form of each custom fluid in order. init must receive the event bus so capability
 * registration and the plant tests are hooked.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler;

/** Fluid plant registrations and transfer capabilities. */
public final class PlantContent {
    public static final DeferredBlock<FluidPlantBlock> BLOCK =
            ClubLights.BLOCKS.registerBlock("fluid_plant", FluidPlantBlock::new, p -> p.strength(4f).noOcclusion()
                    .pushReaction(PushReaction.BLOCK));
    public static final DeferredBlock<FluidPlantCasingBlock> CASING =
            ClubLights.BLOCKS.registerBlock("fluid_plant_casing", FluidPlantCasingBlock::new, p -> p.strength(4f)
                    .pushReaction(PushReaction.BLOCK));
    /**
     * The item named fluid_plant places the casing block, not BLOCK.
     */
    public static final DeferredItem<BlockItem> ITEM =
            ClubLights.ITEMS.registerItem("fluid_plant", p -> new BlockItem(CASING.get(), p));
    public static final DeferredItem<Item> FILTER = ClubLights.ITEMS.registerItem("water_filter",
            p -> new Item(p.durability(2000)));
    public static final List<DeferredItem<WaterCanisterItem>> WATER = new ArrayList<>();
    /**
     * The block entity type is bound to BLOCK alone, so only that block hosts a FluidPlantEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidPlantEntity>> ENTITY =
            ClubLights.ENTITIES.register("fluid_plant", () -> new BlockEntityType<>(FluidPlantEntity::new, BLOCK.get()));
    public static final DeferredHolder<MenuType<?>, MenuType<FluidPlantMenu>> MENU =
            ClubLights.MENUS.register("fluid_plant", () -> IMenuTypeExtension.create(FluidPlantMenu::new));
    public static final List<Supplier<Fluid>> FLUIDS = new ArrayList<>();

    static {
        // One canister each for 2, 5, 10 and 15, the number passed to WaterCanisterItem and used
        // in the item name.
        for (int l : new int[] {2, 5, 10, 15})
            WATER.add(ClubLights.ITEMS.registerItem("water_canister_" + l + "l",
                    p -> new WaterCanisterItem(p, l)));
        FLUIDS.add(() -> Fluids.WATER);
        for (String n : new String[] {"filtered_water", "pumpkin_oil", "fluid_base"}) {
            var type = FogFluids.TYPES.register(n,
                    () -> new FluidType(FluidType.Properties.create()) {});
            // Source and flowing fluids each need suppliers for both, but neither exists until
            // registered; the references are filled right after registration and read only when
            // the property suppliers are called.
            var src = new AtomicReference<Supplier<Fluid>>();
            var flow = new AtomicReference<Supplier<Fluid>>();
            Supplier<BaseFlowingFluid.Properties> properties =
                    () -> new BaseFlowingFluid.Properties(type, () -> src.get().get(), () -> flow.get().get());
            var source = FogFluids.FLUIDS.register(n, () -> new BaseFlowingFluid.Source(properties.get()));
            var flowing = FogFluids.FLUIDS.register("flowing_" + n, () -> new BaseFlowingFluid.Flowing(properties.get()));
            src.set(() -> source.get());
            flow.set(() -> flowing.get());
            FLUIDS.add(() -> source.get());
        }
    }

    public static void init(IEventBus bus) {
        bus.addListener(PlantContent::capabilities);
        bus.addListener(FluidPlantTests::register);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // Energy queries on the plant block resolve to the entity at its root position; only BLOCK
        // is registered, not CASING.
        event.registerBlock(Capabilities.Energy.BLOCK, (level, pos, state, entity, side) -> {
            BlockPos root = FluidPlantBlock.root(pos, state);
            // With the root's chunk unloaded no handler is returned, so the query never reads a
            // block entity there.
            if (!level.hasChunkAt(root)) return null;
            return level.getBlockEntity(root) instanceof FluidPlantEntity plant ? plant.power : null;
        }, BLOCK.get());
        // Each canister gets an item-backed fluid handler whose capacity comes from the stack and
        // whose contents sit in FogFluids.CONTENT.
        for (var canister : WATER)
            event.registerItem(Capabilities.Fluid.ITEM, (stack, access) -> new ItemAccessFluidHandler(access,
                    FogFluids.CONTENT.get(), WaterCanisterItem.capacity(stack)) {
                @Override public boolean isValid(int tank, FluidResource resource) {
                    // Adds a vanilla-water-only rule on top of the base validity check.
                    return super.isValid(tank, resource) && resource.is(Fluids.WATER);
                }
            }, canister.get());
    }
}
