// Stand-in for Minecraft's Player: a humanoid with a profile, an inventory, abilities and an open menu (not the real code).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends Avatar implements ContainerUser {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    private final Abilities abilities = new Abilities();
    private final List<Component> overlayMessages = new ArrayList<>();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public abstract boolean isCreative();

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else {
            inventory.setEquipment(slot, stack);
        }
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** The horizontal direction the player faces. */
    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        ItemStack tool = getMainHandItem();
        return !state.requiresCorrectToolForDrops() || tool.getItem().isCorrectToolForDrops(tool, state);
    }

    /** Throws the stack in front of the player as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || level().isClientSide()) {
            return null;
        }
        // throwRandomly is ignored here; Minecraft sends a randomly thrown stack off in a random
        // direction and adds a small random spread to an aimed throw.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        this.containerMenu = inventoryMenu;
    }

    /** Shows a message above the hotbar; the stand-in keeps the messages for inspection. */
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    @Override
    public LivingEntity getLivingEntity() {
        return this;
    }

    @Override
    public double getContainerInteractionRange() {
        // A fixed value here; Minecraft reads the player's block interaction range attribute,
        // which defaults to 4.5.
        return 4.5;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (abilities.invulnerable || isSpectator()) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    /** A dead player scatters its whole inventory. */
    @Override
    protected void dropEquipment(ServerLevel level) {
        // Minecraft keeps the inventory when the keepInventory game rule is on; no rule is checked
        // here.
        inventory.dropAll();
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }
}
