/*
 * Drives the arcane network the way one joined server player would, on a single overworld and
 * player shared by every test. Each test builds its own small network at a separate position,
 * mostly 64 blocks apart along x, so that blocks from one test do not reach another. Tests open
 * the terminal menu as that player and assert on menu cells, menu data, container contents and
 * dropped items. The helpers network, open and place build blocks and cast their block entities,
 * charge fills an energy handler inside one committed transaction, and tick advances the
 * overworld. Because the player is shared, tests reset its terminal preferences or clear its
 * inventory wherever leftover state could change a result.
 */
package br.com.pritenix.industrialized.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcanePatternData;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageTerminalPreferences;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneRangeRelayBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.LaserCrafterBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;
import br.com.pritenix.industrialized.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;
import br.com.pritenix.industrialized.registry.IndustrializedAttachments;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The arcane network as a joined player uses it: the storage terminal's menu, a laser crafter and the coordinator. */
class NetworkJobsTest {
    /**
     * The vanilla iron_block recipe id. Patterns encoded at the terminal are expected to name it,
     * and requestIronBlock writes it straight into a pattern.
     */
    private static final ResourceKey<Recipe<?>> IRON_BLOCK = ResourceKey.create(Registries.RECIPE,
            Identifier.withDefaultNamespace("iron_block"));
    /**
     * Set once in load and shared by every test and helper.
     */
    private static ServerLevel level;
    private static ServerPlayer player;

    /**
     * Runs once before all tests, so the player joins the server before any menu is opened.
     */
    @BeforeAll
    static void load() {
        StandInLoader.load(false, PriteNixIndustrializedNeoForge.class);
        MinecraftServer server = MinecraftServer.createStandIn();
        level = server.overworld();
        GameProfile profile = new GameProfile(UUID.fromString("6d3c2b1a-0f9e-4d8c-b7a6-958473625140"), "network-user");
        player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        // Adds the player to the server's player list over a server-bound connection, which gives
        // openMenu and closeContainer a joined player to act on.
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
    }

    @Test
    void terminalListsSearchesAndSortsTheNetwork() {
        // Resets favourites, sort and direction, because JUnit does not fix test order and
        // favouritesAndPreferencesFollowThePlayer leaves the shared player sorting fewest first
        // with ingots marked.
        player.setData(IndustrializedAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES, ArcaneStorageTerminalPreferences.DEFAULT);
        BlockPos at = new BlockPos(0, 64, 0);
        // The stored counts are 6 ingots, 64 sticks and 20 cobblestone, so sorting by count puts
        // sticks (64) first, then cobblestone (20), then ingots (6).
        network(at, new ItemStack(Items.IRON_INGOT, 6), new ItemStack(Items.STICK, 64), new ItemStack(Items.COBBLESTONE, 20));
        ArcaneStorageTerminalMenu menu = open(at);
        // Default order: most items first.
        assertEquals(List.of(Items.STICK, Items.COBBLESTONE, Items.IRON_INGOT), shown(menu));
        // Cell 0 shows the network total for its item, here all 64 sticks.
        assertEquals(64, menu.getSlot(0).getItem().getCount());

        // The search "iron" leaves only the ingot cell, and the cells are read again after
        // broadcastChanges.
        menu.updateSearchQuery(player, "iron");
        menu.broadcastChanges();
        assertEquals(List.of(Items.IRON_INGOT), shown(menu));

        // Clears the search first, so that the name sort is checked over all three items.
        menu.updateSearchQuery(player, "");
        // CYCLE_SORT moves from the default count order to sorting by name, which gives
        // cobblestone, iron ingot, stick.
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.CYCLE_SORT), "sort by name");
        menu.broadcastChanges();
        assertEquals(List.of(Items.COBBLESTONE, Items.IRON_INGOT, Items.STICK), shown(menu));
        player.closeContainer();
    }

    @Test
    void favouritesAndPreferencesFollowThePlayer() {
        player.setData(IndustrializedAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES, ArcaneStorageTerminalPreferences.DEFAULT);
        // Built at its own position, so this network never shares a container with the first
        // test's network.
        BlockPos at = new BlockPos(64, 64, 0);
        network(at, new ItemStack(Items.IRON_INGOT, 6), new ItemStack(Items.STICK, 64), new ItemStack(Items.COBBLESTONE, 20));
        ArcaneStorageTerminalMenu menu = open(at);
        // Under the default count order the ingots (6) come last, at visible index 2.
        assertEquals(Items.IRON_INGOT, shown(menu).get(2));
        // FAVORITE_SLOT_BASE plus a visible index marks the item shown in that cell, here the
        // ingots.
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.FAVORITE_SLOT_BASE + 2), "favourite the ingots");
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.TOGGLE_DIRECTION), "fewest first");
        menu.broadcastChanges();
        // Ascending order would also put the ingots (6) first, so the favourite flags checked next
        // show that the mark moved with the ingots to index 0.
        assertEquals(List.of(Items.IRON_INGOT, Items.COBBLESTONE, Items.STICK), shown(menu));
        assertTrue(menu.isVisibleSlotFavorite(0) && !menu.isVisibleSlotFavorite(1));
        player.closeContainer();

        // The values come from the player's attachment, not from the menu that was just closed, so
        // they are the stored preferences.
        ArcaneStorageTerminalPreferences saved = player.getData(IndustrializedAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES);
        // The favourite is stored as the item id, not as a cell index.
        assertTrue(saved.isFavorite(Identifier.withDefaultNamespace("iron_ingot")));
        assertTrue(!saved.descending());
        // A later session on the same terminal starts from the saved preferences.
        ArcaneStorageTerminalMenu reopened = open(at);
        // The ingots come first again with no buttons pressed, so the reopened menu used the saved
        // favourite and the ascending direction.
        assertEquals(List.of(Items.IRON_INGOT, Items.COBBLESTONE, Items.STICK), shown(reopened));
        player.closeContainer();
    }

    @Test
    void terminalStoresTheCarriedStackAndHandsOutAStoredOne() {
        // The only storage on this network is a container holding 40 sticks.
        BlockPos at = new BlockPos(128, 64, 0);
        ArcaneContainerBlockEntity container = network(at, new ItemStack(Items.STICK, 40));
        ArcaneStorageTerminalMenu menu = open(at);
        // Clicking network cell 0 with a stack on the cursor stores the whole stack. All 10
        // cobblestone go to the container, and the cursor is left empty.
        menu.setCarried(new ItemStack(Items.COBBLESTONE, 10));
        menu.clicked(0, 0, ContainerInput.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(10, count(container, Items.COBBLESTONE));

        menu.broadcastChanges();
        // The stick cell is looked up rather than assumed, because storing cobblestone added a
        // cell to the list.
        int sticks = shown(menu).indexOf(Items.STICK);
        // Shift-moving the stick cell takes all 40 sticks into the player's inventory and empties
        // the container.
        menu.quickMoveStack(player, sticks);
        assertEquals(0, count(container, Items.STICK));
        assertEquals(40, count(player.getInventory(), Items.STICK));
        player.closeContainer();
        // Removes the sticks from the shared player so they cannot show up in another test.
        player.getInventory().clearContent();
    }

    @Test
    void terminalEncodesAPatternFromItsCraftingGrid() {
        BlockPos at = new BlockPos(192, 64, 0);
        // A network with empty storage, because encoding needs only the grid and a blank pattern.
        network(at);
        ArcaneStorageTerminalMenu menu = open(at);
        // Opens the encoding panel, whose slots are used below.
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.TOGGLE_ENCODING_PANEL));
        // The nine grid cells sit just before PATTERN_ENCODER_SLOT, at offsets -9 to -1. One ingot
        // in each cell makes a 3 by 3 ingot grid.
        for (int cell = 0; cell < 9; cell++) {
            menu.getSlot(ArcaneStorageTerminalMenu.PATTERN_ENCODER_SLOT - 9 + cell).set(new ItemStack(Items.IRON_INGOT));
        }
        // A blank pattern goes into the encoder slot; encoding writes the recipe onto this stack.
        menu.getSlot(ArcaneStorageTerminalMenu.PATTERN_ENCODER_SLOT).set(new ItemStack(TechnologyItems.ARCANE_PATTERN.get()));
        // The first encoding output is a ghost slot: the carried stack is copied, not placed.
        menu.setCarried(new ItemStack(Items.IRON_BLOCK));
        menu.clicked(ArcaneStorageTerminalMenu.PATTERN_ENCODER_SLOT + 1, 0, ContainerInput.PICKUP, player);
        // The cursor still holds its one iron block, so the slot kept only a copy.
        assertEquals(1, menu.getCarried().getCount());
        // Empties the cursor so the encode step works only with the slots.
        menu.setCarried(ItemStack.EMPTY);

        assertTrue(menu.canEncodePattern(), "grid, result and blank pattern are ready");
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.ENCODE_PATTERN));
        // After ENCODE_PATTERN, the stack in the encoder slot carries the recipe data component.
        ArcanePatternData pattern = menu.getSlot(ArcaneStorageTerminalMenu.PATTERN_ENCODER_SLOT).getItem()
                .get(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get());
        assertNotNull(pattern);
        // The grid and the result matched the vanilla iron block recipe, so that recipe id was
        // written.
        assertEquals(IRON_BLOCK, pattern.recipeId());
        assertTrue(pattern.result().is(Items.IRON_BLOCK));
        player.closeContainer();
        player.getInventory().clearContent();
    }

    @Test
    void laserCrafterCompletesAnAutocraftRequestedAtTheTerminal() {
        BlockPos at = new BlockPos(256, 64, 0);
        // The laser crafter sits two blocks west of the terminal, and network puts the container
        // two blocks east.
        LaserCrafterBlockEntity laser = place(at.west(2), TechnologyBlocks.LASER_CRAFTER.get(), LaserCrafterBlockEntity.class);
        ArcaneContainerBlockEntity container = requestIronBlock(at, laser);

        // Ticks until the iron block arrives in the container. The 600-tick cap makes a stalled
        // job fail the assertion instead of looping forever.
        for (int tick = 0; tick < 600 && count(container, Items.IRON_BLOCK) == 0; tick++) {
            level.tick(() -> true);
        }
        assertEquals(1, count(container, Items.IRON_BLOCK));
        // All nine stored ingots were used up by the one craft.
        assertEquals(0, count(container, Items.IRON_INGOT));
        assertTrue(!laser.isBusy());
    }

    @Test
    void breakingTheTerminalDropsTheItemsReservedForItsAutocraft() {
        BlockPos at = new BlockPos(448, 64, 0);
        LaserCrafterBlockEntity laser = place(at.west(2), TechnologyBlocks.LASER_CRAFTER.get(), LaserCrafterBlockEntity.class);
        requestIronBlock(at, laser);
        // After the request is confirmed, the nine ingots have left the container and sit in the
        // laser.
        assertEquals(9, count(laser, Items.IRON_INGOT), "the laser holds the job's ingots");

        // The terminal is broken with drops turned off, so any ingots found afterwards were
        // dropped for its reserved job and not as the block's own loot.
        level.destroyBlock(at, false);
        // Adds up ingot item entities within 3 blocks of the terminal, which also covers the laser
        // two blocks west.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3)).stream()
                .filter(drop -> drop.getItem().is(Items.IRON_INGOT)).mapToInt(drop -> drop.getItem().getCount()).sum();
        assertEquals(9, dropped);
        // The laser is also freed from the job that was cancelled.
        assertTrue(!laser.isBusy());
    }

    @Test
    void breakingTheLaserCrafterEndsTheTerminalJobItWorks() {
        BlockPos at = new BlockPos(512, 64, 0);
        LaserCrafterBlockEntity laser = place(at.west(2), TechnologyBlocks.LASER_CRAFTER.get(), LaserCrafterBlockEntity.class);
        requestIronBlock(at, laser);
        assertTrue(laser.isBusy());

        // Breaks the laser, not the terminal.
        level.destroyBlock(at.west(2), false);
        // Two ticks give the terminal a chance to see that its crafter is gone.
        tick(2);
        // The terminal's active crafts list is empty, so the job ended together with its crafter.
        assertEquals(List.of(), ((ArcaneStorageTerminalBlockEntity) level.getBlockEntity(at)).activeCrafts());
    }

    /** Confirms at a terminal the autocraft of one iron block from nine stored ingots, with the laser's pattern. */
    private static ArcaneContainerBlockEntity requestIronBlock(BlockPos at, LaserCrafterBlockEntity laser) {
        // Writes the pattern data directly: the recipe id, nine single ingots as inputs, and one
        // iron block as the result.
        ItemStack pattern = new ItemStack(TechnologyItems.ARCANE_PATTERN.get());
        pattern.set(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get(), new ArcanePatternData(IRON_BLOCK,
                Collections.nCopies(9, new ItemStack(Items.IRON_INGOT)), new ItemStack(Items.IRON_BLOCK)));
        // The pattern is loaded before network ticks the level, so that tick already sees the
        // laser's pattern.
        laser.setItem(LaserCrafterBlockEntity.SLOT_PATTERN_START, pattern);
        // Nine stored ingots, exactly enough for one craft.
        ArcaneContainerBlockEntity container = network(at, new ItemStack(Items.IRON_INGOT, 9));

        ArcaneStorageTerminalMenu menu = open(at);
        // Stored ingots first, then the crafter's iron block as a craftable cell.
        assertTrue(menu.isVisibleSlotCraftable(1) && menu.visiblePatternResult(1).is(Items.IRON_BLOCK));
        // Opens the autocraft screen for visible cell 1, the craftable iron block.
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.openAutocraftButtonId(1)));
        menu.updateAutocraftAmount(player, 1);
        // READY is expected because the nine stored ingots cover the inputs of a one-block craft.
        assertEquals(ArcaneStorageTerminalMenu.PREVIEW_STATUS_READY, menu.data(ArcaneStorageTerminalMenu.DATA_PREVIEW_STATUS));
        assertTrue(menu.clickMenuButton(player, ArcaneStorageTerminalMenu.CONFIRM_AUTOCRAFT));
        // Confirming the request switches the menu's automation view to the job list.
        assertEquals(ArcaneStorageTerminalMenu.AUTOMATION_VIEW_JOBS, menu.data(ArcaneStorageTerminalMenu.DATA_AUTOMATION_VIEW));
        player.closeContainer();
        return container;
    }

    @Test
    void coordinatorEnergyChannelFeedsOneMachineFromAnother() {
        BlockPos at = new BlockPos(320, 64, 0);
        // The coordinator has a battery three blocks east and a crusher three blocks west.
        ArcaneCoordinatorBlockEntity coordinator = place(at, TechnologyBlocks.ARCANE_COORDINATOR.get(), ArcaneCoordinatorBlockEntity.class);
        EnergyBatteryBlockEntity battery = place(at.east(3), TechnologyBlocks.ENERGY_BATTERY.get(), EnergyBatteryBlockEntity.class);
        CrusherBlockEntity crusher = place(at.west(3), TechnologyBlocks.CRUSHER.get(), CrusherBlockEntity.class);
        // 5,000 energy goes into the battery, so any energy the crusher later holds can only have
        // come from it.
        charge(battery.energyFor(null), 5_000);
        // Ticks before refreshDiscovery so the new machines are set up when the coordinator scans
        // for them.
        tick(2);
        coordinator.refreshDiscovery();
        ArcaneGlobalBlockAddress source = machine(coordinator, ArcaneEndpointType.ENERGY_BATTERY);
        ArcaneGlobalBlockAddress destination = machine(coordinator, ArcaneEndpointType.CRUSHER);
        // Channel 0 is the energy channel every coordinator starts with.
        coordinator.cycleChannelConnection(player, 0, source);
        coordinator.cycleChannelConnection(player, 0, source);
        coordinator.cycleChannelConnection(player, 0, destination);
        assertEquals(MachineConnectionMode.OUTPUT, coordinator.channels().get(0).modeAt(source));
        assertEquals(MachineConnectionMode.INPUT, coordinator.channels().get(0).modeAt(destination));
        tick(5);
        // Whatever the crusher holds came out of the battery, so the two amounts still add up to
        // the 5,000 that was charged.
        long moved = crusher.energyFor(null).getAmountAsLong();
        assertTrue(moved > 0, "the crusher received energy");
        assertEquals(5_000, moved + battery.energyFor(null).getAmountAsLong());
    }

    @Test
    void coordinatorFluidChannelMovesLavaBetweenMachines() {
        BlockPos at = new BlockPos(384, 64, 0);
        ArcaneCoordinatorBlockEntity coordinator = place(at, TechnologyBlocks.ARCANE_COORDINATOR.get(), ArcaneCoordinatorBlockEntity.class);
        // The connector faces up. Each connector below is placed directly above the block it
        // serves.
        BlockState connector = TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP);
        // Source: a lava cauldron (not an arcane endpoint), drained through a connector on top.
        BlockPos cauldron = at.east(3);
        level.setBlock(cauldron, Blocks.LAVA_CAULDRON.defaultBlockState(), 3);
        level.setBlock(cauldron.above(), connector, 3);
        // Destination: a magmatic purifier, reached through a connector on its upper half.
        BlockPos lower = at.west(3);
        BlockState purifier = ProductionRegistries.BLOCKS.get(ProductionStation.MAGMATIC_PURIFIER).get().defaultBlockState();
        level.setBlock(lower, purifier, 3);
        // setBlock places only one block, so the purifier's upper half is set on its own.
        level.setBlock(lower.above(), purifier.setValue(ProductionBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(lower.above(2), connector, 3);
        // The block entity is read from the lower half, where the test expects the machine's tank
        // to be.
        ProductionBlockEntity machine = (ProductionBlockEntity) level.getBlockEntity(lower);
        tick(2);
        coordinator.refreshDiscovery();
        ArcaneGlobalBlockAddress source = machine(coordinator, cauldron.above());
        ArcaneGlobalBlockAddress destination = machine(coordinator, lower.above(2));

        assertTrue(coordinator.createChannel(player, ArcaneChannelKind.FLUIDS));
        // The new channel is appended to the list, so its index is the last one.
        int channel = coordinator.channels().size() - 1;
        // A limit of 1,000 is one full cauldron of lava.
        assertTrue(coordinator.setChannelFluidLimit(player, channel, 1_000));
        // Same sequence as on the energy channel: two steps make the cauldron's connector OUTPUT,
        // and one step makes the purifier's connector INPUT.
        assertTrue(coordinator.cycleChannelConnection(player, channel, source));
        assertTrue(coordinator.cycleChannelConnection(player, channel, source));
        assertTrue(coordinator.cycleChannelConnection(player, channel, destination));
        assertEquals(MachineConnectionMode.OUTPUT, coordinator.channels().get(channel).modeAt(source));
        assertEquals(MachineConnectionMode.INPUT, coordinator.channels().get(channel).modeAt(destination));
        tick(3);
        // The whole cauldron moved across: the purifier holds 1,000, and the lava cauldron turned
        // back into an empty cauldron.
        assertEquals(1_000, machine.lavaAmount());
        assertEquals(Blocks.CAULDRON, level.getBlockState(cauldron).getBlock());
    }

    @Test
    void dimensionalCrystalLetsATerminalReachStorageBehindARelayInTheNether() {
        ServerLevel nether = level.getServer().getLevel(Level.NETHER);
        BlockPos relayPos = new BlockPos(0, 64, 0);
        // In the nether, a battery sits right next to the relay on its west side, and a container
        // sits two blocks east of it.
        nether.setBlock(relayPos, TechnologyBlocks.ARCANE_RANGE_RELAY.get().defaultBlockState(), 3);
        nether.setBlock(relayPos.west(), TechnologyBlocks.ENERGY_BATTERY.get().defaultBlockState(), 3);
        nether.setBlock(relayPos.east(2), TechnologyBlocks.ARCANE_CONTAINER.get().defaultBlockState(), 3);
        ArcaneRangeRelayBlockEntity relay = (ArcaneRangeRelayBlockEntity) nether.getBlockEntity(relayPos);
        // Charges that battery, which sits next to the relay, with 5,000.
        charge(((EnergyBatteryBlockEntity) nether.getBlockEntity(relayPos.west())).energyFor(null), 5_000);
        ((Container) nether.getBlockEntity(relayPos.east(2))).setItem(0, new ItemStack(Items.GOLD_INGOT, 7));
        ItemStack crystal = new ItemStack(TechnologyItems.DIMENSIONAL_ARCANE_LINK_CRYSTAL.get());
        // Binding writes the relay's link into the crystal stack, which the terminal reads below.
        assertEquals(ArcaneRangeRelayBlockEntity.BindingResult.SUCCESS, relay.bind(player, crystal));

        // The terminal is in the overworld, 512 blocks south of the overworld origin.
        BlockPos at = new BlockPos(0, 64, 512);
        ArcaneStorageTerminalBlockEntity terminal = place(at, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get(),
                ArcaneStorageTerminalBlockEntity.class);
        charge(terminal.arcaneEnergy(MachineRelativeFace.FRONT), 32_000);
        // The bound crystal goes into terminal slot 0, which is the slot that linkState(0) reports
        // on.
        terminal.setItem(0, crystal);
        // tickServer ticks every level, so the relay and its battery in the nether run too, unlike
        // with level.tick.
        level.getServer().tickServer();
        assertEquals(ArcaneRangeLinkState.LOADED_PAID, terminal.linkState(0));
        // Only the gold behind the relay shows, because this terminal has no local storage.
        assertEquals(List.of(Items.GOLD_INGOT), shown(open(at)));
        player.closeContainer();
    }

    /** A powered terminal at the position with an Arcane Container two blocks east holding the stacks. */
    private static ArcaneContainerBlockEntity network(BlockPos terminalPos, ItemStack... stored) {
        ArcaneStorageTerminalBlockEntity terminal = place(terminalPos, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get(),
                ArcaneStorageTerminalBlockEntity.class);
        ArcaneContainerBlockEntity container = place(terminalPos.east(2), TechnologyBlocks.ARCANE_CONTAINER.get(),
                ArcaneContainerBlockEntity.class);
        // Stacks fill the container's slots in order from slot 0. With no stacks, the container
        // stays empty.
        for (int slot = 0; slot < stored.length; slot++) {
            container.setItem(slot, stored[slot]);
        }
        // Powers the terminal through its front face with 32,000 energy.
        charge(terminal.arcaneEnergy(MachineRelativeFace.FRONT), 32_000);
        // One tick lets the terminal pick up the container before isOperational is checked.
        tick(1);
        // Fails during setup when the network is not working, so the calling test does not fail
        // later for an unclear reason.
        assertTrue(terminal.isOperational());
        return container;
    }

    private static ArcaneStorageTerminalMenu open(BlockPos terminalPos) {
        // Puts the player at the centre of the block two south of the terminal before every open.
        player.setPos(terminalPos.getX() + 0.5, terminalPos.getY(), terminalPos.getZ() + 2.5);
        player.openMenu((MenuProvider) level.getBlockEntity(terminalPos));
        // openMenu replaced containerMenu. The cast fails if the block entity opened a different
        // menu type.
        ArcaneStorageTerminalMenu menu = (ArcaneStorageTerminalMenu) player.containerMenu;
        // Fills the menu's cells once, so callers can read them right away.
        menu.broadcastChanges();
        return menu;
    }

    /** The items of the filled network cells, in display order. */
    private static List<Item> shown(ArcaneStorageTerminalMenu menu) {
        // Reads only the network cells, slots 0 to NETWORK_SLOT_COUNT - 1, and skips empty ones.
        // Each filled cell adds its item once, whatever the count.
        List<Item> items = new ArrayList<>();
        for (int slot = 0; slot < ArcaneStorageTerminalMenu.NETWORK_SLOT_COUNT; slot++) {
            ItemStack stack = menu.getSlot(slot).getItem();
            if (!stack.isEmpty()) items.add(stack.getItem());
        }
        return items;
    }

    /**
     * Adds up the item over every slot. It works for any Container: the arcane container, the
     * laser and the player inventory.
     */
    private static int count(Container container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).is(item)) total += container.getItem(slot).getCount();
        }
        return total;
    }

    private static ArcaneGlobalBlockAddress machine(ArcaneCoordinatorBlockEntity coordinator, ArcaneEndpointType type) {
        // Takes the first discovered machine of that type. orElseThrow fails the test when
        // discovery did not list it.
        return coordinator.machineSnapshots().stream().filter(snapshot -> snapshot.type() == type)
                .map(ArcaneCoordinatorBlockEntity.MachineSnapshot::address).findFirst().orElseThrow();
    }

    private static ArcaneGlobalBlockAddress machine(ArcaneCoordinatorBlockEntity coordinator, BlockPos pos) {
        // Matches on the endpoint's block position, which is needed for connectors that have no
        // endpoint type of their own.
        return coordinator.machineSnapshots().stream().filter(snapshot -> snapshot.position().equals(pos))
                .map(ArcaneCoordinatorBlockEntity.MachineSnapshot::address).findFirst().orElseThrow();
    }

    private static <T> T place(BlockPos pos, Block block, Class<T> type) {
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Casts the block entity at the position, which throws if it is of a different class.
        return type.cast(level.getBlockEntity(pos));
    }

    private static void charge(EnergyHandler energy, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            // insert may accept less than it was asked for, so it loops on the remainder. A step
            // of 0 means the handler is full, and the loop stops early.
            for (int inserted = 0; inserted < amount; ) {
                int step = energy.insert(amount - inserted, transaction);
                if (step == 0) break;
                inserted += step;
            }
            // Without this commit, closing the transaction would discard every insert.
            transaction.commit();
        }
    }

    private static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Ticks only the overworld, so other dimensions do not move.
            level.tick(() -> true);
        }
    }
}
