/*
 * Runs the production machines through server-side game tests that need no client: each test
 * places a station or Crusher, fills slots, charges energy or pours lava in a committed
 * transaction, and calls the static server tick a set number of times before asserting on slots,
 * progress, energy and block state. Test functions are listed in insertion order, queued on a
 * deferred register for the test-function registry, and bound on RegisterGameTestsEvent to one
 * shared environment and the empty structure. The shared helpers always place machines at the same
 * relative position. Several tests save and reload the block entity in the middle of a cycle to
 * check that state survives.
 */
package br.com.pritenix.industrialized.gametest;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.PurifiedMetals;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;
import br.com.pritenix.industrialized.machine.module.MachineModuleTuning;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOreRecipes;
import br.com.pritenix.industrialized.machine.purifier.PurifiedOres;
import br.com.pritenix.industrialized.machine.purifier.PurifierContent;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;
import br.com.pritenix.industrialized.recipe.MachineRecipes;
import br.com.pritenix.industrialized.recipe.MetalOreCrushingRecipe;
import br.com.pritenix.industrialized.recipe.ProductionRecipe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Covers the production core without a client or human: upper-half behavior,
 * energy and fluid boundaries, module tuning, side configuration and crushing.
 */
public final class ProductionGameTests {
  /**
   * Queues each test function under the mod namespace. Entries are added in register before the
   * register itself is attached to the bus.
   */
  private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
      DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "arcane_realms_industrialized");
  /**
   * A LinkedHashMap keeps the listed order, so tests register in the order they appear here. Each
   * value is a supplier that the deferred register calls when it builds the entry.
   */
  private static final Map<String, Supplier<Consumer<GameTestHelper>>> TESTS = new LinkedHashMap<>();

  static {
    TESTS.put("production_alloy_energy_and_persistence", () -> ProductionGameTests::alloy);
    TESTS.put("production_press_mold_and_output", () -> ProductionGameTests::press);
    TESTS.put("production_assembly_catalog", () -> ProductionGameTests::assembly);
    TESTS.put("production_press_structure", () -> ProductionGameTests::structure);
    TESTS.put("production_modules_overclock_and_persistence", () -> ProductionGameTests::upgrades);
    TESTS.put("production_sides_rotation_and_cached_capabilities", () -> ProductionGameTests::sides);
    TESTS.put("production_module_progress_rescaling", () -> ProductionGameTests::rescale);
    TESTS.put("production_purifier_lava_and_yield", () -> ProductionGameTests::purifier);
    TESTS.put("production_purifier_tank_and_structure", () -> ProductionGameTests::purifierTank);
    TESTS.put("production_purified_lumps_downstream", () -> ProductionGameTests::purifiedDownstream);
    TESTS.put("production_crusher_metal_ores", () -> ProductionGameTests::crusherMetalOres);
    TESTS.put("production_common_metals_own_items", () -> ProductionGameTests::commonMetals);
  }

  /**
   * Queues every test function, hooks the register onto the given bus, then registers the tests
   * when the event fires. The holders are kept in a local map because the listener needs each
   * function's registry key, not the function itself.
   */
  public static void register(IEventBus bus) {
    Map<String, DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>>> registered =
        new LinkedHashMap<>();
    // FUNCTIONS.register returns a holder whose key is later handed to FunctionGameTestInstance;
    // the ids here double as the test ids.
    TESTS.forEach((id, test) -> registered.put(id, FUNCTIONS.register(id, test)));
    FUNCTIONS.register(bus);
    bus.addListener((RegisterGameTestsEvent event) -> {
      // One environment built from an empty AllOf is registered once and shared by every test
      // below.
      Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
          IndustrializedContentIds.id("production_environment"),
          new TestEnvironmentDefinition.AllOf());
      // Every test gets identical TestData: the shared environment, the vanilla "empty" structure,
      // no rotation and the same fixed numeric settings, so the tests differ only in their
      // function.
      registered.forEach((id, function) -> event.registerTest(IndustrializedContentIds.id(id),
          new FunctionGameTestInstance(function.getKey(),
              new TestData<>(environment, Identifier.withDefaultNamespace("empty"), 100, 0, true,
                  Rotation.NONE, false, 1, 1, true, 20))));
    });
  }

  /**
   * Always uses relative (2,2,2), so a test that places again replaces the previous machine there.
   * Tall stations get an UPPER half above the lower block. The block entity is read from the lower
   * absolute position and cast, which assumes the station block creates a ProductionBlockEntity.
   */
  private static ProductionBlockEntity place(GameTestHelper helper, ProductionStation station) {
    BlockPos lower = new BlockPos(2, 2, 2);
    BlockState state = ProductionRegistries.BLOCKS.get(station).get().defaultBlockState();
    helper.setBlock(lower, state);
    if (station.tall()) {
      helper.setBlock(lower.above(), state.setValue(ProductionBlock.HALF, DoubleBlockHalf.UPPER));
    }
    // The game-test helper works in relative coordinates, while the level needs absolute ones;
    // that is why absolutePos is needed here.
    return (ProductionBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(lower));
  }

  /**
   * Calls the static server tick directly, so a test advances an exact number of machine ticks no
   * matter what the world clock does. Level, position and state are read again on each call, so a
   * state change made between calls (such as a new facing) is seen.
   */
  private static void tick(ProductionBlockEntity machine, int count) {
    for (int i = 0; i < count; i++) {
      ProductionBlockEntity.serverTick(machine.getLevel(), machine.getBlockPos(), machine.getBlockState(), machine);
    }
  }

  /**
   * Offers 48 × 512 = 24576 FE through the north face in one committed transaction. Tests expect
   * exactly 24000 FE afterwards (for example 24000 − 9600 = 14400 in the alloy test), so the
   * buffer keeps less than is offered.
   */
  private static void charge(ProductionBlockEntity machine) {
    try (Transaction transaction = Transaction.openRoot()) {
      for (int i = 0; i < 48; i++) machine.energyFor(Direction.NORTH).insert(512, transaction);
      transaction.commit();
    }
  }

  /**
   * Inserts lava into tank index 0 through the top face and returns how much was accepted,
   * committing so the amount stays.
   */
  private static int pour(ProductionBlockEntity machine, int amount) {
    try (Transaction transaction = Transaction.openRoot()) {
      int moved = machine.fluidsFor(Direction.UP).insert(0, FluidResource.of(Fluids.LAVA), amount, transaction);
      transaction.commit();
      return moved;
    }
  }

  /**
   * Ore in slot 0, lumps in slot 1. The trace is: 250 mB poured; one ore block gives 3 lumps and
   * leaves 150 mB; three raw iron run one two-ore operation (3 + 5 = 8 lumps, 150 → 50 mB) and one
   * raw iron stays; with 50 mB below the 100 mB cost, a fresh ore never starts.
   */
  private static void purifier(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.MAGMATIC_PURIFIER);
    Item lump = ProductionRegistries.item("purified_raw_iron");
    helper.assertTrue(machine.canPlaceItem(0, new ItemStack(Items.IRON_ORE))
            && machine.canPlaceItem(0, new ItemStack(Items.DEEPSLATE_IRON_ORE))
            && machine.canPlaceItem(0, new ItemStack(Items.RAW_GOLD)),
        "Ore blocks and raw ores are accepted");
    helper.assertTrue(!machine.canPlaceItem(0, new ItemStack(lump))
            && !machine.canPlaceItem(0, new ItemStack(Items.DIRT))
            && !machine.canPlaceItem(0, new ItemStack(Items.COAL_ORE)),
        "Purified lumps, stone and non-metal ores are refused");
    // Two ores, so that after one 160-tick run one is left, which shows that only one operation
    // completed.
    machine.setItem(0, new ItemStack(Items.IRON_ORE, 2));
    charge(machine);
    // Energy is present but the tank is empty, so any progress here would mean lava is not being
    // checked.
    tick(machine, 20);
    helper.assertTrue(machine.progress() == 0 && machine.getItem(0).getCount() == 2,
        "Without lava nothing melts");
    helper.assertTrue(pour(machine, 250) == 250, "The tank takes lava");
    tick(machine, 160);
    helper.assertTrue(machine.getItem(1).is(lump) && machine.getItem(1).getCount() == 3,
        "An ore block yields three lumps");
    helper.assertTrue(machine.lavaAmount() == 150 && machine.getItem(0).getCount() == 1,
        "One operation spends one ore and 100 mB");
    // Save and load on the same instance checks that the tank amount is written and read back, not
    // only held in memory.
    CompoundTag saved = machine.saveWithoutMetadata(helper.getLevel().registryAccess());
    machine.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
        helper.getLevel().registryAccess(), saved));
    helper.assertTrue(machine.lavaAmount() == 150, "Lava survives saving");
    // Replaces the leftover ore instead of adding to it. Only two of the three raw ores can be
    // used per operation, so one must remain.
    machine.setItem(0, new ItemStack(Items.RAW_IRON, 3));
    tick(machine, 160);
    helper.assertTrue(machine.getItem(1).getCount() == 8 && machine.getItem(0).getCount() == 1,
        "Two raw ores yield five lumps; a single one waits");
    helper.assertTrue(machine.lavaAmount() == 50, "Each operation spends 100 mB");
    // 50 mB is left from the previous step, below one operation's 100 mB.
    machine.setItem(0, new ItemStack(Items.IRON_ORE));
    tick(machine, 20);
    helper.assertTrue(machine.progress() == 0 && machine.getItem(0).getCount() == 1,
        "Less than 100 mB stops the work");
    helper.succeed();
  }

  /**
   * Checks that the upper half of the purifier exposes the lower half's tank without having its
   * own block entity, then that breaking the top removes the whole machine.
   */
  private static void purifierTank(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.MAGMATIC_PURIFIER);
    BlockPos upper = machine.getBlockPos().above();
    helper.assertTrue(helper.getLevel().getBlockEntity(upper) == null,
        "Upper half has no duplicate inventory");
    // Queried at the upper position from above; a non-null handler there means the capability
    // lookup forwards to the lower block entity.
    ResourceHandler<FluidResource> inlet = helper.getLevel().getCapability(Capabilities.Fluid.BLOCK,
        upper, Direction.UP);
    helper.assertTrue(inlet != null, "The inlet on top reaches the tank");
    // All three operations share one transaction. Water is refused first, so the 9000 mB lava
    // offer starts from an empty tank and is capped at 8000. A lava extract returning 0 shows that
    // the tank only fills from outside.
    try (Transaction transaction = Transaction.openRoot()) {
      helper.assertTrue(inlet.insert(0, FluidResource.of(Fluids.WATER), 1000, transaction) == 0,
          "Water is refused");
      helper.assertTrue(inlet.insert(0, FluidResource.of(Fluids.LAVA), 9000, transaction) == 8000,
          "The tank holds eight buckets");
      helper.assertTrue(inlet.extract(0, FluidResource.of(Fluids.LAVA), 1000, transaction) == 0,
          "Pipes cannot drain it");
      transaction.commit();
    }
    // Data slots 21 and 22 both read 8000 once the tank is full, which ties the menu data to the
    // tank state.
    helper.assertTrue(machine.dataAccess().get(21) == 8000 && machine.dataAccess().get(22) == 8000,
        "The screen sees the tank");
    helper.getLevel().destroyBlock(upper, true);
    helper.assertTrue(helper.getLevel().getBlockState(machine.getBlockPos()).isAir(),
        "Breaking the top removes the lower half");
    helper.succeed();
  }

  /**
   * Checks routing of purified output: iron, copper and gold lumps have their own items and crush
   * into one dust each, never smelting. The generic lump tagged "copper" behaves the same. A
   * generic lump tagged "netherite", a metal with no dust, goes to the furnace and blast furnace
   * instead and is refused by the Crusher.
   */
  private static void purifiedDownstream(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    RecipeManager recipes = level.recipeAccess();
    for (String metal : new String[] { "iron", "copper", "gold" }) {
      SingleRecipeInput input = new SingleRecipeInput(
          new ItemStack(ProductionRegistries.item("purified_raw_" + metal)));
      RecipeHolder<CrusherRecipe> crushed = recipes
          .getRecipeFor(MachineRecipes.CRUSHING.get(), input, level).orElseThrow();
      helper.assertTrue(ItemStack.matches(crushed.value().assemble(input), new ItemStack(
          BuiltInRegistries.ITEM.getValue(IndustrializedContentIds.id(metal + "_dust")))),
          "A purified " + metal + " lump crushes into one dust");
      helper.assertTrue(recipes.getRecipeFor(RecipeType.SMELTING, input, level).isEmpty(),
          "Purified " + metal + " goes through the Crusher, not the furnace");
    }
    // Unlike the named items above, this is the generic lump with the metal recorded in a data
    // component; see lump.
    ItemStack withDust = lump("copper");
    SingleRecipeInput dusty = new SingleRecipeInput(withDust);
    helper.assertTrue(ItemStack.matches(
        recipes.getRecipeFor(MachineRecipes.CRUSHING.get(), dusty, level).orElseThrow().value()
            .assemble(dusty),
        new ItemStack(BuiltInRegistries.ITEM.getValue(IndustrializedContentIds.id("copper_dust")))),
        "A recorded metal crushes into its dust");
    helper.assertTrue(recipes.getRecipeFor(RecipeType.SMELTING, dusty, level).isEmpty(),
        "A metal with dust is not smelted");
    SingleRecipeInput noDust = new SingleRecipeInput(lump("netherite"));
    RecipeHolder<SmeltingRecipe> smelted = recipes
        .getRecipeFor(RecipeType.SMELTING, noDust, level).orElseThrow();
    helper.assertTrue(smelted.value().assemble(noDust).is(Items.NETHERITE_INGOT),
        "A metal without dust smelts into its ingot");
    helper.assertTrue(recipes.getRecipeFor(RecipeType.BLASTING, noDust, level).isPresent(),
        "The blast furnace takes it too");
    helper.assertTrue(recipes.getRecipeFor(MachineRecipes.CRUSHING.get(), noDust, level).isEmpty(),
        "Without a dust the Crusher refuses it");
    helper.succeed();
  }

  /**
   * Checks that crushing recipes resolve in order of priority, then that a placed Crusher actually
   * runs the generic recipe.
   */
  private static void crusherMetalOres(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    RecipeManager recipes = level.recipeAccess();
    RecipeType<CrusherRecipe> type = MachineRecipes.CRUSHING.get();
    // An ore without its own recipe grinds 1:2 into its metal's dust; an ore with
    // a fixed recipe keeps that recipe.
    SingleRecipeInput netherGold = new SingleRecipeInput(new ItemStack(Items.NETHER_GOLD_ORE));
    RecipeHolder<CrusherRecipe> generic =
        recipes.getRecipeFor(type, netherGold, level).orElseThrow();
    helper.assertTrue(generic.value() instanceof MetalOreCrushingRecipe
            && ItemStack.matches(generic.value().assemble(netherGold), new ItemStack(
                BuiltInRegistries.ITEM.getValue(IndustrializedContentIds.id("gold_dust")), 2)),
        "An ore without a fixed recipe grinds into two dust of its metal");
    SingleRecipeInput iron = new SingleRecipeInput(new ItemStack(Items.IRON_ORE));
    // The generic holder is passed as the previously used recipe. The test therefore checks that
    // the fixed iron recipe still wins over a cached generic match, and does not fall back to 1:2
    // dust.
    RecipeHolder<CrusherRecipe> fixed =
        recipes.getRecipeFor(type, iron, level, generic).orElseThrow();
    helper.assertTrue(!(fixed.value() instanceof MetalOreCrushingRecipe)
            && fixed.value().beneficiationOperations() > 0,
        "A fixed recipe keeps its ore and byproduct even after the metal ore entry ran");
    // The tinted copper lump must resolve to the purified-lump recipe and not to the generic
    // metal-ore one.
    helper.assertTrue(recipes
            .getRecipeFor(type, new SingleRecipeInput(lump("copper")), level).orElseThrow()
            .value() instanceof PurifiedOreRecipes.Crushing,
        "Purified lumps keep their one-dust recipe");
    // The machine end: the ore actually moves through a placed Crusher.
    BlockPos pos = new BlockPos(2, 2, 2);
    // Placed directly at the same relative position that place uses, because the Crusher is not a
    // ProductionStation.
    helper.setBlock(pos, TechnologyBlocks.CRUSHER.get());
    CrusherBlockEntity crusher = (CrusherBlockEntity) level.getBlockEntity(helper.absolutePos(pos));
    int input = 0; // the Crusher's input slot
    helper.assertTrue(crusher.canPlaceItem(input, new ItemStack(Items.NETHER_GOLD_ORE))
            && !crusher.canPlaceItem(input, new ItemStack(Items.COAL_ORE))
            && !crusher.canPlaceItem(input, new ItemStack(Items.ANCIENT_DEBRIS)),
        "Metal ores are accepted; coal and debris have no metal dust");
    try (Transaction transaction = Transaction.openRoot()) {
      // Offers 4 × 2000 FE through the north face in one committed transaction, enough for this
      // one ore.
      for (int i = 0; i < 4; i++) crusher.energyFor(Direction.NORTH).insert(2000, transaction);
      transaction.commit();
    }
    crusher.setItem(input, new ItemStack(Items.NETHER_GOLD_ORE));
    // 100 direct ticks, reading the block state from the level on each tick, are expected to
    // finish one Nether gold ore.
    for (int i = 0; i < 100; i++) {
      CrusherBlockEntity.serverTick(level, crusher.getBlockPos(),
          level.getBlockState(crusher.getBlockPos()), crusher);
    }
    // Slot 1 is the Crusher's output; the assertion also requires the input slot to be empty, so
    // exactly one ore was used.
    ItemStack output = crusher.getItem(1);
    helper.assertTrue(output.is(BuiltInRegistries.ITEM.getValue(
            IndustrializedContentIds.id("gold_dust")))
            && output.getCount() == 2 && crusher.getItem(input).isEmpty(),
        "The Crusher grinds Nether gold ore into two gold dust");
    helper.succeed();
  }

  /**
   * Checks metals that have their own lump and dust items (tin) against metals that fall back to
   * the tinted lump (titanium). In this test world tin ores are absent, so the dust has no
   * smelting recipe and the common metals stay out of the creative tab.
   */
  private static void commonMetals(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    RecipeManager recipes = level.recipeAccess();
    // Common metals such as tin come out as a lump and a dust of their own.
    Item tinLump = PurifierContent.LUMPS.get("tin").get();
    Item tinDust = PurifierContent.DUSTS.get("tin").get();
    // The same source with the flag set yields a stack of 5. That matches the five lumps seen per
    // raw-ore operation in the purifier test.
    helper.assertTrue(
        PurifiedOres.lumps(new PurifiedMetals.Source("tin", false)).is(tinLump)
            && PurifiedOres.lumps(new PurifiedMetals.Source("tin", true)).getCount() == 5,
        "Tin comes out as its own lump");
    // A metal without its own lump still comes out as the tinted lump.
    ItemStack titanium = PurifiedOres.lumps(new PurifiedMetals.Source("titanium", false));
    // The fallback keeps the metal name readable on the stack, so later recipes can still tell
    // titanium apart.
    helper.assertTrue(titanium.is(PurifierContent.PURIFIED_RAW_ORE.get())
            && "titanium".equals(PurifiedOres.metal(titanium)),
        "A metal off the list keeps the tinted lump");
    SingleRecipeInput input = new SingleRecipeInput(new ItemStack(tinLump));
    RecipeHolder<CrusherRecipe> crushed = recipes
        .getRecipeFor(MachineRecipes.CRUSHING.get(), input, level).orElseThrow();
    helper.assertTrue(ItemStack.matches(crushed.value().assemble(input), new ItemStack(tinDust)),
        "The Crusher grinds the tin lump into this addon's tin dust");
    helper.assertTrue(PurifiedOres.dust("tin").is(tinDust),
        "Tin ores grind into this addon's dust");
    SingleRecipeInput dust = new SingleRecipeInput(new ItemStack(tinDust));
    helper.assertTrue(recipes.getRecipeFor(RecipeType.SMELTING, dust, level).isEmpty(),
        "Without a tin ingot in the pack the dust does not smelt");
    helper.assertTrue(!PurifiedOres.present("tin") && PurifiedOres.present("iron"),
        "Tin is absent here; iron is there");
    helper.assertTrue(PurifierContent.creativeItems(BuiltInRegistries.ITEM).isEmpty(),
        "Without their ores the common metals stay out of the creative tab");
    // Placed late because only canPlaceItem is tested; no lava or energy is needed.
    ProductionBlockEntity machine = place(helper, ProductionStation.MAGMATIC_PURIFIER);
    helper.assertTrue(!machine.canPlaceItem(0, new ItemStack(tinLump))
            && !machine.canPlaceItem(0, new ItemStack(tinDust)),
        "The Purifier refuses lumps and dusts");
    helper.succeed();
  }

  /**
   * Builds the generic purified lump and stores the metal name in its data component. The recipe
   * tests use it for metals without a dedicated lump item, such as "netherite".
   */
  private static ItemStack lump(String metal) {
    ItemStack stack = new ItemStack(PurifierContent.PURIFIED_RAW_ORE.get());
    stack.set(PurifierContent.PURIFIED_METAL.get(), metal);
    return stack;
  }

  /**
   * Coal goes in slot 0 and iron in slot 1, the opposite order from the rescale test, to check
   * that input order does not matter. The trace is: 20 unpowered ticks change nothing; then 73
   * ticks, a save/load, and 167 ticks make 240 ticks in all. That yields 3 steel and drains 24000
   * → 14400 FE, i.e. 9600 FE at 40 FE per tick.
   */
  private static void alloy(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.ALLOY_FURNACE);
    machine.setItem(0, new ItemStack(Items.COAL));
    machine.setItem(1, new ItemStack(Items.IRON_INGOT, 3));
    tick(machine, 20);
    helper.assertTrue(machine.progress() == 0 && machine.getItem(1).getCount() == 3,
        "No energy must not spend ingredients");
    charge(machine);
    tick(machine, 73);
    // Saved at tick 73, mid-cycle, so the reload must restore partial progress and not restart or
    // finish the cycle.
    CompoundTag saved = machine.saveWithoutMetadata(helper.getLevel().registryAccess());
    machine.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
        helper.getLevel().registryAccess(), saved));
    helper.assertTrue(machine.progress() == 73, "Progress survives serialization");
    tick(machine, 167);
    helper.assertTrue(machine.getItem(2).is(ProductionRegistries.item("steel_ingot"))
            && machine.getItem(2).getCount() == 3,
        "Reversed inputs produce exactly three steel ingots");
    helper.assertTrue(machine.getItem(0).isEmpty() && machine.getItem(1).isEmpty(),
        "Exact input consumption");
    helper.assertTrue(machine.energyFor(null).getAmountAsLong() == 14400L,
        "240 ticks cost exactly 9600 FE");
    helper.succeed();
  }

  /**
   * Slot 0 holds two steel ingots, slot 1 the mold, slot 2 the output. The output is first filled
   * with 64 dirt, so nothing can be produced; the check is that energy stays at the full 24000 and
   * progress stays 0. After the output is cleared, 160 ticks are enough for both plates.
   */
  private static void press(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.MECHANICAL_PRESS);
    machine.setItem(0, new ItemStack(ProductionRegistries.item("steel_ingot"), 2));
    machine.setItem(1, new ItemStack(ProductionRegistries.item("plate_mold")));
    machine.setItem(2, new ItemStack(Items.DIRT, 64));
    charge(machine);
    tick(machine, 100);
    helper.assertTrue(machine.progress() == 0 && machine.energyFor(null).getAmountAsLong() == 24000L,
        "Blocked output does not spend energy");
    machine.setItem(2, ItemStack.EMPTY);
    tick(machine, 160);
    helper.assertTrue(machine.getItem(2).is(ProductionRegistries.item("steel_plate"))
        && machine.getItem(2).getCount() == 2, "Two plate cycles");
    // The mold must stay at count 1 and not be a damageable item, so the recipe treats it as a
    // tool that is kept rather than consumed.
    helper.assertTrue(machine.getItem(1).getCount() == 1 && !machine.getItem(1).isDamageableItem(),
        "Mold is retained without damage");
    helper.assertTrue(!machine.canPlaceItemThroughFace(2, new ItemStack(Items.DIRT), Direction.NORTH),
        "Output rejects inserts");
    helper.assertTrue(!machine.canTakeItemThroughFace(1, machine.getItem(1), Direction.DOWN),
        "Automation cannot consume the mold");
    helper.succeed();
  }

  /**
   * Runs every Assembly Bench recipe one after another on one machine. The content is cleared and
   * the energy recharged for each, because the previous recipe used energy. Ingredients go into
   * slots 0..n−1 using the first item each ingredient matches. The result is read from slot 9, and
   * slots 0–8 must all be empty afterwards.
   */
  private static void assembly(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.ASSEMBLY_BENCH);
    List<RecipeHolder<ProductionRecipe>> recipes = machine.recipes();
    // The fixed count of 21 makes an added or missing recipe file fail here; the message prints
    // the actual size.
    helper.assertTrue(recipes.size() == 21,
        "Eight components, four kits, three base specializations, five robot modules and the Laser Cannon are loaded: " + recipes.size());
    for (int index = 0; index < recipes.size(); index++) {
      machine.clearContent();
      ProductionRecipe recipe = recipes.get(index).value();
      for (int slot = 0; slot < recipe.ingredients().size(); slot++) {
        ProductionRecipe.CountedIngredient ingredient = recipe.ingredients().get(slot);
        machine.setItem(slot, new ItemStack(ingredient.ingredient().items().findFirst().orElseThrow(), ingredient.count()));
      }
      charge(machine);
      // Ticks exactly the recipe's duration with no modules, so a result in slot 9 also proves the
      // base duration is not longer than recipe.ticks().
      tick(machine, recipe.ticks());
      helper.assertTrue(ItemStack.matches(machine.getItem(9), recipe.resultStack()),
          "Assembly result: " + recipes.get(index).id());
      for (int slot = 0; slot < 9; slot++) {
        helper.assertTrue(machine.getItem(slot).isEmpty(), "Assembly consumed exact ingredients");
      }
    }
    helper.succeed();
  }

  /**
   * Checks that the press keeps a single inventory in its lower half and that breaking the upper
   * half drops one machine item plus the three ingots held in slot 0.
   */
  private static void structure(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.MECHANICAL_PRESS);
    helper.assertTrue(helper.getLevel().getBlockEntity(machine.getBlockPos().above()) == null,
        "Upper half has no duplicate inventory");
    machine.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
    helper.getLevel().destroyBlock(machine.getBlockPos().above(), true);
    helper.assertTrue(helper.getLevel().getBlockState(machine.getBlockPos()).isAir(),
        "Breaking the top removes the lower half");
    // Drops are gathered from a box 2 blocks around the lower position, and counts are summed over
    // all item entities in case a stack is split.
    List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
        new AABB(machine.getBlockPos()).inflate(2));
    int machines = drops.stream().mapToInt(entity ->
        entity.getItem().is(ProductionRegistries.item("mechanical_press"))
            ? entity.getItem().getCount()
            : 0).sum();
    int iron = drops.stream().mapToInt(entity ->
        entity.getItem().is(Items.IRON_INGOT) ? entity.getItem().getCount() : 0).sum();
    helper.assertTrue(machines == 1 && iron == 3,
        "Breaking the top drops exactly one machine and its inventory");
    helper.succeed();
  }

  /**
   * Runs for every station at the same spot, each placement replacing the last one. The machine
   * gets 2 acceleration and 3 efficiency modules, its first recipe's inputs and tool, and lava if
   * it needs it. Overclock is then turned on before the cycle. The expected duration and per-tick
   * cost come from MachineModuleTuning with the same counts. The cooldown after the cycle must
   * equal that duration and must still run to 0 after a reload.
   */
  private static void upgrades(GameTestHelper helper) {
    for (ProductionStation station : ProductionStation.values()) {
      ProductionBlockEntity machine = place(helper, station);
      int first = station.firstModuleSlot();
      int second = station.secondModuleSlot();
      ItemStack acceleration = new ItemStack(TechnologyItems.ACCELERATION_MODULE.get(), 2);
      ItemStack efficiency = new ItemStack(TechnologyItems.EFFICIENCY_MODULE.get(), 3);
      helper.assertTrue(machine.canPlaceItem(first, acceleration), "Acceleration accepted: " + station);
      machine.setItem(first, acceleration);
      // The first slot already holds acceleration, so the same type is refused in the second slot
      // even though the slot itself is free.
      helper.assertTrue(!machine.canPlaceItem(second, acceleration), "Duplicate module types rejected");
      helper.assertTrue(machine.canPlaceItem(second, efficiency), "Efficiency accepted");
      helper.assertTrue(!machine.canPlaceItem(second, new ItemStack(TechnologyItems.CORE_SYNTHESIS_SPECIALIZATION.get())),
          "Specializations rejected");
      machine.setItem(second, efficiency);
      ProductionRecipe recipe = machine.recipes().getFirst().value();
      for (int index = 0; index < recipe.ingredients().size(); index++) {
        ProductionRecipe.CountedIngredient input = recipe.ingredients().get(index);
        machine.setItem(index, new ItemStack(input.ingredient().items().findFirst().orElseThrow(), input.count()));
      }
      recipe.tool().ifPresent(tool -> machine.setItem(station.toolSlot(),
          new ItemStack(tool.items().findFirst().orElseThrow())));
      // 8000 mB is the purifier tank's full capacity, per purifierTank.
      if (station.usesLava()) pour(machine, 8000);
      // Action 3 toggles overclock only while no cycle runs; it returns true here and false after
      // the first tick.
      helper.assertTrue(machine.handleButton(3), "Overclock enabled before cycle");
      charge(machine);
      // One tick starts the cycle, so total must already show the module-adjusted duration and
      // progress must be 1.
      tick(machine, 1);
      int duration = MachineModuleTuning.processingTicks(recipe.ticks(), true, 2);
      int cost = MachineModuleTuning.processorEnergyPerTick(recipe.energyPerTick(), true, 2, 3);
      helper.assertTrue(machine.total() == duration && machine.progress() == 1,
          "Duration follows shared module curves");
      helper.assertTrue(machine.getBlockState().getValue(ProductionBlock.ACTIVE),
          "Active state drives animation");
      helper.assertTrue(!machine.handleButton(3), "Cannot toggle during a cycle");
      CompoundTag saved = machine.saveWithoutMetadata(helper.getLevel().registryAccess());
      machine.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
          helper.getLevel().registryAccess(), saved));
      helper.assertTrue(machine.getItem(first).getCount() == 2
          && machine.getItem(second).getCount() == 3, "Modules survive saving");
      helper.assertTrue(machine.dataAccess().get(6) == 1, "Overclock survives saving");
      // duration − 1 more ticks brings the progress to duration, so the output must be complete.
      // Energy must be exactly 24000 − cost × duration, which means every tick charged the full
      // upgraded cost.
      tick(machine, duration - 1);
      helper.assertTrue(ItemStack.matches(machine.getItem(station.outputSlot()), recipe.resultStack()),
          "Upgraded recipe output");
      helper.assertTrue(machine.energyFor(null).getAmountAsLong() == 24000 - cost * duration,
          "Exact upgraded energy cost");
      // One tick after completion the ACTIVE property clears and data slot 7 holds a cooldown
      // equal to the cycle length.
      tick(machine, 1);
      helper.assertTrue(!machine.getBlockState().getValue(ProductionBlock.ACTIVE),
          "Idle/cooldown stops animation");
      helper.assertTrue(machine.dataAccess().get(7) == duration,
          "Cooldown follows active overclock ticks");
      // Saved mid-cooldown; the reloaded cooldown must reach 0 after exactly duration ticks.
      saved = machine.saveWithoutMetadata(helper.getLevel().registryAccess());
      machine.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
          helper.getLevel().registryAccess(), saved));
      tick(machine, duration);
      helper.assertTrue(machine.dataAccess().get(7) == 0, "Persisted cooldown finishes");
    }
    helper.succeed();
  }

  /**
   * energyView is taken before any configuration change, so each later check also shows that a
   * cached handler follows the current side modes. Both test transactions are closed without
   * commit, so the stored charge is untouched between checks.
   */
  private static void sides(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.ALLOY_FURNACE);
    EnergyHandler energyView = machine.energyFor(Direction.NORTH);
    ItemStack input = new ItemStack(Items.IRON_INGOT);
    charge(machine);
    // After action 16 the north energy view neither accepts nor gives energy.
    machine.handleButton(16);
    try (Transaction transaction = Transaction.openRoot()) {
      helper.assertTrue(energyView.insert(512, transaction) == 0
          && energyView.extract(512, transaction) == 0, "Cached capability obeys disabled sides");
    }
    // After action 26 the north face exposes no item slots.
    machine.handleButton(26);
    helper.assertTrue(machine.getSlotsForFace(Direction.NORTH).length == 0,
        "Disabled item side exposes no slots");
    // Actions 10 + face and 20 + face switch modes for the front face. Here the front answers for
    // NORTH, which makes it accept input in slot 0.
    machine.handleButton(10 + MachineRelativeFace.FRONT.ordinal());
    machine.handleButton(20 + MachineRelativeFace.FRONT.ordinal());
    helper.assertTrue(machine.canPlaceItemThroughFace(0, input, Direction.NORTH), "Front accepts input");
    helper.assertTrue(!machine.canPlaceItemThroughFace(machine.station().firstModuleSlot(),
        new ItemStack(TechnologyItems.ACCELERATION_MODULE.get()), Direction.NORTH),
        "Automation cannot insert upgrades");
    // Pressing the same two actions again moves the front to a mode where it only outputs: energy
    // comes out at up to 512 per call (800 asked, 512 given), insert is refused, and slot 2 can be
    // taken.
    machine.handleButton(10 + MachineRelativeFace.FRONT.ordinal());
    machine.handleButton(20 + MachineRelativeFace.FRONT.ordinal());
    try (Transaction transaction = Transaction.openRoot()) {
      helper.assertTrue(energyView.extract(800, transaction) == 512 && energyView.insert(1, transaction) == 0,
          "Configured energy output is rate limited");
    }
    helper.assertTrue(machine.canTakeItemThroughFace(2, input, Direction.NORTH),
        "Front output configured");
    BlockPos pos = machine.getBlockPos();
    // Changes only FACING to EAST in place, with flag 3, and keeps querying the same block entity.
    // Face modes are stored relative to the front, so output moves from NORTH to EAST.
    helper.getLevel().setBlock(pos, machine.getBlockState().setValue(ProductionBlock.FACING, Direction.EAST), 3);
    helper.assertTrue(!machine.canTakeItemThroughFace(2, input, Direction.NORTH)
        && machine.canTakeItemThroughFace(2, input, Direction.EAST), "Configuration rotates with the front");
    CompoundTag saved = machine.saveWithoutMetadata(helper.getLevel().registryAccess());
    machine.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
        helper.getLevel().registryAccess(), saved));
    helper.assertTrue(machine.canTakeItemThroughFace(2, input, Direction.EAST),
        "Face modes survive persistence");
    // An unknown action id must return false, not be silently accepted.
    helper.assertTrue(!machine.handleButton(999), "Unknown action rejected");
    helper.succeed();
  }

  /**
   * Slot 0 holds 3 iron and slot 1 coal; the base cycle is 240 ticks. After 120 ticks (1/2), 5
   * acceleration modules shrink total to 48. Progress is rescaled to 24, and the tick adds 1,
   * giving 25. Removing the modules scales 25/48 back to 125/240, and the tick makes it 126.
   * Progress keeps its fraction of the cycle instead of its raw tick count.
   */
  private static void rescale(GameTestHelper helper) {
    ProductionBlockEntity machine = place(helper, ProductionStation.ALLOY_FURNACE);
    machine.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
    machine.setItem(1, new ItemStack(Items.COAL));
    charge(machine);
    tick(machine, 120);
    machine.setItem(machine.station().firstModuleSlot(),
        new ItemStack(TechnologyItems.ACCELERATION_MODULE.get(), 5));
    tick(machine, 1);
    helper.assertTrue(machine.total() == 48 && machine.progress() == 25,
        "Adding acceleration preserves relative progress");
    machine.setItem(machine.station().firstModuleSlot(), ItemStack.EMPTY);
    tick(machine, 1);
    helper.assertTrue(machine.total() == 240 && machine.progress() == 126,
        "Removing acceleration preserves relative progress");
    helper.succeed();
  }

  private ProductionGameTests() {}
}
