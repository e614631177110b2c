// Stand-in for Minecraft's ItemStack: an item holder, a count and data components over the item's defaults (not the real code).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Holder<Item>) null, 0, DataComponentPatch.EMPTY);

    /** {id, count (default 1), components (patch, default empty)}; refuses empty stacks. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStack::typeHolder),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new)).validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "Item stack must not be empty") : DataResult.success(stack));
    /** As CODEC, but an empty stack is written as an empty map and read back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            boolean empty = ops.getMapValues(input).result().map(entries -> entries.findAny().isEmpty()).orElse(false);
            return empty ? DataResult.success(Pair.of(EMPTY, ops.empty())) : CODEC.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    ByteBufCodecs.VAR_INT.encode(buffer, 0);
                    return;
                }
                ByteBufCodecs.VAR_INT.encode(buffer, stack.getCount());
                ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.ITEM.getId(stack.getItem()));
                DataComponentPatch.STREAM_CODEC.encode(buffer, stack.getComponentsPatch());
            },
            buffer -> {
                int count = ByteBufCodecs.VAR_INT.decode(buffer);
                if (count <= 0) {
                    return EMPTY;
                }
                Item item = BuiltInRegistries.ITEM.byId(ByteBufCodecs.VAR_INT.decode(buffer));
                return new ItemStack(item.builtInRegistryHolder(), count, DataComponentPatch.STREAM_CODEC.decode(buffer));
            });
    /**
     * Both directions throw IllegalArgumentException for an empty stack here; Minecraft's codec
     * throws Netty's EncoderException and DecoderException instead.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                OPTIONAL_STREAM_CODEC.encode(buffer, stack);
            },
            buffer -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buffer);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });

    private final Holder<Item> item;
    private int count;
    /** Differences from the item's default components: a value, or empty for a removed default. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this.item = item;
        this.count = count;
        components.entries().forEach(this::putPatch);
    }

    private void putPatch(DataComponentType<?> type, Optional<?> value) {
        Object prototype = item == null ? null : item.value().components().get(type);
        if (value.isPresent() ? Objects.equals(prototype, value.get()) : prototype == null) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item.value() == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item.value();
    }

    public Holder<Item> typeHolder() {
        return isEmpty() ? Items.AIR.builtInRegistryHolder() : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && typeHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up items unless the entity has infinite materials (creative). */
    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, getComponentsPatch());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getOrDefault(DataComponents.MAX_DAMAGE, 0));
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean isItemEnabled(FeatureFlagSet enabledFeatures) {
        return isEmpty() || getItem().isEnabled(enabledFeatures);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).with(enchantment, level));
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /**
     * Does nothing here; in Minecraft it passes the stack and level on to its item's post-craft
     * hook.
     */
    public void onCraftedBySystem(Level level) {
    }

    /**
     * A stack whose count has dropped to zero answers only from its patch here, so its item's
     * default components read as null; Minecraft's stack still answers from its item's defaults
     * until it is the EMPTY constant.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> patched = patch.get(type);
        if (patched != null) {
            return (T) patched.orElse(null);
        }
        return isEmpty() ? null : item.value().components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (this != EMPTY) {
            putPatch(type, Optional.ofNullable(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (this != EMPTY) {
            putPatch(type, Optional.empty());
        }
        return previous;
    }

    public DataComponentPatch getComponentsPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        return 31 * stack.getItem().hashCode() + stack.patch.hashCode();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
