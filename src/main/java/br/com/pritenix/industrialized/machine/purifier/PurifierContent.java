/*
 * Registers the purifier's data component, items and recipe serializers under one mod namespace,
 * and holds the handles that the recipe and lookup code call get() on. Static fields initialize
 * from top to bottom: the component, the generic lump, one dust and one lump per common metal
 * collected into two ordered maps, and then the three serializers built by PurifiedOreRecipes.
 * register attaches all three deferred registers to the mod event bus. creativeItems keeps only
 * the per-metal items whose metal the given tags support.
 */
package br.com.pritenix.industrialized.machine.purifier;

import br.com.pritenix.industrialized.machine.PurifiedMetals;
import br.com.pritenix.industrialized.recipe.CrusherRecipe;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PurifierContent {

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "arcane_realms_industrialized");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("arcane_realms_industrialized");

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "arcane_realms_industrialized");

    /** Which metal a generic purified raw ore names. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PURIFIED_METAL =
            DATA_COMPONENTS.registerComponentType(
                    "purified_metal",
                    builder -> builder
                            .persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8)
            );

    /**
     * There is a single generic lump item; which metal a stack stands for is kept in its
     * PURIFIED_METAL component, not in the item.
     */
    public static final DeferredItem<PurifiedRawOreItem> PURIFIED_RAW_ORE =
            ITEMS.registerItem("purified_raw_ore", PurifiedRawOreItem::new);

    /** Each common metal's dust and purified raw lump, registered
     *  from the metal list. */
    public static final Map<String, DeferredItem<Item>> DUSTS = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps PurifiedMetals.COMMON order, which is the order commonMetal scans
     * entries in.
     */
    public static final Map<String, DeferredItem<Item>> LUMPS = new LinkedHashMap<>();

    static {
        for (var metal : PurifiedMetals.COMMON) {
            // For a metal m this registers the items m_dust and purified_raw_m.
            DUSTS.put(metal, ITEMS.registerSimpleItem(metal + "_dust"));
            LUMPS.put(metal, ITEMS.registerSimpleItem("purified_raw_" + metal));
        }
    }

    /**
     * Each id pairs a serializer with the recipe class whose getSerializer returns this holder.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CrusherRecipe>> CRUSHING =
            SERIALIZERS.register("purified_ore_crushing", PurifiedOreRecipes::crushingSerializer);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<SmeltingRecipe>> SMELTING =
            SERIALIZERS.register("purified_ore_smelting", PurifiedOreRecipes::smeltingSerializer);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BlastingRecipe>> BLASTING =
            SERIALIZERS.register("purified_ore_blasting", PurifiedOreRecipes::blastingSerializer);

    private PurifierContent() {}

    /** What the creative tab shows, in metal-list order: each metal's
     *  dust, then its lump, for the metals present in the given item
     *  tags only. */
    public static List<ItemLike> creativeItems(HolderGetter<Item> items) {
        var out = new ArrayList<ItemLike>();
        for (var metal : PurifiedMetals.COMMON) {
            // A metal counts as present when c:ingots/<metal> has members and so does
            // c:ores/<metal> or c:raw_materials/<metal>; otherwise both its dust and its lump are
            // left out of the tab.
            if (!PurifiedOres.present(metal, items)) continue;

            out.add(DUSTS.get(metal).get());
            out.add(LUMPS.get(metal).get());
        }
        return out;
    }

    /**
     * Without these three calls the registers never add their entries, and none of the holders
     * above get filled.
     */
    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        SERIALIZERS.register(modEventBus);
    }
}
