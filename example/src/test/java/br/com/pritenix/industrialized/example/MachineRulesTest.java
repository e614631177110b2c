/*
 * Checks machine rules on block entities placed in one shared server overworld. That world is
 * loaded once, with game tests enabled and only the common entry class. Each test places its
 * machines at its own offset from ORIGIN, because every tick call advances the whole level. Energy
 * is added with charge in one committed transaction, and the energy asserts are exact arithmetic
 * on the 40 000 FE charged. Machines read their slots by the constants on their block entity
 * classes, or by bare indexes on the energizer.
 */
package br.com.pritenix.industrialized.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.EnergizerBlockEntity;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.neoforge.PriteNixIndustrializedNeoForge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.gametest.GameTestHooks;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The machine rules the jobs rest on, run through the placed block entities: specializations,
 * mineral beneficiation, overclock with its cooldown, core synthesis and the module slots.
 * The sand-from-gravel smoking recipe comes from this module's test data pack.
 */
class MachineRulesTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    private static ServerLevel level;

    @BeforeAll
    static void load() {
        // Game tests are enabled before the loader runs, the same order Start uses with
        // --gametest.
        GameTestHooks.setGametestEnabled(true);
        StandInLoader.load(false, PriteNixIndustrializedNeoForge.class);
        level = MinecraftServer.createStandIn().overworld();
    }

    @Test
    void blastSpecializationBlastsAtTheSpecializedSpeed() {
        // The furnace accepts cobblestone before a specialization is set, and refuses it once the
        // blast specialization is in.
        ArcaneFurnaceBlockEntity furnace = place(ORIGIN, TechnologyBlocks.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntity.class);
        assertTrue(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.COBBLESTONE)), "plain furnace smelts");
        furnace.setItem(ArcaneFurnaceBlockEntity.SLOT_SPECIALIZATION, new ItemStack(TechnologyItems.ARCANE_BLAST_FURNACE_SPECIALIZATION.get()));
        assertFalse(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.COBBLESTONE)),
                "cobblestone has only a smelting recipe");
        // The furnace is charged after the specialization is set and before the input arrives.
        charge(furnace.energyFor(null), 40_000);
        furnace.setItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.RAW_IRON, 2));
        // After 9 ticks the output is still empty and the tenth tick finishes it, so one smelt
        // takes exactly 10 ticks.
        tick(9);
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).isEmpty());
        tick(1);
        // 10 ticks at 450 FE, not the plain 100 ticks at 30 FE.
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).is(Items.IRON_INGOT));
        assertEquals(1, furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_INPUT).getCount());
        // 40 000 − 10 × 450 = 35 500 FE left after one smelt.
        assertEquals(40_000 - 10 * 450, furnace.energyFor(null).getAmountAsLong());
    }

    @Test
    void culinarySpecializationSmokes() {
        ArcaneFurnaceBlockEntity furnace = place(ORIGIN.east(3), TechnologyBlocks.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntity.class);
        assertFalse(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.GRAVEL)), "gravel only smokes");
        furnace.setItem(ArcaneFurnaceBlockEntity.SLOT_SPECIALIZATION,
                new ItemStack(TechnologyItems.ARCANE_CULINARY_CHAMBER_SPECIALIZATION.get()));
        // With the culinary specialization in, input is accepted only when it has a smoking
        // recipe: gravel yes, raw iron no.
        assertFalse(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.RAW_IRON)), "raw iron has no smoking recipe");
        assertTrue(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.GRAVEL)));
        charge(furnace.energyFor(null), 40_000);
        furnace.setItem(ArcaneFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.GRAVEL));
        // Ten ticks turn the single gravel into sand and empty the input.
        tick(10);
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).is(Items.SAND), furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT)::toString);
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_INPUT).isEmpty());
    }

    @Test
    void beneficiationAddsTheByproductEveryFourCrushesOnlyWithItsSpecialization() {
        CrusherBlockEntity plain = place(ORIGIN.south(3), TechnologyBlocks.CRUSHER.get(), CrusherBlockEntity.class);
        // Both crushers get the same charge and the same 8 iron ore. Only the second one has the
        // specialization.
        CrusherBlockEntity beneficiating = place(ORIGIN.south(6), TechnologyBlocks.CRUSHER.get(), CrusherBlockEntity.class);
        beneficiating.setItem(CrusherBlockEntity.SLOT_SPECIALIZATION,
                new ItemStack(TechnologyItems.MINERAL_BENEFICIATION_SPECIALIZATION.get()));
        for (CrusherBlockEntity crusher : new CrusherBlockEntity[]{plain, beneficiating}) {
            charge(crusher.energyFor(null), 40_000);
            crusher.setItem(CrusherBlockEntity.SLOT_INPUT, new ItemStack(Items.IRON_ORE, 8));
        }
        // Each crush takes 100 ticks and gives 2 dust, so 300 ticks make 3 crushes and 6 dust,
        // with no byproduct yet.
        tick(300);
        assertEquals(6, beneficiating.getItem(CrusherBlockEntity.SLOT_OUTPUT).getCount());
        assertTrue(beneficiating.getItem(CrusherBlockEntity.SLOT_BENEFICIATION_OUTPUT).isEmpty(), "three crushes give none");
        // The fourth crush brings the dust to 8 and adds the first copper dust byproduct.
        tick(100);
        assertTrue(beneficiating.getItem(CrusherBlockEntity.SLOT_OUTPUT).is(item("arcane_realms_industrialized:iron_dust")));
        assertEquals(8, beneficiating.getItem(CrusherBlockEntity.SLOT_OUTPUT).getCount());
        ItemStack byproduct = beneficiating.getItem(CrusherBlockEntity.SLOT_BENEFICIATION_OUTPUT);
        assertTrue(byproduct.is(item("arcane_realms_industrialized:copper_dust")), byproduct::toString);
        assertEquals(1, byproduct.getCount());
        // After 800 ticks in total, all 8 ores are crushed: byproducts come from crushes 4 and 8,
        // giving 2, and the plain crusher holds 8 × 2 = 16 dust with no byproduct.
        tick(400);
        assertEquals(2, beneficiating.getItem(CrusherBlockEntity.SLOT_BENEFICIATION_OUTPUT).getCount());
        assertEquals(16, plain.getItem(CrusherBlockEntity.SLOT_OUTPUT).getCount());
        assertTrue(plain.getItem(CrusherBlockEntity.SLOT_BENEFICIATION_OUTPUT).isEmpty(), "no byproduct without the specialization");
    }

    @Test
    void crusherOverclockDoublesTheRateAndThenCoolsDownAsLongAsItWorked() {
        CrusherBlockEntity crusher = place(ORIGIN.west(3), TechnologyBlocks.CRUSHER.get(), CrusherBlockEntity.class);
        EnergyHandler energy = crusher.energyFor(null);
        charge(energy, 40_000);
        // Button 3 toggles overclock. It returns true when the toggle is accepted.
        assertTrue(crusher.handleButton(null, 3), "overclock on");
        crusher.setItem(CrusherBlockEntity.SLOT_INPUT, new ItemStack(Items.IRON_ORE));
        tick(50);
        // Overclocked, the 100-tick crush finishes in 50 ticks and gives 2 dust. The energy left
        // is 40 000 − 50 × 60 = 37 000 FE.
        assertEquals(2, crusher.getItem(CrusherBlockEntity.SLOT_OUTPUT).getCount(), "half of 100 ticks");
        assertEquals(40_000 - 50 * 60, energy.getAmountAsLong(), "twice 30 FE a tick");
        tick(1); // the empty input ends the run and starts the cooldown
        crusher.setItem(CrusherBlockEntity.SLOT_INPUT, new ItemStack(Items.IRON_ORE));
        // During the cooldown, turning overclock off is allowed and turning it on again is
        // refused.
        assertTrue(crusher.handleButton(null, 3), "overclock may be turned off while cooling down");
        assertFalse(crusher.handleButton(null, 3), "but not on again");
        tick(50);
        // The cooldown lasts 50 ticks, the same as the 50 overclocked ticks that ran. During it no
        // energy is spent and the new ore stays in the input.
        assertEquals(40_000 - 50 * 60, energy.getAmountAsLong(), "nothing runs for the 50 overclocked ticks");
        assertEquals(1, crusher.getItem(CrusherBlockEntity.SLOT_INPUT).getCount());
        tick(1);
        // The first tick after the cooldown spends the plain 30 FE, leaving 36 970 FE.
        assertEquals(40_000 - 50 * 60 - 30, energy.getAmountAsLong(), "then it runs at the plain rate");
        assertFalse(crusher.handleButton(null, 3), "no toggling mid-crush");
    }

    @Test
    void coreRecipesNeedCoreSynthesis() {
        EnergizerBlockEntity energizer = place(ORIGIN.north(3), TechnologyBlocks.ENERGIZER.get(), EnergizerBlockEntity.class);
        charge(energizer.energyFor(null), 40_000);
        // Slots 0 and 1 hold the inputs and slot 2 is read as the output.
        energizer.setItem(0, new ItemStack(item("arcane_realms:energized_amethyst"), 4));
        energizer.setItem(1, new ItemStack(item("minecraft:amethyst_block")));
        // Without the module, 120 ticks produce nothing, consume no input and spend no energy.
        tick(120);
        assertTrue(energizer.getItem(2).isEmpty(), energizer.getItem(2)::toString);
        assertEquals(4, energizer.getItem(0).getCount());
        assertEquals(40_000, energizer.energyFor(null).getAmountAsLong());
        ItemStack module = new ItemStack(TechnologyItems.CORE_SYNTHESIS_SPECIALIZATION.get());
        // Slot 5 takes the core synthesis specialization. With it in place, the same 120 ticks
        // make an amethyst core and use up both inputs.
        assertTrue(energizer.canPlaceItem(5, module));
        energizer.setItem(5, module);
        tick(120);
        assertTrue(energizer.getItem(2).is(item("arcane_realms:amethyst_core")), energizer.getItem(2)::toString);
        assertTrue(energizer.getItem(0).isEmpty() && energizer.getItem(1).isEmpty());
    }

    @Test
    void moduleSlotsRefuseOtherMachinesSpecializationsAndDuplicateTypes() {
        ArcaneFurnaceBlockEntity furnace = place(ORIGIN.north(6), TechnologyBlocks.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntity.class);
        CrusherBlockEntity crusher = place(ORIGIN.north(9), TechnologyBlocks.CRUSHER.get(), CrusherBlockEntity.class);
        EnergizerBlockEntity energizer = place(ORIGIN.north(12), TechnologyBlocks.ENERGIZER.get(), EnergizerBlockEntity.class);
        ItemStack beneficiation = new ItemStack(TechnologyItems.MINERAL_BENEFICIATION_SPECIALIZATION.get());
        ItemStack blast = new ItemStack(TechnologyItems.ARCANE_BLAST_FURNACE_SPECIALIZATION.get());
        ItemStack acceleration = new ItemStack(TechnologyItems.ACCELERATION_MODULE.get());
        ItemStack efficiency = new ItemStack(TechnologyItems.EFFICIENCY_MODULE.get());

        // A specialization slot accepts only the owning machine's own specialization. A generic
        // slot refuses specializations, and a specialization slot refuses generic modules.
        assertTrue(crusher.canPlaceItem(CrusherBlockEntity.SLOT_SPECIALIZATION, beneficiation));
        assertFalse(crusher.canPlaceItem(CrusherBlockEntity.SLOT_SPECIALIZATION, blast), "a furnace specialization");
        assertFalse(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_SPECIALIZATION, beneficiation), "a crusher specialization");
        assertFalse(energizer.canPlaceItem(5, blast), "a furnace specialization");
        assertFalse(crusher.canPlaceItem(CrusherBlockEntity.SLOT_FIRST_MODULE, beneficiation), "a specialization in a generic slot");
        assertFalse(crusher.canPlaceItem(CrusherBlockEntity.SLOT_SPECIALIZATION, acceleration), "a generic module in the specialization slot");

        // Copies are placed so that the stacks passed to later canPlaceItem checks are never the
        // ones sitting in a slot.
        crusher.setItem(CrusherBlockEntity.SLOT_FIRST_MODULE, acceleration.copy());
        // A generic module type already in one slot is refused in the other, while a different
        // type is accepted. On the energizer, slots 3 and 4 follow the same rule.
        assertFalse(crusher.canPlaceItem(CrusherBlockEntity.SLOT_SECOND_MODULE, acceleration), "the same type twice");
        assertTrue(crusher.canPlaceItem(CrusherBlockEntity.SLOT_SECOND_MODULE, efficiency));
        energizer.setItem(4, efficiency.copy());
        assertFalse(energizer.canPlaceItem(3, efficiency), "the same type twice");
        assertTrue(energizer.canPlaceItem(3, acceleration));

        // The blast specialization replaces acceleration, so the two never sit together.
        furnace.setItem(ArcaneFurnaceBlockEntity.SLOT_SECOND_MODULE, acceleration.copy());
        assertFalse(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_SPECIALIZATION, blast));
        assertFalse(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_FIRST_MODULE, acceleration), "the same type twice");
        assertTrue(furnace.canPlaceItem(ArcaneFurnaceBlockEntity.SLOT_FIRST_MODULE, efficiency));
    }

    private static <T> T place(BlockPos pos, Block block, Class<T> type) {
        // The caller's class must match the block entity the block creates, or type.cast throws.
        level.setBlock(pos, block.defaultBlockState(), 3);
        return type.cast(level.getBlockEntity(pos));
    }

    private static void charge(EnergyHandler energy, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            // Inserting repeats because one insert may accept less than requested, for example
            // four passes of 10 000 to reach 40 000. It stops on 0 so a full buffer ends the loop.
            // Everything is committed once at the end.
            for (int inserted = 0; inserted < amount; ) {
                int step = energy.insert(amount - inserted, transaction);
                if (step == 0) break;
                inserted += step;
            }
            transaction.commit();
        }
    }

    private static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Each call ticks the whole level, so every machine placed by earlier tests in this
            // class runs as well. The supplier always reports time left in the tick.
            level.tick(() -> true);
        }
    }

    private static Item item(String id) {
        // Ids are given in full "namespace:path" form and parsed as they are.
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }
}
