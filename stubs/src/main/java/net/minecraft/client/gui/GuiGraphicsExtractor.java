// Stand-in for Minecraft's GuiGraphicsExtractor: collects what a screen draws in a frame; drawing does nothing, only the pose, scissor and tooltip are kept (not the real code).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private List<String> tooltip = List.of();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        // The area is pushed as given in this stub, unlike Minecraft, which intersects each new
        // scissor area with the one enclosing it.
        scissors.push(new int[] {x0, y0, x1, y1});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /**
     * This and the drawing calls below have empty bodies in this stub, so nothing is drawn, unlike
     * Minecraft, where they draw to the screen.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight,
            int u, int v, int x, int y, int width, int height) {
    }

    public void text(Font font, Component text, int x, int y, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void item(ItemStack stack, int x, int y, int seed) {
    }

    public void fakeItem(ItemStack stack, int x, int y, int seed) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String countText) {
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        // Only the text is kept in this stub; the mouse position, and in the overloads below the
        // font and positioner, are ignored.
        tooltip = List.of(text.getString());
    }

    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        tooltip = List.of(text.getString());
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines,
            ClientTooltipPositioner positioner, int mouseX, int mouseY, boolean focused) {
        List<String> text = new ArrayList<>();
        for (FormattedCharSequence line : lines) {
            text.add(line.text());
        }
        tooltip = List.copyOf(text);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> text = new ArrayList<>();
        for (Component line : lines) {
            text.add(line.getString());
        }
        tooltip = List.copyOf(text);
    }
}
