/*
 * Immutable snapshot of one craft job: the crafter address, the recipe key, the result stack, item
 * and tick progress, and a state. The constructor copies the result and clamps the counts, and
 * result() returns a fresh copy each time, so the held stack is never handed out.
 */
package br.com.pritenix.industrialized.machine.arcane;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

public final class ArcaneCraftJobSnapshot {
	private final ArcaneGlobalBlockAddress crafterAddress;
	private final ResourceKey<Recipe<?>> recipeId;
	private final ItemStack result;
	private final int completedItems;
	private final int totalItems;
	private final int progressTicks;
	private final int totalTicks;
	private final State state;

	public ArcaneCraftJobSnapshot(
			final ArcaneGlobalBlockAddress crafterAddress,
			final ResourceKey<Recipe<?>> recipeId,
			final ItemStack result,
			final int completedItems,
			final int totalItems,
			final int progressTicks,
			final int totalTicks,
			final State state
	) {
		this.crafterAddress = Objects.requireNonNull(crafterAddress, "crafterAddress");
		this.recipeId = Objects.requireNonNull(recipeId, "recipeId");
		this.result = Objects.requireNonNull(result, "result").copy();
		if (this.result.isEmpty()) {
			throw new IllegalArgumentException("A craft job needs a result");
		}
		// Each total is at least 1 and its progress is clamped into 0..total. For example,
		// totalItems 0 with completedItems 5 becomes 1 and 1, so dividing progress by total cannot
		// divide by zero.
		this.totalItems = Math.max(1, totalItems);
		this.completedItems = Math.max(0, Math.min(this.totalItems, completedItems));
		this.totalTicks = Math.max(1, totalTicks);
		this.progressTicks = Math.max(0, Math.min(this.totalTicks, progressTicks));
		this.state = Objects.requireNonNull(state, "state");
	}

	public ArcaneGlobalBlockAddress crafterAddress() {
		return this.crafterAddress;
	}

	public BlockPos crafterPosition() {
		return this.crafterAddress.position();
	}

	public ResourceKey<Recipe<?>> recipeId() {
		return this.recipeId;
	}

	public ItemStack result() {
		return this.result.copy();
	}

	public int completedItems() {
		return this.completedItems;
	}

	public int totalItems() {
		return this.totalItems;
	}

	public int progressTicks() {
		return this.progressTicks;
	}

	public int totalTicks() {
		return this.totalTicks;
	}

	public State state() {
		return this.state;
	}

	public enum State {
		RUNNING,
		PAUSED,
		WAITING_OUTPUT,
		RETURNING_ITEMS,
		WAITING_DEPENDENCIES,
		WAITING_PROCESS,
		WAITING_MACHINE;

		/**
		 * Lookup is by position, so reordering the constants changes what a given ordinal decodes
		 * to. Out-of-range ordinals decode as PAUSED.
		 */
		public static State fromOrdinal(final int ordinal) {
			final State[] values = values();
			return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PAUSED;
		}
	}
}
