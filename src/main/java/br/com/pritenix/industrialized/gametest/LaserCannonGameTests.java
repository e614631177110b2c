/*
 * Registers four NeoForge GameTests for the laser cannon and runs each one with a floating mock
 * survival player who holds a fresh cannon inside the vanilla empty structure. The test functions
 * go into a deferred registry under the mod namespace. Each one is then wrapped in a
 * FunctionGameTestInstance that shares one environment and one set of test data. Every test builds
 * its stone or husk, fires two ticks later through guard, and checks the results in a later
 * scheduled step whose finally block discards the player. Heat is read from the cannon's data
 * component, and a stack without it counts as cold.
 */
package br.com.pritenix.industrialized.gametest;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.spell.SpellSelectionStorage;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonContent;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonHeat;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonService;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonSkill;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonTuning;
import br.com.pritenix.industrialized.item.lasercannon.RefractorPrismEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * GameTests for the laser cannon: Pulse heat and overheating, Continuous Beam
 * mining, the Overcharged Shot's heat discharge and the Refractor Prism split.
 */
public final class LaserCannonGameTests {
    /**
     * One environment id is shared by all four tests; it is registered as an AllOf definition
     * built with no entries.
     */
    private static final Identifier ENVIRONMENT_ID =
            IndustrializedContentIds.id("laser_cannon_environment");
    /**
     * The vanilla empty structure gives each test a bare area, so the tests place their own blocks
     * and mobs.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("empty");
    /**
     * Position relative to the test structure where gunner places the player; each forced chunk
     * span starts here and runs along positive z past the target.
     */
    private static final Vec3 CASTER =
            new Vec3(1.5D, 2.0D, 1.5D);
    /**
     * Entries here only exist once register attaches this deferred register to the mod event bus.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "arcane_realms_industrialized");
    /**
     * Each holder's id becomes the test's id, and its key points the test instance at the
     * function.
     */
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> PULSE_HEAT =
            TEST_FUNCTIONS.register("laser_cannon_pulse_heat",
                    () -> LaserCannonGameTests::verifyPulseHeat);
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> BEAM_MINING =
            TEST_FUNCTIONS.register("laser_cannon_beam_mining",
                    () -> LaserCannonGameTests::verifyBeamMining);
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> OVERCHARGE =
            TEST_FUNCTIONS.register("laser_cannon_overcharge_discharge",
                    () -> LaserCannonGameTests::verifyOverchargeDischarge);
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> PRISM_SPLIT =
            TEST_FUNCTIONS.register("laser_cannon_prism_split",
                    () -> LaserCannonGameTests::verifyPrismSplit);

    private LaserCannonGameTests() {
    }

    /**
     * Both steps use the mod event bus: the deferred register creates the functions, and
     * registerTests then refers to them through the holders' keys.
     */
    public static void register(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(LaserCannonGameTests::registerTests);
    }

    private static void registerTests(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(
                ENVIRONMENT_ID,
                new TestEnvironmentDefinition.AllOf());
        // A raw array cannot carry the holder's generic type, hence the unchecked cast below. A
        // new test must be added both as a holder field and to this array.
        for (var function : new DeferredHolder[]{
                PULSE_HEAT, BEAM_MINING, OVERCHARGE, PRISM_SPLIT}) {
            @SuppressWarnings("unchecked")
            var holder = (DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>>) function;
            // All four tests get identical test data, so each test's last scheduled delay must fit
            // within the tick budget set here.
            event.registerTest(
                    holder.getId(),
                    new FunctionGameTestInstance(
                            holder.getKey(),
                            new TestData<>(
                                    environment,
                                    EMPTY_STRUCTURE,
                                    120,
                                    0,
                                    true,
                                    Rotation.NONE,
                                    false,
                                    1,
                                    1,
                                    true,
                                    40)));
        }
    }

    /**
     * A Pulse must damage a husk six blocks ahead and add 140 heat. A second Pulse in the same
     * tick must be held back by the firing interval. A Pulse fired from 950 heat must overheat the
     * cannon and block the Continuous Beam.
     */
    private static void verifyPulseHeat(GameTestHelper helper) {
        // The forced span runs from the caster to one block past the husk at z 7.5.
        ManaDrillGameTests.forceChunks(
                helper, CASTER, new Vec3(1.5D, 2.0D, 8.5D));
        var caster = gunner(helper);
        var target = target(helper, new Vec3(1.5D, 2.0D, 7.5D));
        // Health is taken before firing, so any drop counts as a hit.
        float health = target.getHealth();
        helper.runAfterDelay(2L, () -> guard(caster, () -> {
            var cannon = caster.getMainHandItem();
            // The tick is read once for both heat checks. Because no time passes between them, an
            // unchanged 140 after the second Pulse means that Pulse added no heat.
            long now = helper.getLevel().getGameTime();
            LaserCannonService.pulse(caster);
            helper.assertTrue(
                    health - target.getHealth() > 0.0f,
                    "a Pulse must damage the creature in its line");
            helper.assertTrue(
                    heat(cannon).current(now) == 140,
                    "a Pulse must heat the cannon");
            LaserCannonService.pulse(caster);
            helper.assertTrue(
                    heat(cannon).current(now) == 140,
                    "Pulses must keep their firing interval");
            // Close to the limit, so the next Pulse overheats the cannon.
            cannon.set(LaserCannonContent.HEAT.get(),
                    new LaserCannonHeat(950, now, 0L));
        }));
        // This step runs ten ticks after the first. The test expects this Pulse to fire and push
        // the stored 950 heat past the limit.
        helper.runAfterDelay(12L, () -> {
            try {
                var cannon = caster.getMainHandItem();
                long now = helper.getLevel().getGameTime();
                LaserCannonService.pulse(caster);
                helper.assertTrue(
                        heat(cannon).overheated(now),
                        "reaching the maximum heat must overheat the cannon");
                helper.assertTrue(
                        !LaserCannonService.start(
                                caster, InteractionHand.MAIN_HAND, LaserCannonSkill.CONTINUOUS_BEAM),
                        "an overheated cannon must refuse the Continuous Beam");
                helper.succeed();
            } finally {
                // The mock player is discarded whether the assertions pass or throw.
                caster.discard();
            }
        });
    }

    /**
     * The stone sits at y 3, two blocks ahead. The player's eyes are about 1.62 above y 2, so they
     * fall inside that block, and a level gaze along positive z meets it.
     */
    private static void verifyBeamMining(GameTestHelper helper) {
        var caster = gunner(helper);
        var stone = new BlockPos(1, 3, 4);
        helper.setBlock(stone, Blocks.STONE);
        helper.runAfterDelay(2L, () -> guard(caster, () -> {
            helper.assertTrue(
                    LaserCannonService.start(
                            caster, InteractionHand.MAIN_HAND, LaserCannonSkill.CONTINUOUS_BEAM),
                    "a cold cannon must start the Continuous Beam");
            // The finally step of the check undoes this with stopUsingItem.
            caster.startUsingItem(InteractionHand.MAIN_HAND);
        }));
        // Six ticks cover the two-tick start delay plus slack, on top of the beam's mining time
        // for hardness 1.5, which is the hardness of stone.
        helper.runAfterDelay(6 + LaserCannonTuning.miningTicks(1.5f), () -> {
            try {
                var level = helper.getLevel();
                helper.assertTrue(
                        level.getBlockState(helper.absolutePos(stone)).isAir(),
                        "the beam must cut the stone it rests on");
                // Drops are searched within six blocks of the player, well past the stone about
                // 2.5 blocks away.
                helper.assertTrue(
                        !level.getEntitiesOfClass(
                                ItemEntity.class,
                                caster.getBoundingBox().inflate(6.0D),
                                item -> item.getItem().is(Items.COBBLESTONE)).isEmpty(),
                        "the cut stone must drop cobblestone");
                helper.assertTrue(
                        heat(caster.getMainHandItem()).current(level.getGameTime()) > 0,
                        "the beam must heat the cannon");
                helper.succeed();
            } finally {
                caster.stopUsingItem();
                caster.discard();
            }
        });
    }

    /**
     * Stored heat of 600 is set, and the Overcharged Shot must hit a husk seven blocks ahead for
     * more than 5 damage or kill it. The shot must also clear the heat to 0, end the hold, and
     * then refuse a restart while its cooldown runs.
     */
    private static void verifyOverchargeDischarge(GameTestHelper helper) {
        ManaDrillGameTests.forceChunks(
                helper, CASTER, new Vec3(1.5D, 2.0D, 9.5D));
        var caster = gunner(helper);
        var target = target(helper, new Vec3(1.5D, 2.0D, 8.5D));
        float health = target.getHealth();
        helper.runAfterDelay(2L, () -> guard(caster, () -> {
            var cannon = caster.getMainHandItem();
            // The shot is selected on the stack as well as passed to start, so both agree on the
            // skill.
            SpellSelectionStorage.setSelectedIndex(
                    cannon, LaserCannonSkill.OVERCHARGED_SHOT.index());
            // Stored heat for the shot to discharge.
            cannon.set(LaserCannonContent.HEAT.get(),
                    new LaserCannonHeat(600, helper.getLevel().getGameTime(), 0L));
            helper.assertTrue(
                    LaserCannonService.start(
                            caster, InteractionHand.MAIN_HAND, LaserCannonSkill.OVERCHARGED_SHOT),
                    "a ready cannon must start charging");
            caster.startUsingItem(InteractionHand.MAIN_HAND);
        }));
        // Thirty-six ticks gives the charge time to build and fire before the checks run.
        helper.runAfterDelay(36L, () -> {
            try {
                var cannon = caster.getMainHandItem();
                long now = helper.getLevel().getGameTime();
                helper.assertTrue(
                        !target.isAlive() || health - target.getHealth() > 5.0f,
                        "the charged shot must strike the creature hard");
                helper.assertTrue(
                        heat(cannon).current(now) == 0,
                        "the shot must discharge the stored heat");
                helper.assertTrue(!caster.isUsingItem(), "the shot must end the hold");
                // Mana is refilled first, so a refusal here can only come from the cooldown, not
                // from an empty mana pool.
                var full = PriteNixApi.playerManaSnapshot(caster).maximum();
                PriteNixApi.restorePlayerMana(caster, full);
                helper.assertTrue(
                        !LaserCannonService.start(
                                caster, InteractionHand.MAIN_HAND, LaserCannonSkill.OVERCHARGED_SHOT),
                        "the shot must wait for its cooldown");
                helper.succeed();
            } finally {
                caster.discard();
            }
        });
    }

    /**
     * The husk stands four blocks sideways and five ahead of the caster, while a Pulse travels
     * straight along positive z. The husk can only take damage if the prism, thrown two ticks
     * earlier, redirects part of the shot.
     */
    private static void verifyPrismSplit(GameTestHelper helper) {
        ManaDrillGameTests.forceChunks(
                helper, CASTER, new Vec3(6.5D, 2.0D, 7.5D));
        var caster = gunner(helper);
        // The creature stands well beside the caster, not on the gunner's
        // line: only a split can reach it.
        var target = target(helper, new Vec3(5.5D, 2.0D, 6.5D));
        float health = target.getHealth();
        helper.runAfterDelay(2L, () -> guard(caster, () -> {
            helper.assertTrue(
                    LaserCannonService.start(
                            caster, InteractionHand.MAIN_HAND, LaserCannonSkill.REFRACTOR_PRISM),
                    "a ready cannon must throw its prism");
            helper.assertTrue(
                    !helper.getLevel().getEntitiesOfClass(
                            RefractorPrismEntity.class,
                            caster.getBoundingBox().inflate(6.0D)).isEmpty(),
                    "the prism must hover ahead of the caster");
        }));
        // This runs two ticks after the throw, so the prism is already hovering when the Pulse
        // fires.
        helper.runAfterDelay(4L, () -> {
            try {
                LaserCannonService.pulse(caster);
                helper.assertTrue(
                        health - target.getHealth() > 0.0f,
                        "the prism must split the Pulse toward the creature beside it");
                helper.succeed();
            } finally {
                caster.discard();
            }
        });
    }

    /**
     * Yaw and pitch 0 turn the player to face positive z on a level line. No gravity keeps the
     * eyes at the aimed height, and full mana stops any skill from failing on cost.
     */
    private static ServerPlayer gunner(GameTestHelper helper) {
        var player = ManaDrillGameTests.mockSurvivalPlayer(helper.getLevel());
        var pos = helper.absoluteVec(CASTER);
        player.snapTo(pos.x, pos.y, pos.z, 0.0f, 0.0f);
        player.setNoGravity(true);
        player.setItemInHand(
                InteractionHand.MAIN_HAND,
                new ItemStack(LaserCannonContent.LASER_CANNON.get()));
        var snapshot = PriteNixApi.playerManaSnapshot(player);
        PriteNixApi.restorePlayerMana(player, snapshot.maximum());
        return player;
    }

    /**
     * Stacks that never received the heat component read as COLD.
     */
    private static LaserCannonHeat heat(ItemStack stack) {
        return stack.getOrDefault(LaserCannonContent.HEAT.get(), LaserCannonHeat.COLD);
    }

    /**
     * A husk spawned without free will and without gravity holds the exact spot that each test
     * aims at.
     */
    private static Mob target(
            GameTestHelper helper, Vec3 at) {
        var target = helper.spawnWithNoFreeWill(EntityType.HUSK, at);
        target.setNoGravity(true);
        return target;
    }

    /**
     * Assertion failures are runtime exceptions or errors, so both are caught here. The player is
     * discarded and the failure rethrown to fail the test. On success the player is kept for the
     * later check step, which discards it itself.
     */
    private static void guard(ServerPlayer caster, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | Error failure) {
            caster.discard();
            throw failure;
        }
    }
}
