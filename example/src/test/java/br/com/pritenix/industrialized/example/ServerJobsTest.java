/*
 * Loads the mod with game tests switched on and reports every registered game test as its own
 * JUnit test. It then checks what loading registers (catalysts, guide sections, the creative tab)
 * and runs machine jobs that those game tests leave out. Every machine test shares one overworld
 * level and builds at its own offset from ORIGIN so the blocks do not meet. The jobs are run by
 * hand: blocks are placed with place(), given energy with charge() and advanced with tick(), then
 * the resulting slots, block states or energy amounts are asserted.
 */
package br.com.pritenix.industrialized.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.api.PriteNixApi;
import br.com.pritenix.api.guide.GuideBookBlock;
import br.com.pritenix.api.guide.GuideBookRegistry;
import br.com.pritenix.industrialized.automaton.AutomatonBaseBlock;
import br.com.pritenix.industrialized.automaton.AutomatonBaseEntity;
import br.com.pritenix.industrialized.automaton.AutomatonContent;
import br.com.pritenix.industrialized.automaton.WorkerAutomaton;
import br.com.pritenix.industrialized.IndustrializedContentIds;
import br.com.pritenix.industrialized.item.lasercannon.LaserCannonCatalyst;
import br.com.pritenix.industrialized.item.manadrill.ManaDrillCatalyst;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.EnergizerBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.industrialized.machine.block.ProductionBlock;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.UniversalArcaneConnectorBlockEntity;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.StandInGameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.gametest.GameTestHooks;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;

/** The server side as the start loads it: every game test of the mod, then the machine jobs they leave out. */
class ServerJobsTest {
    /**
     * Base point for the machine tests, each offset several blocks in a different direction.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    private static StandInLoader.Loaded loaded;
    private static ServerLevel level;

    @BeforeAll
    static void load() {
        // Game tests are switched on before the mod loads, so loading registers them.
        GameTestHooks.setGametestEnabled(true);
        loaded = StandInLoader.load(false, PriteNixIndustrializedNeoForge.class);
        level = MinecraftServer.createStandIn().overworld();
    }

    @TestFactory
    Stream<DynamicTest> gameTests() {
        // Each game test gets its levels from the supplier, a fresh overworld each call, separate
        // from the shared level.
        List<StandInGameTestRunner.Result> results = loaded.runGameTests(() -> MinecraftServer.createStandIn().overworld());
        // As many results as registered tests, so none was left unrun.
        assertEquals(loaded.gameTests().size(), results.size());
        // One dynamic test per result, named by the test id; result::toString builds the failure
        // message only when the test fails.
        return results.stream().map(result -> DynamicTest.dynamicTest(result.id().toString(),
                () -> assertTrue(result.passed(), result::toString)));
    }

    @Test
    void startRegistersBothToolsAndTheGuide() {
        // Both tool catalysts must be registered with the API once loading is done.
        assertTrue(PriteNixApi.catalysts().containsAll(List.of(ManaDrillCatalyst.INSTANCE, LaserCannonCatalyst.INSTANCE)));
        assertTrue(GuideBookRegistry.sections().stream()
                .anyMatch(section -> section.id().getNamespace().equals(IndustrializedContentIds.MOD_ID)));
        // Every recipe block in any guide article must name a recipe the level knows; guides with
        // no recipe blocks pass, since allMatch is true on an empty stream.
        assertTrue(GuideBookRegistry.sections().stream().flatMap(section -> section.articles().stream())
                .flatMap(article -> article.blocks().stream()).filter(GuideBookBlock.Recipe.class::isInstance)
                .allMatch(recipe -> level.recipeAccess().byKey(
                        ResourceKey.create(Registries.RECIPE, ((GuideBookBlock.Recipe) recipe).id())).isPresent()));
    }

    @Test
    void creativeTabListsTheMachinesAndTools() {
        // The mod's tab is the first creative tab whose registry key uses the mod's namespace.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.stream()
                .filter(candidate -> BuiltInRegistries.CREATIVE_MODE_TAB.getKey(candidate).getNamespace()
                        .equals(IndustrializedContentIds.MOD_ID))
                .findFirst().orElseThrow();
        // The display items stay empty until buildContents runs; this uses the default feature
        // flags and leaves out operator items.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, level.registryAccess()));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(TechnologyBlocks.CRUSHER.get().asItem())));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(item("arcane_realms_industrialized:mana_drill"))));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(item("arcane_realms_industrialized:magmatic_purifier"))));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(item("arcane_realms_industrialized:automaton_laser_specialization"))));
    }

    @Test
    void furnaceSmeltsWithEnergy() {
        ArcaneFurnaceBlockEntity furnace = place(ORIGIN, TechnologyBlocks.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntity.class);
        // 40,000 energy and 200 ticks for one raw iron to be smelted into an ingot.
        charge(furnace.energyFor(null), 40_000);
        furnace.setItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.RAW_IRON));
        tick(200);
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).is(Items.IRON_INGOT));
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_INPUT).isEmpty());
    }

    @Test
    void batteryPassesStoredEnergyToItsNeighbour() {
        BlockPos batteryPos = ORIGIN.east(4);
        // The crusher sits directly above the battery, so it is the battery's neighbour.
        EnergyBatteryBlockEntity battery = place(batteryPos, TechnologyBlocks.ENERGY_BATTERY.get(), EnergyBatteryBlockEntity.class);
        CrusherBlockEntity crusher = place(batteryPos.above(), TechnologyBlocks.CRUSHER.get(), CrusherBlockEntity.class);
        charge(battery.energyFor(null), 5_000);
        tick(20);
        assertTrue(crusher.energyFor(null).getAmountAsLong() > 0);
        // Energy left the battery and reached the crusher, though not necessarily all of it.
        assertTrue(battery.energyFor(null).getAmountAsLong() < 5_000);
    }

    @Test
    void batteryTurnsItsOwnersManaIntoEnergy() {
        BlockPos pos = ORIGIN.east(8);
        EnergyBatteryBlockEntity battery = place(pos, TechnologyBlocks.ENERGY_BATTERY.get(), EnergyBatteryBlockEntity.class);
        // A second player with its own constant UUID owns the battery, apart from any other test's
        // player.
        GameProfile profile = new GameProfile(UUID.fromString("3a2b1c0d-9e8f-4a7b-8c6d-5e4f3a2b1c0d"), "battery-owner");
        ServerPlayer owner = new ServerPlayer(level.getServer(), level, profile, ClientInformation.createDefault());
        // Placed two and a half blocks from the battery before joining the server.
        owner.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        level.getServer().getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), owner,
                CommonListenerCookie.createInitial(profile, false));
        battery.assignOwner(owner);
        double before = PriteNixApi.playerManaSnapshot(owner).current();
        // Button 3 turns mana absorption on, as the assertion message says.
        assertTrue(battery.handleButton(owner, 3), "absorption switched on");
        tick(20);
        // Mana went down and energy went up over the same 20 ticks.
        assertTrue(PriteNixApi.playerManaSnapshot(owner).current() < before);
        assertTrue(battery.energyFor(null).getAmountAsLong() > 0);
    }

    @Test
    void energizerChargesAnAmethystShard() {
        EnergizerBlockEntity energizer = place(ORIGIN.south(4), TechnologyBlocks.ENERGIZER.get(), EnergizerBlockEntity.class);
        charge(energizer.energyFor(null), 40_000);
        // The shard goes in slot 0, and the energized result is expected in slot 2.
        energizer.setItem(0, new ItemStack(item("minecraft:amethyst_shard")));
        tick(120);
        assertTrue(energizer.getItem(2).is(item("arcane_realms:energized_amethyst")));
    }

    @Test
    void chamberGrowsShardsAndKeepsItsCore() {
        BlockPos pos = ORIGIN.north(4);
        CrystalGrowthChamberBlockEntity chamber = place(pos, TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get(),
                CrystalGrowthChamberBlockEntity.class);
        // The upper half copies the lower state with HALF set to UPPER, so both halves are
        // present.
        level.setBlock(pos.above(), level.getBlockState(pos).setValue(CrystalGrowthChamberBlock.HALF, DoubleBlockHalf.UPPER), 3);
        chamber.setItem(0, new ItemStack(Items.BUDDING_AMETHYST));
        // 65 rounds of 600 energy and 20 ticks, 39,000 energy over 1,300 ticks in all, which must
        // yield exactly four shards.
        for (int second = 0; second < 65; second++) {
            charge(chamber.energyFor(null), 600);
            tick(20);
        }
        assertEquals(4, chamber.getItem(1).getCount());
        assertTrue(chamber.getItem(1).is(item("minecraft:amethyst_shard")), chamber.getItem(1)::toString);
        // The budding amethyst core stays in slot 0 and is not used up.
        assertTrue(chamber.getItem(0).is(Items.BUDDING_AMETHYST), chamber.getItem(0)::toString);
        // The growing core shows on both halves.
        assertTrue(level.getBlockState(pos.above()).getValue(CrystalGrowthChamberBlock.HAS_CORE));
    }

    @Test
    void connectorPassesFluidsToTheBlockBehindIt() {
        // The purifier's upper half has no block entity; the connector on top reaches its lava tank.
        BlockPos lower = ORIGIN.west(4);
        // The purifier is placed as two halves by hand, with the connector above the upper half.
        BlockState purifier = ProductionRegistries.BLOCKS.get(ProductionStation.MAGMATIC_PURIFIER).get().defaultBlockState();
        level.setBlock(lower, purifier, 3);
        level.setBlock(lower.above(), purifier.setValue(ProductionBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(lower.above(2), TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP), 3);
        UniversalArcaneConnectorBlockEntity connector = (UniversalArcaneConnectorBlockEntity) level.getBlockEntity(lower.above(2));
        // The insert asks for 1,000 lava and must accept all of it; committing makes it stay.
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(1_000, connector.arcaneFluidInput(MachineRelativeFace.FRONT)
                    .insert(FluidResource.of(Fluids.LAVA), 1_000, transaction));
            transaction.commit();
        }
        // The lava lands in the lower half's block entity, even though the connector touches only
        // the upper half.
        assertEquals(1_000, ((ProductionBlockEntity) level.getBlockEntity(lower)).lavaAmount());
    }

    @Test
    void excavatorMinesASnowLayerBehindAWall() {
        // Sixty-four blocks south keeps the 16 by 16 stone floor away from the other tests'
        // machines.
        BlockPos origin = ORIGIN.south(64);
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) level.setBlock(origin.offset(x, 1, z), Blocks.STONE.defaultBlockState(), 3);
        BlockPos master = origin.offset(2, 2, 2);
        // The base's four cells come from AutomatonBaseBlock.cell around the master, facing north,
        // each marked with its PART index.
        for (int part = 0; part < 4; part++)
            level.setBlock(AutomatonBaseBlock.cell(master, Direction.NORTH, part),
                    AutomatonContent.BASE.get().defaultBlockState().setValue(AutomatonBaseBlock.PART, part), 3);
        AutomatonBaseEntity base = (AutomatonBaseEntity) level.getBlockEntity(master);
        // The mining module, configure(4), 24,000 energy and a snow filter in slot 0 set the base
        // up before the worker is bound.
        base.setItem(AutomatonBaseEntity.MODULE, new ItemStack(AutomatonContent.MINING.get()));
        base.configure(4);
        charge(base.energyFor(null), 24_000);
        base.setFilter(0, new ItemStack(Items.SNOW));
        // Snow two pixels thick, seen only past a deepslate wall: its contact falls back to a side point.
        for (int z = 0; z < 16; z++)
            for (int y = 2; y <= 5; y++) level.setBlock(origin.offset(7, y, z), Blocks.DEEPSLATE.defaultBlockState(), 3);
        BlockPos snow = origin.offset(10, 2, 2);
        level.setBlock(snow, Blocks.SNOW.defaultBlockState(), 3);
        WorkerAutomaton worker = AutomatonContent.EXCAVATOR.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        // The worker starts at the base's dock and is bound to its home with a random UUID before
        // it is added to the level.
        worker.setPos(base.dock());
        worker.bind(base.home(), UUID.randomUUID());
        level.addFreshEntity(worker);
        // 1,200 ticks to reach the snow and mine it.
        tick(1_200);
        assertTrue(level.getBlockState(snow).isAir());
    }

    private static <T> T place(BlockPos pos, Block block, Class<T> type) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Flag 3 is the usual block update plus client notification; the cast throws if the block
        // entity is of another type.
        return type.cast(level.getBlockEntity(pos));
    }

    private static void charge(EnergyHandler energy, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            // Keeps inserting because one insert may accept less than asked; a step of 0 means the
            // handler is full, so the loop stops short of amount.
            for (int inserted = 0; inserted < amount; ) {
                int step = energy.insert(amount - inserted, transaction);
                if (step == 0) break;
                inserted += step;
            }
            // A single commit keeps everything inserted; without it all of it is undone when the
            // transaction closes.
            transaction.commit();
        }
    }

    private static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // The supplier always answers true, so each level tick runs its full work.
            level.tick(() -> true);
        }
    }

    private static Item item(String id) {
        // Takes a full namespaced id such as "minecraft:amethyst_shard".
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }
}
