package br.com.pritenix.industrialized.machine.purifier;

import br.com.pritenix.industrialized.machine.PurifiedMetals;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The purifier's item lookups, done through c-namespaced tags. */
public final class PurifiedOres {

    private PurifiedOres() {}

    /** A c-namespaced tag by its item-registry path. */
    public static TagKey<Item> common(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }

    /** The metal source named by a stack's c tags, counting only
     *  metals with a tagged ingot; empty for empty stacks and lumps. */
    public static Optional<PurifiedMetals.Source> source(ItemStack stack) {
        // Purified lumps never count as a metal source, whatever tags they carry.
        if (stack.isEmpty() || isLump(stack)) return Optional.empty();

        var paths = stack.typeHolder().tags()
                .filter(tag -> tag.location().getNamespace().equals("c"))
                .map(tag -> tag.location().getPath())
                .toList();
        // A metal named by the tags is kept only if its ingots tag has at least one member.
        return PurifiedMetals.source(paths, metal -> !first("ingots/" + metal).isEmpty());
    }

    /** As {@link #source}, but without datapack-defined sources. */
    public static Optional<PurifiedMetals.Source> tagSource(ItemStack stack) {
        return source(stack).filter(source -> !source.datapack());
    }

    /** A source's yield as lumps: its own lump item when it has one,
     *  otherwise the generic lump naming the metal. */
    public static ItemStack lumps(PurifiedMetals.Source source) {
        // outputCount is the stack count in both branches.
        if (source.ownLump()) return new ItemStack(lumpItem(source.metal()), source.outputCount());

        var stack = new ItemStack(PurifierContent.PURIFIED_RAW_ORE.get(), source.outputCount());
        // Records the metal on the generic lump; metal() reads it back when recipes resolve the
        // output.
        stack.set(PurifierContent.PURIFIED_METAL.get(), source.metal());
        return stack;
    }

    /** The lump item for a metal: vanilla metals use the registered
     *  purified_raw_ item, the others their common-metal lump. */
    private static Item lumpItem(String metal) {
        return PurifiedMetals.VANILLA.contains(metal)
                ? ProductionRegistries.item("purified_raw_" + metal)
                : PurifierContent.LUMPS.get(metal).get();
    }

    /** Whether this is a purified lump: the generic one, a vanilla
     *  metal's, or a common metal's. */
    public static boolean isLump(ItemStack stack) {
        return stack.is(PurifierContent.PURIFIED_RAW_ORE.get())
                || PurifiedMetals.VANILLA.stream().anyMatch(metal -> stack.is(ProductionRegistries.item("purified_raw_" + metal)))
                || commonMetal(stack, PurifierContent.LUMPS) != null;
    }

    /** The metal key of the first map entry whose item this stack is,
     *  or null. */
    public static @Nullable String commonMetal(ItemStack stack, Map<String, ? extends Supplier<? extends Item>> items) {
        // Iteration follows map order, so with duplicate items the earliest metal wins.
        for (var entry : items.entrySet()) {
            if (stack.is(entry.getValue().get())) return entry.getKey();
        }
        return null;
    }

    /** Whether the item tags hold ingots for a metal and either ores
     *  or raw materials for it. */
    public static boolean present(String metal, HolderGetter<Item> items) {
        // Requires a tagged ingot plus at least one of ores or raw materials.
        return any(items, "ingots/" + metal) && (any(items, "ores/" + metal) || any(items, "raw_materials/" + metal));
    }

    public static boolean present(String metal) {return present(metal, BuiltInRegistries.ITEM);}

    private static boolean any(HolderGetter<Item> items, String tagPath) {
        // A missing tag and an empty tag both count as absent.
        return items.get(common(tagPath)).map(set -> set.size() > 0).orElse(false);
    }

    /** The metal a generic lump names — validated, because the id
     *  is stored data. */
    public static @Nullable String metal(ItemStack stack) {
        // Only the generic lump carries a metal component; every other item returns null.
        if (!stack.is(PurifierContent.PURIFIED_RAW_ORE.get())) return null;

        var metal = stack.get(PurifierContent.PURIFIED_METAL.get());
        // The component may be absent or hold any string from saved data. Any name failing
        // validName yields null.
        return PurifiedMetals.validName(metal) ? metal : null;
    }

    public static ItemStack dust(String metal) {return first("dusts/" + metal);}

    public static ItemStack ingot(String metal) {return first("ingots/" + metal);}

    /** A c tag's preferred member: minecraft first, then this mod,
     *  then any other; ties are broken by item id. Empty when the tag
     *  has no members. */
    public static ItemStack first(String tagPath) {
        // Example: with minecraft:iron_ingot and othermod:iron_ingot tagged, the minecraft item
        // wins. Between a:x and b:x, a:x wins by id string.
        return StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(common(tagPath)).spliterator(), false)
                .map(Holder::value)
                .min(Comparator.comparingInt((Item item) -> rank(BuiltInRegistries.ITEM.getKey(item)))
                        .thenComparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    private static int rank(Identifier id) {
        // Lower rank is preferred; unknown namespaces all tie at 2 and fall back to id order.
        return switch (id.getNamespace()) {
            case "minecraft" -> 0;
            case "arcane_realms_industrialized" -> 1;
            default -> 2;
        };
    }
}
