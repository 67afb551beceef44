/*
 * registers three fog fluids, each a source and a flowing form sharing one fluid type, plus a data
 * component that stores a canister's fluid. it also registers blank 5 l and 10 l canisters and a
 * filled canister for each size and kind. the position of a name in NAMES is the kind index that
 * SOURCES and FILLED share, and the helpers below convert between stacks, capacities and kinds
 * through it. register hooks the deferred registers and the capability listener onto the event
 * bus. the block's tank and every canister are then exposed as fluid handlers.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class FogFluids {
	public static final DeferredRegister<FluidType> TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "clublights");
	public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "clublights");
	public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(
			Registries.DATA_COMPONENT_TYPE, "clublights");
	/**
	 * persisted and synced to clients, so canister contents survive saving and show on the client.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> CONTENT =
			COMPONENTS.register("fog_fluid", () -> DataComponentType.<SimpleFluidContent>builder()
					.persistent(SimpleFluidContent.CODEC).networkSynchronized(SimpleFluidContent.STREAM_CODEC).build());

	/**
	 * kind indices follow this order: 0 standard, 1 quick, 2 heavy.
	 */
	public static final String[] NAMES = {"standard", "quick", "heavy"};
	public static final List<DeferredHolder<Fluid, BaseFlowingFluid.Source>> SOURCES = new ArrayList<>();

	public static final DeferredItem<Item> CAN5;
	public static final DeferredItem<Item> CAN10;
	/** filled canisters: 5 l kinds first, then 10 l kinds. */
	public static final List<DeferredItem<Item>> FILLED;

	static {
		for (var name : NAMES) {
			var type = TYPES.register("fog_" + name, () -> new FluidType(FluidType.Properties.create()
					.density(1050).viscosity(1200)) {});
			// the properties need both holders, so the references are filled after registering and
			// read lazily when the fluids are built.
			var source = new AtomicReference<DeferredHolder<Fluid, BaseFlowingFluid.Source>>();
			var flow = new AtomicReference<DeferredHolder<Fluid, BaseFlowingFluid.Flowing>>();
			Supplier<BaseFlowingFluid.Properties> properties =
					() -> new BaseFlowingFluid.Properties(type, () -> source.get().get(), () -> flow.get().get());
			source.set(FLUIDS.register("fog_" + name, () -> new BaseFlowingFluid.Source(properties.get())));
			flow.set(FLUIDS.register("flowing_fog_" + name, () -> new BaseFlowingFluid.Flowing(properties.get())));
			SOURCES.add(source.get());
		}
		CAN5 = ClubLights.ITEMS.registerItem("fog_canister_5l", p -> new FogCanisterItem(p.stacksTo(16)));
		CAN10 = ClubLights.ITEMS.registerItem("fog_canister_10l", p -> new FogCanisterItem(p.stacksTo(16)));
		FILLED = new ArrayList<>();
		// FILLED gets indices 0 to 2 for the 5 l kinds and 3 to 5 for the 10 l kinds; crafting
		// with one leaves a blank can of the same size.
		for (var size : new int[]{5, 10}) {
			for (var name : NAMES) {
				FILLED.add(ClubLights.ITEMS.registerItem("fog_canister_" + size + "l_" + name,
						p -> new FogCanisterItem((size == 5 ? p.craftRemainder(CAN5.get()) : p.craftRemainder(CAN10.get())).stacksTo(1))));
			}
		}
	}

	public static boolean accepted(FluidResource resource) {
		// matches on fluid type, so flowing forms are accepted too.
		return SOURCES.stream().anyMatch(source -> resource.is(source.get().getFluidType()));
	}

	public static int kind(FluidResource resource) {
		// unmatched resources fall back to kind 0.
		for (var i = 0; i < 3; i++) if (resource.is(SOURCES.get(i).get().getFluidType())) return i;
		return 0;
	}

	public static int capacity(ItemStack stack) {
		if (stack.is(CAN5.get())) return 5000;
		if (stack.is(CAN10.get())) return 10000;
		for (var i = 0; i < FILLED.size(); i++) {
			if (stack.is(FILLED.get(i).get())) return i < 3 ? 5000 : 10000;
		}
		return 0;
	}

	/**
	 * a full canister holds litres times 1000 ml, so filled(10, 2) gives a heavy 10 l canister
	 * with 10000.
	 */
	public static ItemStack filled(int litres, int kind) {
		return contained(litres, kind, litres * 1000);
	}

	public static ItemStack contained(int litres, int kind, int amount) {
		// any size other than 5 picks the 10 l row: 10 l quick is index 3 + 1 = 4.
		var out = new ItemStack(FILLED.get((litres == 5 ? 0 : 3) + kind).get());
		out.set(CONTENT.get(), SimpleFluidContent.copyOf(new FluidStack(SOURCES.get(kind).get(), amount)));
		return out;
	}

	public static String volume(int amount) {
		// the root locale keeps a dot as separator: 2500 gives "2.50 L (2500 ml)".
		return String.format(Locale.ROOT, "%.2f L (%d ml)", amount / 1000.0, amount);
	}

	public static void register(IEventBus bus) {
		FogCanisterRecipe.SERIALIZERS.register(bus);
		TYPES.register(bus);
		FLUIDS.register(bus);
		COMPONENTS.register(bus);
		bus.addListener(FogFluids::capabilities);
	}

	private static void capabilities(RegisterCapabilitiesEvent event) {
		// the tank is offered on every side, since the side is ignored.
		event.registerBlockEntity(Capabilities.Fluid.BLOCK, ClubLights.FOG_ENTITY.get(), (entity, side) -> entity.tank);
		List<DeferredItem<Item>> items = new ArrayList<>(FILLED);
		items.add(CAN5);
		items.add(CAN10);
		// each canister gets a handler sized by its own item's capacity.
		for (var item : items) event.registerItem(Capabilities.Fluid.ITEM, (stack, access) -> new ItemAccessFluidHandler(access, CONTENT.get(), capacity(stack)) {
			@Override
			public boolean isValid(int slot, FluidResource resource) {
				// only single canisters accept fluid.
				return access.getAmount() == 1 && super.isValid(slot, resource) && FogFluids.accepted(resource);
			}

			@Override
			protected ItemResource update(ItemResource current, int slot, FluidResource resource, int amount) {
				// each change rebuilds the item, so an emptied canister becomes a blank can and a
				// filled one becomes the item for its kind and amount.
				return ItemResource.of(amount <= 0 ? new ItemStack(FogFluids.capacity(stack) == 5000 ? FogFluids.CAN5.get() : FogFluids.CAN10.get())
						: FogFluids.contained(FogFluids.capacity(stack) / 1000, FogFluids.kind(resource), amount));
			}
		}, item.get());
	}
}
