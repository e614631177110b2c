/*
 * Registers a suite of server game tests that build automaton bases and robots in a 16-block
 * arena, run them, and then check blocks, dropped items, stored items, energy and robot state.
 * register fills an ordered map of case names to test functions and adds each one to a deferred
 * TEST_FUNCTION register. On RegisterGameTestsEvent it binds every registered function to one
 * shared environment and one arena structure. Cases build their setup with base, collectionBase or
 * laserBase, spawn bound robots with worker or laser, and place item entities with drop; count and
 * drops read the results back. Most cases poll with succeedWhen, while rules that must hold on
 * every tick run through onEachTick.
 */
package br.com.pritenix.industrialized.gametest;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.automaton.AutomatonBaseBlock;
import br.com.pritenix.industrialized.automaton.AutomatonBaseEntity;
import br.com.pritenix.industrialized.automaton.AutomatonBaseMenu;
import br.com.pritenix.industrialized.automaton.AutomatonBaseRules;
import br.com.pritenix.industrialized.automaton.AutomatonContent;
import br.com.pritenix.industrialized.automaton.AutomatonLaser;
import br.com.pritenix.industrialized.automaton.AutomatonSpecialization;
import br.com.pritenix.industrialized.automaton.AutomatonWorkArea;
import br.com.pritenix.industrialized.automaton.MiningContact;
import br.com.pritenix.industrialized.automaton.WorkerAutomaton;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.joml.Vector3f;

/** Automaton cases registered into the normal /test runner. */
public final class AutomatonGameTests {
  /**
   * Deferred register for the test functions under the mod namespace. Entries have to be added
   * before the register is attached to the event bus, so register puts every case into it before
   * calling FUNCTIONS.register(bus).
   */
  private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
      DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "arcane_realms_industrialized");

  /**
   * Builds the table of cases, registers one function holder per case, attaches the deferred
   * register, and then adds a listener for the test registration event. The listener runs later
   * and reads each function's registry key from the holders created here.
   */
  public static void register(final IEventBus bus) {
    // A LinkedHashMap keeps insertion order, so functions and tests are registered in the order
    // written below. A repeated name would silently replace the earlier case.
    final LinkedHashMap<String, Consumer<GameTestHelper>> tests = new LinkedHashMap<>();
    tests.put("automaton_collection_filter_and_return", AutomatonGameTests::collection);
    tests.put("automaton_mining_filter_and_return", AutomatonGameTests::mining);
    tests.put("automaton_base_persistence_and_profiles", AutomatonGameTests::persistence);
    tests.put("automaton_base_filter_ghost_slots", AutomatonGameTests::ghosts);
    tests.put("automaton_base_identity_and_specialization", AutomatonGameTests::identity);
    tests.put("automaton_base_structure", AutomatonGameTests::structure);
    tests.put("automaton_activation_uses_kit", AutomatonGameTests::activation);
    tests.put("automaton_multiple_workers", AutomatonGameTests::multipleWorkers);
    tests.put("automaton_full_storage_retains_cargo", AutomatonGameTests::fullStorage);
    tests.put(
        "automaton_collection_animation_milestones", AutomatonGameTests::collectionMilestones);
    tests.put("automaton_reload_while_holding_item", AutomatonGameTests::reloadWhileHolding);
    tests.put("automaton_mining_surface_contact", AutomatonGameTests::miningSurfaces);
    tests.put("automaton_bucket_levels_after_reload", AutomatonGameTests::bucketLevels);
    tests.put("automaton_filter_change_restarts_search", AutomatonGameTests::filterRestart);
    tests.put("automaton_deepslate_continues_without_collection", AutomatonGameTests::deepslate);
    tests.put("automaton_copy_mining_area_and_persistence", AutomatonGameTests::copyArea);
    tests.put("automaton_mining_base_has_no_storage", AutomatonGameTests::miningStorage);
    tests.put("automaton_collection_uses_copied_area", AutomatonGameTests::collectCopiedArea);
    // Recall and dig-through share one method each, split by a flag. true builds a mining base
    // with an Excavator, and false builds a collection base with a Collector.
    tests.put("automaton_recall_collector", h -> recall(h, false));
    tests.put("automaton_recall_excavator", h -> recall(h, true));
    tests.put("automaton_mining_layer_and_extents", AutomatonGameTests::miningLayer);
    tests.put("automaton_mining_highest_nearest_row", AutomatonGameTests::miningPriority);
    tests.put("automaton_collection_nearest_first", AutomatonGameTests::collectionPriority);
    tests.put("automaton_mining_skips_buried_blocks", AutomatonGameTests::buriedBlocks);
    tests.put("automaton_excavator_digs_through_to_area", h -> digThrough(h, true));
    tests.put("automaton_collector_never_digs", h -> digThrough(h, false));
    tests.put("automaton_collector_waits_for_excavator", AutomatonGameTests::sharedTunnel);
    tests.put("automaton_mining_face_hidden_from_below", AutomatonGameTests::hiddenFace);
    tests.put("automaton_collector_takes_whole_pile", AutomatonGameTests::wholePile);
    tests.put(
        "automaton_collector_never_builds_in_mining_area",
        AutomatonGameTests::noBuildInMiningArea);
    tests.put("automaton_mining_removes_supports_in_area", AutomatonGameTests::supportsInArea);
    tests.put("automaton_robots_never_jam_in_tunnel", AutomatonGameTests::headOn);
    tests.put("automaton_mining_shovel_blocks", AutomatonGameTests::shovelBlocks);
    tests.put("automaton_pit_keeps_access_ramp", AutomatonGameTests::pitRamp);
    tests.put("automaton_modules_battery_and_servo", AutomatonGameTests::batteryAndServo);
    tests.put("automaton_modules_slot_rules", AutomatonGameTests::moduleSlots);
    tests.put("automaton_modules_silk_touch", AutomatonGameTests::silkTouch);
    tests.put("automaton_modules_fortune", AutomatonGameTests::fortune);
    tests.put("automaton_laser_mines_from_rim", AutomatonGameTests::laserFromRim);
    tests.put(
        "automaton_laser_keeps_filter_and_modules", AutomatonGameTests::laserFilterAndModules);
    tests.put("automaton_laser_pumps_liquids", AutomatonGameTests::laserLiquids);
    // Generates six travel cases, one for each robot kind and obstacle, for example
    // automaton_travel_mining_lava. The loop variables are final in each iteration, so every
    // lambda captures its own pair.
    for (final boolean miner : new boolean[] {false, true}) {
      for (final String obstacle : new String[] {"gap", "water", "lava"}) {
        tests.put(
            "automaton_travel_" + (miner ? "mining_" : "collection_") + obstacle,
            h -> terrainTravel(h, miner, obstacle));
      }
    }
    final LinkedHashMap<String, DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>>>
        holders = new LinkedHashMap<>();
    // Each supplier returns the consumer that was already built. The returned holder is kept so
    // the event listener can look up the key it was registered under.
    tests.forEach((id, test) -> holders.put(id, FUNCTIONS.register(id, () -> test)));
    FUNCTIONS.register(bus);
    bus.addListener(
        (final RegisterGameTestsEvent event) -> {
          // A single environment, an AllOf with no members, is registered once and shared by every
          // case.
          final Holder<TestEnvironmentDefinition<?>> env =
              event.registerEnvironment(
                  IndustrializedContentIds.id("automaton_environment"),
                  new TestEnvironmentDefinition.AllOf());
          // Every case gets the same TestData: the shared environment, the automaton_test_arena
          // structure, and the same timing and retry values. Cases differ only in their functions.
          holders.forEach(
              (id, function) ->
                  event.registerTest(
                      IndustrializedContentIds.id(id),
                      new FunctionGameTestInstance(
                          function.getKey(),
                          new TestData(
                              env,
                              IndustrializedContentIds.id("automaton_test_arena"),
                              2400,
                              0,
                              true,
                              Rotation.NONE,
                              false,
                              1,
                              1,
                              true,
                              20))));
        });
  }

  /**
   * Lays a stone floor at relative y=1 over x and z 0..15 and assembles a 2x2 base facing north
   * around (2,2,2). It returns the block entity read at that position, puts the mining or
   * collection specialization into slot 27, and charges the base.
   */
  private static AutomatonBaseEntity base(final GameTestHelper h, final boolean mining) {
    for (int x = 0; x < 16; x++)
      for (int z = 0; z < 16; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
    final BlockPos pos = new BlockPos(2, 2, 2);
    final BlockState state = AutomatonContent.BASE.get().defaultBlockState();
    // All four cells are placed with their own PART value. The structure case shows that a base
    // with a missing cell loses its master, so a partial placement would leave no block entity at
    // pos to cast.
    for (int part = 0; part < 4; part++)
      h.setBlock(
          AutomatonBaseBlock.cell(pos, Direction.NORTH, part),
          state.setValue(AutomatonBaseBlock.PART, part));
    final AutomatonBaseEntity base =
        (AutomatonBaseEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    base.setItem(
        27, new ItemStack(mining ? AutomatonContent.MINING.get() : AutomatonContent.COLLECTION.get()));
    // configure(4) is applied only to mining bases, so every mining case starts from the same
    // setting.
    if (mining) base.configure(4);
    // Fifty inserts of 512 offer 25,600 units inside one root transaction. The commit is required,
    // because closing a NeoForge transaction that was not committed rolls every insert back. The
    // persistence case expects 24,000 stored after this, so the buffer keeps less than what is
    // offered.
    try (final Transaction tx = Transaction.openRoot()) {
      for (int i = 0; i < 50; i++) base.energyFor(null).insert(512, tx);
      tx.commit();
    }
    return base;
  }

  /**
   * Spawns an Excavator or a Collector on the base dock and binds it to the base home with a fresh
   * random UUID. Binding happens before addFreshEntity, so the robot enters the world already tied
   * to its base.
   */
  private static WorkerAutomaton worker(
      final GameTestHelper h, final AutomatonBaseEntity b, final boolean miner) {
    final WorkerAutomaton worker =
        (miner ? AutomatonContent.EXCAVATOR.get() : AutomatonContent.COLLECTOR.get())
            .create(h.getLevel(), EntitySpawnReason.MOB_SUMMONED);
    worker.setPos(b.dock());
    worker.bind(b.home(), UUID.randomUUID());
    h.getLevel().addFreshEntity(worker);
    return worker;
  }

  /**
   * Sums the given item over storage slots 0..26 only. The specialization in slot 27 and the
   * modules from slot 28 up are never counted. For example, 27 full stacks of stone give 1,728.
   */
  private static int count(final AutomatonBaseEntity b, final Item item) {
    int total = 0;
    for (int i = 0; i < 27; i++)
      if (b.getItem(i).is(item)) total += b.getItem(i).getCount();
    return total;
  }

  /**
   * Every drop starts 0.2 above the block at relative (2,2,1). It has zero velocity, so it does
   * not scatter, and no pickup delay, so a robot can take it at once. Callers that need it
   * elsewhere move it afterwards with setPos.
   */
  private static ItemEntity drop(final GameTestHelper h, final Item item, final int amount) {
    final BlockPos p = h.absolutePos(new BlockPos(2, 2, 1));
    final ItemEntity drop =
        new ItemEntity(
            h.getLevel(), p.getX() + .5, p.getY() + .2, p.getZ() + .5, new ItemStack(item, amount));
    drop.setDeltaMovement(0, 0, 0);
    drop.setNoPickUpDelay();
    h.getLevel().addFreshEntity(drop);
    return drop;
  }

  /**
   * Uses configure(2) and a dirt-only filter. The 8 dirt are moved to (6,2,6), the 3 iron ingots
   * stay at the spawn point, and a dirt block at (3,2,1) shows whether the Collector touches world
   * blocks. Success needs exactly 8 dirt in storage, the iron still alive with all 3, the dirt
   * block intact, and positive robot energy.
   */
  private static void collection(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    b.configure(2);
    b.setFilter(0, new ItemStack(Items.DIRT));
    final WorkerAutomaton robot = worker(h, b, false);
    final ItemEntity allowed = drop(h, Items.DIRT, 8), excluded = drop(h, Items.IRON_INGOT, 3);
    allowed.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(6, 2, 6))).add(0, .2, 0));
    h.setBlock(new BlockPos(3, 2, 1), Blocks.DIRT);
    h.succeedWhen(
        () -> {
          // The message carries phase, offset from the dock, energy and cargo, so a timeout shows
          // where the robot stopped.
          h.assertTrue(
              count(b, Items.DIRT) == 8,
              "Collector must deliver exactly eight allowed drops: "
                  + robot.phase()
                  + " at "
                  + robot.position().subtract(b.dock())
                  + ", energy "
                  + robot.energy()
                  + ", cargo "
                  + robot.cargo());
          h.assertTrue(
              excluded.isAlive() && excluded.getItem().getCount() == 3,
              "Filtered drops remain in the world");
          h.assertTrue(
              h.getBlockState(new BlockPos(3, 2, 1)).is(Blocks.DIRT),
              "Collector never mines a world block");
          h.assertTrue(robot.energy() > 0, "Robot recharged at its base");
        });
  }

  /**
   * Iron ore at (7,2,1) matches the filter, while gold ore beside it at (7,2,2) does not. The
   * Excavator must break only the iron. Its single raw iron must stay in the world, counted over
   * the arena, and never reach base storage.
   */
  private static void mining(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, true);
    b.setFilter(0, new ItemStack(Items.IRON_ORE));
    worker(h, b, true);
    h.setBlock(new BlockPos(7, 2, 1), Blocks.IRON_ORE);
    h.setBlock(new BlockPos(7, 2, 2), Blocks.GOLD_ORE);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              h.getBlockState(new BlockPos(7, 2, 1)).isAir(), "Allowed iron ore is harvested");
          h.assertTrue(
              h.getBlockState(new BlockPos(7, 2, 2)).is(Blocks.GOLD_ORE),
              "Unlisted ore remains intact");
          // drops scans the whole arena box, so the one raw iron may lie wherever the break left
          // it.
          h.assertTrue(
              count(b, Items.RAW_IRON) == 0 && drops(h, Items.RAW_IRON) == 1,
              "Miner leaves the real vanilla drop for collectors");
        });
  }

  /**
   * Checks that each specialization keeps its own settings profile across a save and load. The
   * mining profile gets configure(1) and an iron ore filter. Slot 27 then switches to collection,
   * which gets configure(0), a dirt filter, and 17 raw iron in slot 0. After the round trip, range
   * must be 7 with the dirt filter, and putting the mining module back must bring back range 9
   * with iron ore.
   */
  private static void persistence(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, true);
    final AutomatonBaseRules.Home identity = b.home();
    b.configure(1);
    b.setFilter(0, new ItemStack(Items.IRON_ORE));
    b.setItem(27, new ItemStack(AutomatonContent.COLLECTION.get()));
    b.configure(0);
    b.setFilter(0, new ItemStack(Items.DIRT));
    b.setItem(0, new ItemStack(Items.RAW_IRON, 17));
    // Saving and then loading into the same block entity imitates a reload without removing the
    // block. The first assertion also expects the home, the 24,000 energy from base and the 17 raw
    // iron to come back unchanged.
    final CompoundTag saved = b.saveWithoutMetadata(h.getLevel().registryAccess());
    b.loadWithComponents(
        TagValueInput.create(ProblemReporter.DISCARDING, h.getLevel().registryAccess(), saved));
    h.assertTrue(
        b.home().equals(identity)
            && b.energyFor(null).getAmountAsLong() == 24000
            && count(b, Items.RAW_IRON) == 17,
        "Identity, charge and cargo survive reload");
    h.assertTrue(
        b.settings().range() == 7 && b.filter(0).equals("minecraft:dirt"),
        "Collection profile survives reload");
    // Changing slot 27 after the reload is what has to switch the visible settings back to the
    // stored mining profile.
    b.setItem(27, new ItemStack(AutomatonContent.MINING.get()));
    h.assertTrue(
        b.settings().range() == 9 && b.filter(0).equals("minecraft:iron_ore"),
        "Changing modules restores the matching profile");
    h.succeed();
  }

  /**
   * Drives the base menu as a fake player. A carried stack of 5 iron ore clicked into menu slot 32
   * must be ignored until button 102 switches the page to 102. After that, the same click records
   * a filter without taking items.
   */
  private static void ghosts(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, true);
    final ServerPlayer p =
        FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "AutomatonTest"));
    p.setPos(b.dock());
    final AutomatonBaseMenu menu = (AutomatonBaseMenu) b.createMenu(1, p.getInventory(), p);
    menu.setCarried(new ItemStack(Items.IRON_ORE, 5));
    // This first click happens on the default page, and the filter must stay empty.
    menu.clicked(32, 0, ContainerInput.PICKUP, p);
    h.assertTrue(b.filter(0).isEmpty(), "Filter samples are only accepted on the filter tab");
    h.assertTrue(
        menu.clickMenuButton(p, 102) && menu.page() == 102,
        "Filter tab opens");
    menu.clicked(32, 0, ContainerInput.PICKUP, p);
    h.assertTrue(
        menu.getCarried().getCount() == 5 && b.filter(0).equals("minecraft:iron_ore"),
        "Filter samples are not consumed");
    // Shift-clicking the filter slot must move nothing out, because it holds only a record, not an
    // item.
    h.assertTrue(menu.quickMoveStack(p, 32).isEmpty(), "Ghost filters cannot be extracted");
    // A click with button 1, the right mouse button, must clear filter 0 while the 5 ore stay
    // carried.
    menu.clicked(32, 1, ContainerInput.PICKUP, p);
    h.assertTrue(
        b.filter(0).isEmpty() && menu.getCarried().getCount() == 5,
        "Right click removes only the filter");
    h.succeed();
  }

  /**
   * Checks that a collection base rejects the Excavator kind. It then rebuilds the master cell as
   * a fresh base, which must have a new home and give 0 energy when asked to recharge the old
   * robot with 100.
   */
  private static void identity(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    final WorkerAutomaton w = worker(h, b, false);
    final AutomatonBaseRules.Home previous = b.home();
    h.assertTrue(
        !b.specialization().accepts(AutomatonSpecialization.Worker.EXCAVATOR),
        "One module accepts only its corresponding robot");
    // Air is placed first, so the next setBlock puts down a new base block with a new block entity
    // instead of leaving the old one in place.
    h.setBlock(new BlockPos(2, 2, 2), Blocks.AIR);
    h.setBlock(new BlockPos(2, 2, 2), AutomatonContent.BASE.get());
    final AutomatonBaseEntity replacement =
        (AutomatonBaseEntity) h.getLevel().getBlockEntity(h.absolutePos(new BlockPos(2, 2, 2)));
    h.assertTrue(!replacement.home().equals(previous), "A replacement base has its own identity");
    h.assertTrue(
        replacement.recharge(w, 100) == 0, "An old robot cannot recharge from an unrelated replacement");
    h.succeed();
  }

  /**
   * Removes (3,2,3), one of the four cells placed by base. Five ticks later the master at (2,2,2)
   * must be air.
   */
  private static void structure(final GameTestHelper h) {
    base(h, false);
    h.setBlock(new BlockPos(3, 2, 3), Blocks.AIR);
    h.runAfterDelay(
        5,
        () -> {
          h.assertTrue(
              h.getBlockState(new BlockPos(2, 2, 2)).isAir(),
              "Incomplete 2x2 base removes its master");
          h.succeed();
        });
  }

  /**
   * The fake player stands two blocks from the dock and uses a one-item collector kit on the base
   * state, with a hit at the dock. Success means the kit stack is now empty and exactly one robot
   * within two blocks of the base is bound to its home.
   */
  private static void activation(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    final ServerPlayer p =
        FakePlayerFactory.get(
            h.getLevel(),
            new GameProfile(UUID.randomUUID(), "AutomatonKitTest"));
    p.setPos(b.dock().add(0, 0, -2));
    final ItemStack kit =
        new ItemStack(ProductionRegistries.item("collector_automaton_kit"));
    p.setItemInHand(InteractionHand.MAIN_HAND, kit);
    final BlockHitResult hit =
        new BlockHitResult(b.dock(), Direction.UP, b.getBlockPos(), false);
    b.getBlockState()
        .useItemOn(kit, h.getLevel(), p, InteractionHand.MAIN_HAND, hit);
    final List<WorkerAutomaton> robots =
        h.getLevel()
            .getEntitiesOfClass(
                WorkerAutomaton.class, new AABB(b.getBlockPos()).inflate(2));
    h.assertTrue(
        kit.isEmpty() && robots.size() == 1 && robots.getFirst().home().equals(b.home()),
        "Using the kit on the block activates and binds one robot, consuming one kit");
    h.succeed();
  }

  /**
   * Two activations from the same player must both succeed while the first robot is still on the
   * dock. The search box is inflated by 3 so both robots are found even if one has moved off.
   */
  private static void multipleWorkers(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    final ServerPlayer p =
        FakePlayerFactory.get(
            h.getLevel(),
            new GameProfile(UUID.randomUUID(), "AutomatonFleetTest"));
    p.setPos(b.dock().add(0, 0, -3));
    h.assertTrue(
        b.activate(p, AutomatonSpecialization.Worker.COLLECTOR), "First robot can activate");
    h.assertTrue(
        b.activate(p, AutomatonSpecialization.Worker.COLLECTOR),
        "A second robot can activate with the first on the dock");
    final List<WorkerAutomaton> robots =
        h.getLevel()
            .getEntitiesOfClass(
                WorkerAutomaton.class, new AABB(b.getBlockPos()).inflate(3));
    h.assertTrue(
        robots.size() == 2 && robots.stream().allMatch(w -> b.home().equals(w.home())),
        "Both robots share the same home");
    // Both stacks spawn at the same point, so the two robots compete for the same entities.
    final ItemEntity dirt = drop(h, Items.DIRT, 64), iron = drop(h, Items.IRON_INGOT, 17);
    h.succeedWhen(
        () -> {
          // Exact totals of 64 dirt and 17 iron, with both entities gone and every cargo slot of
          // both robots empty, rule out both loss and duplication between the workers.
          h.assertTrue(
              count(b, Items.DIRT) == 64 && count(b, Items.IRON_INGOT) == 17,
              "Competing workers deliver each dropped item exactly once");
          h.assertTrue(
              !dirt.isAlive()
                  && !iron.isAlive()
                  && robots.stream()
                      .allMatch(w -> w.cargo().stream().allMatch(ItemStack::isEmpty)),
              "No duplicate remains in world or robot cargo");
          h.assertTrue(
              robots.stream().allMatch(w -> w.energy() > 0),
              "Both workers recharge from their shared base");
        });
  }

  /**
   * Fills all 27 storage slots with 64 stone, 1,728 items, so no deposit can fit. At tick 180 the
   * drop must be gone and the robot must still carry all 8 dirt while storage is unchanged. Slot 0
   * is then cleared, and success needs the 8 dirt to land in storage with cargo empty.
   */
  private static void fullStorage(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    for (int i = 0; i < 27; i++)
      b.setItem(i, new ItemStack(Items.STONE, 64));
    final WorkerAutomaton robot = worker(h, b, false);
    final ItemEntity item = drop(h, Items.DIRT, 8);
    // runAtTickTime fires once at test tick 180. The check and the freeing of slot 0 share one
    // callback, so space opens only after the full-storage state has been confirmed.
    h.runAtTickTime(
        180,
        () -> {
          h.assertTrue(
              !item.isAlive()
                  && robot.cargo().stream().filter(s -> s.is(Items.DIRT)).mapToInt(ItemStack::getCount).sum()
                      == 8,
              "Robot retains cargo when all base slots are full: "
                  + robot.phase()
                  + " at "
                  + robot.position().subtract(b.dock())
                  + ", energy "
                  + robot.energy()
                  + ", cargo "
                  + robot.cargo());
          h.assertTrue(
              count(b, Items.STONE) == 1728 && count(b, Items.DIRT) == 0,
              "Full storage is unchanged");
          b.setItem(0, ItemStack.EMPTY);
        });
    h.succeedWhen(
        () ->
            h.assertTrue(
                count(b, Items.DIRT) == 8
                    && robot.cargo().stream().allMatch(ItemStack::isEmpty),
                "Unblocking storage transfers retained cargo without loss"));
  }

  /**
   * Watches the WORK phase tick by tick. Before phaseTick 12 the drop must still be in the world.
   * While the claw holds items, the drop must be gone, the claw must hold all 8, the bucket must
   * read 0, and phaseTick must lie in [12, 30). Once the claw is empty again at tick 30 or later,
   * the bucket must read 1.
   */
  private static void collectionMilestones(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    final WorkerAutomaton robot = worker(h, b, false);
    final ItemEntity item = drop(h, Items.DIRT, 8);
    final boolean[] seen = new boolean[2]; // grabbed, landed in the bucket
    h.onEachTick(
        () -> {
          // Only the WORK phase is checked, because phaseTick is read as the animation time of
          // that phase.
          if (robot.phase() != WorkerAutomaton.Phase.WORK) return;
          final float tick = robot.phaseTick(0);
          if (tick < 12.0F)
            h.assertTrue(item.isAlive(), "Item remains in world until the claw closes");
          if (!robot.heldItem().isEmpty()) {
            h.assertTrue(
                !item.isAlive()
                    && robot.heldItem().getCount() == 8
                    && robot.bucketLevel() == 0,
                "Grab transfers item ownership but bucket still appears empty");
            h.assertTrue(
                tick >= 12.0F && tick < 30.0F,
                "Held item follows the authoritative carry window");
            // configure(3) runs only on the first tick the claw is seen holding items, because
            // seen[0] is set after the test. The final assertion then requires the toss and
            // deposit to finish despite this call during the carry.
            if (!seen[0]) b.configure(3);
            seen[0] = true;
          } else if (seen[0] && tick >= 30.0F) {
            h.assertTrue(robot.bucketLevel() == 1, "Bucket gains contents at the landing milestone");
            seen[1] = true;
          }
        });
    h.succeedWhen(
        () -> {
          // Both milestones must have been observed, and exactly 8 dirt stored, so a skipped
          // animation step or a double deposit fails.
          h.assertTrue(
              seen[0] && seen[1] && count(b, Items.DIRT) == 8,
              "Pause during pickup still completes the toss and deposits exactly once");
          h.assertTrue(
              robot.bucketLevel() == 0 && robot.heldItem().isEmpty(),
              "Unloading clears both bucket and claw");
        });
  }

  /**
   * On the first tick the Collector holds items, it is saved and a fresh Collector is loaded from
   * that tag. The copy must show 8 dirt in cargo, an empty claw, bucket level 1 and the same home.
   * The original is discarded, and the copy enters the world one tick later.
   */
  private static void reloadWhileHolding(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    final WorkerAutomaton robot = worker(h, b, false);
    drop(h, Items.DIRT, 8);
    // One-element arrays let the tick lambdas change state, because captured locals must be
    // effectively final.
    final boolean[] attempted = {false};
    final WorkerAutomaton[] reloaded = new WorkerAutomaton[1];
    h.onEachTick(
        () -> {
          if (!attempted[0] && !robot.heldItem().isEmpty()) {
            attempted[0] = true;
            final TagValueOutput out =
                TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, h.getLevel().registryAccess());
            robot.saveWithoutId(out);
            final WorkerAutomaton restored =
                AutomatonContent.COLLECTOR.get()
                    .create(h.getLevel(), EntitySpawnReason.MOB_SUMMONED);
            restored.load(
                TagValueInput.create(
                    ProblemReporter.DISCARDING,
                    h.getLevel().registryAccess(),
                    out.buildResult()));
            h.assertTrue(
                restored.cargo().stream()
                        .filter(s -> s.is(Items.DIRT))
                        .mapToInt(ItemStack::getCount)
                        .sum()
                    == 8,
                "Items in the claw are already saved in cargo exactly once");
            h.assertTrue(
                restored.heldItem().isEmpty()
                    && restored.bucketLevel() == 1
                    && restored.home().equals(robot.home()),
                "Reload derives the fill state from actual cargo and preserves home");
            // The original is discarded before the copy spawns, so only one robot carries the
            // saved cargo. A final count of 8 in storage therefore means nothing was duplicated.
            robot.discard();
            h.runAfterDelay(
                1,
                () -> {
                  h.getLevel().addFreshEntity(restored);
                  reloaded[0] = restored;
                });
          }
        });
    // reloaded[0] stays null until the delayed spawn has run, so success cannot be reached by the
    // discarded original.
    h.succeedWhen(
        () ->
            h.assertTrue(
                reloaded[0] != null
                    && count(b, Items.DIRT) == 8
                    && reloaded[0].cargo().stream().allMatch(ItemStack::isEmpty),
                "Reload during carry must finish by depositing the saved cargo exactly once"));
  }

  /**
   * Places iron ore at (7,2,1) on the robot's level, (9,3,1) above it, and (10,1,1) in the floor
   * below. During the first 12 ticks of each WORK phase, the robot position plus workPoint must
   * lie inside one target block inflated by 0.002. The same offset, rotated into model space, must
   * be accepted by MiningContact.align.
   */
  private static void miningSurfaces(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, true);
    b.setFilter(0, new ItemStack(Items.IRON_ORE));
    final WorkerAutomaton robot = worker(h, b, true);
    final List<BlockPos> blocks =
        List.of(new BlockPos(7, 2, 1), new BlockPos(9, 3, 1), new BlockPos(10, 1, 1));
    blocks.forEach(p -> h.setBlock(p, Blocks.IRON_ORE));
    final HashSet<BlockPos> seen = new HashSet<>();
    h.onEachTick(
        () -> {
          // Only the opening part of a strike, before phaseTick 12, is sampled, since that is
          // where the contact point is checked.
          if (robot.phase() != WorkerAutomaton.Phase.WORK
              || robot.phaseTick(0) >= 12.0F) return;
          final Vector3f relative = robot.workPoint();
          final Vec3 contact = robot.position().add(relative.x, relative.y, relative.z);
          final BlockPos hit =
              blocks.stream()
                  .filter(p -> new AABB(h.absolutePos(p)).inflate(.002).contains(contact))
                  .findFirst()
                  .orElse(null);
          h.assertTrue(
              hit != null,
              "Mining point must lie on one of the actual target surfaces: " + contact);
          // The contact, turned back into model space, must be one the pick can physically reach.
          final Vector3f modelPoint =
              relative.rotateY((float) Math.toRadians(robot.getYRot() - 180.0F));
          // JOML's rotateY rotates the vector in place and returns it. Turning by the yaw minus
          // 180 degrees, converted to radians, removes the robot's facing from the offset.
          h.assertTrue(
              MiningContact.align(modelPoint) != null,
              "Authority only starts physically reachable contacts");
          // seen collects each block struck at least once. Success needs all three, plus three raw
          // iron left in the world.
          seen.add(hit);
        });
    h.succeedWhen(
        () ->
            h.assertTrue(
                seen.size() == 3 && drops(h, Items.RAW_IRON) == 3,
                "Mine and leave drops from targets above, at and below the robot, with three contacts: "
                    + seen
                    + " phase "
                    + robot.phase()
                    + " position "
                    + robot.position().subtract(b.dock())));
  }

  /**
   * Sums the stack sizes of matching item entities in a box that starts at the arena origin and is
   * stretched by 15, 7 and 15. That covers relative blocks 0..15 on x and z and 0..7 on y. Stacks
   * of other items add 0.
   */
  private static int drops(final GameTestHelper h, final Item item) {
    return h
        .getLevel()
        .getEntitiesOfClass(
            ItemEntity.class,
            new AABB(h.absolutePos(BlockPos.ZERO)).expandTowards(15, 7, 15))
        .stream()
        .mapToInt(e -> e.getItem().is(item) ? e.getItem().getCount() : 0)
        .sum();
  }

  /**
   * Six deepslate blocks along x 7..12 at y=2, z=2 match the filter. Another deepslate at (5,2,2)
   * sits next to the base, and 5 cobbled deepslate already lie at the drop point.
   */
  private static void deepslate(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, true);
    b.setFilter(0, new ItemStack(Items.DEEPSLATE));
    final WorkerAutomaton robot = worker(h, b, true);
    final List<BlockPos> targets =
        IntStream.rangeClosed(7, 12).mapToObj(x -> new BlockPos(x, 2, 2)).toList();
    targets.forEach(p -> h.setBlock(p, Blocks.DEEPSLATE));
    final BlockPos protectedBlock = new BlockPos(5, 2, 2);
    h.setBlock(protectedBlock, Blocks.DEEPSLATE);
    drop(h, Items.COBBLED_DEEPSLATE, 5);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              targets.stream().allMatch(p -> h.getBlockState(p).isAir()),
              "Six deepslate blocks must be mined: "
                  + robot.phase()
                  + " "
                  + robot.position().subtract(b.dock()));
          h.assertTrue(
              robot.cargo().isEmpty() && count(b, Items.COBBLED_DEEPSLATE) == 0,
              "Mining has no cargo or deposit");
          // Six new drops plus the five placed at the start give exactly 11, so a collected or
          // lost drop fails the check.
          h.assertTrue(
              drops(h, Items.COBBLED_DEEPSLATE) == 11,
              "All six drops and the original five remain for collectors");
          h.assertTrue(
              h.getBlockState(protectedBlock).is(Blocks.DEEPSLATE),
              "Protected base margin cannot be mined");
        });
  }

  /**
   * Builds a second base, with a collection specialization, whose master is at (2,2,10). It adds
   * no floor and no energy. Every caller runs base first, which lays the stone floor at y=1, and
   * callers whose collector must work charge this base themselves.
   */
  private static AutomatonBaseEntity collectionBase(final GameTestHelper h) {
    final BlockPos pos = new BlockPos(2, 2, 10);
    final BlockState state = AutomatonContent.BASE.get().defaultBlockState();
    for (int part = 0; part < 4; part++)
      h.setBlock(
          AutomatonBaseBlock.cell(pos, Direction.NORTH, part),
          state.setValue(AutomatonBaseBlock.PART, part));
    final AutomatonBaseEntity b =
        (AutomatonBaseEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    b.setItem(27, new ItemStack(AutomatonContent.COLLECTION.get()));
    return b;
  }

  /**
   * Checks the area-copy action. The collection base takes the exact world bounds of the mining
   * base, keeps its own dirt filter, and still has those bounds after a save and load.
   */
  private static void copyArea(final GameTestHelper h) {
    final AutomatonBaseEntity mining = base(h, true);
    final AutomatonBaseEntity collection = collectionBase(h);
    collection.setFilter(0, new ItemStack(Items.DIRT));
    h.assertTrue(collection.copyAreaFrom(mining), "Collection copies a mining base");
    h.assertTrue(
        collection.settings().area(collection.home()).equals(mining.settings().area(mining.home())),
        "Exact world bounds copied");
    h.assertTrue(collection.filter(0).equals("minecraft:dirt"), "Drop filter is preserved separately");
    final CompoundTag saved = collection.saveWithoutMetadata(h.getLevel().registryAccess());
    collection.loadWithComponents(
        TagValueInput.create(ProblemReporter.DISCARDING, h.getLevel().registryAccess(), saved));
    h.assertTrue(
        collection
            .settings()
            .area(collection.home())
            .equals(mining.settings().area(mining.home())),
        "Absolute copied bounds survive saving");
    // Reconfiguring the mining base with configure(4) must leave the copied bounds stale until
    // copyAreaFrom runs again.
    mining.configure(4);
    h.assertTrue(
        !collection
            .settings()
            .area(collection.home())
            .equals(mining.settings().area(mining.home())),
        "Copy is a snapshot until explicitly refreshed");
    h.assertTrue(collection.copyAreaFrom(mining), "Snapshot can be refreshed");
    // A random UUID is set as the mining base owner, so it differs from the collection base owner
    // and the copy must be refused.
    mining.setOwner(UUID.randomUUID());
    h.assertTrue(!collection.copyAreaFrom(mining), "Cannot copy another owner's configuration");
    // configure(7) must drop the copied area so the base falls back to its own local area.
    collection.configure(7);
    h.assertTrue(collection.settings().copiedArea().isEmpty(), "Local area can be restored");
    h.succeed();
  }

  /**
   * Starts as a collection base with 3 cobbled deepslate in slot 0, then swaps in the mining
   * module and runs one server tick. The mining base must expose no item handler and no slots from
   * below, refuse new items, and have put the 3 items into the world.
   */
  private static void miningStorage(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    b.setItem(0, new ItemStack(Items.COBBLED_DEEPSLATE, 3));
    b.setItem(27, new ItemStack(AutomatonContent.MINING.get()));
    AutomatonBaseEntity.serverTick(h.getLevel(), b.getBlockPos(), b.getBlockState(), b);
    h.assertTrue(
        b.itemsFor(Direction.DOWN) == null && b.getSlotsForFace(Direction.DOWN).length == 0,
        "Mining exposes no inventory capability or automation slots");
    h.assertTrue(!b.canPlaceItem(0, new ItemStack(Items.DIRT)), "Mining cannot receive stored items");
    h.assertTrue(
        b.getItem(0).isEmpty() && drops(h, Items.COBBLED_DEEPSLATE) == 3,
        "Legacy storage is safely returned to the world");
    final WorkerAutomaton robot = worker(h, b, true);
    // deposit returns what it did not take, so a count of 1 from a single dirt means the whole
    // stack was refused.
    h.assertTrue(
        b.deposit(robot, new ItemStack(Items.DIRT)).getCount() == 1,
        "Mining rejects worker deposits");
    final AttributeInstance speed = robot.getAttribute(Attributes.MOVEMENT_SPEED);
    // The speed is raised to 0.24 before saving, so the check after load shows that loading sets
    // 0.19 instead of keeping the saved value.
    speed.setBaseValue(.24);

    final TagValueOutput out =
        TagValueOutput.createWithContext(ProblemReporter.DISCARDING, h.getLevel().registryAccess());
    robot.saveWithoutId(out);
    final CompoundTag saved = out.buildResult();
    // A nine-slot list with 4 dirt in slot 0 is written under the Cargo key, replacing what the
    // robot saved there, to imitate an Excavator that carried items. Five ticks after the load,
    // cargo must be empty and exactly 4 dirt must lie in the world.
    final NonNullList<ItemStack> legacy =
        NonNullList.withSize(9, ItemStack.EMPTY);
    legacy.set(0, new ItemStack(Items.DIRT, 4));
    final TagValueOutput content =
        TagValueOutput.createWithContext(ProblemReporter.DISCARDING, h.getLevel().registryAccess());
    ContainerHelper.saveAllItems(content, legacy);
    saved.put("Cargo", content.buildResult());
    robot.load(
        TagValueInput.create(ProblemReporter.DISCARDING, h.getLevel().registryAccess(), saved));
    h.assertTrue(
        speed.getBaseValue() == .19,
        "A saved robot adopts the current walking speed: " + speed.getBaseValue());
    h.runAfterDelay(
        5,
        () -> {
          h.assertTrue(
              robot.cargo().isEmpty() && drops(h, Items.DIRT) == 4,
              "Legacy worker cargo is returned exactly once and removed");
          h.succeed();
        });
  }

  /**
   * The mining base gets one server tick before configure(6), which must then find that base and
   * copy its area. The collection base is charged afterwards so its robot can work. 8 dirt go to
   * (12,2,3) inside the copied bounds, and 3 dirt go to (3,2,8), near the collection base but
   * outside them.
   */
  private static void collectCopiedArea(final GameTestHelper h) {
    final AutomatonBaseEntity mining = base(h, true);
    final AutomatonBaseEntity collection = collectionBase(h);
    AutomatonBaseEntity.serverTick(h.getLevel(), mining.getBlockPos(), mining.getBlockState(), mining);
    h.assertTrue(
        collection.configure(6),
        "The menu action discovers and copies a nearby mining base");
    try (final Transaction tx = Transaction.openRoot()) {
      for (int i = 0; i < 50; i++) collection.energyFor(null).insert(512, tx);
      tx.commit();
    }
    final WorkerAutomaton robot = worker(h, collection, false);
    final ItemEntity allowed = drop(h, Items.DIRT, 8);
    allowed.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(12, 2, 3))).add(0, .2, 0));
    final ItemEntity excluded = drop(h, Items.DIRT, 3);
    excluded.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(3, 2, 8))).add(0, .2, 0));
    h.succeedWhen(
        () -> {
          h.assertTrue(
              count(collection, Items.DIRT) == 8,
              "Collector must fetch items in copied world bounds, beyond its local range: "
                  + robot.phase());
          // The 3 nearby dirt must stay alive with their full count, even though they are closer
          // than the 8 that must be fetched.
          h.assertTrue(
              excluded.isAlive() && excluded.getItem().getCount() == 3,
              "Nearby drops outside copied bounds remain untouched");
        });
  }

  /**
   * configure(1) runs 24 times, for i from 8 to 31. The first filter names cobbled deepslate,
   * which is not the deepslate block at (7,2,2). At tick 200 the filter switches to deepslate, and
   * the block must then become air before the case times out.
   */
  private static void filterRestart(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, true);
    for (int i = 8; i < 32; i++) b.configure(1);
    b.setFilter(0, new ItemStack(Items.COBBLED_DEEPSLATE));
    final WorkerAutomaton robot = worker(h, b, true);
    final BlockPos target = new BlockPos(7, 2, 2);
    h.setBlock(target, Blocks.DEEPSLATE);
    h.runAfterDelay(200, () -> b.setFilter(0, new ItemStack(Items.DEEPSLATE)));
    h.succeedWhen(
        () ->
            h.assertTrue(
                h.getBlockState(target).isAir(),
                "Changing a filter must promptly revisit nearby blocks: "
                    + robot.phase()
                    + " energy "
                    + robot.energy()));
  }

  /**
   * With AI off, the robot is saved and reloaded four times, with its cargo replaced by 0, 8, 150
   * and 300 dirt. After each load, bucketLevel must equal the loop index 0..3 and the claw must be
   * empty.
   */
  private static void bucketLevels(final GameTestHelper h) {
    final AutomatonBaseEntity b = base(h, false);
    final WorkerAutomaton robot = worker(h, b, false);
    // setNoAi stops the robot from picking up or depositing between loads, so only the injected
    // cargo decides the bucket level.
    robot.setNoAi(true);
    for (int level = 0; level <= 3; level++) {
      final TagValueOutput out =
          TagValueOutput.createWithContext(ProblemReporter.DISCARDING, h.getLevel().registryAccess());
      robot.saveWithoutId(out);
      final CompoundTag tag = out.buildResult();
      final NonNullList<ItemStack> cargo = NonNullList.withSize(9, ItemStack.EMPTY);
      final int amount = switch (level) {
        case 0 -> 0;
        case 1 -> 8;
        case 2 -> 150;
        default -> 300;
      };
      // Cargo is split into stacks of at most 64. So 150 becomes 64, 64 and 22 in three slots, and
      // 300 becomes four stacks of 64 plus 44 in five slots, which fits the nine-slot list.
      int remaining = amount, slot = 0;
      while (remaining > 0) {
        final int count = Math.min(64, remaining);
        cargo.set(slot++, new ItemStack(Items.DIRT, count));
        remaining -= count;
      }
      final TagValueOutput content =
          TagValueOutput.createWithContext(ProblemReporter.DISCARDING, h.getLevel().registryAccess());
      ContainerHelper.saveAllItems(content, cargo);
      // Only the Cargo entry of the freshly saved tag is replaced, so home and every other saved
      // field load unchanged.
      tag.put("Cargo", content.buildResult());
      robot.load(TagValueInput.create(ProblemReporter.DISCARDING, h.getLevel().registryAccess(), tag));
      h.assertTrue(
          robot.bucketLevel() == level && robot.heldItem().isEmpty(),
          "Synced bucket must show reloaded cargo level " + level);
    }
    h.succeed();
  }

  /**
   * After 80 ticks the robot is moved to (12,2,10) and configure(8) is issued, which must be
   * accepted. The first tick from 85 on where the robot is within 1.5 blocks of the dock (squared
   * distance 2.25) schedules a check 40 ticks later.
   */
  private static void recall(final GameTestHelper h, final boolean miner) {
    final AutomatonBaseEntity base = base(h, miner);
    final WorkerAutomaton robot = worker(h, base, miner);
    h.runAfterDelay(
        80,
        () -> {
          robot.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(12, 2, 10))));
          h.assertTrue(
              base.configure(8), "Recall is accepted");
        });
    final boolean[] arrived = {false};
    h.onEachTick(
        () -> {
          // The floor of tick 85 keeps a robot that sat near the dock before being moved from
          // counting as arrived. arrived[0] makes sure the delayed check is scheduled only once.
          if (h.getTick() < 85 || arrived[0] || robot.position().distanceToSqr(base.dock()) > 2.25)
            return;
          arrived[0] = true;
          // After arriving, a recalled robot must stay parked on the dock.
          h.runAfterDelay(
              40,
              () -> {
                // The squared bound of 0.05 means within about 0.22 blocks of the dock, and the
                // base must report itself disabled.
                h.assertTrue(
                    !base.enabled() && robot.position().distanceToSqr(base.dock()) <= .05,
                    "Recalled robot parks on the dock until Resume: "
                        + robot.position().subtract(base.dock()));
                // Resuming must release it again.
                base.configure(3);
                h.assertTrue(base.enabled(), "Resume releases recalled workers");
                h.succeed();
              });
        });
  }

  /**
   * layer is the absolute y of relative level 2, where robots stand. A new base area must run from
   * four blocks below that layer to four above it.
   */
  private static void miningLayer(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.IRON_ORE));
    final int layer = h.absolutePos(new BlockPos(0, 2, 0)).getY();
    final AutomatonWorkArea initial = base.settings().area(base.home());
    // A new base spans four blocks below and above its own layer.
    h.assertTrue(
        initial.minY() == layer - 4 && initial.maxY() == layer + 4,
        "A new base works around its own layer: " + initial);
    // Out-of-range input to setVertical is limited rather than refused. A layer of -100000 lands
    // on the level's minimum y, and an upward extent of 99 becomes 32.
    h.assertTrue(
            base.setVertical(-100000, 99, 0)
                && base.settings().vertical().layer(base.home())
                    == h.getLevel().getMinY()
                && base.settings().vertical().above() == 32,
        "Layer stays in the world and extents are limited");
    // configure(13) followed by setVertical(0,0,0) must leave an area exactly one block tall at
    // layer. That area is then copied by a collection base and checked after a reload.
    h.assertTrue(
        base.configure(13)
            && base.setVertical(0, 0, 0),
        "Base button restores the machine layer");
    final AutomatonWorkArea area = base.settings().area(base.home());
    h.assertTrue(
        area.minY() == layer && area.maxY() == layer, "Layer bounds: " + area);
    final AutomatonBaseEntity collection = collectionBase(h);
    h.assertTrue(collection.copyAreaFrom(base), "Layer bounds can be copied");
    h.assertTrue(
        collection.settings().area(collection.home()).equals(area),
        "Copied region keeps the layer bounds");
    // The round trip through saveWithoutMetadata and loadWithComponents must return the vertical
    // settings as Vertical(0, 0, 0).
    final CompoundTag snapshot = base.saveWithoutMetadata(h.getLevel().registryAccess());
    base.loadWithComponents(
        TagValueInput.create(
            ProblemReporter.DISCARDING, h.getLevel().registryAccess(), snapshot));
    h.assertTrue(
        base.settings().vertical().equals(new AutomatonWorkArea.Vertical(0, 0, 0)),
        "Layer and extents survive a reload");
    // Ore above and below lies outside the layer; only the ore on it is mined.
    final BlockPos above = new BlockPos(7, 4, 1), inside = new BlockPos(8, 2, 1),
        below = new BlockPos(9, 1, 1);
    h.setBlock(above, Blocks.IRON_ORE);
    h.setBlock(inside, Blocks.IRON_ORE);
    h.setBlock(below, Blocks.IRON_ORE);
    worker(h, base, true);
    // mined[0] holds the tick when the inside ore first became air, and stays -1 until then.
    // Success waits 100 more ticks, during which the tick check keeps asserting that the ores at
    // y=4 and y=1 remain.
    final long[] mined = {-1};
    h.onEachTick(
        () -> {
          h.assertTrue(
              h.getBlockState(above).is(Blocks.IRON_ORE)
                  && h.getBlockState(below).is(Blocks.IRON_ORE),
              "Blocks outside the layer are never mined");
          if (mined[0] < 0 && h.getBlockState(inside).isAir()) mined[0] = h.getTick();
        });
    h.succeedWhen(
        () ->
            h.assertTrue(
                mined[0] >= 0 && h.getTick() >= mined[0] + 100,
                "The base layer is mined and the robot then leaves the other layers intact"));
  }

  /**
   * Places three iron ores at y=4, at (8,4,2), (10,4,2) and (8,4,3), and one at (7,2,2). done
   * records each position in the order it turns to air. The final assertion demands exactly the
   * listed order.
   */
  private static void miningPriority(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.IRON_ORE));
    final WorkerAutomaton robot = worker(h, base, true);
    final List<BlockPos> expected =
        List.of(
            new BlockPos(8, 4, 2),
            new BlockPos(10, 4, 2),
            new BlockPos(8, 4, 3),
            new BlockPos(7, 2, 2));
    expected.forEach(p -> h.setBlock(p, Blocks.IRON_ORE));
    final ArrayList<BlockPos> done = new ArrayList<>();
    h.onEachTick(
        () -> {
          // The loop walks expected in list order, so two ores that vanish on the same tick are
          // recorded in that order.
          for (final BlockPos p : expected)
            if (h.getBlockState(p).isAir() && !done.contains(p)) done.add(p);
        });
    h.succeedWhen(
        () -> {
          h.assertTrue(
              done.size() == 4,
              "All four targets must be mined: "
                  + done
                  + " "
                  + robot.phase()
                  + " "
                  + robot.position().subtract(base.dock()));
          h.assertTrue(
              done.equals(expected),
              "Highest, nearest starting point, straight row, then lower layer: " + done);
        });
  }

  /**
   * Builds an obsidian slab over x 8..15, z 0..15, y 2..5. Its iron seam at y=4, x 9..14, z 1..14
   * is enclosed on every side: x=8 and x=15, z=0 and z=15, y=3 and y=5. With only iron ore
   * allowed, the Excavator may never be in BLOCKED on any tick. Success needs the exposed ore
   * beside the slab mined.
   */
  private static void buriedBlocks(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.IRON_ORE));
    final WorkerAutomaton robot = worker(h, base, true);
    // An obsidian block with a seam of iron ore buried inside it at y=4.
    for (int x = 8; x <= 15; x++)
      for (int z = 0; z <= 15; z++)
        for (int y = 2; y <= 5; y++)
          h.setBlock(new BlockPos(x, y, z), y == 4 && x >= 9 && x <= 14 && z >= 1 && z <= 14
                  ? Blocks.IRON_ORE : Blocks.OBSIDIAN);
    final BlockPos exposed = new BlockPos(7, 2, 1);
    h.setBlock(exposed, Blocks.IRON_ORE);
    h.onEachTick(() -> h.assertTrue(
        robot.phase() != WorkerAutomaton.Phase.BLOCKED,
        "Buried ore is never chosen as a target"));
    h.succeedWhen(
        () ->
            h.assertTrue(
                h.getBlockState(exposed).isAir(),
                "Exposed lower ore is mined: "
                    + robot.phase()
                    + " "
                    + robot.position().subtract(base.dock())));
  }

  /**
   * Builds a wall over x 7..8, all z, y 2..5, which is 2×16×4 = 128 blocks between the base and
   * the goal at (10,2,2). The Excavator targets iron ore at the goal, while the Collector gets 3
   * dirt lying there.
   */
  private static void digThrough(final GameTestHelper h, final boolean miner) {
    final AutomatonBaseEntity base = base(h, miner);
    final WorkerAutomaton robot = worker(h, base, miner);
    if (miner) base.setFilter(0, new ItemStack(Items.IRON_ORE));
    // A two-block thick deepslate wall across the whole arena, between the base and the goal.
    final List<BlockPos> wall = new ArrayList<>();
    for (int x = 7; x <= 8; x++)
      for (int z = 0; z <= 15; z++)
        for (int y = 2; y <= 5; y++) {
          final BlockPos p = new BlockPos(x, y, z);
          h.setBlock(p, Blocks.DEEPSLATE);
          wall.add(p);
        }
    final BlockPos goal = new BlockPos(10, 2, 2);
    if (miner) h.setBlock(goal, Blocks.IRON_ORE);
    else {
      final ItemEntity item = drop(h, Items.DIRT, 3);
      item.setPos(Vec3.atBottomCenterOf(h.absolutePos(goal)).add(0, .1, 0));
    }
    if (!miner) {
      // The wall must stay intact on every tick of the case.
      h.onEachTick(
          () ->
              h.assertTrue(
                  wall.stream().allMatch(p -> h.getBlockState(p).is(Blocks.DEEPSLATE)),
                  "Collectors never break world blocks"));
      // The collector case passes at tick 400 if no tick found a broken wall block. Delivery is
      // not required, since the wall spans the whole arena.
      h.runAtTickTime(400, h::succeed);
      return;
    }
    h.succeedWhen(
        () -> {
          h.assertTrue(
              h.getBlockState(goal).isAir(),
              "The Excavator digs through to the ore: "
                  + robot.phase()
                  + " "
                  + robot.position().subtract(base.dock()));
          // At least one wall block turning to air shows the Excavator cut its own passage rather
          // than finding a way around.
          h.assertTrue(
              wall.stream().anyMatch(p -> h.getBlockState(p).isAir()),
              "A passage was dug through the wall");
          // No support may be built along the way.
          boolean support = false;
          // isSupport is asked for every relative position over x and z 0..15 and y 0..5, so any
          // support built on the way fails the case.
          for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
              for (int y = 0; y <= 5; y++)
                if (base.isSupport(h.absolutePos(new BlockPos(x, y, z))))
                  support = true;
          h.assertTrue(!support, "Digging takes priority over building stone supports");
        });
  }

  /**
   * An Excavator and a Collector share one tunnel. The collection base copies the mining area
   * through configure(6) after one tick of the mining base, and is then charged. Success needs all
   * four ores mined and four raw iron in collection storage, one per plain iron ore.
   */
  private static void sharedTunnel(final GameTestHelper h) {
    final AutomatonBaseEntity mining = base(h, true);
    mining.setFilter(0, new ItemStack(Items.IRON_ORE));
    final AutomatonBaseEntity collection = collectionBase(h);
    AutomatonBaseEntity.serverTick(h.getLevel(), mining.getBlockPos(), mining.getBlockState(), mining);
    h.assertTrue(collection.configure(6), "Collection works in the mining area");
    try (final Transaction tx = Transaction.openRoot()) {
      for (int i = 0; i < 50; i++) collection.energyFor(null).insert(512, tx);
      tx.commit();
    }
    // A two-high tunnel with a ceiling along z=2, four ores in a row at its far end.
    for (int x = 7; x <= 12; x++) {
      for (int y = 2; y <= 3; y++) {
        h.setBlock(new BlockPos(x, y, 1), Blocks.OBSIDIAN);
        h.setBlock(new BlockPos(x, y, 3), Blocks.OBSIDIAN);
      }
    }
    // The ceiling at y=4 over z=2 closes the tunnel, so both robots must use the same single
    // passage.
    for (int x = 7; x <= 12; x++) h.setBlock(new BlockPos(x, 4, 2), Blocks.OBSIDIAN);
    final List<BlockPos> ores = List.of(
        new BlockPos(9, 2, 2), new BlockPos(10, 2, 2), new BlockPos(11, 2, 2), new BlockPos(12, 2, 2));
    ores.forEach(p -> h.setBlock(p, Blocks.IRON_ORE));
    final WorkerAutomaton excavator = worker(h, mining, true);
    final WorkerAutomaton collector = worker(h, collection, false);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              ores.stream().allMatch(p -> h.getBlockState(p).isAir()),
              "Every ore is mined: " + excavator.phase());
          h.assertTrue(
              count(collection, Items.RAW_IRON) == ores.size(),
              "Every drop is collected: " + collector.phase() + " " + count(collection, Items.RAW_IRON));
        });
  }

  /**
   * The ore at (8,3,2) rests on deepslate, so the only faces left for the pick are its top and
   * sides. Success needs the ore gone within the time limit.
   */
  private static void hiddenFace(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.IRON_ORE));
    final WorkerAutomaton robot = worker(h, base, true);
    // The ore sits on a deepslate block, so its face from below is hidden.
    final BlockPos ore = new BlockPos(8, 3, 2);
    h.setBlock(new BlockPos(8, 2, 2), Blocks.DEEPSLATE);
    h.setBlock(ore, Blocks.IRON_ORE);
    h.succeedWhen(
        () -> h.assertTrue(
            h.getBlockState(ore).isAir(),
            "The pick strikes a visible face instead of waiting forever: "
                + robot.phase()
                + " "
                + robot.position().subtract(base.dock())));
  }

  /**
   * Puts 2 each of five item types within 0.2 blocks of (6,2,6). grabs counts the ticks on which
   * the phase changes into WORK from any other phase. Success needs all ten items stored, 2 per
   * type, with exactly one such change.
   */
  private static void wholePile(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, false);
    final WorkerAutomaton robot = worker(h, base, false);
    final List<Item> types = List.of(
        Items.DIRT, Items.COBBLESTONE, Items.IRON_INGOT, Items.GOLD_INGOT, Items.REDSTONE);
    // Five item types dropped within a fraction of a block of each other.
    final double[][] offsets = {{0, 0}, {.2, 0}, {-.2, 0}, {0, .2}, {0, -.2}};
    final ArrayList<ItemEntity> pile = new ArrayList<>();
    for (int i = 0; i < types.size(); i++) {
      final ItemEntity item = drop(h, types.get(i), 2);
      item.setPos(
          Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(6, 2, 6)))
              .add(offsets[i][0], .05, offsets[i][1]));
      pile.add(item);
    }
    final int[] grabs = {0};
    final WorkerAutomaton.Phase[] last = {null};
    h.onEachTick(() -> {
      if (robot.phase() == WorkerAutomaton.Phase.WORK && last[0] != WorkerAutomaton.Phase.WORK)
        grabs[0]++;
      // last is updated after the comparison, so a WORK phase lasting many ticks counts only once.
      last[0] = robot.phase();
    });
    h.succeedWhen(
        () -> {
          h.assertTrue(
              types.stream().allMatch(t -> count(base, t) == 2),
              "The whole pile is delivered: " + robot.phase());
          h.assertTrue(grabs[0] == 1, "One grab takes the whole pile: " + grabs[0]);
        });
  }

  /**
   * Places a mining base, charged by base, and a charged collection base with no copied area, then
   * cuts a chasm at x 8..9 through y=0 and y=1 across all z. The dirt waits at (10,2,6) beyond it.
   */
  private static void noBuildInMiningArea(final GameTestHelper h) {
    final AutomatonBaseEntity mining = base(h, true);
    final AutomatonBaseEntity collection = collectionBase(h);
    try (final Transaction tx = Transaction.openRoot()) {
      for (int i = 0; i < 50; i++) collection.energyFor(null).insert(512, tx);
      tx.commit();
    }
    final WorkerAutomaton robot = worker(h, collection, false);
    // A two-wide chasm the collector has to cross to reach the drop.
    for (int x = 8; x <= 9; x++)
      for (int z = 0; z < 16; z++) {
        h.setBlock(new BlockPos(x, 0, z), Blocks.AIR);
        h.setBlock(new BlockPos(x, 1, z), Blocks.AIR);
      }
    final ItemEntity item = drop(h, Items.DIRT, 3);
    item.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(10, 2, 6))).add(0, .1, 0));
    // The area is read once. The mining base is not reconfigured later, so the same bounds apply
    // for the whole run.
    final AutomatonWorkArea area = mining.settings().area(mining.home());
    // Each tick scans x 7..9, y 0..1 and all z. Any support the collection base remembers there
    // must lie outside the mining area.
    h.onEachTick(() -> {
      for (int x = 7; x <= 9; x++)
        for (int z = 0; z < 16; z++)
          for (int y = 0; y <= 1; y++) {
            final BlockPos p = h.absolutePos(new BlockPos(x, y, z));
            h.assertTrue(
                !collection.isSupport(p) || !area.contains(p.getX(), p.getY(), p.getZ()),
                "Collector built a support inside the mining area at " + p);
          }
    });
    h.succeedWhen(() -> h.assertTrue(
        count(collection, Items.DIRT) == 3,
        "The drop is fetched by a route outside the mining area: " + robot.phase()));
  }

  /** Supports that stand inside the mining area are mined like any other block; supports outside it
   * stay as bridges. */
  private static void supportsInArea(final GameTestHelper h) {
    // The floor from x=7 onward is turned into deepslate, so the stone filter matches only the two
    // stone supports. These are at (9,2,4) and (9,2,13), both registered with rememberSupport.
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.STONE));
    for (int x = 7; x < 16; x++)
      for (int z = 0; z < 16; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.DEEPSLATE);
    final BlockPos inside = new BlockPos(9, 2, 4), outside = new BlockPos(9, 2, 13);
    for (final BlockPos p : List.of(inside, outside)) {
      h.setBlock(p, Blocks.STONE);
      base.rememberSupport(h.absolutePos(p));
    }
    final WorkerAutomaton robot = worker(h, base, true);
    h.onEachTick(() -> h.assertTrue(
        h.getBlockState(outside).is(Blocks.STONE),
        "A support outside the mining area remains a bridge"));
    h.succeedWhen(
        () -> h.assertTrue(
            h.getBlockState(inside).isAir(),
            "A support inside the mining area is mined like any other block: " + robot.phase()));
  }

  /**
   * configure(1) runs four times. The working Collector must fetch 3 dirt at (13,2,7) at the
   * closed end of a one-wide corridor with a ceiling. A second Collector stands halfway along it
   * at (10,2,7).
   */
  private static void headOn(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, false);
    for (int i = 0; i < 4; i++) base.configure(1);
    // A one-wide corridor along z=7 with a ceiling, closed at x=14.
    for (int x = 8; x <= 13; x++) {
      for (int y = 2; y <= 3; y++) {
        h.setBlock(new BlockPos(x, y, 6), Blocks.OBSIDIAN);
        h.setBlock(new BlockPos(x, y, 8), Blocks.OBSIDIAN);
      }
      h.setBlock(new BlockPos(x, 4, 7), Blocks.OBSIDIAN);
    }
    for (int y = 2; y <= 3; y++) h.setBlock(new BlockPos(14, y, 7), Blocks.OBSIDIAN);
    // The drop lies at the far end; a paused robot bound to an unrelated home stands midway.
    final ItemEntity item = drop(h, Items.DIRT, 3);
    item.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(13, 2, 7))).add(0, .1, 0));
    final WorkerAutomaton stopped =
        AutomatonContent.COLLECTOR.get().create(h.getLevel(), EntitySpawnReason.MOB_SUMMONED);
    stopped.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(10, 2, 7))));
    // The stopped robot is bound to a home with a random id in the base's dimension at (0,-60,0),
    // where no base stands. The case expects it to report PAUSED.
    stopped.bind(new AutomatonBaseRules.Home(
        UUID.randomUUID(), base.home().dimension(), 0, -60, 0), UUID.randomUUID());
    h.getLevel().addFreshEntity(stopped);
    final WorkerAutomaton robot = worker(h, base, false);
    h.succeedWhen(
        () -> {
          // The PAUSED check runs only when success is evaluated, together with the delivery of
          // all 3 dirt.
          h.assertTrue(
              stopped.phase() == WorkerAutomaton.Phase.PAUSED,
              "The robot in the corridor stays stopped");
          h.assertTrue(
              count(base, Items.DIRT) == 3,
              "The working robot walks through the stopped one instead of jamming: "
                  + robot.phase()
                  + " "
                  + robot.position().subtract(base.dock()));
        });
  }

  private static void shovelBlocks(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    // Each setFilter uses the current entry count as its index, so gravel, sand and dirt are
    // appended one after another.
    for (final Item item : List.of(Items.GRAVEL, Items.SAND, Items.DIRT))
      base.setFilter(base.settings().filter().entries().size(), new ItemStack(item));
    final List<BlockPos> blocks =
        List.of(new BlockPos(7, 2, 0), new BlockPos(7, 2, 2), new BlockPos(7, 2, 4));
    h.setBlock(blocks.get(0), Blocks.GRAVEL);
    h.setBlock(blocks.get(1), Blocks.SAND);
    h.setBlock(blocks.get(2), Blocks.DIRT);
    final WorkerAutomaton robot = worker(h, base, true);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              blocks.stream().allMatch(p -> h.getBlockState(p).isAir()),
              "Gravel, sand and dirt are mined like any other block: " + robot.phase());
          // Vanilla gravel can drop flint instead of itself, so the two are added together and
          // must total one.
          h.assertTrue(
              drops(h, Items.SAND) == 1
                  && drops(h, Items.DIRT) == 1
                  && drops(h, Items.GRAVEL) + drops(h, Items.FLINT) == 1,
              "Their real drops stay for the collectors");
        });
  }

  /**
   * Fills y 1..5 of the whole arena with deepslate and sets both bases at y=6 on top. The mining
   * base gets configure(4), seven configure(0), a deepslate filter, and a layer set by
   * setVertical(0,0,3). Both bases are charged. The mining base ticks once so the collection base
   * can copy its area through configure(6).
   */
  private static void pitRamp(final GameTestHelper h) {
    for (int x = 0; x < 16; x++)
      for (int z = 0; z < 16; z++)
        for (int y = 1; y <= 5; y++) h.setBlock(new BlockPos(x, y, z), Blocks.DEEPSLATE);
    final BlockState state = AutomatonContent.BASE.get().defaultBlockState();
    final BlockPos[] masters = {new BlockPos(2, 6, 2), new BlockPos(2, 6, 10)};
    for (final BlockPos pos : masters)
      for (int part = 0; part < 4; part++)
        h.setBlock(
            AutomatonBaseBlock.cell(pos, Direction.NORTH, part),
            state.setValue(AutomatonBaseBlock.PART, part));
    final AutomatonBaseEntity mining = (AutomatonBaseEntity)
        h.getLevel().getBlockEntity(h.absolutePos(masters[0]));
    final AutomatonBaseEntity collection = (AutomatonBaseEntity)
        h.getLevel().getBlockEntity(h.absolutePos(masters[1]));
    mining.setItem(27, new ItemStack(AutomatonContent.MINING.get()));
    collection.setItem(27, new ItemStack(AutomatonContent.COLLECTION.get()));
    mining.configure(4);
    for (int i = 0; i < 7; i++) mining.configure(0);
    mining.setFilter(0, new ItemStack(Items.DEEPSLATE));
    h.assertTrue(
        mining.setVertical(0, 0, 3),
        "The layer reaches from the robots' level down to y = 3");
    for (final AutomatonBaseEntity b : List.of(mining, collection))
      try (final Transaction tx = Transaction.openRoot()) {
        for (int i = 0; i < 50; i++) b.energyFor(null).insert(512, tx);
        tx.commit();
      }
    AutomatonBaseEntity.serverTick(
        h.getLevel(), mining.getBlockPos(), mining.getBlockState(), mining);
    h.assertTrue(
        collection.configure(6),
        "Collection works in the mining area");
    // Split the pit into blocks the ramp keeps and blocks that must be mined.
    final ArrayList<BlockPos> kept = new ArrayList<>(), mined = new ArrayList<>();
    // The pit block checked here is x 7..9, z 1..3, y 3..5, which is 27 blocks. keepsRamp must
    // keep 9 of them as steps and leave 18 to mine.
    for (int x = 7; x <= 9; x++)
      for (int z = 1; z <= 3; z++)
        for (int y = 3; y <= 5; y++) {
          final BlockPos p = new BlockPos(x, y, z);
          final BlockPos a = h.absolutePos(p);
          (mining.settings().keepsRamp(mining.home(), a.getX(), a.getY(), a.getZ()) ? kept : mined)
              .add(p);
        }
    h.assertTrue(
        kept.size() == 9 && mined.size() == 18, "Four steps keep nine blocks: " + kept);
    worker(h, mining, true);
    final WorkerAutomaton collector = worker(h, collection, false);
    final AutomatonWorkArea area = mining.settings().area(mining.home());
    // The box runs from the area minimum to maximum plus one on each axis, so the last block row
    // is fully covered.
    final AABB pit =
        new AABB(
            area.minX(), area.minY(), area.minZ(), area.maxX() + 1, area.maxY() + 1, area.maxZ() + 1);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              mined.stream().allMatch(p -> h.getBlockState(p).isAir()),
              "Everything but the staircase is mined");
          h.assertTrue(
              kept.stream().allMatch(p -> h.getBlockState(p).is(Blocks.DEEPSLATE)),
              "The staircase stays");
          // Storage must hold at least 18 cobbled deepslate, one for each listed block to mine.
          // More is accepted, and no item entity may remain in the pit.
          h.assertTrue(
              h.getLevel().getEntitiesOfClass(ItemEntity.class, pit).isEmpty()
                  && count(collection, Items.COBBLED_DEEPSLATE) >= mined.size(),
              "The Collector walks the staircase down to every drop in the pit: "
                  + count(collection, Items.COBBLED_DEEPSLATE)
                  + " "
                  + collector.phase());
        });
  }

  /**
   * Places dirt on a stone block at (8,4,3) and an iron ingot on the ground at (6,2,2). On every
   * tick, the iron may be gone only while the dirt is still alive, so the iron must be taken
   * first.
   */
  private static void collectionPriority(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, false);
    final WorkerAutomaton robot = worker(h, base, false);
    h.setBlock(new BlockPos(8, 3, 3), Blocks.STONE);
    final ItemEntity high = drop(h, Items.DIRT, 1);
    high.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(8, 4, 3))).add(0, .1, 0));
    final ItemEntity low = drop(h, Items.IRON_INGOT, 1);
    low.setPos(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(6, 2, 2))).add(0, .1, 0));
    h.onEachTick(() -> h.assertTrue(
        !low.isAlive() || high.isAlive(),
        "The nearest drop is collected first, whatever its height"));
    h.succeedWhen(
        () ->
            h.assertTrue(
                count(base, Items.DIRT) == 1 && count(base, Items.IRON_INGOT) == 1,
                "Both levels collected and delivered: "
                    + robot.phase()
                    + " "
                    + robot.position().subtract(base.dock())));
  }

  /**
   * Puts two battery modules in slot 28 and three servo modules in slot 29. The tick check runs
   * once energy reaches 16,000. Capacity must then be 16,000, and walking speed must be 0.19 × (1
   * + 0.10 × 3) = 0.247, within 1e-9.
   */
  private static void batteryAndServo(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    base.setItem(28, new ItemStack(AutomatonContent.BATTERY_MODULE.get(), 2));
    base.setItem(29, new ItemStack(AutomatonContent.SERVO_MODULE.get(), 3));
    final WorkerAutomaton robot = worker(h, base, true);
    final boolean[] removed = {false};
    h.onEachTick(() -> {
      if (removed[0] || robot.energy() < 16_000) return;
      h.assertTrue(robot.capacity() == 16_000, "Two battery modules add 8,000 FE");
      final double walk = .19, boosted = walk * (1 + .10 * 3);
      h.assertTrue(
          Math.abs(robot.getAttributeBaseValue(Attributes.MOVEMENT_SPEED) - boosted) < 1.0E-9,
          "Three servo modules add 30% walking speed");
      // Take the batteries out as soon as the extra capacity is filled.
      base.setItem(28, ItemStack.EMPTY);
      removed[0] = true;
    });
    h.succeedWhen(() -> h.assertTrue(
        removed[0] && robot.capacity() == 8_000 && robot.energy() == 8_000,
        "Removing the battery modules returns to 8,000 FE and drains the extra charge: "
            + robot.energy()));
  }

  /**
   * Module slots start at 28. A Fortune module fits there but not the specialization slot 27, and
   * a machine acceleration module fits neither. Once Fortune sits in slot 28, the next slot
   * refuses Silk Touch and a second Fortune stack but takes a battery.
   */
  private static void moduleSlots(final GameTestHelper h) {
    final AutomatonBaseEntity base = base(h, true);
    final int first = 28;
    final ItemStack fortune = new ItemStack(AutomatonContent.FORTUNE_MODULE.get());
    final ItemStack silk = new ItemStack(AutomatonContent.SILK_TOUCH_MODULE.get());
    h.assertTrue(
        AutomatonBaseEntity.acceptsUpgrade(base, first, fortune),
        "A robot module fits a module slot");
    h.assertFalse(
        AutomatonBaseEntity.acceptsUpgrade(base, 27, fortune),
        "The specialization slot keeps refusing robot modules");
    h.assertFalse(
        AutomatonBaseEntity.acceptsUpgrade(
            base, first, new ItemStack(TechnologyItems.ACCELERATION_MODULE.get())),
        "Machine modules do not fit the base");
    base.setItem(first, fortune);
    h.assertFalse(
        AutomatonBaseEntity.acceptsUpgrade(base, first + 1, silk),
        "Silk Touch never joins Fortune");
    h.assertFalse(
        AutomatonBaseEntity.acceptsUpgrade(base, first + 1, fortune.copy()),
        "One stack per module type");
    h.assertTrue(
        AutomatonBaseEntity.acceptsUpgrade(
            base, first + 1, new ItemStack(AutomatonContent.BATTERY_MODULE.get())),
        "Different modules share the base");
    // The default maximum stack sizes are 3 for Fortune and 1 for Silk Touch.
    h.assertTrue(
        AutomatonContent.FORTUNE_MODULE.get()
                    .getDefaultMaxStackSize() == 3
                && AutomatonContent.SILK_TOUCH_MODULE.get()
                    .getDefaultMaxStackSize() == 1,
        "Stacks stop at the useful maximum");
    h.succeed();
  }

  /** Silk Touch breaks the resource block itself: the ore block is the item. */
  private static void silkTouch(final GameTestHelper h) {
    // A single coal ore at (7,2,1) is allowed by the filter, with a Silk Touch module in slot 28.
    // Success needs one coal ore item in the world and no coal.
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.COAL_ORE));
    base.setItem(28, new ItemStack(AutomatonContent.SILK_TOUCH_MODULE.get()));
    h.setBlock(new BlockPos(7, 2, 1), Blocks.COAL_ORE);
    final WorkerAutomaton robot = worker(h, base, true);
    h.succeedWhen(
        () -> h.assertTrue(
            h.getBlockState(new BlockPos(7, 2, 1)).isAir()
                && drops(h, Items.COAL_ORE) == 1
                && drops(h, Items.COAL) == 0,
            "Silk Touch harvests the ore block itself: " + robot.phase()));
  }

  /** Fortune multiplies the ore's own drop, and the result stays for the collectors like any other. */
  private static void fortune(final GameTestHelper h) {
    // Places eight coal ores at x 7..10 on z=0 and z=3 with three Fortune modules in slot 28.
    // Plain coal ore drops one coal, so more than 8 coal in the world means Fortune raised the
    // yield.
    final AutomatonBaseEntity base = base(h, true);
    base.setFilter(0, new ItemStack(Items.COAL_ORE));
    base.setItem(28, new ItemStack(AutomatonContent.FORTUNE_MODULE.get(), 3));
    final ArrayList<BlockPos> ores = new ArrayList<>();
    for (int x = 7; x <= 10; x++)
      for (final int z : new int[] {0, 3}) {
        final BlockPos p = new BlockPos(x, 2, z);
        h.setBlock(p, Blocks.COAL_ORE);
        ores.add(p);
      }
    final WorkerAutomaton robot = worker(h, base, true);
    h.succeedWhen(
        () -> h.assertTrue(
            ores.stream().allMatch(p -> h.getBlockState(p).isAir())
                && drops(h, Items.COAL) > ores.size(),
            "Fortune III multiplies ore drops: "
                + drops(h, Items.COAL)
                + " coal, "
                + robot.phase()));
  }

  /**
   * Fills y 1..3 of the whole arena with deepslate and sets the base master at (2,4,2) on top. It
   * puts the laser mining specialization in slot 27, applies configure(4) and seven configure(0),
   * and sets the layer with setVertical(0,0,2). The base is charged the same way as in base.
   */
  private static AutomatonBaseEntity laserBase(final GameTestHelper h) {
    for (int x = 0; x < 16; x++)
      for (int z = 0; z < 16; z++)
        for (int y = 1; y <= 3; y++) h.setBlock(new BlockPos(x, y, z), Blocks.DEEPSLATE);
    final BlockPos pos = new BlockPos(2, 4, 2);
    final BlockState state = AutomatonContent.BASE.get().defaultBlockState();
    for (int part = 0; part < 4; part++)
      h.setBlock(
          AutomatonBaseBlock.cell(pos, Direction.NORTH, part),
          state.setValue(AutomatonBaseBlock.PART, part));
    final AutomatonBaseEntity base =
        (AutomatonBaseEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    base.setItem(27, new ItemStack(AutomatonContent.LASER_MINING.get()));
    base.configure(4);
    for (int i = 0; i < 7; i++) base.configure(0);
    h.assertTrue(base.setVertical(0, 0, 2), "The layer reaches two blocks below the robots");
    try (final Transaction tx = Transaction.openRoot()) {
      for (int i = 0; i < 50; i++) base.energyFor(null).insert(512, tx);
      tx.commit();
    }
    return base;
  }

  /**
   * Same steps as worker, but creates a Laser robot on the dock, bound to the base home with a
   * random UUID.
   */
  private static WorkerAutomaton laser(final GameTestHelper h, final AutomatonBaseEntity b) {
    final WorkerAutomaton worker =
        AutomatonContent.LASER.get().create(h.getLevel(), EntitySpawnReason.MOB_SUMMONED);
    worker.setPos(b.dock());
    worker.bind(b.home(), UUID.randomUUID());
    h.getLevel().addFreshEntity(worker);
    return worker;
  }

  /** The Laser digs its area from the rim without ever entering it, and every drop ends in cargo
   * rather than in the world. */
  private static void laserFromRim(final GameTestHelper h) {
    // On every tick, the block under the Laser's feet must not count as intruding into the area.
    // fired records that a WORK phase happened. The listed blocks are x 7..9, z 1..3, y 2..3,
    // which is 3×3×2 = 18.
    final AutomatonBaseEntity base = laserBase(h);
    base.setFilter(0, new ItemStack(Items.DEEPSLATE));
    final WorkerAutomaton robot = laser(h, base);
    final AutomatonWorkArea area = base.settings().area(base.home());
    final ArrayList<BlockPos> blocks = new ArrayList<>();
    for (int x = 7; x <= 9; x++)
      for (int z = 1; z <= 3; z++)
        for (int y = 2; y <= 3; y++) blocks.add(new BlockPos(x, y, z));
    final boolean[] fired = {false};
    h.onEachTick(() -> {
      final BlockPos feet = robot.blockPosition();
      h.assertFalse(
          AutomatonLaser.intrudes(area, feet.getX(), feet.getY(), feet.getZ()),
          "The Laser never enters its area: " + robot.position());
      if (robot.phase() == WorkerAutomaton.Phase.WORK) fired[0] = true;
    });
    final AABB pit = new AABB(
        area.minX(), area.minY(), area.minZ(), area.maxX() + 1, area.maxY() + 1, area.maxZ() + 1);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              blocks.stream().allMatch(p -> h.getBlockState(p).isAir()),
              "Every block of the area is mined from the rim: "
                  + robot.phase()
                  + " "
                  + robot.position().subtract(base.dock()));
          // The pit box grown by one block on each side must hold no item entity. fired guards
          // against passing before the Laser ever worked.
          h.assertTrue(
              fired[0] && h.getLevel().getEntitiesOfClass(ItemEntity.class, pit.inflate(1)).isEmpty(),
              "No drop is left in the world");
          // Storage must hold exactly 18 cobbled deepslate, one per listed block, with the Laser's
          // cargo empty.
          h.assertTrue(
              count(base, Items.COBBLED_DEEPSLATE) == blocks.size()
                  && robot.cargo().stream().allMatch(ItemStack::isEmpty),
              "The drops travel in cargo to the base storage: "
                  + count(base, Items.COBBLED_DEEPSLATE));
          h.assertTrue(
              h.getBlockState(new BlockPos(7, 1, 2)).is(Blocks.DEEPSLATE)
                  && h.getBlockState(new BlockPos(6, 3, 2)).is(Blocks.DEEPSLATE),
              "Blocks below and around the area stay");
        });
  }

  /** The filter and the modules apply to the Laser as well. */
  private static void laserFilterAndModules(final GameTestHelper h) {
    // The filter allows only coal ore, and Silk Touch sits in slot 28. Coal ore at (8,3,2) must be
    // mined and stored as one coal ore item. Iron ore at (7,3,1) and the deepslate under the coal
    // at (8,2,2) must stay.
    final AutomatonBaseEntity base = laserBase(h);
    base.setFilter(0, new ItemStack(Items.COAL_ORE));
    base.setItem(28, new ItemStack(AutomatonContent.SILK_TOUCH_MODULE.get()));
    h.setBlock(new BlockPos(8, 3, 2), Blocks.COAL_ORE);
    h.setBlock(new BlockPos(7, 3, 1), Blocks.IRON_ORE);
    final WorkerAutomaton robot = laser(h, base);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              h.getBlockState(new BlockPos(8, 3, 2)).isAir()
                  && count(base, Items.COAL_ORE) == 1,
              "Silk Touch keeps the ore block: " + robot.phase());
          h.assertTrue(
              h.getBlockState(new BlockPos(7, 3, 1)).is(Blocks.IRON_ORE)
                  && h.getBlockState(new BlockPos(8, 2, 2)).is(Blocks.DEEPSLATE),
              "Only filtered blocks are mined");
        });
  }

  /** With the fluid module the Laser pumps the lava source into the base tank and then mines the
   * block underneath. */
  private static void laserLiquids(final GameTestHelper h) {
    // A lava source at (8,3,2) sits above deepslate, with a fluid module in slot 28. Success needs
    // the lava gone and the base tank holding 1,000 of lava, the NeoForge millibucket amount of
    // one source.
    final AutomatonBaseEntity base = laserBase(h);
    base.setFilter(0, new ItemStack(Items.DEEPSLATE));
    base.setItem(28, new ItemStack(AutomatonContent.FLUID_MODULE.get()));
    h.setBlock(new BlockPos(8, 3, 2), Blocks.LAVA);
    final BlockPos below = new BlockPos(8, 2, 2);
    final WorkerAutomaton robot = laser(h, base);
    h.succeedWhen(
        () -> {
          h.assertTrue(
              h.getBlockState(new BlockPos(8, 3, 2)).isAir()
                  && base.tankAmount() == 1000
                  && base.tankFluid().getFluid() == Fluids.LAVA,
              "The lava source ends in the base tank: "
                  + base.tankAmount()
                  + " "
                  + robot.phase());
          // The deepslate under the lava at (8,2,2) must be mined afterwards, and the robot must
          // carry no fluid.
          h.assertTrue(
              h.getBlockState(below).isAir(),
              "The block the lava covered is mined afterwards");
          h.assertTrue(robot.carriedFluidAmount() == 0, "The robot delivered its liquid");
        });
  }

  /** A gap, water or lava is crossed over a built stone passage, staying dry and undamaged. */
  private static void terrainTravel(
      final GameTestHelper h, final boolean miner, final String obstacle) {
    final AutomatonBaseEntity base = base(h, miner);
    final WorkerAutomaton robot = worker(h, base, miner);
    if (miner) base.setFilter(0, new ItemStack(Items.IRON_ORE));
    // Across x 5..7 and all z, y=0 is cleared and y=1 becomes water, lava, or air for the gap
    // case. This leaves no ground to walk on between the base and the goal at (10,2,2).
    for (int x = 5; x <= 7; x++)
      for (int z = 0; z < 16; z++) {
        h.setBlock(new BlockPos(x, 0, z), Blocks.AIR);
        final BlockPos surface = new BlockPos(x, 1, z);
        h.setBlock(
            surface,
            switch (obstacle) {
              case "water" -> Blocks.WATER;
              case "lava" -> Blocks.LAVA;
              default -> Blocks.AIR;
            });
      }
    final BlockPos goal = new BlockPos(10, 2, 2);
    ItemEntity drop = null;
    if (miner) h.setBlock(goal, Blocks.IRON_ORE);
    else {
      drop = drop(h, Items.DIRT, 3);
      drop.setPos(Vec3.atBottomCenterOf(h.absolutePos(goal)).add(0, .1, 0));
    }
    final boolean[] recalled = {false};
    h.onEachTick(() -> {
      // On every tick the robot must be at full health and touching neither water nor lava.
      h.assertTrue(
          robot.getHealth() == robot.getMaxHealth()
              && !robot.isInWater()
              && !robot.isInLava(),
          "Crossing must remain dry and cause no damage");
      // Once the Excavator's ore is gone, configure(8) is issued a single time, and success then
      // needs the robot back within 1.5 blocks of the dock.
      if (miner && h.getBlockState(goal).isAir() && !recalled[0]) {
        recalled[0] = true;
        base.configure(8);
      }
    });
    h.succeedWhen(() -> {
      h.assertTrue(
          miner ? recalled[0] && robot.position().distanceToSqr(base.dock()) <= 2.25
              : count(base, Items.DIRT) == 3,
          "Cross obstacle, work, and return: " + robot.phase() + " "
              + robot.position().subtract(base.dock()));
      // At least one support must exist in x 5..7, y 0..3, showing the robot built a passage over
      // the obstacle.
      boolean support = false;
      for (int x = 5; x <= 7; x++)
        for (int z = 0; z < 16; z++)
          for (int y = 0; y <= 3; y++)
            if (base.isSupport(h.absolutePos(new BlockPos(x, y, z)))) support = true;
      h.assertTrue(support, "A real stone passage must be built instead of falling or swimming");
    });
  }
}
