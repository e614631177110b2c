/*
 * Registers and runs two NeoForge game tests for the arcane range relay. register attaches the
 * deferred test-function registry and a listener; the listener creates one shared environment and
 * registers both tests on the vanilla empty structure. The binding test covers owner and sneak
 * rules for link crystals, the link slots of the terminal and coordinator, upkeep split between
 * consumer and relay batteries, the relay's per-tick input ceiling, a new identity on replacement,
 * and resolving a far target without loading it. The range test counts which containers a terminal
 * reaches through a relay. Shared helpers place blocks, fetch typed block entities, build bound
 * crystals and prime energy through transactions.
 */
package br.com.pritenix.industrialized.gametest;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkResolver;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkTarget;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageNodeIndex;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneRangeRelayBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class ArcaneRangeRelayGameTests {
    private static final Identifier BINDING_TEST_ID = IndustrializedContentIds
            .id("arcane_range_relay_binding");
    private static final Identifier RANGE_TEST_ID = IndustrializedContentIds
            .id("arcane_range_relay_range");
    private static final Identifier ENVIRONMENT_ID = IndustrializedContentIds
            .id("arcane_range_relay_environment");
    /**
     * Because the structure is empty, each test places every block it needs itself.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("empty");
    /**
     * Tests refer to their functions by registry key, and registerTest takes that key from the
     * holders below. The holders therefore only resolve once this register is attached to the mod
     * bus.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "arcane_realms_industrialized");
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>>
            BINDING_FUNCTION = TEST_FUNCTIONS.register(
                    "arcane_range_relay_binding",
                    () -> ArcaneRangeRelayGameTests::verifyBindingAndIdentity);
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>>
            RANGE_FUNCTION = TEST_FUNCTIONS.register(
                    "arcane_range_relay_range",
                    () -> ArcaneRangeRelayGameTests::verifyRangeAndDeduplication);

    private ArcaneRangeRelayGameTests() {}

    /**
     * Must run on the mod event bus during setup so that the deferred functions exist before
     * RegisterGameTestsEvent fires and registerTests looks up their keys.
     */
    public static void register(final IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(ArcaneRangeRelayGameTests::registerTests);
    }

    private static void registerTests(final RegisterGameTestsEvent event) {
        // Both tests share this one environment. It is an AllOf with no member definitions, so it
        // adds no setup of its own.
        final var environment = event.registerEnvironment(
                ENVIRONMENT_ID,
                new TestEnvironmentDefinition.AllOf());
        registerTest(event, environment, BINDING_TEST_ID, BINDING_FUNCTION);
        registerTest(event, environment, RANGE_TEST_ID, RANGE_FUNCTION);
    }

    private static void registerTest(
            final RegisterGameTestsEvent event,
            final Holder<TestEnvironmentDefinition<?>> environment,
            final Identifier id,
            final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> function) {
        final var functionKey = function.getKey();
        // Both tests receive the same TestData. Only the environment, the empty structure and the
        // unrotated placement are chosen here; the other numbers and flags are the same for both
        // tests.
        event.registerTest(id, new FunctionGameTestInstance(
                functionKey,
                new TestData(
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

    /**
     * The checks run in order on one level and build on each other. The crystal bound to the first
     * relay is reused later as the multi-consumer link, as the duplicate target, and as the stale
     * link once that relay is replaced.
     */
    private static void verifyBindingAndIdentity(final GameTestHelper helper) {
        final BlockPos relayPos = new BlockPos(2, 2, 2);
        final ArcaneRangeRelayBlockEntity relay = placeRelay(helper, relayPos);
        final ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        final ServerPlayer intruder = helper.makeMockServerPlayerInLevel();
        // An owner is set before any binding, so the intruder's attempt reports NOT_OWNER instead
        // of claiming the relay.
        relay.assignOwner(owner);

        final ItemStack rejected = new ItemStack(TechnologyItems.ARCANE_LINK_CRYSTAL.get());
        helper.assertTrue(relay.bind(intruder, rejected) ==
                ArcaneRangeRelayBlockEntity.BindingResult.NOT_OWNER,
                "a non-owner must not bind crystals");

        final ItemStack bound = new ItemStack(TechnologyItems.ARCANE_LINK_CRYSTAL.get());
        helper.assertTrue(relay.bind(owner, bound) ==
                ArcaneRangeRelayBlockEntity.BindingResult.SUCCESS,
                "the owner must bind an unbound crystal");
        // The same stack now carries a link, so binding it again without sneaking reports
        // REQUIRES_SNEAK rather than overwriting.
        helper.assertTrue(relay.bind(owner, bound) ==
                ArcaneRangeRelayBlockEntity.BindingResult.REQUIRES_SNEAK,
                "overwriting an existing link must require sneak-use");

        final ArcaneRangeRelayBlockEntity claimable =
                placeRelay(helper, new BlockPos(3, 2, 2));
        // A copy of the already-linked crystal is offered to a second, ownerless relay. The
        // refused overwrite must leave owner() null, which shows that ownership is claimed only on
        // SUCCESS.
        helper.assertTrue(claimable.bind(intruder, bound.copy()) ==
                ArcaneRangeRelayBlockEntity.BindingResult.REQUIRES_SNEAK &&
                claimable.owner() == null,
                "a rejected overwrite must not claim an ownerless relay");
        final ItemStack firstClaim =
                new ItemStack(TechnologyItems.ARCANE_LINK_CRYSTAL.get());
        helper.assertTrue(claimable.bind(intruder, firstClaim) ==
                ArcaneRangeRelayBlockEntity.BindingResult.SUCCESS &&
                intruder.getUUID().equals(claimable.owner()),
                "the first successful binding must claim an ownerless relay");

        final BlockPos terminalPos = new BlockPos(5, 2, 2);
        final BlockPos coordinatorPos = new BlockPos(8, 2, 2);
        helper.setBlock(terminalPos, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
        helper.setBlock(coordinatorPos, TechnologyBlocks.ARCANE_COORDINATOR.get());
        final ArcaneStorageTerminalBlockEntity terminal = blockEntity(
                helper, terminalPos, ArcaneStorageTerminalBlockEntity.class);
        final ArcaneCoordinatorBlockEntity coordinator = blockEntity(
                helper, coordinatorPos, ArcaneCoordinatorBlockEntity.class);

        // Copies of the same crystal go into both consumers: one relay may serve several consumers
        // at once.
        terminal.setItem(0, bound.copy());
        coordinator.setItem(0, bound.copy());
        helper.assertTrue(terminal.getContainerSize() == 9 &&
                coordinator.getContainerSize() == 9,
                "both consumers must expose exactly nine physical link slots");
        helper.assertTrue(!terminal.getItem(0).isEmpty() &&
                !coordinator.getItem(0).isEmpty(),
                "one relay must be linkable to multiple consumers");
        // Only the UP face is checked. An empty slot array means hoppers and similar automation on
        // that face cannot reach the link slots.
        helper.assertTrue(terminal.getSlotsForFace(Direction.UP).length == 0 &&
                coordinator.getSlotsForFace(Direction.UP).length == 0,
                "link slots must not be exposed to sided automation");

        // Slots 1 to 8 get crystals aimed at x = 21 to 28 with name-based UUIDs "relay-1" to
        // "relay-8", so all nine slots hold different targets. Slot 8 must then refuse `bound`,
        // whose target is already in slot 0.
        for (int slot = 1; slot < 9; slot++) {
            final ItemStack synthetic = boundCrystal(
                    helper,
                    new BlockPos(20 + slot, 2, 2),
                    UUID.nameUUIDFromBytes(("relay-" + slot).getBytes(StandardCharsets.UTF_8)));
            terminal.setItem(slot, synthetic);
        }
        helper.assertTrue(terminal.getItem(8).getCount() == 1,
                "the ninth link slot must accept a distinct bound crystal");
        helper.assertTrue(!terminal.canPlaceItem(8, bound),
                "a consumer must reject a duplicate relay target");

        // Both batteries start at 100 FE. After one terminal tick, slot 0's loaded link must cost
        // the terminal 8 FE and the relay 8 FE, e.g. the relay goes from 100 to 92.
        insertEnergy(terminal, 100);
        insertRelayEnergy(relay, 100);
        final int beforeTerminalPayment = terminal.storedEnergy();
        final int beforeRelayPayment = relay.storedEnergy();
        ArcaneStorageTerminalBlockEntity.serverTick(
                helper.getLevel(),
                helper.absolutePos(terminalPos),
                terminal.getBlockState(),
                terminal);
        helper.assertTrue(terminal.linkState(0) == ArcaneRangeLinkState.LOADED_PAID,
                "the loaded local crystal must be paid");
        helper.assertTrue(beforeTerminalPayment - terminal.storedEnergy() == 8,
                "the terminal must pay only its 8 FE base upkeep");
        helper.assertTrue(beforeRelayPayment - relay.storedEnergy() == 8,
                "the relay battery must atomically pay the local link upkeep");

        // The coordinator's tick charges the same relay again, so the relay's total drop reaches
        // 16 (100 → 92 → 84): each consumer pays for its own link each tick.
        ArcaneCoordinatorBlockEntity.serverTick(
                helper.getLevel(),
                helper.absolutePos(coordinatorPos),
                coordinator.getBlockState(),
                coordinator);
        helper.assertTrue(coordinator.linkState(0) == ArcaneRangeLinkState.LOADED_PAID &&
                beforeRelayPayment - relay.storedEnergy() == 16,
                "multiple consumers must independently debit the shared relay battery");

        // Asks for one FE more than is stored. The call must return false and leave the stored
        // energy unchanged: upkeep is all or nothing.
        final int insufficientBefore = relay.storedEnergy();
        helper.assertTrue(!relay.tryConsumeLink(
                insufficientBefore + 1,
                helper.getLevel().getGameTime()) &&
                relay.storedEnergy() == insufficientBefore,
                "an insufficient relay battery must reject upkeep without partial debit");

        // A fresh relay is offered 5000 FE but takes only 4000. A further 1 FE in the same game
        // tick is refused, so the 4000 FE ceiling covers all input within a tick, not each call.
        final ArcaneRangeRelayBlockEntity capped = placeRelay(
                helper, new BlockPos(4, 3, 2));
        helper.assertTrue(transferRelayEnergy(capped, 5000) == 4000 &&
                transferRelayEnergy(capped, 1) == 0 &&
                capped.storedEnergy() == 4000,
                "all relay inputs must share the 4,000 FE per-tick ceiling");

        // The block is set to air and then back to a relay at the same spot. The new entity must
        // carry a new relayId, so `bound`, which still holds the old id, resolves as INVALID.
        final var oldIdentity = relay.relayId();
        helper.setBlock(relayPos, Blocks.AIR);
        final ArcaneRangeRelayBlockEntity replacement = placeRelay(helper, relayPos);
        helper.assertTrue(!oldIdentity.equals(replacement.relayId()),
                "breaking and replacing a relay must create a new identity");
        helper.assertTrue(ArcaneRangeLinkResolver.inspect(
                helper.getLevel(), bound).state() == ArcaneRangeLinkState.INVALID,
                "a crystal for the old placement must become invalid");

        // This position lies far from the test area, and it is asserted unloaded both before and
        // after inspect. That proves resolving a link reports UNLOADED without loading the chunk.
        final BlockPos far = new BlockPos(29_000_000, 64, 29_000_000);
        helper.assertTrue(!helper.getLevel().hasChunkAt(far),
                "the no-force test coordinate must start unloaded");
        final ItemStack unloaded = boundCrystal(
                helper, far, UUID.fromString("475c2e44-b4c9-4138-898e-4d922c82d44c"));
        helper.assertTrue(ArcaneRangeLinkResolver.inspect(
                helper.getLevel(), unloaded).state() == ArcaneRangeLinkState.UNLOADED,
                "an unloaded relay target must remain unavailable");
        helper.assertTrue(!helper.getLevel().hasChunkAt(far),
                "resolving a link must not load its chunk");
        helper.succeed();
    }

    /**
     * The relay sits at the origin and the terminal 17 blocks away on z. The containers lie 8
     * blocks along z (9 from the terminal), 16 along x, and 17 along x. Expect 2: the z = 8
     * container is counted once although both the terminal and the relay reach it, the 16
     * container is included, and the 17 container is left out. Without the crystal, only the z = 8
     * container remains, in the terminal's own range.
     */
    private static void verifyRangeAndDeduplication(final GameTestHelper helper) {
        final BlockPos relayPos = new BlockPos(0, 2, 0);
        final BlockPos terminalPos = new BlockPos(0, 2, 17);
        final BlockPos overlappingPos = new BlockPos(0, 2, 8);
        final BlockPos inclusivePos = new BlockPos(16, 2, 0);
        final BlockPos outsidePos = new BlockPos(17, 2, 0);
        final ArcaneRangeRelayBlockEntity relay = placeRelay(helper, relayPos);
        helper.setBlock(terminalPos, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
        helper.setBlock(overlappingPos, TechnologyBlocks.ARCANE_CONTAINER.get());
        helper.setBlock(inclusivePos, TechnologyBlocks.ARCANE_CONTAINER.get());
        helper.setBlock(outsidePos, TechnologyBlocks.ARCANE_CONTAINER.get());
        final ArcaneStorageTerminalBlockEntity terminal = blockEntity(
                helper, terminalPos, ArcaneStorageTerminalBlockEntity.class);
        // Each container is added to ArcaneStorageNodeIndex explicitly before the terminal ticks.
        for (final BlockPos pos : List.of(overlappingPos, inclusivePos, outsidePos)) {
            ArcaneStorageNodeIndex.register(
                    helper.getLevel(),
                    blockEntity(helper, pos, ArcaneContainerBlockEntity.class));
        }

        // The crystal is written directly with the relay's real id instead of going through bind,
        // so no owner or binding step is involved.
        final ItemStack crystal = boundCrystal(helper, relayPos, relay.relayId());
        terminal.setItem(0, crystal);
        insertEnergy(terminal, 100);
        insertRelayEnergy(relay, 100);
        // Both batteries are primed and one tick runs, so the link is paid before the container
        // count is read.
        ArcaneStorageTerminalBlockEntity.serverTick(
                helper.getLevel(),
                helper.absolutePos(terminalPos),
                terminal.getBlockState(),
                terminal);
        helper.assertTrue(terminal.connectedContainerCount() == 2,
                "the overlapping container must be deduped, the distance-16 container included, and the distance-17 container excluded");

        // The count is read straight after the slot is cleared, with no tick in between, so remote
        // access must end at once.
        terminal.setItem(0, ItemStack.EMPTY);
        helper.assertTrue(terminal.connectedContainerCount() == 1,
                "removing a crystal must revoke remote access immediately while preserving the terminal's local scope");
        helper.succeed();
    }

    /**
     * Places a relay block and returns its block entity. Throws through blockEntity if none was
     * created.
     */
    private static ArcaneRangeRelayBlockEntity placeRelay(
            final GameTestHelper helper,
            final BlockPos relativePos) {
        helper.setBlock(relativePos, TechnologyBlocks.ARCANE_RANGE_RELAY.get());
        return blockEntity(helper, relativePos, ArcaneRangeRelayBlockEntity.class);
    }

    /**
     * Writes the link-target component straight onto a new crystal: the global address of the
     * absolute position in this level, plus the given id. No relay has to exist there, which lets
     * the tests build synthetic, far-away and unloaded targets.
     */
    private static ItemStack boundCrystal(
            final GameTestHelper helper,
            final BlockPos relativePos,
            final java.util.UUID relayId) {
        final ItemStack stack = new ItemStack(TechnologyItems.ARCANE_LINK_CRYSTAL.get());
        stack.set(
                IndustrializedDataComponents.ARCANE_RANGE_LINK_TARGET.get(),
                new ArcaneRangeLinkTarget(
                        ArcaneGlobalBlockAddress.of(helper.getLevel(), helper.absolutePos(relativePos)),
                        relayId));
        return stack;
    }

    /**
     * Inserts through the front-face energy handler inside a root transaction and commits only if
     * the full amount went in. Otherwise it throws, and try-with-resources closes the uncommitted
     * transaction so nothing is applied.
     */
    static void insertEnergy(
            final ArcaneStorageTerminalBlockEntity terminal,
            final int amount) {
        try (var transaction = Transaction.openRoot()) {
            final int inserted = terminal.arcaneEnergy(MachineRelativeFace.FRONT)
                    .insert(amount, transaction);
            if (inserted != amount) {
                throw new IllegalStateException("Unable to prime terminal energy: " + inserted);
            }
            transaction.commit();
        }
    }

    private static void insertRelayEnergy(
            final ArcaneRangeRelayBlockEntity relay,
            final int amount) {
        final int moved = transferRelayEnergy(relay, amount);
        if (moved != amount) {
            throw new IllegalStateException("Unable to prime relay battery: " + moved);
        }
    }

    /**
     * Builds a throwaway SimpleEnergyHandler sized and rate-limited to exactly `amount`, fills it
     * in a committed transaction, then lets the relay pull from it. The return value is what the
     * relay actually moved, which can be less than `amount`.
     */
    private static int transferRelayEnergy(
            final ArcaneRangeRelayBlockEntity relay,
            final int amount) {
        final var source = new SimpleEnergyHandler(amount, amount, amount);
        try (var transaction = Transaction.openRoot()) {
            final int inserted = source.insert(amount, transaction);
            if (inserted != amount) {
                throw new IllegalStateException("Unable to prime relay source energy: " + inserted);
            }
            transaction.commit();
        }
        // The cast assumes the relay sits in a server level. The game time passed with it is what
        // lets two calls in the same tick share one ceiling, as the capped-relay check expects.
        final var level = (ServerLevel) relay.getLevel();
        return relay.pullEnergyFrom(source, amount, level.getGameTime());
    }

    /**
     * Turns the relative position into an absolute one and looks up the block entity. Throws with
     * the type's simple name and the relative position if the entity is missing or of another
     * type.
     */
    static <T> T blockEntity(
            final GameTestHelper helper,
            final BlockPos relativePos,
            final Class<T> type) {
        final Object value = helper.getLevel().getBlockEntity(helper.absolutePos(relativePos));
        if (!type.isInstance(value)) {
            throw new IllegalStateException("Missing " +
                    type.getSimpleName() + " at " + relativePos);
        }
        return type.cast(value);
    }
}
