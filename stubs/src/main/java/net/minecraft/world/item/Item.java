// Stand-in for Minecraft's Item: an item type with default components, an id, a description id and overridable behaviour hooks (not the real code).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** Block -> its item, filled as BlockItems are constructed. */
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final DataComponentMap components;
    private final String descriptionId;
    private final TagKey<Block> mineable;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.descriptionId = properties.descriptionId();
        this.mineable = properties.mineable;
    }

    /** The item placing a block, or air. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item != null ? item : Items.AIR;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isEnabled(FeatureFlagSet enabledFeatures) {
        // Every item requires just the vanilla set in this stub, while Minecraft checks the
        // features set on the item's Properties, so an item needing an experimental feature would
        // report disabled there.
        return FeatureFlags.VANILLA_SET.isSubsetOf(enabledFeatures);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    /** Tools: whether the block is in the tool's mineable tag. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Only the mineable tag is checked, not the material's tier, so a wooden pickaxe counts as
        // correct for any block in the pickaxe tag here, unlike Minecraft, whose tool component
        // also rules out the material's incorrect-for-drops blocks.
        return mineable != null && state.is(mineable);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, EquipmentSlot slot) {
    }

    public void onCraftedBy(ItemStack stack, Player player) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getResourceKey(this).map(ResourceKey::identifier).orElse(null);
        return id == null ? "[unregistered item]" : id.toString();
    }

    /** What tooltips may consult. */
    public interface TooltipContext {
    }

    /** Builds an item's default components and id. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;
        private TagKey<Block> mineable;

        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Attack damage and speed are ignored and no tool, attribute, repair or enchanting
            // components are set, unlike Minecraft, which applies them all from the material.
            return tool(material, ToolMaterial.MINEABLE_WITH_PICKAXE);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, ToolMaterial.MINEABLE_WITH_SHOVEL);
        }

        private Properties tool(ToolMaterial material, TagKey<Block> mineable) {
            this.mineable = mineable;
            return durability(material.durability());
        }

        String descriptionId() {
            if (id == null) {
                return "item.unregistered";
            }
            Identifier location = id.identifier();
            return (blockDescriptionPrefix ? "block." : "item.") + location.getNamespace() + "." + location.getPath().replace('/', '.');
        }
    }
}
