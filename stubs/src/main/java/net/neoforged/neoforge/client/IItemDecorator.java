// Stand-in for NeoForge's IItemDecorator: draws extra decorations over an item in a GUI slot (not the real code).
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface IItemDecorator {
    // Returns true when it drew something that needs the following decorations redrawn on top.
    boolean render(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
