// Stand-in for Minecraft's Block: a kind of block with its state definition, default state and placement/removal hooks (not the real code).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    /** Every block state ever created, indexed by its numeric id (Block.getId / stateById). */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        synchronized (STATE_IDS) {
            // State ids are handed out as each block is built, in construction order, unlike
            // Minecraft, which numbers states only once blocks are registered, so here even an
            // unregistered block's states get ids.
            STATE_IDS.addAll(stateDefinition.getPossibleStates());
        }
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** A codec that rebuilds the block from default properties (blocks are never encoded field by field here). */
    public static <B extends Block> MapCodec<B> simpleCodec(java.util.function.Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** Called before a player breaks the block; returns the state that is being destroyed. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only hands the state back, unlike Minecraft, which also spawns break particles, angers
        // piglins near guarded blocks and sends a block-destroy game event.
        return state;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    public static int getId(BlockState state) {
        if (state == null) {
            return 0;
        }
        synchronized (STATE_IDS) {
            int id = STATE_IDS.indexOf(state);
            return Math.max(id, 0);
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    /** Plain loot: the block's drop item (see Blocks for vanilla ores), whatever the tool. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        // pos, blockEntity and breaker take no part here, unlike Minecraft, which passes them to
        // the block's loot table.
        if (state.isAir()) {
            return List.of();
        }
        // No tool check here: requiresCorrectToolForDrops gates a player's harvest, not the block's loot.
        int silkTouch = tool == null ? 0 : enchantmentLevel(tool, Enchantments.SILK_TOUCH);
        ItemStack drop = silkTouch > 0 ? Blocks.silkDropOf(state.getBlock()) : Blocks.dropOf(state.getBlock());
        int fortune = tool == null ? 0 : enchantmentLevel(tool, Enchantments.FORTUNE);
        if (silkTouch == 0 && fortune > 0 && !drop.isEmpty() && Blocks.fortuneOre(state.getBlock())) {
            // Ore bonus: the count is multiplied by 1 + max(0, random(0..fortune+1) - 1).
            int bonus = Math.max(0, level.getRandom().nextInt(fortune + 2) - 1);
            drop.setCount(drop.getCount() * (bonus + 1));
        }
        return drop.isEmpty() ? List.of() : List.of(drop);
    }

    private static int enchantmentLevel(ItemStack tool, ResourceKey<Enchantment> key) {
        for (Holder<Enchantment> holder : tool.getEnchantments().keySet()) {
            if (holder.is(key)) {
                return tool.getEnchantments().getLevel(holder);
            }
        }
        return 0;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack drop : getDrops(state, server, pos, blockEntity, breaker, tool)) {
                popResource(level, pos, drop);
            }
            state.spawnAfterBreak(server, pos, tool, true);
        }
    }

    /** Spawns the stack as an item entity whose box is centred near the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // No block-drops game rule check here, unlike Minecraft, which spawns nothing while that
        // rule is off.
        if (level.isClientSide() || stack.isEmpty()) {
            return;
        }
        double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5 - EntityType.ITEM.getHeight() / 2.0;
        double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (properties.id() != null && (id == null || BuiltInRegistries.BLOCK.getResourceKey(this).isEmpty())) {
            id = properties.id().identifier();
        }
        return "Block{" + id + "}";
    }
}
