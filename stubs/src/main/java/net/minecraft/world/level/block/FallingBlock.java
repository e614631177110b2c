// Stand-in for Minecraft's FallingBlock: sand-like blocks (here they do not fall; not the real code).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Concrete here, unlike Minecraft's FallingBlock, which is abstract.
 */
public class FallingBlock extends Block {
    public static final MapCodec<FallingBlock> CODEC = simpleCodec(FallingBlock::new);

    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FallingBlock> codec() {
        return CODEC;
    }
}
