/*
 * Registers two NeoForge game tests for the mana drill and runs them with a mock survival player
 * holding a drill. register attaches the deferred test-function registry to the mod bus and adds a
 * listener. When RegisterGameTestsEvent fires, that listener creates one shared environment and
 * registers each test by its function's registry key, with an empty structure and fixed timing.
 * The recovery test drives the drill's rotor-mark data component through launch, loss, unknown
 * ids, passed deadlines, inventory ticks and death. The impact test fires the Cataclysm at a
 * floating husk and checks the damage after a delay.
 */
package br.com.pritenix.industrialized.gametest;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillContent;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillRotorMark;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillRotorProjectileEntity;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillService;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillSkill;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Game tests for the mana drill's rotor: lost-rotor recovery and the
 * Cataclysm's impact on a creature.
 */
public final class ManaDrillGameTests {
    private static final Identifier LOST_ROTOR_TEST_ID = IndustrializedContentIds.id("mana_drill_lost_rotor_recovery");
    private static final Identifier ENTITY_IMPACT_TEST_ID = IndustrializedContentIds.id("mana_drill_cataclysm_entity_impact");
    private static final Identifier ENVIRONMENT_ID = IndustrializedContentIds.id("mana_drill_environment");
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("empty");

    /**
     * The two holders below resolve only after register has attached this registry to the mod
     * event bus.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "arcane_realms_industrialized");

    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> LOST_ROTOR_FUNCTION =
            TEST_FUNCTIONS.register(
                    "mana_drill_lost_rotor_recovery",
                    () -> ManaDrillGameTests::verifyLostRotorRecovery
            );

    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> ENTITY_IMPACT_FUNCTION =
            TEST_FUNCTIONS.register(
                    "mana_drill_cataclysm_entity_impact",
                    () -> ManaDrillGameTests::verifyCataclysmEntityImpact
            );

    private ManaDrillGameTests() {
    }

    /**
     * Both steps need the mod event bus. Without the first step, the function keys used by
     * registerTests would name nothing in the test-function registry.
     */
    public static void register(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(ManaDrillGameTests::registerTests);
    }

    private static void registerTests(RegisterGameTestsEvent event) {
        // One AllOf environment, built with no arguments, is shared by both tests.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                ENVIRONMENT_ID,
                new TestEnvironmentDefinition.AllOf()
        );
        registerTest(event, environment, LOST_ROTOR_TEST_ID, LOST_ROTOR_FUNCTION);
        registerTest(event, environment, ENTITY_IMPACT_TEST_ID, ENTITY_IMPACT_FUNCTION);
    }

    private static void registerTest(
            RegisterGameTestsEvent event,
            Holder<TestEnvironmentDefinition<?>> environment,
            Identifier id,
            DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> function
    ) {
        // The test instance refers to its function only by registry key, so the holder must
        // already be registered under that key.
        ResourceKey<Consumer<GameTestHelper>> functionKey = function.getKey();
        // The 120-tick limit leaves room for the impact test's final check, which runs 22 ticks
        // after the test starts.
        event.registerTest(id, new FunctionGameTestInstance(
                functionKey,
                new TestData<>(environment, EMPTY_STRUCTURE, 120, 0, true,
                        Rotation.NONE, false, 1, 1, true,
                        40)));
    }

    private static void verifyLostRotorRecovery(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The player floats at this spot with a freshly rearmed drill in the main hand, so the
        // first cast is expected to succeed.
        ServerPlayer player = drillPlayer(helper, new Vec3(1.5D, 2.0D, 1.5D));
        ItemStack drill = player.getMainHandItem();
        BlockPos stone = new BlockPos(4, 2, 1);
        // The finally block removes the mock player from the world even when an assertion throws.
        try {
            helper.assertTrue(cast(player, ManaDrillSkill.RESONANCE_CATACLYSM),
                    "a ready drill must launch its rotor");
            ManaDrillRotorMark launched = mark(drill);
            helper.assertTrue(launched != null && level.getEntity(launched.rotorId())
                            instanceof ManaDrillRotorProjectileEntity,
                    "the launch must mark the drill with its live rotor");
            // Rearming after the launch means later refused casts can only be blamed on the live
            // rotor, not on a spent cooldown or empty mana.
            rearm(player, drill);
            helper.setBlock(stone, Blocks.STONE);
            helper.assertTrue(!cast(player, ManaDrillSkill.CHANNELED_DRILLING)
                            && !cast(player, ManaDrillSkill.RESONANCE_CATACLYSM),
                    "the drill must stay locked while its own rotor flies");
            helper.assertTrue(!player.gameMode.destroyBlock(helper.absolutePos(stone))
                            && level.getBlockState(helper.absolutePos(stone)).is(Blocks.STONE),
                    "mining must stay blocked while the rotor flies");

            // Discard the rotor while the drill is out of hand, leaving its mark stale.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // The assertion above showed an entity with this id exists, so the lookup cannot be
            // null here.
            level.getEntity(launched.rotorId()).discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, drill);
            helper.assertTrue(mark(drill) != null, "a lost rotor must leave its stale mark behind");

            // Mining is both the release trigger and the check: the block must turn to air and the
            // stale mark must be gone afterwards.
            helper.assertTrue(player.gameMode.destroyBlock(helper.absolutePos(stone))
                            && level.getBlockState(helper.absolutePos(stone)).isAir(),
                    "a drill whose rotor vanished must mine again");
            helper.assertTrue(mark(drill) == null,
                    "mining with a lost rotor must drop its mark");

            helper.assertTrue(cast(player, ManaDrillSkill.RESONANCE_CATACLYSM),
                    "a recovered drill must launch again");
            ManaDrillRotorMark relaunched = mark(drill);
            // claimedBy is given the first rotor's id, so a relaunch that reused it would fail
            // this check.
            helper.assertTrue(relaunched != null && !relaunched.claimedBy(launched.rotorId()),
                    "a new launch must carry a new rotor identity");
            rearm(player, drill);

            // An identity that never belonged to a rotor.
            long now = level.getGameTime();
            // No entity has this random id, so the cast must clear the mark even though its
            // deadline is ten ticks ahead.
            drill.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), new ManaDrillRotorMark(UUID.randomUUID(), now + 10L));
            helper.assertTrue(cast(player, ManaDrillSkill.CHANNELED_DRILLING) && mark(drill) == null,
                    "an unknown rotor id must not lock the drill");
            // Ends the channeled drilling just started, so the next cast begins from an idle
            // drill.
            ManaDrillService.stop(player);

            // A live rotor past its deadline no longer locks the drill.
            drill.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(),
                    new ManaDrillRotorMark(relaunched.rotorId(), now));
            helper.assertTrue(cast(player, ManaDrillSkill.CHANNELED_DRILLING) && mark(drill) == null,
                    "a passed deadline must release the drill even if its rotor exists");
            ManaDrillService.stop(player);

            // A carried drill whose rotor has gone is released by the inventory tick.
            ItemStack stored = new ItemStack(ManaDrillContent.MANA_DRILL.get());
            stored.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(),
                    new ManaDrillRotorMark(UUID.randomUUID(), now + 10L));
            // Slot 5 is off the main hand, so only the inventory tick can clear this mark, not a
            // cast or a mined block.
            player.getInventory().setItem(5, stored);
            player.getInventory().tick();
            helper.assertTrue(mark(stored) == null,
                    "carrying a drill whose rotor is lost must release it");

            // Death scatters both drills without their marks.
            ItemStack dropped = new ItemStack(ManaDrillContent.MANA_DRILL.get());
            dropped.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(),
                    ManaDrillRotorMark.launch(relaunched.rotorId(), now));
            // This overwrites the stored drill in slot 5. The two drops counted below are
            // therefore this drill and the held one.
            player.getInventory().setItem(5, dropped);
            player.kill(level);
            // The search box is the player's bounding box grown by four blocks each way, and it
            // counts only item entities holding a mana drill.
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(4.0D),
                    item -> item.getItem().is(ManaDrillContent.MANA_DRILL.get()));
            helper.assertTrue(player.isDeadOrDying() && drops.size() == 2,
                    "death must drop both carried drills");
            helper.assertTrue(drops.stream().allMatch(item -> mark(item.getItem()) == null),
                    "a drill dropped on death must not keep its rotor mark");
            helper.succeed();
        } finally {
            // Runs whether the test passes or fails, so the mock player never lingers in the
            // level.
            player.discard();
        }
    }

    private static void verifyCataclysmEntityImpact(GameTestHelper helper) {
        // The two points share x and y and lie eight blocks apart along +z. The player is snapped
        // with yaw 0, which faces +z, so the Cataclysm is aimed straight at the husk.
        Vec3 casterPos = new Vec3(2.5D, 4.0D, 1.5D);
        Vec3 targetPos = new Vec3(2.5D, 4.0D, 9.5D);
        // The path spans ten blocks of z, which may cross a chunk border, so every chunk it
        // touches is kept loaded.
        forceChunks(helper, casterPos, targetPos);
        ServerPlayer caster = drillPlayer(helper, casterPos);
        Mob target = helper.spawnWithNoFreeWill(EntityType.HUSK, targetPos);
        // Keep the target floating so gravity doesn't move it during the flight.
        target.setNoGravity(true);
        // This baseline health is captured before any damage, so the later check measures only the
        // Cataclysm's effect.
        float health = target.getHealth();
        // The catch removes the caster and rethrows, because the later cleanup task would not run
        // if the test stops here.
        helper.runAfterDelay(2L, () -> {
            try {
                helper.assertTrue(cast(caster, ManaDrillSkill.RESONANCE_CATACLYSM),
                        "the caster must launch the Cataclysm at the creature");
            } catch (RuntimeException | Error failure) {
                caster.discard();
                throw failure;
            }
        });
        // This check runs twenty ticks after the launch, giving the rotor time to reach the husk,
        // detonate and return.
        helper.runAfterDelay(22L, () -> {
            try {
                // More than 8 health must be lost. For example, a husk at 20 health must be below
                // 12.
                helper.assertTrue(health - target.getHealth() > 8.0F,
                        "a Cataclysm aimed at a creature must detonate on it");
                helper.assertTrue(mark(caster.getMainHandItem()) == null,
                        "the rotor must return after detonating on a creature");
                helper.succeed();
            } finally {
                caster.discard();
            }
        });
    }

    /** Forces every chunk spanned by the two test-relative positions. */
    static void forceChunks(GameTestHelper helper, Vec3 relativeFrom, Vec3 relativeTo) {
        BlockPos from = BlockPos.containing(helper.absoluteVec(relativeFrom));
        BlockPos to = BlockPos.containing(helper.absoluteVec(relativeTo));
        // Shifting right by 4 floor-divides by 16, negatives included. For example, x from -1 to
        // 17 gives chunks -1 through 1.
        for (int chunkX = Math.min(from.getX(), to.getX()) >> 4;
                chunkX <= Math.max(from.getX(), to.getX()) >> 4; chunkX++) {
            for (int chunkZ = Math.min(from.getZ(), to.getZ()) >> 4;
                    chunkZ <= Math.max(from.getZ(), to.getZ()) >> 4; chunkZ++) {
                helper.getLevel().setChunkForced(chunkX, chunkZ, true);
            }
        }
    }

    private static ServerPlayer drillPlayer(GameTestHelper helper, Vec3 relativePos) {
        ServerPlayer player = mockSurvivalPlayer(helper.getLevel());
        Vec3 pos = helper.absoluteVec(relativePos);
        player.snapTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        // Without gravity the player stays at the snapped point, so aim and position do not drift
        // between ticks.
        player.setNoGravity(true);
        ItemStack drill = new ItemStack(ManaDrillContent.MANA_DRILL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, drill);
        // Rearming makes a fresh drill ready to cast right away.
        rearm(player, drill);
        return player;
    }

    /**
     * A real, survival-mode {@link ServerPlayer} wired to a mock connection.
     */
    static ServerPlayer mockSurvivalPlayer(ServerLevel level) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "test-mock-player"), false);
        // The empty anonymous subclass is enough to instantiate the player with the server, level,
        // profile and client settings from the cookie.
        ServerPlayer player = new ServerPlayer(
                level.getServer(),
                level,
                cookie.gameProfile(),
                cookie.clientInformation()
        ) {
        };
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // The embedded channel takes the connection as its handler, giving it a Netty channel
        // without a real socket.
        new EmbeddedChannel(connection);
        NetworkRegistry.configureMockConnection(connection);
        // This joins the player to the server's player list and level through the mock connection,
        // as a real login would.
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        player.connection.markClientLoaded();
        // Survival mode makes destroyBlock and other game-mode checks behave as they would for an
        // ordinary player.
        player.setGameMode(GameType.SURVIVAL);
        return player;
    }

    private static void rearm(ServerPlayer player, ItemStack drill) {
        // Sets the Cataclysm ready-at component to tick 0, then refills mana to the maximum
        // reported by the player's mana snapshot.
        drill.set(ManaDrillContent.MANA_DRILL_CATACLYSM_READY_AT.get(), 0L);
        PriteNixApi.restorePlayerMana(player, PriteNixApi.playerManaSnapshot(player).maximum());
    }

    private static boolean cast(ServerPlayer player, ManaDrillSkill skill) {
        // Returns ManaDrillService.start's result for the main hand, so a false result is the
        // refusal the tests assert on.
        return ManaDrillService.start(player, InteractionHand.MAIN_HAND, skill);
    }

    /**
     * Returns null when the stack has no rotor mark, and the tests treat that null as a released
     * drill.
     */
    private static ManaDrillRotorMark mark(ItemStack stack) {
        return stack.get(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get());
    }
}
