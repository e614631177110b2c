/*
 * Draws the machine-module section of a machine screen and gives feedback when a carried module
 * cannot be installed. The fixed draw layout puts three slot frames and two section headers at
 * hard-coded offsets. drawCompact instead walks the menu's active MachineModuleSlot entries and
 * centers labels over them. noteIncompatiblePlacement takes the mouse position of a placement
 * attempt and stores a timed RejectionFeedback for that menu in the shared REJECTIONS map. The
 * compatibility overlay later reads that entry, shows a short notice with the full reason as a
 * tooltip, and removes the entry once it has expired.
 */
package br.com.pritenix.industrialized.client.machine.screen;

import br.com.pritenix.industrialized.machine.menu.MachineModuleSlot;
import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MachineModuleScreenWidget {
    private static final Identifier CROSS = Identifier.withDefaultNamespace("widget/cross_button");
    /**
     * Each recorded rejection stays visible this long: one noted at t=10000 ms expires at 12400
     * ms.
     */
    private static final long REJECTION_DURATION_MILLIS = 2400L;
    // Last rejected placement per open menu; weak keys let closed menus be collected.
    private static final Map<AbstractContainerMenu, RejectionFeedback> REJECTIONS = new WeakHashMap<>();

    private MachineModuleScreenWidget() {
    }

    public static void draw(GuiGraphicsExtractor graphics, Font font, int left, int top, int width, int accent) {
        draw(graphics, font, left, top, width, accent, false);
    }

    /**
     * Uses a fixed geometry: headers centered at left+101 and left+185, and slot frames at x
     * offsets 80, 106 and 177 on row top+61. The mouse is read from Minecraft's mouse handler in
     * scaled GUI coordinates, not passed in.
     */
    public static void draw(GuiGraphicsExtractor graphics, Font font, int left, int top, int width, int accent, boolean vanillaLight) {
        centeredLabel(graphics, font, Component.translatable("screen.arcane_realms_industrialized.machine_modules.title"), left + width / 2, top + 29);
        drawHeaders(graphics, font, left + 101, left + 185, top + 44);
        VanillaScreenKit.slot(graphics, left + 80, top + 61);
        VanillaScreenKit.slot(graphics, left + 106, top + 61);
        VanillaScreenKit.slot(graphics, left + 177, top + 61);
        Minecraft minecraft = Minecraft.getInstance();
        int mouseX = (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
        int mouseY = (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
        // The generic header hit box runs from left+62 to left+140, 39 px either side of its
        // center. The specialization box below it is 76 px wide around left+185. Both boxes are 12
        // px tall, starting at top+42.
        if (VanillaScreenKit.inside(mouseX, mouseY, left + 101 - 39, top + 42, 78, 12)) {
            slotTooltip(graphics, mouseX, mouseY, false);
        } else if (VanillaScreenKit.inside(mouseX, mouseY, left + 185 - 38, top + 42, 76, 12)) {
            slotTooltip(graphics, mouseX, mouseY, true);
        }
    }

    /**
     * Draws a frame for each active module slot at the slot's own position. The generic label is
     * placed over the mean center of all generic slots, and the specialization label over the last
     * specialization slot seen. Example: generic slots at x 20 and 40 with left=100 give centers
     * 128 and 148, so the label centers at 276/2 = 138.
     */
    public static void drawCompact(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int left,
            int top,
            int width,
            int mouseX,
            int mouseY
    ) {
        int genericCenter = 0;
        int genericCount = 0;
        int specializationCenter = 0;
        for (Slot rawSlot : menu.slots) {
            // Inactive slots get no frame, no tooltip and no say in label placement.
            if (!(rawSlot instanceof MachineModuleSlot slot) || !slot.isActive()) {
                continue;
            }
            VanillaScreenKit.slot(graphics, left + slot.x, top + slot.y);
            if (slot.isGenericSlot()) {
                // A slot is 16 px wide, so x+8 is its horizontal center.
                genericCenter += left + slot.x + 8;
                genericCount++;
            } else {
                specializationCenter = left + slot.x + 8;
            }
            // Only an empty hovered slot shows the section hint.
            if (!slot.hasItem() && insideSlot(slot, mouseX, mouseY, left, top)) {
                slotTooltip(graphics, mouseX, mouseY, slot.isSpecializationSlot());
            }
        }
        if (genericCount > 0) {
            centeredLabel(graphics, font, Component.translatable("screen.arcane_realms_industrialized.machine_modules.generic"), genericCenter / genericCount, top + 25);
        }
        // Zero means no active specialization slot was found, so the label is skipped.
        if (specializationCenter > 0) {
            centeredLabel(graphics, font, Component.translatable("screen.arcane_realms_industrialized.machine_modules.specialization"), specializationCenter, top + 25);
        }
    }

    public static void drawCompatibilityOverlay(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int left,
            int top,
            int width
    ) {
        drawCompatibilityOverlay(graphics, font, menu, left, top, width, false);
    }

    /**
     * Reads the mouse from the mouse handler and places the rejection notice 106 px below top. The
     * compact variant uses 68 px and mouse coordinates from the caller.
     */
    public static void drawCompatibilityOverlay(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int left,
            int top,
            int width,
            boolean vanillaLight
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        drawCompatibilityOverlay(
                graphics,
                font,
                menu,
                left,
                top,
                width,
                106,
                (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow()),
                (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow())
        );
    }

    public static void drawCompatibilityOverlayCompact(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int left,
            int top,
            int width,
            int mouseX,
            int mouseY
    ) {
        drawCompatibilityOverlay(graphics, font, menu, left, top, width, 68, mouseX, mouseY);
    }

    /**
     * Works in two independent parts. First, while a conflicting module is carried, it marks slots
     * with a cross. Second, while a rejection entry for this menu is unexpired, it draws a notice
     * at top+feedbackY.
     */
    private static void drawCompatibilityOverlay(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int left,
            int top,
            int width,
            int feedbackY,
            int mouseX,
            int mouseY
    ) {
        ItemStack carried = menu.getCarried();
        // Crosses appear only when the carried item is a module and at least one active supported
        // slot holds a module it conflicts with.
        if (carried.getItem() instanceof MachineModuleItem candidate && !findConflict(menu, candidate).isEmpty()) {
            // Mark the target slots and every installed module that conflicts with the carried one.
            for (Slot rawSlot : menu.slots) {
                if (!(rawSlot instanceof MachineModuleSlot slot)) {
                    continue;
                }
                // && binds tighter than ||, so a slot is skipped when it is inactive, when its
                // machine target is unsupported, or when it is neither a slot of the carried
                // module's category nor a slot holding a conflicting module. Empty target slots
                // are therefore marked too.
                if (!slot.isActive() || !candidate.supports(slot.machineTarget()) || !isTargetSlot(candidate, slot)
                        && !conflictsWith(candidate, slot.getItem())) {
                    continue;
                }
                // The 11x11 cross sits at the slot's right half and starts 4 px above it,
                // overlapping the top edge.
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, CROSS, left + slot.x + 8, top + slot.y - 4, 11, 11);
            }
        }
        RejectionFeedback feedback = REJECTIONS.get(menu);
        if (feedback == null) {
            return;
        }
        // Expiry is checked lazily at draw time, and the entry is removed here rather than by a
        // timer.
        if (Util.getMillis() >= feedback.expiresAt()) {
            REJECTIONS.remove(menu);
            return;
        }
        // translatableWithFallback shows "Incompatible modules" when the language has no entry for
        // the key.
        Component shortMessage = Component.translatableWithFallback(
                "screen.arcane_realms_industrialized.machine_modules.incompatible",
                "Incompatible modules"
        );
        VanillaScreenKit.costLine(graphics, font, shortMessage, left + width - 8, top + feedbackY, false);
        // The hover strip spans the panel width minus 8 px on each side and starts 2 px above the
        // notice. Hovering any active module slot also counts.
        boolean hovered = VanillaScreenKit.inside(mouseX, mouseY, left + 8, top + feedbackY - 2, width - 16, 12);
        for (Slot rawSlot : menu.slots) {
            if (!(rawSlot instanceof MachineModuleSlot slot) || !slot.isActive()) {
                continue;
            }
            if (insideSlot(slot, mouseX, mouseY, left, top)) {
                hovered = true;
                break;
            }
        }
        if (hovered) {
            graphics.setTooltipForNextFrame(font, List.of(feedback.message().getVisualOrderText()), DefaultTooltipPositioner.INSTANCE, mouseX, mouseY, true);
        }
    }

    /**
     * Does something only when the mouse is over an active slot that supports the carried module's
     * machine target and matches its category. The first such slot ends the loop.
     */
    public static void noteIncompatiblePlacement(AbstractContainerMenu menu, double mouseX, double mouseY, int left, int top) {
        ItemStack carried = menu.getCarried();
        if (!(carried.getItem() instanceof MachineModuleItem candidate)) {
            return;
        }
        for (Slot rawSlot : menu.slots) {
            if (!(rawSlot instanceof MachineModuleSlot slot)) {
                continue;
            }
            if (!slot.isActive() || !candidate.supports(slot.machineTarget()) || !isTargetSlot(candidate, slot)
                    || !insideSlot(slot, mouseX, mouseY, left, top)) {
                continue;
            }
            // The conflict search covers every active supported slot, not just the hovered one.
            // The hovered slot only decides whether a placement attempt happened.
            ItemStack conflict = findConflict(menu, candidate);
            if (conflict.isEmpty()) {
                // With no conflict the method returns without clearing any earlier, still-running
                // rejection entry.
                return;
            }
            // A conflicting specialization module gets a generic "remove specialization" text. Any
            // other conflict names the installed item by its hover name.
            Component message = conflict.getItem() instanceof MachineModuleItem installed
                    && installed.category() == MachineModuleCategory.SPECIALIZATION
                    ? Component.translatable("screen.arcane_realms_industrialized.machine_modules.remove_specialization")
                    : Component.translatable("screen.arcane_realms_industrialized.machine_modules.remove_incompatible", conflict.getHoverName());
            // put replaces any previous entry for this menu and restarts the 2400 ms window.
            REJECTIONS.put(menu, new RejectionFeedback(message, Util.getMillis() + REJECTION_DURATION_MILLIS));
            return;
        }
    }

    private static void drawHeaders(GuiGraphicsExtractor graphics, Font font, int genericCenter, int specializationCenter, int y) {
        centeredLabel(graphics, font, Component.translatable("screen.arcane_realms_industrialized.machine_modules.generic"), genericCenter, y);
        centeredLabel(graphics, font, Component.translatable("screen.arcane_realms_industrialized.machine_modules.specialization"), specializationCenter, y);
    }

    /**
     * Builds the key from the section name, for example "...machine_modules.generic" and
     * "...machine_modules.generic_hint". These are joined by the slot_hint pattern, which falls
     * back to "%s: %s".
     */
    private static void slotTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean specialization) {
        String section = specialization ? "specialization" : "generic";
        graphics.setTooltipForNextFrame(
                Component.translatableWithFallback(
                        "screen.arcane_realms_industrialized.machine_modules.slot_hint",
                        "%s: %s",
                        Component.translatable("screen.arcane_realms_industrialized.machine_modules." + section),
                        Component.translatable("screen.arcane_realms_industrialized.machine_modules." + section + "_hint")
                ),
                mouseX,
                mouseY
        );
    }

    private static void centeredLabel(GuiGraphicsExtractor graphics, Font font, Component label, int centerX, int y) {
        // Integer division can shift odd widths left: a 51 px label centered at 120 starts at 120
        // - 25 = 95.
        VanillaScreenKit.label(graphics, font, label, centerX - font.width(label) / 2, y);
    }

    /**
     * Returns the first installed stack, in menu slot order, that is in an active slot supporting
     * the candidate's machine target and is incompatible with it. Returns ItemStack.EMPTY when
     * none is found. The slot order decides which conflict gets named.
     */
    private static ItemStack findConflict(AbstractContainerMenu menu, MachineModuleItem candidate) {
        for (Slot rawSlot : menu.slots) {
            if (!(rawSlot instanceof MachineModuleSlot slot)) {
                continue;
            }
            if (slot.isActive() && candidate.supports(slot.machineTarget()) && conflictsWith(candidate, slot.getItem())) {
                return slot.getItem();
            }
        }
        return ItemStack.EMPTY;
    }

    private static boolean conflictsWith(MachineModuleItem candidate, ItemStack installedStack) {
        // Empty or non-module stacks never conflict, and compatibility is decided only by the two
        // module types.
        return installedStack.getItem() instanceof MachineModuleItem installed
                && !MachineModuleInventoryRules.areCompatible(candidate.type(), installed.type());
    }

    private static boolean isTargetSlot(MachineModuleItem candidate, MachineModuleSlot slot) {
        // Any category other than GENERIC maps to specialization slots.
        return candidate.category() == MachineModuleCategory.GENERIC
                ? slot.isGenericSlot()
                : slot.isSpecializationSlot();
    }

    private static boolean insideSlot(MachineModuleSlot slot, double mouseX, double mouseY, int left, int top) {
        // The 18x18 box starts one pixel up and left of the slot origin, covering the 16 px item
        // area plus a one-pixel border on every side.
        return VanillaScreenKit.inside(mouseX, mouseY, left + slot.x - 1, top + slot.y - 1, 18, 18);
    }

    private record RejectionFeedback(Component message, long expiresAt) {
    }
}
