/*
 * Checks an Arcane Storage Terminal three ways: the recipe stock it reports, what it hands a
 * Coordinator inside transactions, and a full Coordinator transfer from the terminal's container
 * into a crusher. Each test function is held by a deferred register on the test-function registry.
 * When the tests are registered, each one is paired with a shared environment and the same test
 * data. Every test first calls storedContainer, which places the terminal with an Arcane Container
 * two blocks east and adds the container to the storage node index. Energy then comes from power
 * or from a direct energy insert. register must be called on the mod event bus so that the
 * deferred functions exist before registerTests reads their ids and keys.
 */
package br.com.pritenix.industrialized.gametest;

import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageNodeIndex;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Game tests for the Arcane Storage Terminal: the stock it reports for a
 * recipe, what it offers a Coordinator, and a Coordinator moving its
 * containers' items into a crusher.
 */
public final class ArcaneStorageTerminalGameTests {

    /**
     * Registered in registerTests as one environment that all three tests share.
     */
    private static final Identifier ENVIRONMENT_ID = IndustrializedContentIds.id("arcane_storage_terminal_environment");
    /**
     * The vanilla empty structure, so each test starts on bare ground and places every block it
     * needs itself.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("empty");

    /** The vanilla iron block recipe used for the stock and transfer checks. */
    private static final ResourceKey<Recipe<?>> IRON_BLOCK = ResourceKey.create(Registries.RECIPE,
            Identifier.withDefaultNamespace("iron_block"));

    /**
     * The namespace given here, together with each function's name, forms the id that
     * registerTests reuses as the test's id.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS = DeferredRegister.create(
            BuiltInRegistries.TEST_FUNCTION, "arcane_realms_industrialized");

    /**
     * Each supplier returns a method reference, so the test body only runs when the framework
     * invokes the registered function.
     */
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> RECIPE_STOCK =
            TEST_FUNCTIONS.register("arcane_storage_terminal_recipe_stock",
                    () -> ArcaneStorageTerminalGameTests::verifyRecipeStock);

    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> COORDINATOR_EXPORT =
            TEST_FUNCTIONS.register("arcane_storage_terminal_coordinator_export",
                    () -> ArcaneStorageTerminalGameTests::verifyCoordinatorExport);

    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> TERMINAL_TO_CRUSHER =
            TEST_FUNCTIONS.register("arcane_storage_terminal_to_crusher",
                    () -> ArcaneStorageTerminalGameTests::verifyTerminalToCrusher);

    private ArcaneStorageTerminalGameTests() {
    }

    /**
     * Both steps are needed: without the first the holders never resolve, and without the listener
     * no test instance is created.
     */
    public static void register(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(ArcaneStorageTerminalGameTests::registerTests);
    }

    private static void registerTests(RegisterGameTestsEvent event) {
        // The environment is built from an AllOf with no members, so the tests add no setup of
        // their own beyond what they place.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                ENVIRONMENT_ID, new TestEnvironmentDefinition.AllOf());
        for (DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> function : List.of(
                RECIPE_STOCK, COORDINATOR_EXPORT, TERMINAL_TO_CRUSHER)) {
            // Every test gets identical test data, so the crusher test's scheduled checks must fit
            // within the same tick limit as the other two.
            event.registerTest(function.getId(), new FunctionGameTestInstance(function.getKey(),
                    new TestData<>(environment, EMPTY_STRUCTURE, 120, 0, true, Rotation.NONE, false, 1, 1, true, 40)));
        }
    }

    /** An operational terminal reports a recipe's ingredients from its containers and the player, and JEI can transfer them. */
    private static void verifyRecipeStock(GameTestHelper helper) {
        // storedContainer puts the container two blocks east, at (3, 2, 1).
        BlockPos terminalPos = new BlockPos(1, 2, 1);
        ArcaneContainerBlockEntity container = storedContainer(helper, terminalPos);
        ArcaneStorageTerminalBlockEntity terminal = ArcaneRangeRelayGameTests.blockEntity(helper, terminalPos,
                ArcaneStorageTerminalBlockEntity.class);
        // The last row is part of the network's stock.
        helper.assertTrue(container.getContainerSize() == 45, "the Arcane Container must hold five rows of nine slots");
        // Slots 0 and 44 are the first and last of the 45 slots, so together they check that the
        // fifth row counts toward stock.
        container.setItem(0, new ItemStack(Items.IRON_INGOT, 6));
        container.setItem(44, new ItemStack(Items.IRON_INGOT, 2));
        // The sticks are not in the iron block recipe, so the stock must leave them out.
        container.setItem(1, new ItemStack(Items.STICK, 64));
        power(helper, terminalPos, terminal);

        // The fake player has a fixed profile so that menu methods receive a real player, and the
        // finally block removes it from the level even when an assertion throws.
        ServerPlayer player = new FakePlayer(helper.getLevel(),
                new GameProfile(UUID.fromString("5b1f7d2a-3c4e-4f60-9a1b-7e2d8c9f0a31"), "terminal-test"));
        try {
            player.setGameMode(GameType.SURVIVAL);
            // This places the player two blocks south of the terminal's centre, at the same
            // height.
            player.setPos(helper.absoluteVec(new Vec3(1.5, 2.0, 3.5)));
            player.getInventory().add(new ItemStack(Items.IRON_INGOT, 3));
            ArcaneStorageTerminalMenu menu = new ArcaneStorageTerminalMenu(1, player.getInventory(), terminal,
                    ContainerLevelAccess.create(helper.getLevel(), helper.absolutePos(terminalPos)));
            // This makes the menu the player's open menu, as if the player had opened the terminal
            // themselves.
            player.containerMenu = menu;

            // An empty Optional becomes null so that the next assertion reports it, rather than
            // the test failing with an exception.
            List<ItemStack> stock = menu.recipeStock(player, IRON_BLOCK).orElse(null);
            helper.assertTrue(stock != null, "an operational terminal must answer for a crafting recipe");
            helper.assertTrue(stock.size() == 1 && stock.get(0).is(Items.IRON_INGOT),
                    "the stock must hold only the recipe's ingredient, merged into one entry");
            // The expected count is 6 from slot 0, 2 from slot 44 and 3 from the player's
            // inventory, which gives 11.
            helper.assertTrue(stock.get(0).getCount() == 11,
                    "the stock must count both container stacks, the fifth row's included, and the player's");

            helper.assertTrue(menu.canTransferRecipes(), "JEI must transfer from the catalogue");
            // Button 16 opens the crafting window, interface mode 3.
            helper.assertTrue(menu.clickMenuButton(player, 16) && menu.interfaceMode() == 3,
                    "the rail's crafting table must open the crafting window");
            helper.assertTrue(menu.canTransferRecipes(), "JEI must also transfer with the crafting window open");

            boolean transferred = menu.transferRecipeFromNetwork(player, IRON_BLOCK, false);
            helper.assertTrue(transferred, "the transfer must fill the open crafting grid from the network and the player");
            helper.succeed();
        } finally {
            // Discarding here keeps the fake player from staying in the test level after the test
            // passes or fails.
            player.discard();
        }
    }

    /** A powered terminal offers its containers to a Coordinator, and only while it has the power. */
    private static void verifyCoordinatorExport(GameTestHelper helper) {
        BlockPos terminalPos = new BlockPos(1, 2, 1);
        ArcaneContainerBlockEntity container = storedContainer(helper, terminalPos);
        ArcaneStorageTerminalBlockEntity terminal = ArcaneRangeRelayGameTests.blockEntity(helper, terminalPos,
                ArcaneStorageTerminalBlockEntity.class);
        // The cobblestone sits in the container's last row.
        container.setItem(0, new ItemStack(Items.STICK, 10));
        // Slot 40 is in the fifth row, and a count of 100 is more than one extraction of 64, so a
        // remainder is left to check.
        container.setItem(40, new ItemStack(Items.COBBLESTONE, 100));
        ItemResource cobblestone = ItemResource.of(new ItemStack(Items.COBBLESTONE));

        // This runs before power is called, so the terminal has no energy and has not ticked yet.
        helper.assertTrue(terminal.arcaneItemOutput(MachineRelativeFace.FRONT).size() == 0,
                "an unpowered terminal must offer nothing to a Coordinator");

        power(helper, terminalPos, terminal);
        ResourceHandler<ItemResource> exports = terminal.arcaneItemOutput(MachineRelativeFace.FRONT);
        // The two offered kinds are the sticks in slot 0 and the cobblestone in slot 40.
        helper.assertTrue(exports != null && exports.size() == 2,
                "a powered terminal must offer each kind of item in its containers");

        // An aborted transfer leaves the Arcane Container exactly as it was.
        try (Transaction transaction = Transaction.openRoot()) {
            // The root transaction is closed without a commit, so closing it rolls the extraction
            // back.
            helper.assertTrue(exports.extract(cobblestone, 64, transaction) == 64,
                    "the terminal must extract from its containers");
        }
        helper.assertTrue(container.getItem(40).getCount() == 100,
                "an aborted transfer must leave the containers untouched");

        // A committed one mirrors the Coordinator's step: insert into the
        // destination, then extract the same amount from the terminal.
        SimpleContainer crusherInput = new SimpleContainer(1);
        // The destination is a single vanilla slot wrapped as a resource handler, which can take a
        // full stack of 64 cobblestone.
        ResourceHandler<ItemResource> destination = VanillaContainerWrapper.of(crusherInput);
        try (Transaction transaction = Transaction.openRoot()) {
            // Inserting first and then extracting only what was inserted keeps both sides equal if
            // the destination accepts less.
            int inserted = destination.insert(cobblestone, 64, transaction);
            helper.assertTrue(inserted == 64 && exports.extract(cobblestone, inserted, transaction) == inserted,
                    "the Coordinator's insert-then-extract step must balance");
            transaction.commit();
        }
        // After the commit, slot 40 holds 100 − 64 = 36, the crusher slot holds 64, and the sticks
        // in slot 0 are still 10.
        helper.assertTrue(container.getItem(40).getCount() == 36 && crusherInput.getItem(0).getCount() == 64
                        && container.getItem(0).getCount() == 10,
                "a committed transfer must move only the requested item out of the containers");
        helper.succeed();
    }

    /**
     * The whole loop in one network: a Coordinator pulls the powered terminal's
     * containers and pushes them into a crusher.
     */
    private static void verifyTerminalToCrusher(GameTestHelper helper) {
        BlockPos terminalPos = new BlockPos(1, 2, 1);
        // The Coordinator is three blocks south of the terminal, and the crusher is three blocks
        // east of the Coordinator.
        BlockPos coordinatorPos = new BlockPos(1, 2, 4);
        BlockPos crusherPos = new BlockPos(4, 2, 4);
        // This forces the chunks that span the terminal and the crusher, and storedContainer then
        // forces those that span the terminal and its container.
        ManaDrillGameTests.forceChunks(helper, Vec3.atCenterOf(terminalPos), Vec3.atCenterOf(crusherPos));
        ArcaneContainerBlockEntity container = storedContainer(helper, terminalPos);
        container.setItem(0, new ItemStack(Items.COBBLESTONE, 100));
        helper.setBlock(coordinatorPos, TechnologyBlocks.ARCANE_COORDINATOR.get());
        helper.setBlock(crusherPos, TechnologyBlocks.CRUSHER.get());
        ArcaneStorageTerminalBlockEntity terminal = ArcaneRangeRelayGameTests.blockEntity(helper, terminalPos,
                ArcaneStorageTerminalBlockEntity.class);
        ArcaneCoordinatorBlockEntity coordinator = ArcaneRangeRelayGameTests.blockEntity(helper, coordinatorPos,
                ArcaneCoordinatorBlockEntity.class);
        CrusherBlockEntity crusher = ArcaneRangeRelayGameTests.blockEntity(helper, crusherPos,
                CrusherBlockEntity.class);
        // The terminal gets energy directly here, with no server tick, unlike the other two tests,
        // which call power.
        ArcaneRangeRelayGameTests.insertEnergy(terminal, 1_000);
        ServerPlayer player = new FakePlayer(helper.getLevel(),
                new GameProfile(UUID.fromString("7c2e9a41-0d3b-4e8f-b6a5-1f9c3d2e4b57"), "coordinator-test"));

        // Let the placed blocks settle for a couple of ticks before discovery.
        helper.runAfterDelay(2L, () -> {
            // Discovery is refreshed before the lookups, so that the blocks placed in this test
            // show up in the machine snapshots.
            coordinator.refreshDiscovery();
            ArcaneGlobalBlockAddress terminalAddress = machine(coordinator, ArcaneEndpointType.ARCANE_STORAGE_TERMINAL);
            ArcaneGlobalBlockAddress crusherAddress = machine(coordinator, ArcaneEndpointType.CRUSHER);
            helper.assertTrue(terminalAddress != null && crusherAddress != null,
                    "the Coordinator must find the terminal and the crusher");

            helper.assertTrue(coordinator.createChannel(player, ArcaneChannelKind.ITEMS),
                    "the owner must create an item channel");
            // The channel just created is the last one in the list, so its index is the list size
            // minus one.
            int channel = coordinator.channels().size() - 1;
            // The first cycle connects the terminal to the channel, and the assertion below
            // expects it to be an input at that point.
            coordinator.cycleChannelConnection(player, channel, terminalAddress);
            // A second cycle turns the terminal's input into an output.
            coordinator.cycleChannelConnection(player, channel, terminalAddress);
            // One cycle leaves the crusher as an input, and one face cycle moves it to the back
            // face, as the assertion below checks.
            coordinator.cycleChannelConnection(player, channel, crusherAddress);
            coordinator.cycleChannelFace(player, channel, crusherAddress);
            helper.assertTrue(coordinator.channels().get(channel).modeAt(terminalAddress) == MachineConnectionMode.OUTPUT
                            && coordinator.channels().get(channel).modeAt(crusherAddress) == MachineConnectionMode.INPUT
                            && coordinator.channels().get(channel).faceAt(crusherAddress) == MachineRelativeFace.BACK,
                    "the terminal must send and the crusher receive on its back");
        });

        // Sixteen ticks after the start gives the Coordinator time to run after the two-tick setup
        // above.
        helper.runAfterDelay(16L, () -> {
            helper.assertTrue(crusher.getItem(0).is(Items.COBBLESTONE),
                    "the Coordinator must move the network's cobblestone into the crusher");
            // A count below 100 is enough here, because how much moves in that time is not fixed.
            helper.assertTrue(container.getItem(0).getCount() < 100,
                    "what the crusher received must leave the Arcane Container");
            helper.succeed();
        });
    }

    @Nullable
    private static ArcaneGlobalBlockAddress machine(
            ArcaneCoordinatorBlockEntity coordinator, ArcaneEndpointType type) {
        // Returns the address of the first snapshot of the given type, so if several machines
        // share a type only the first is used, and null means none was discovered.
        return coordinator.machineSnapshots().stream()
                .filter(snapshot -> snapshot.type() == type)
                .map(ArcaneCoordinatorBlockEntity.MachineSnapshot::address)
                .findFirst()
                .orElse(null);
    }

    private static ArcaneContainerBlockEntity storedContainer(GameTestHelper helper, BlockPos terminalPos) {
        // The container goes two blocks east of the terminal, on the same row and height.
        BlockPos containerPos = terminalPos.east(2);
        ManaDrillGameTests.forceChunks(helper, Vec3.atCenterOf(terminalPos), Vec3.atCenterOf(containerPos));
        helper.setBlock(terminalPos, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
        helper.setBlock(containerPos, TechnologyBlocks.ARCANE_CONTAINER.get());
        ArcaneContainerBlockEntity container = ArcaneRangeRelayGameTests.blockEntity(helper, containerPos,
                ArcaneContainerBlockEntity.class);
        // The container is registered with the storage node index so that the terminal can count
        // it in its stock and offer it to a Coordinator.
        ArcaneStorageNodeIndex.register(helper.getLevel(), container);
        return container;
    }

    private static void power(GameTestHelper helper, BlockPos terminalPos, ArcaneStorageTerminalBlockEntity terminal) {
        ArcaneRangeRelayGameTests.insertEnergy(terminal, 100);
        // One server tick right after the energy insert lets the terminal act on its new energy
        // before the test checks it.
        ArcaneStorageTerminalBlockEntity.serverTick(helper.getLevel(), helper.absolutePos(terminalPos),
                terminal.getBlockState(), terminal);
    }
}
