// Stand-in for Minecraft's BaseFireBlock: the common type of fire blocks (not the real code).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseFireBlock extends Block {
    /**
     * Takes no fire damage amount, unlike Minecraft's constructor, which also asks for one.
     */
    protected BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
