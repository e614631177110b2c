/*
 * Reads a link crystal and locates the range relay it points at, returning a Resolution that
 * records how far the lookup got. inspect checks, in order, for an empty stack, unreadable or
 * migration-pending crystal data, dimension support, whether the target level and chunk are
 * loaded, and whether a relay with the matching id stands at the stored position. A located relay
 * starts as NO_ENERGY; calling pay charges the link's cost and yields LOADED_PAID on success. The
 * discovery methods search around the relay position within the relay range.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.block.entity.ArcaneRangeRelayBlockEntity;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ArcaneRangeLinkResolver {
	private ArcaneRangeLinkResolver() {
	}

	public static Resolution inspect(ServerLevel consumerLevel, ItemStack stack) {
		if (stack.isEmpty()) return Resolution.empty();
		ArcaneRangeLinkKind kind = ArcaneLinkCrystalItem.kind(stack);
		ArcaneRangeLinkTarget target = ArcaneLinkCrystalItem.target(stack);
		// A crystal missing its kind or target, or whose stored dimension still needs migration,
		// is INVALID before any world access.
		if (kind == null || target == null || target.address().needsDimensionMigration()) {
			return Resolution.invalid(kind, target);
		}
		boolean sameDimension = target.address().dimension().equals(consumerLevel.dimension().identifier());
		if (!kind.supportsDimension(sameDimension)) {
			return new Resolution(ArcaneRangeLinkState.INCOMPATIBLE_DIMENSION, kind, target, null, null);
		}
		ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, target.address().dimension());
		ServerLevel relayLevel = consumerLevel.getServer().getLevel(dimension);
		// An UNLOADED result keeps relayLevel when the dimension exists but the chunk isn't
		// loaded, so a null relayLevel means the dimension itself was not found.
		if (relayLevel == null || !relayLevel.hasChunkAt(target.address().position())) {
			return new Resolution(ArcaneRangeLinkState.UNLOADED, kind, target, relayLevel, null);
		}
		// A different block at the position, or a relay whose id differs from the crystal's, is
		// reported as INVALID.
		if (!(relayLevel.getBlockEntity(target.address().position()) instanceof ArcaneRangeRelayBlockEntity relay)
				|| !relay.relayId().equals(target.relayId())) {
			return Resolution.invalid(kind, target);
		}
		// The relay was found but has not been charged yet; pay decides between NO_ENERGY and
		// LOADED_PAID.
		return new Resolution(ArcaneRangeLinkState.NO_ENERGY, kind, target, relayLevel, relay);
	}

	public record Resolution(
			ArcaneRangeLinkState state,
			@Nullable ArcaneRangeLinkKind kind,
			@Nullable ArcaneRangeLinkTarget target,
			@Nullable ServerLevel relayLevel,
			@Nullable ArcaneRangeRelayBlockEntity relay) {
		private static Resolution empty() {
			return new Resolution(ArcaneRangeLinkState.EMPTY, null, null, null, null);
		}

		private static Resolution invalid(
				@Nullable ArcaneRangeLinkKind kind, @Nullable ArcaneRangeLinkTarget target) {
			return new Resolution(ArcaneRangeLinkState.INVALID, kind, target, null, null);
		}

		/**
		 * Checks only that the relay and its level are present, so it is true for both NO_ENERGY
		 * and LOADED_PAID results, and the discovery methods depend on this alone.
		 */
		public boolean loaded() { return relay != null && relayLevel != null; }
		public int energyPerTick() { return kind == null ? 0 : kind.energyPerTick(); }

		/**
		 * Returns a new Resolution whose state shows whether the relay accepted the charge for
		 * this game time; unloaded results come back unchanged.
		 */
		public Resolution pay(long gameTime) {
			if (!loaded()) return this;
			if (!relay.tryConsumeLink(energyPerTick(), gameTime)) {
				return new Resolution(ArcaneRangeLinkState.NO_ENERGY, kind, target, relayLevel, relay);
			}
			return new Resolution(ArcaneRangeLinkState.LOADED_PAID, kind, target, relayLevel, relay);
		}

		/**
		 * Yields an empty list unless loaded(), and otherwise returns nodes within the relay range
		 * around the relay position in the relay's level.
		 */
		public List<ArcaneStorageNode> storageNodes() {
			return loaded() ? ArcaneStorageNodeIndex.discover(
					relayLevel, target.address().position(), ArcaneRangeRelayTuning.RANGE) : List.of();
		}

		public List<ArcaneCrafterNode> crafterNodes() {
			return loaded() ? ArcaneCrafterNodeIndex.discover(
					relayLevel, target.address().position(), ArcaneRangeRelayTuning.RANGE) : List.of();
		}

		public List<ArcaneCurrentEndpoint> endpoints() {
			return loaded() ? ArcaneEndpointIndex.discover(
					relayLevel, target.address().position(), ArcaneRangeRelayTuning.RANGE) : List.of();
		}

		@Nullable
		public ArcaneRangeLinkKind kind() { return kind; }

		@Nullable
		public ArcaneRangeLinkTarget target() { return target; }

		@Nullable
		public ServerLevel relayLevel() { return relayLevel; }

		@Nullable
		public ArcaneRangeRelayBlockEntity relay() { return relay; }
	}
}
