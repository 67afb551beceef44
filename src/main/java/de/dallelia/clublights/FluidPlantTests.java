/*
 * Game tests for the fluid plant multiblock. They are registered only when the system property
 * clublights.infrastructureTests is true. Every test runs in the shared infrastructure_large
 * structure. Most tests place a controller through setup and drive it by calling step directly
 * through steps, rather than waiting for game ticks, then check tank contents by index with
 * amount. The other tests build the multiblock from casings, round-trip saves including older tag
 * layouts, exercise the item fluid capability, export to chests and check the menu.
 */
package de.dallelia.clublights;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Each test body is a private static method taking the helper, and it must end with succeed,
 * either directly or from a delayed task as automaticAssembly does.
 */
public final class FluidPlantTests {
  public static void register(RegisterGameTestsEvent e) {
    // Boolean.getBoolean is true only when the property equals "true" ignoring case; otherwise
    // none of the eleven tests below are registered.
    if (!Boolean.getBoolean("clublights.infrastructureTests")) return;
    test(e, "plant_production", FluidPlantTests::production);
    test(e, "plant_structure", FluidPlantTests::structure);
    test(e, "plant_storage", FluidPlantTests::storage);
    test(e, "plant_filling", FluidPlantTests::filling);
    test(e, "plant_buffers", FluidPlantTests::buffers);
    test(e, "plant_output", FluidPlantTests::output);
    test(e, "plant_assembly", FluidPlantTests::assembly);
    test(e, "plant_auto_assembly", FluidPlantTests::automaticAssembly);
    test(e, "plant_stored_water", FluidPlantTests::storedWater);
    test(e, "plant_buffer_upgrade", FluidPlantTests::bufferUpgrade);
    test(e, "plant_water_split", FluidPlantTests::waterSplit);
  }

  /**
   * Registers one environment and one test under the same clublights identifier, so every test
   * gets its own environment but the same structure and TestData settings.
   */
  private static void test(RegisterGameTestsEvent e, String name, Consumer<GameTestHelper> run) {
    Identifier id = Identifier.fromNamespaceAndPath("clublights", name);
    Holder<TestEnvironmentDefinition<?>> env = e.registerEnvironment(id);
    e.registerTest(id, new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id),
      new TestData<>(env, Identifier.fromNamespaceAndPath("clublights", "infrastructure_large"), 100, 0, true)) {
      @Override
      public void run(GameTestHelper helper) {
        // The anonymous instance only forwards the helper, so a test's behaviour lies entirely in
        // the method passed as run.
        run.accept(helper);
      }
    });
  }

  /**
   * Places a plant at relative (10, 2, 3) and sets its power to 40000, so tests start powered;
   * tests that need an unpowered machine set power to 0 afterwards.
   */
  private static FluidPlantEntity setup(GameTestHelper h) {
    h.setBlock(10, 2, 3, PlantContent.BLOCK.get());
    FluidPlantEntity m = h.getBlockEntity(new BlockPos(10, 2, 3), FluidPlantEntity.class);
    m.power.set(40000);
    return m;
  }

  /**
   * Advances the machine n times without game ticks. Before each call lastUse is set to
   * Long.MIN_VALUE, so each manual step starts from the same lastUse value rather than the one the
   * previous step left. The cast needs the entity to have a level, which is why loaded copies get
   * setLevel before stepping.
   */
  private static void steps(FluidPlantEntity m, int n) {
    for (int i = 0; i < n; i++) {
      m.power.lastUse = Long.MIN_VALUE;
      m.step((ServerLevel) m.getLevel());
    }
  }

  private static void bufferUpgrade(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    // Tanks 4 to 9 receive these amounts in order: tank 5 gets 200, tank 6 gets 300 and tank 9
    // gets 6789.
    int[] amounts = {1234, 200, 300, 4567, 5678, 6789};
    for (int i = 0; i < 6; i++) m.add(4 + i, amounts[i]);
    CompoundTag saved = m.saveWithFullMetadata(h.getLevel().registryAccess());
    // Replaces station_buffers with a tag holding only a six-entry stacks list, each encoded with
    // FluidStack.OPTIONAL_CODEC from the buffer's resource at its original amount. This reproduces
    // a save made before the seventh buffer existed.
    CompoundTag oldBuffers = new CompoundTag();
    ListTag entries = new ListTag();
    for (int i = 0; i < 6; i++) {
      entries.add(FluidStack.OPTIONAL_CODEC.encodeStart(NbtOps.INSTANCE, m.buffers.getResource(i).toStack(amounts[i])).getOrThrow());
    }
    oldBuffers.put("stacks", entries);
    saved.put("station_buffers", oldBuffers);
    // loadStatic builds a new entity from the tag with no level attached, so setLevel must come
    // before any step.
    FluidPlantEntity restored = (FluidPlantEntity) BlockEntity.loadStatic(m.getBlockPos(), m.getBlockState(), saved, h.getLevel().registryAccess());
    h.assertTrue(restored.buffers.size() == 7 && restored.amount(10) == 0, "six-buffer save expands with empty seventh processor-water tank");
    for (int i = 0; i < 6; i++) h.assertTrue(restored.amount(4 + i) == amounts[i], "all existing fluid quantities survive upgrade");
    restored.setLevel(h.getLevel());
    restored.power.set(40000);
    restored.temperature = 1800;
    restored.switches = 4;
    // Tank 10 is empty, so the processor has no water of its own; after ten steps the oil in tank
    // 5 and the water in tank 4 must be unchanged.
    steps(restored, 10);
    h.assertTrue(restored.amount(5) == 200 && restored.amount(4) == 1234 && restored.amount(10) == 0,
      "upgraded processor never draws water backwards from mixer");
    // The 200 added to tank 1 gives distribution water to pass on. After 62 steps tank 5 falls
    // from 200 to 100, and tanks 3 and 6 together rise from 300 to 500: 100 oil becomes 200 base.
    restored.add(1, 200);
    steps(restored, 62);
    h.assertTrue(restored.amount(5) == 100 && restored.amount(3) + restored.amount(6) == 500,
      "upgraded machine ticks and produces base without an index crash");
    // A second save and load checks that the seven-slot layout is written back as seven slots and
    // that tank 9 keeps its untouched 6789.
    FluidPlantEntity again = (FluidPlantEntity) BlockEntity.loadStatic(
      restored.getBlockPos(), restored.getBlockState(), restored.saveWithFullMetadata(h.getLevel().registryAccess()),
      h.getLevel().registryAccess());
    h.assertTrue(again.buffers.size() == 7 && again.amount(10) == restored.amount(10) && again.amount(9) == 6789,
      "upgraded tank layout remains stable after save and reload");
    h.succeed();
  }

  /**
   * Three phases. Oil and mixer water without processor water give no base. Then 200 in tank 10
   * gives base. Finally nothing moves without power.
   */
  private static void storedWater(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    m.add(4, 200);
    m.add(5, 200);
    m.temperature = 1800;
    m.switches = 4;
    steps(m, 61);
    h.assertTrue(m.amount(5) == 200 && m.amount(4) == 200 && m.amount(10) == 0 && m.amount(3) + m.amount(6) == 0,
      "processor does not borrow water from mixer");
    // With 200 in tank 10, 120 steps use all 200 oil and all 200 processor water and yield 400
    // base. That is twice the 100 oil plus 100 water to 200 base batch, while tank 4 keeps its
    // 200.
    m.add(10, 200);
    steps(m, 120);
    h.assertTrue(m.amount(5) == 0 && m.amount(3) + m.amount(6) == 400 && m.amount(10) == 0 && m.amount(4) == 200,
      "processor uses own stored water with filter off and leaves mixer untouched");

    m.add(1, 100);
    m.add(5, 100);
    // At power 0 the 100 waiting in tank 1 and the 100 oil must both stay in place for ten steps.
    m.power.set(0);
    steps(m, 10);
    h.assertTrue(m.amount(1) == 100 && m.amount(4) == 200 && m.amount(10) == 0 && m.amount(5) == 100,
      "no power means no distribution or processing");
    h.succeed();
  }

  /**
   * Each phase puts 100 into tank 1 and checks where a single step sends it, covering an even
   * split, one full recipient, both full, partial room and the other recipient full.
   */
  private static void waterSplit(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    m.add(1, 100);
    steps(m, 1);
    h.assertTrue(m.amount(1) == 0 && m.amount(10) == 50 && m.amount(4) == 50,
      "100ml divides into 50ml processor and 50ml mixer");

    // 50 + 9950 fills tank 10 to 10000, so the next 100 must all go to tank 4, giving 50 + 100 =
    // 150.
    m.add(10, 9950);
    m.add(1, 100);
    steps(m, 1);
    h.assertTrue(m.amount(10) == 10000 && m.amount(4) == 150 && m.amount(1) == 0,
      "full processor redirects entire batch to mixer");

    // 150 + 49850 fills tank 4 to 50000; with both recipients full the 100 has nowhere to go and
    // stays in tank 1.
    m.add(4, 49850);
    m.add(1, 100);
    steps(m, 1);
    h.assertTrue(m.amount(1) == 100 && m.amount(10) == 10000 && m.amount(4) == 50000,
      "two full recipients retain water in filter");

    // Writes buffer slots directly; slot 6 holds tank 10 and slot 0 holds tank 4. At 9990 and
    // 49910 they have 10 and 90 free, which together is exactly the 100 waiting in tank 1.
    m.buffers.set(6, FluidResource.of(FluidPlantEntity.fluid(10)), 9990);
    m.buffers.set(0, FluidResource.of(FluidPlantEntity.fluid(4)), 49910);
    steps(m, 1);
    h.assertTrue(m.amount(1) == 0 && m.amount(10) == 10000 && m.amount(4) == 50000,
      "near-full tanks receive 10 and 90ml without losing overflow");

    // Emptying slot 6 empties tank 10 while tank 4 stays full at 50000, so the whole next 100 goes
    // to tank 10.
    m.buffers.set(6, FluidResource.EMPTY, 0);
    m.add(1, 100);
    steps(m, 1);
    h.assertTrue(m.amount(10) == 100 && m.amount(4) == 50000 && m.amount(1) == 0,
      "full mixer redirects entire batch to processor");
    h.succeed();
  }

  private static void production(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    ItemStack water = new ItemStack(PlantContent.WATER.get(1).get());
    // Sets the canister's content to 2000; fillWater returns the amount actually moved, which must
    // be all 2000.
    WaterCanisterItem.amount(water, 2000);
    h.assertTrue(m.fillWater(water) == 2000 && m.amount(0) == 2000 && WaterCanisterItem.amount(water) == 0,
      "partial water canister transfers actual contents");
    // 2000 + 97500 = 99500 leaves 500 free below the 100000 limit. fillWater must move 500 and
    // leave 1500 in the canister, after which tank 0 is exactly 100000.
    m.add(0, 97500);
    WaterCanisterItem.amount(water, 2000);
    h.assertTrue(m.fillWater(water) == 500 && WaterCanisterItem.amount(water) == 1500,
      "100L raw water limit preserves remainder");

    // With switch 1 and a new filter, ten steps take 100 from tank 0 (100000 to 99900). The whole
    // 100 must show up across tanks 1, 4 and 10, with filter damage 1 of a maximum of 2000.
    m.filter = new ItemStack(PlantContent.FILTER.get());
    m.switches = 1;
    steps(m, 10);
    h.assertTrue(m.amount(0) == 99900 && m.amount(1) + m.amount(4) + m.amount(10) == 100
        && m.filter.getDamageValue() == 1 && m.filter.getMaxDamage() == 2000,
      "filter doubles lifetime without changing water yield");

    // With switch 2, a pumpkin is consumed for 100 across tanks 2 and 5, then seeds add 10 for a
    // total of 110.
    m.switches = 2;
    m.pumpkin = new ItemStack(Items.PUMPKIN);
    steps(m, 40);
    h.assertTrue(m.amount(2) + m.amount(5) == 100 && m.pumpkin.isEmpty(), "pumpkin yields 100ml in separate oil buffers");
    m.pumpkin = new ItemStack(Items.PUMPKIN_SEEDS);
    steps(m, 40);
    h.assertTrue(m.amount(2) + m.amount(5) == 110, "seed yields 10ml");

    // Water across tanks 1, 4 and 10 is 100 + 100 = 200 before. After 61 steps tank 5 drops from
    // 110 to 10, water falls to 100 and base reaches 200, so one batch takes 100 oil and 100
    // water.
    m.temperature = 1800;
    m.switches = 4;
    m.add(1, 100);
    steps(m, 61);
    h.assertTrue(m.amount(5) == 10 && m.amount(1) + m.amount(4) + m.amount(10) == 100
        && m.amount(3) + m.amount(6) == 200, "processor uses its own oil and exports base");

    // Water becomes 100 + 1000 = 1100. After 40 mixer steps it is 1020 and tank 6 ends at 180. The
    // 100 of stock in tank 7 therefore used 80 water plus base, while the filler switch is off and
    // the canister stays empty.
    m.add(4, 1000);
    m.switches = 8;
    steps(m, 40);
    h.assertTrue(m.amount(7) == 100 && m.amount(1) + m.amount(4) + m.amount(10) == 1020
        && m.amount(6) == 180 && m.canister.isEmpty(), "mixer produces stock independently of filler or canister");

    // Variants 1 and 2 must each put 100 into tanks 8 and 9, separate from tank 7.
    for (int k : new int[] { 1, 2 }) {
      m.variant = k;
      steps(m, 40);
      h.assertTrue(m.amount(7 + k) == 100, "each mixture has its own tank");
    }

    // With only switch 4 on and nothing left to process, ten steps must still use at least 400
    // energy, an average of 40 per step.
    m.switches = 4;
    int before = m.power.getAmountAsInt();
    steps(m, 10);
    h.assertTrue(before - m.power.getAmountAsInt() >= 400, "idle heater keeps consuming energy");

    // With the mixer on but power at 0, fifty steps must leave tank 9 unchanged.
    m.switches = 8;
    m.power.set(0);
    int stock = m.amount(9);
    steps(m, 50);
    h.assertTrue(m.amount(9) == stock, "no energy means no mixing");
    // Samples 1001 evenly spaced values from 0 to 1 and checks, for both seed and non-seed
    // material, that 0.81 plus the material height stays below the plate position.
    for (int i = 0; i <= 1000; i++) {
      float plate = FluidPlantAnimation.plate(i / 1000f);
      for (boolean seed : new boolean[] { true, false }) {
        h.assertTrue(0.81f + FluidPlantAnimation.height(plate, seed) < plate,
          "compressed material never intersects press plate");
      }
    }
    h.succeed();
  }

  private static void filling(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    // Sixteen empty 5L canisters with only switch 16 on.
    m.canister = new ItemStack(FogFluids.CAN5.get(), 16);
    m.switches = 16;
    // 4900 is 100 short of the 5000 one canister needs, so twenty steps must reserve nothing.
    m.add(7, 4900);
    steps(m, 20);
    h.assertTrue(m.canister.getCount() == 16 && m.workingCanister.isEmpty() && m.amount(7) == 4900,
      "does not start without a full canister quantity");
    // At 5000 a single step must take one canister into workingCanister and drain tank 7 to 0 in
    // the same step.
    m.add(7, 100);
    steps(m, 1);
    h.assertTrue(m.canister.getCount() == 15 && !m.workingCanister.isEmpty() && m.amount(7) == 0,
      "reserves exactly one canister and full 5L atomically");
    // The first toggle of index 4 is expected to stop fill progress; the second toggle resumes it.
    m.toggle(4);
    int progress = m.fillProgress;
    steps(m, 10);
    h.assertTrue(m.fillProgress == progress && m.canister.getCount() == 15, "switching off pauses reserved fill without item loss");
    m.toggle(4);
    // One hundred steps must finish the reserved fill: one output holding 5000 and fifteen empty
    // canisters left.
    steps(m, 100);
    h.assertTrue(m.output.getCount() == 1 && m.output.get(FogFluids.CONTENT.get()).getAmount() == 5000
        && m.canister.getCount() == 15 && m.workingCanister.isEmpty(), "one filled output and fifteen empty canisters survive");

    // Tank 7 holds 10000, enough for two fills, but the output slot is still occupied, so 200
    // steps must change nothing.
    m.add(7, 10000);
    steps(m, 200);
    h.assertTrue(m.amount(7) == 10000 && m.canister.getCount() == 15, "occupied output prevents another reservation");
    // Clearing the output allows exactly one fill: tank 7 goes from 10000 to 5000 and canisters
    // from 15 to 14, then the new output blocks the next fill.
    m.output = ItemStack.EMPTY;
    steps(m, 100);
    h.assertTrue(m.canister.getCount() == 14 && m.amount(7) == 5000 && !m.output.isEmpty(),
      "continues exactly one fill after output removed");

    // Switches to variant 1 with a fresh stack of 16 10L canisters; tank 8 at 9900 is 100 short of
    // one fill.
    m.output = ItemStack.EMPTY;
    m.fillVariant = 1;
    m.canister = new ItemStack(FogFluids.CAN10.get(), 16);
    m.add(8, 9900);
    steps(m, 10);
    h.assertTrue(m.canister.getCount() == 16 && m.workingCanister.isEmpty(),
      "10L canister also waits for full amount of selected mixture");
    // At 10000 the fill drains tank 8 to 0 and leaves tank 7 at the 5000 from the previous phase.
    m.add(8, 100);
    steps(m, 200);
    h.assertTrue(m.output.get(FogFluids.CONTENT.get()).getAmount() == 10000
        && m.canister.getCount() == 15 && m.amount(7) == 5000 && m.amount(8) == 0,
      "filler selects quick stock without touching standard");
    h.assertTrue(new ItemStack(FogFluids.CAN5.get()).getMaxStackSize() == 16
        && new ItemStack(FogFluids.CAN10.get()).getMaxStackSize() == 16
        && m.output.getMaxStackSize() == 1,
      "only empty fog canisters stack to sixteen");
    h.succeed();
  }

  private static void buffers(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    // A second plant at (12, 2, 3) with its own power is used only for the transfer check, so m
    // stays empty for the capacity check.
    h.setBlock(12, 2, 3, PlantContent.BLOCK.get());
    FluidPlantEntity other = h.getBlockEntity(new BlockPos(12, 2, 3), FluidPlantEntity.class);
    other.power.set(40000);
    // After ten steps the 1000 in tank 1 must be split between tanks 10 and 4 with tank 10 getting
    // some, while tanks 2 and 3 must each move their whole 1000 into tanks 5 and 6.
    other.add(1, 1000);
    other.add(2, 1000);
    other.add(3, 1000);
    steps(other, 10);
    h.assertTrue(other.amount(1) == 0 && other.amount(10) > 0 && other.amount(10) + other.amount(4) == 1000
        && other.amount(2) == 0 && other.amount(5) == 1000
        && other.amount(3) == 0 && other.amount(6) == 1000,
      "powered station buffers transfer conserved quantities automatically");

    // m's tanks are empty, so adding 200000 returns what each tank accepts, which must equal its
    // CAPACITIES entry; afterwards all eleven tanks are full.
    for (int i = 0; i < 11; i++) {
      h.assertTrue(m.add(i, 200000) == FluidPlantEntity.CAPACITIES[i],
        "each station tank has its own exact capacity");
    }
    h.assertTrue(m.amount(1) == 100000 && m.amount(4) == 50000
        && m.amount(2) == 5000 && m.amount(5) == 10000
        && m.amount(3) == 5000 && m.amount(6) == 10000, "water oil and base buffers are independent");
    // Tanks 7, 8 and 9 are full from the loop above, so canMix must be false for every variant
    // with the mixer switch on.
    for (int k = 0; k < 3; k++) {
      m.variant = k;
      m.switches = 8;
      h.assertTrue(!m.canMix(), "full selected 50L mixture tank stops mixing");
    }

    // Wraps a single empty 5L canister as slot 0 of a SimpleContainer, so the capability changes
    // the item through that container.
    SimpleContainer inventory = new SimpleContainer(new ItemStack(FogFluids.CAN5.get()));
    ItemAccess access = ItemAccess.forHandlerIndex(VanillaContainerWrapper.of(inventory), 0);
    FluidResource fluid = FluidResource.of(FogFluids.SOURCES.get(0).get());
    ResourceHandler<FluidResource> capability = access.getCapability(Capabilities.Fluid.ITEM);
    // The root transaction is committed, so the insert takes effect in the container.
    try (Transaction tx = Transaction.openRoot()) {
      h.assertTrue(capability.insert(0, fluid, 1000, tx) == 1000, "single empty canister accepts external fluid");
      tx.commit();
    }
    h.assertTrue(inventory.getItem(0).getMaxStackSize() == 1
        && inventory.getItem(0).get(FogFluids.CONTENT.get()).getAmount() == 1000,
      "external filling converts to nonstackable filled item");

    // The capability is fetched again because slot 0 now holds the filled item.
    ResourceHandler<FluidResource> filledCapability = access.getCapability(Capabilities.Fluid.ITEM);
    try (Transaction tx = Transaction.openRoot()) {
      h.assertTrue(filledCapability.extract(0, fluid, 1000, tx) == 1000,
        "external extraction preserves fluid amount");
      tx.commit();
    }
    h.assertTrue(inventory.getItem(0).is(FogFluids.CAN5.get())
        && inventory.getItem(0).getMaxStackSize() == 16,
      "external emptying restores stackable empty item");

    // Replaces the slot with a stack of 16 and asks for 16000. The insert must return 0, and the
    // transaction closes without commit, so the count must stay 16.
    inventory.setItem(0, new ItemStack(FogFluids.CAN5.get(), 16));
    ResourceHandler<FluidResource> stacked = access.getCapability(Capabilities.Fluid.ITEM);
    try (Transaction tx = Transaction.openRoot()) {
      h.assertTrue(stacked.insert(0, fluid, 16000, tx) == 0,
        "external handler cannot turn sixteen empties into a stack of filled items");
    }
    h.assertTrue(inventory.getItem(0).getCount() == 16,
      "rejected stack fill loses no containers");
    h.succeed();
  }

  private static void output(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    for (Direction facing : Direction.Plane.HORIZONTAL) {
      // The root is the same in every orientation; setBlock replaces the previous controller with
      // one facing the new direction.
      BlockPos root = h.absolutePos(new BlockPos(12, 2, 12));
      l.setBlock(root, PlantContent.BLOCK.get().defaultBlockState().setValue(FluidPlantBlock.FACING, facing), 3);
      FluidPlantEntity m = (FluidPlantEntity) l.getBlockEntity(root);
      // The expected output block is seven blocks from the root, counter-clockwise of the facing.
      BlockPos target = root.relative(facing.getCounterClockWise(), 7);
      h.assertTrue(m.outputPosition().equals(target), "output follows right edge in all four orientations");
      // filled(5, 0) is a 5L canister whose second argument is the kind that kind later reads
      // back.
      m.output = FogFluids.filled(5, 0);
      l.setBlock(target, Blocks.AIR.defaultBlockState(), 3);
      m.exportOutput(l);
      h.assertTrue(m.output.getCount() == 1, "missing inventory retains canister");
      l.setBlock(target, Blocks.CHEST.defaultBlockState(), 3);
      ChestBlockEntity chest = (ChestBlockEntity) l.getBlockEntity(target);
      // Every slot holds 64 stone, so there is no free slot for the canister.
      for (int i = 0; i < chest.getContainerSize(); i++) chest.setItem(i, new ItemStack(Items.STONE, 64));
      m.exportOutput(l);
      h.assertTrue(m.output.getCount() == 1 && chest.getItem(13).is(Items.STONE), "full chest loses no canister and overwrites nothing");
      // Emptying slot 13 leaves it as the only slot the canister can go to.
      chest.setItem(13, ItemStack.EMPTY);
      m.exportOutput(l);
      h.assertTrue(m.output.isEmpty() && chest.getItem(13).getCount() == 1
          && chest.getItem(13).get(FogFluids.CONTENT.get()).getAmount() == 5000,
        "exactly one full canister enters available chest slot");
      // The output is already empty, so a second export must add nothing.
      m.exportOutput(l);
      h.assertTrue(chest.getItem(13).getCount() == 1, "repeated export cannot duplicate output");
      chest.clearContent();
      // A 10L canister of kind 2 goes into the cleared chest at slot 0, and its content is read
      // back as a FluidResource to check the kind.
      m.output = FogFluids.filled(10, 2);
      m.exportOutput(l);
      h.assertTrue(m.output.isEmpty() && chest.getItem(0).get(FogFluids.CONTENT.get()).getAmount() == 10000
          && FogFluids.kind(FluidResource.of(chest.getItem(0).get(FogFluids.CONTENT.get()).copy())) == 2,
        "automatic output preserves 10L heavy fluid contents");
      // Removes the chest without drops before the next orientation.
      l.destroyBlock(target, false);
    }
    h.succeed();
  }

  /**
   * The first thirteen parts are placed with setBlock alone. The fourteenth also gets setPlacedBy
   * with a null placer and a plant item, as ordinary placement would. The check runs two ticks
   * later, allowing recognition to be scheduled rather than immediate.
   */
  private static void automaticAssembly(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    BlockPos root = h.absolutePos(new BlockPos(12, 2, 12));
    for (int i = 0; i < 13; i++) {
      l.setBlock(FluidPlantBlock.part(root, Direction.NORTH, i), PlantContent.CASING.get().defaultBlockState(), 3);
    }
    BlockPos last = FluidPlantBlock.part(root, Direction.NORTH, 13);
    l.setBlock(last, PlantContent.CASING.get().defaultBlockState(), 3);
    PlantContent.CASING.get().setPlacedBy(l, last, l.getBlockState(last), null, new ItemStack(PlantContent.ITEM.get()));
    h.runAfterDelay(2, () -> {
      h.assertTrue(l.getBlockEntity(root) instanceof FluidPlantEntity,
        "scheduled recognition after ordinary placement forms the controller automatically");
      h.succeed();
    });
  }

  private static void assembly(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    BlockPos root = h.absolutePos(new BlockPos(12, 2, 12));
    // Drops are collected within 10 blocks of the root.
    AABB bounds = new AABB(root).inflate(10);
    h.assertTrue(PlantContent.ITEM.get().getBlock() == PlantContent.CASING.get(),
      "existing recipe item places a single casing, not an entire machine");
    for (Direction facing : Direction.Plane.HORIZONTAL) {
      BlockState casing = PlantContent.CASING.get().defaultBlockState().setValue(FluidPlantBlock.FACING, facing);
      for (int i = 0; i < 13; i++) l.setBlock(FluidPlantBlock.part(root, facing, i), casing, 3);
      BlockPos first = FluidPlantBlock.part(root, facing, 0);
      // Thirteen parts must not form, even when tryForm is called at part 0, and must not create a
      // block entity there.
      h.assertTrue(!FluidPlantCasingBlock.tryForm(l, first) && l.getBlockEntity(first) == null,
        "thirteen blocks do not form or create a controller");
      BlockPos last = FluidPlantBlock.part(root, facing, 13);
      l.setBlock(last, casing, 3);
      h.assertTrue(FluidPlantCasingBlock.tryForm(l, last), "complete 7x2x1 rectangle forms for every orientation");
      int entities = 0;
      for (int i = 0; i < 14; i++) {
        BlockPos q = FluidPlantBlock.part(root, facing, i);
        BlockState state = l.getBlockState(q);
        // Each formed part must carry its own index as PART and the chosen facing.
        h.assertTrue(state.is(PlantContent.BLOCK.get()) && state.getValue(FluidPlantBlock.PART) == i
            && state.getValue(FluidPlantBlock.FACING) == facing, "all fourteen owned parts use the chosen orientation");
        if (l.getBlockEntity(q) != null) entities++;
      }
      // Exactly one of the fourteen parts holds a block entity, and calling tryForm again on a
      // formed part must fail.
      h.assertTrue(entities == 1 && !FluidPlantCasingBlock.tryForm(l, last),
        "one controller only and formed blocks cannot be reused by another assembly");
      FluidPlantEntity m = (FluidPlantEntity) l.getBlockEntity(root);
      // Stored pumpkins and a working canister are set so the drop count below can check they come
      // out once.
      m.pumpkin = new ItemStack(Items.PUMPKIN, 3);
      m.workingCanister = FogFluids.filled(5, 2);
      l.destroyBlock(last, true);
      int remaining = 0;
      for (int i = 0; i < 14; i++) {
        if (l.getBlockState(FluidPlantBlock.part(root, facing, i)).is(PlantContent.CASING.get())) remaining++;
      }
      // Destroying part 13 removes it, so thirteen casings must remain and the controller must be
      // gone.
      h.assertTrue(remaining == 13 && l.getBlockEntity(root) == null,
        "breaking a part leaves exactly thirteen ordinary cubes and no controller");
      int drops = 0;
      int pumpkins = 0;
      int canisters = 0;
      // Each counted drop is discarded, so later scans and the next orientation start with no
      // items.
      for (ItemEntity entity : l.getEntitiesOfClass(ItemEntity.class, bounds)) {
        ItemStack item = entity.getItem();
        if (item.is(PlantContent.ITEM.get())) drops += item.getCount();
        if (item.is(Items.PUMPKIN)) pumpkins += item.getCount();
        // Any item with a positive capacity counts as a canister, filled or not.
        if (FogFluids.capacity(item) > 0) canisters += item.getCount();
        entity.discard();
      }
      h.assertTrue(drops == 1 && pumpkins == 3 && canisters == 1, "broken block and stored contents drop exactly once");
      l.setBlock(last, casing, 3);
      h.assertTrue(FluidPlantCasingBlock.tryForm(l, last),
        "replacing the missing cube reforms the same machine without free blocks");
      // Breaking the root must also leave thirteen casings; all fourteen positions are then set to
      // air so the next orientation builds on empty space.
      l.destroyBlock(root, true);
      remaining = 0;
      for (int i = 0; i < 14; i++) {
        BlockPos q = FluidPlantBlock.part(root, facing, i);
        if (l.getBlockState(q).is(PlantContent.CASING.get())) remaining++;
        l.setBlock(q, Blocks.AIR.defaultBlockState(), 3);
      }
      h.assertTrue(remaining == 13, "breaking the controller also safely restores thirteen cubes");
      for (ItemEntity entity : l.getEntitiesOfClass(ItemEntity.class, bounds)) entity.discard();
    }
    h.succeed();
  }

  private static void structure(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    for (Direction f : Direction.Plane.HORIZONTAL) {
      BlockPos root = h.absolutePos(new BlockPos(20, 4, 20));
      for (int i = 0; i < 14; i++) {
        BlockPos p = FluidPlantBlock.part(root, f, i);
        BlockState s = PlantContent.BLOCK.get().defaultBlockState()
          .setValue(FluidPlantBlock.FACING, f).setValue(FluidPlantBlock.PART, i);
        // root must map every part position and state back to the same root for all four facings.
        h.assertTrue(FluidPlantBlock.root(p, s).equals(root), "all fourteen parts resolve root for every orientation");
      }
    }
    FluidPlantEntity m = setup(h);
    for (int i = 0; i < 14; i++) {
      // Fourteen casings are placed facing north around the controller position from setup.
      l.setBlock(FluidPlantBlock.part(m.getBlockPos(), Direction.NORTH, i), PlantContent.CASING.get().defaultBlockState(), 3);
    }
    h.assertTrue(FluidPlantCasingBlock.tryForm(l, m.getBlockPos()), "fourteen real casings form the machine");
    // m is fetched again so that later steps use the entity the level holds after forming.
    m = (FluidPlantEntity) l.getBlockEntity(m.getBlockPos());
    for (int i = 0; i < 14; i++) {
      h.assertTrue(l.getBlockState(FluidPlantBlock.part(m.getBlockPos(), Direction.NORTH, i)).is(PlantContent.BLOCK.get()), "complete 7x2 assembly placed");
    }
    // A generator with 10000 at (3, 2, 3) and an unpowered plant with switch 4 are both set up
    // before invalidate and the single step, so any power the plant then reports came from that
    // step.
    h.setBlock(3, 2, 3, ClubLights.GENERATOR.get());
    UtilityEntity gen = h.getBlockEntity(new BlockPos(3, 2, 3), UtilityEntity.class);
    gen.power.set(10000);
    m.power.set(0);
    m.switches = 4;
    Infrastructure.invalidate();
    steps(m, 1);
    h.assertTrue(m.power.powered && m.power.getAmountAsInt() > 0,
      "rightmost assembly segment supplies the shared controller");
    // Breaking part 13 must remove the plant block from all fourteen positions.
    l.destroyBlock(FluidPlantBlock.part(m.getBlockPos(), Direction.NORTH, 13), true);
    for (int i = 0; i < 14; i++) {
      h.assertTrue(!l.getBlockState(FluidPlantBlock.part(m.getBlockPos(), Direction.NORTH, i)).is(PlantContent.BLOCK.get()),
        "breaking one cell removes whole assembly");
    }
    h.succeed();
  }

  private static void storage(GameTestHelper h) {
    FluidPlantEntity m = setup(h);
    // Each tank gets a distinct amount so that a mix-up between tanks after loading would show.
    m.add(0, 90000);
    m.add(1, 12345);
    m.add(2, 210);
    m.add(3, 456);
    m.filter = new ItemStack(PlantContent.FILTER.get());
    // Damage 2000 equals the filter's maximum seen in production, so validFilter is expected to be
    // false after loading.
    m.filter.setDamageValue(2000);
    m.add(10, 8765);
    m.add(4, 43210);
    m.add(5, 9876);
    m.add(6, 6543);
    m.add(7, 49900);
    m.add(8, 123);
    m.add(9, 45678);
    // An in-flight 10L fill of variant 1 at progress 75, with switches 31 = 1 + 2 + 4 + 8 + 16,
    // setting every switch bit these tests use.
    m.workingCanister = FogFluids.filled(10, 1);
    m.fillVariant = 1;
    m.fillProgress = 75;
    m.switches = 31;
    m.variant = 2;
    m.temperature = 1723;
    m.mixProgress = 27;
    m.canister = FogFluids.contained(5, 2, 300);
    FluidPlantEntity copy = (FluidPlantEntity) BlockEntity.loadStatic(m.getBlockPos(), m.getBlockState(),
      m.saveWithFullMetadata(h.getLevel().registryAccess()), h.getLevel().registryAccess());
    h.assertTrue(copy != null && copy.amount(0) == 90000 && copy.amount(1) == 12345 && copy.amount(2) == 210
        && copy.amount(3) == 456 && copy.amount(10) == 8765 && copy.amount(4) == 43210
        && copy.amount(5) == 9876 && copy.amount(6) == 6543 && copy.amount(7) == 49900
        && copy.amount(8) == 123 && copy.amount(9) == 45678
        && copy.fillVariant == 1 && copy.fillProgress == 75
        && copy.workingCanister.get(FogFluids.CONTENT.get()).getAmount() == 10000
        && copy.variant == 2 && copy.mixProgress == 27 && copy.temperature == 1723
        && copy.switches == 31
        && !copy.validFilter(),
      "all fluids, switches, spent filter and in-flight processing survive save/load");
    // The copy gets a level and only the filler switch. Tank 8 holds 123, far short of another 10L
    // fill, so after 125 steps the output must come from the saved reservation alone.
    copy.setLevel(h.getLevel());
    copy.switches = 16;
    copy.power.set(40000);
    steps(copy, 125);
    h.assertTrue(copy.output.get(FogFluids.CONTENT.get()).getAmount() == 10000 && copy.workingCanister.isEmpty(),
      "saved reserved fill resumes and completes without a second fluid debit");

    // Removes the buffer and filler keys to mimic an older save. Tanks 1 to 3 must still load from
    // the remaining keys, while tank 4 reads 0 and there is no working canister.
    CompoundTag legacy = m.saveWithFullMetadata(h.getLevel().registryAccess());
    legacy.remove("station_buffers");
    legacy.remove("workingCanister");
    legacy.remove("fillProgress");
    legacy.remove("fillVariant");
    FluidPlantEntity old = (FluidPlantEntity) BlockEntity.loadStatic(m.getBlockPos(), m.getBlockState(),
      legacy, h.getLevel().registryAccess());
    h.assertTrue(old.amount(1) == 12345 && old.amount(2) == 210
        && old.amount(3) == 456 && old.amount(4) == 0
        && old.workingCanister.isEmpty(), "previous plant saves retain their four tanks with empty new buffers");
    // Slot 1 of the copy must refuse m's filter at damage 2000.
    h.assertTrue(!copy.canPlaceItem(1, m.filter), "worn filter rejected");
    ServerPlayer player = h.makeMockServerPlayerInLevel();
    player.setPos(Vec3.atCenterOf(m.getBlockPos()));
    // Stands the player at part 6 offset by (2, 0, -1), at the far end of the multiblock from the
    // controller.
    player.setPos(Vec3.atCenterOf(FluidPlantBlock.part(m.getBlockPos(), Direction.NORTH, 6)).add(2, 0, -1));
    h.assertTrue(m.stillValid(player), "interface stays open when interacting at far end of multiblock");
    player.setPos(Vec3.atCenterOf(m.getBlockPos()));
    FluidPlantMenu menu = new FluidPlantMenu(7, player.getInventory(), m);
    // The menu must report tank amounts above 65535 unchanged; values 22 and 23 must equal m's
    // fillVariant 1 and fillProgress 75.
    h.assertTrue(menu.tank(0) == 90000 && menu.tank(10) == 8765
        && menu.tank(4) == 43210 && menu.tank(9) == 45678
        && menu.value(22) == 1 && menu.value(23) == 75,
      "menu transfers full 32-bit tank quantities above 65535");
    // A water canister holding 6500 is carried and clicked into menu slot 4; tank 0 must go from
    // 90000 to 96500 and the canister must end empty.
    ItemStack carried = new ItemStack(PlantContent.WATER.get(3).get());
    WaterCanisterItem.amount(carried, 6500);
    menu.setCarried(carried);
    menu.clicked(4, 0, ContainerInput.PICKUP, player);
    h.assertTrue(m.amount(0) == 96500 && WaterCanisterItem.amount(menu.getCarried()) == 0,
      "server menu click transfers actual carried-canister contents");
    h.succeed();
  }
}
