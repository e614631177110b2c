/*
 * Runs a coordinator block that catalogs arcane endpoints near itself and near linked relays, lets
 * its owner wire them into typed channels, and moves energy, fluids and items between those
 * channels' connections on the server. Each tick, serverTick follows a fixed order: prune flow
 * animations, re-resolve the link crystals, rediscover machines when due, recharge relay
 * batteries, pay the links, route energy with the budget left over, route fluids, and route items
 * on interval ticks. It then updates the lit block state and pushes any changed flow animations to
 * clients. knownMachines is the merged catalog that every channel edit and route looks machines up
 * in. linkResolutions decides which remote addresses count as reachable, and presentation flows
 * are the only state placed in the client update tag.
 */
package br.com.pritenix.industrialized.machine.block.entity;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelConnection;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCoordinatorTuning;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcaneItemFilterMode;
import br.com.pritenix.industrialized.machine.arcane.ArcaneMachineLink;
import br.com.pritenix.industrialized.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkResolver;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkTarget;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeRelayTuning;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.block.ArcaneCoordinatorBlock;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorBlockEntity extends BlockEntity
        implements MenuProvider, WorldlyContainer {
    /**
     * Keys under which owner, local catalog, channels, id counter, flows and relay catalogs are
     * written; presentation flows go only into the update tag, not into saveAdditional.
     */
    private static final String OWNER_KEY = "Owner";
    private static final String MACHINES_KEY = "MachineLinks";
    private static final String CHANNELS_KEY = "ArcaneChannels";
    private static final String NEXT_CHANNEL_ID_KEY = "NextChannelId";
    private static final String PRESENTATION_FLOWS_KEY = "PresentationFlows";
    private static final String RELAY_CATALOGS_KEY = "RelayCatalogs";
    /**
     * Values stored in PresentationFlow.kind so clients can tell which kind of transfer a flow
     * animates.
     */
    public static final int FLOW_NONE = 0;
    public static final int FLOW_ENERGY = 1;
    public static final int FLOW_ITEM = 2;
    public static final int FLOW_FLUID = 3;
    /**
     * Resource id recorded on energy flows, which carry no item or fluid; the PresentationFlow
     * constructor also substitutes it when given a null id.
     */
    private static final Identifier NO_PRESENTED_RESOURCE =
            Identifier.fromNamespaceAndPath("minecraft", "air");

    /**
     * Null means unclaimed, in which case canEdit lets any player change channels.
     */
    @Nullable
    private UUID owner;
    /**
     * Merged catalog used by machineAt for every edit and route: local machines first, then each
     * crystal's relay catalog in slot order, de-duplicated by address. It is not saved;
     * rebuildKnownMachines derives it.
     */
    private final List<ArcaneMachineLink> knownMachines = new ArrayList<>();
    /**
     * Machines found within discovery range of the coordinator itself, sorted by distance; this is
     * the list persisted under MACHINES_KEY.
     */
    private final List<ArcaneMachineLink> localMachines = new ArrayList<>();
    /**
     * One catalog per link target, filled by scans around the relay; a linked map so save order
     * follows insertion order.
     */
    private final Map<ArcaneRangeLinkTarget, List<ArcaneMachineLink>> relayCatalogs =
            new LinkedHashMap<>();
    /**
     * Channels in display order; edit methods address them by list index, while routing and
     * per-channel budgets use their stable id.
     */
    private final List<ArcaneNetworkChannel> channels = new ArrayList<>();
    /**
     * One link crystal per slot; setItem stores at most one item per slot.
     */
    private final NonNullList<ItemStack> linkItems = NonNullList.withSize(ArcaneRangeRelayTuning.LINK_SLOTS, ItemStack.EMPTY);
    /**
     * One resolution per slot, in slot order, rebuilt by inspectLinks each tick;
     * linkInventoryChanged empties it so the next inspection reports a change.
     */
    private List<ArcaneRangeLinkResolver.Resolution> linkResolutions = List.of();
    /**
     * Next id for createChannel; only increases, so ids of deleted channels are not handed out
     * again.
     */
    private int nextChannelId = 1;
    /**
     * De-duplicated result of the last discovery pass; only discoveredCount reads it.
     */
    private List<DiscoveredMachine> discovered = List.of();
    /**
     * Game time of the next scheduled scan; setting it to 0 makes the scan run on the next check.
     */
    private long nextDiscoveryTick;

    // Rotation cursors let equivalent sources and destinations take turns across ticks.
    private int energySourceCursor;
    private int energyDestinationCursor;
    private int itemSourceCursor;
    private int itemDestinationCursor;
    private int fluidSourceCursor;
    private int fluidDestinationCursor;
    /**
     * Totals from the most recent routing; lastItemsMoved changes only on item transfer ticks, so
     * it keeps its value between them.
     */
    private int lastEnergyMoved;
    private int lastItemsMoved;
    private int lastFluidsMoved;

    // Running counter for presentation flows; survives idle periods so every new flow still gets
    // a fresh sequence number even after pruning.
    private int flowSequence;
    /**
     * Live animations, at most one per kind, endpoint pair and face pair (and fluid id for fluid
     * flows); presentFlow refreshes matching entries instead of adding duplicates.
     */
    private final List<PresentationFlow> presentationFlows = new ArrayList<>();

    // Set when the presentation flows change; serverTick then pushes them to clients.
    private boolean presentationDirty;

    /**
     * A fresh coordinator starts with one energy channel with id 1; loadAdditional replaces this
     * list for saved blocks.
     */
    public ArcaneCoordinatorBlockEntity(BlockPos position, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_COORDINATOR.get(), position, state);
        channels.add(ArcaneNetworkChannel.createEmpty(nextChannelId++, ArcaneChannelKind.ENERGY));
    }

    public static void serverTick(
            Level level,
            BlockPos position,
            BlockState state,
            ArcaneCoordinatorBlockEntity coordinator) {
        // Routing, discovery and flow syncing need server-only APIs, so client ticks do nothing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long gameTime = serverLevel.getGameTime();
        // Pruning first keeps expired flows out of this tick's update packet.
        coordinator.prunePresentationFlows(gameTime);
        // Runs before the discovery check because a link change resets nextDiscoveryTick to 0,
        // making the scan below happen in the same tick.
        coordinator.inspectLinks(serverLevel);
        if (gameTime >= coordinator.nextDiscoveryTick) {
            coordinator.refreshDiscovery(serverLevel);
        }
        // Relay recharge takes the first share of the per-tick energy budget and of each channel's
        // limit.
        EnergyRecharge recharge = coordinator.rechargeRelayBatteries(serverLevel);
        coordinator.payLinks(serverLevel);
        // Only the budget left after recharge is routed, and recharge's per-channel totals are
        // passed in so channel limits count both; with a throughput of 1000 and 300 pulled into
        // relays, routing may move at most 700.
        int normalEnergy = coordinator.routeEnergy(
                serverLevel,
                ArcaneCoordinatorTuning.ENERGY_THROUGHPUT_PER_TICK - recharge.moved(),
                recharge.movedByChannel());
        coordinator.lastEnergyMoved = recharge.moved() + normalEnergy;
        coordinator.lastFluidsMoved = coordinator.routeFluids(serverLevel);
        // Items move only on ticks that are multiples of the interval, while energy and fluids
        // move every tick.
        if (gameTime % ArcaneCoordinatorTuning.ITEM_TRANSFER_INTERVAL_TICKS == 0L) {
            coordinator.lastItemsMoved = coordinator.routeItems(serverLevel);
        }
        coordinator.updateActiveState(serverLevel);
        // Last step, so every flow added by the three routers this tick goes out in a single block
        // update.
        coordinator.flushPresentationSync(serverLevel);
    }

    /** Claims the coordinator only when no owner has been recorded. */
    public void assignOwner(ServerPlayer player) {
        // changedAndSync makes the new owner persist; later calls are ignored once someone has
        // claimed the block.
        if (owner == null) {
            owner = player.getUUID();
            changedAndSync();
        }
    }

    /**
     * Unclaimed coordinators accept edits from anyone; otherwise only the stored owner's UUID
     * matches.
     */
    public boolean canEdit(Player player) {
        return owner == null || owner.equals(player.getUUID());
    }

    /**
     * Public entry for an immediate rescan; does nothing when the level is not a server level.
     */
    public void refreshDiscovery() {
        if (level instanceof ServerLevel serverLevel) {
            refreshDiscovery(serverLevel);
        }
    }

    /**
     * Re-inspects every crystal slot each tick. When any slot's state or target changes, or a
     * relay catalog is dropped, it forces a rescan, rebuilds the merged catalog and saves and
     * syncs the block.
     */
    private void inspectLinks(ServerLevel serverLevel) {
        List<ArcaneRangeLinkResolver.Resolution> updated = new ArrayList<>(ArcaneRangeRelayTuning.LINK_SLOTS);
        for (ItemStack stack : linkItems) {
            updated.add(ArcaneRangeLinkResolver.inspect(serverLevel, stack));
        }
        // Compared before overwriting so the old resolutions are still available for the
        // comparison.
        boolean changed = !sameLinkStates(linkResolutions, updated);
        linkResolutions = List.copyOf(updated);
        // Drops catalogs for targets that are no longer slotted or resolved as INVALID; a removal
        // also counts as a change.
        boolean catalogsChanged = reconcileRelayCatalogs();
        if (changed || catalogsChanged) {
            nextDiscoveryTick = 0L;
            rebuildKnownMachines();
            changedAndSync();
        }
    }

    /**
     * Lets each loaded link pay for the current game time and replaces its resolution with the
     * returned one; unloaded links are kept unchanged. The block is saved and synced only when a
     * state or target differs afterwards.
     */
    private void payLinks(ServerLevel serverLevel) {
        List<ArcaneRangeLinkResolver.Resolution> paid = new ArrayList<>(linkResolutions.size());
        for (ArcaneRangeLinkResolver.Resolution resolution : linkResolutions) {
            if (resolution.loaded()) {
                resolution = resolution.pay(serverLevel.getGameTime());
            }
            paid.add(resolution);
        }
        boolean changed = !sameLinkStates(linkResolutions, paid);
        linkResolutions = List.copyOf(paid);
        if (changed) {
            changedAndSync();
        }
    }

    /**
     * Compares resolutions slot by slot on state and target only, so changes in relay energy alone
     * do not trigger a save or sync.
     */
    private static boolean sameLinkStates(
            List<ArcaneRangeLinkResolver.Resolution> left,
            List<ArcaneRangeLinkResolver.Resolution> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int index = 0; index < left.size(); index++) {
            var leftResolution = left.get(index);
            var rightResolution = right.get(index);
            if (leftResolution.state() != rightResolution.state()
                    || !Objects.equals(leftResolution.target(), rightResolution.target())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans around the coordinator and rebuilds the local catalog, then scans around each loaded
     * link's relay position in the relay's own level and rebuilds that target's catalog.
     * Duplicates are then merged, knownMachines is rebuilt, and the next scan is scheduled.
     */
    private void refreshDiscovery(ServerLevel serverLevel) {
        List<DiscoveredMachine> current = discoverMachines(
                serverLevel, worldPosition, ArcaneCoordinatorTuning.DISCOVERY_RANGE);
        // Copied before clearing because updateCatalog still needs the old entries, to keep
        // machines whose chunks are unloaded.
        List<ArcaneMachineLink> previousLocal = List.copyOf(localMachines);
        localMachines.clear();
        localMachines.addAll(updateCatalog(serverLevel, previousLocal, current, worldPosition));
        List<DiscoveredMachine> allDiscovered = new ArrayList<>(current);
        for (var resolution : linkResolutions) {
            // Links whose relay is not loaded are not scanned, and their existing catalog is left
            // untouched.
            if (!resolution.loaded()) {
                continue;
            }
            List<DiscoveredMachine> relayDiscovered = discoverMachines(
                    resolution.relayLevel(),
                    resolution.target().address().position(),
                    ArcaneRangeRelayTuning.RANGE);
            allDiscovered.addAll(relayDiscovered);
            List<ArcaneMachineLink> previous =
                    relayCatalogs.getOrDefault(resolution.target(), List.of());
            relayCatalogs.put(
                    resolution.target(),
                    updateCatalog(resolution.relayLevel(), previous, relayDiscovered,
                            resolution.target().address().position()));
        }
        // putIfAbsent keeps the first occurrence, so local finds win over relay finds and earlier
        // slots win over later ones for the same address.
        Map<ArcaneGlobalBlockAddress, DiscoveredMachine> uniqueDiscovered =
                new LinkedHashMap<>();
        for (DiscoveredMachine machine : allDiscovered) {
            uniqueDiscovered.putIfAbsent(machine.address(), machine);
        }
        discovered = List.copyOf(uniqueDiscovered.values());
        boolean changed = rebuildKnownMachines();
        if (changed) {
            changedAndSync();
        }
        // Scheduled from the scan's own game time, so scans triggered early by link changes also
        // push the next periodic scan back.
        nextDiscoveryTick = serverLevel.getGameTime() + ArcaneCoordinatorTuning.DISCOVERY_REFRESH_TICKS;
    }

    /**
     * Keeps only endpoints that implement NeoForgeArcaneEndpoint and turns each into a
     * dimension-qualified address plus its endpoint type.
     */
    private static List<DiscoveredMachine> discoverMachines(
            ServerLevel serverLevel,
            BlockPos position,
            int range) {
        return ArcaneEndpointIndex.discover(
                serverLevel,
                position,
                range).stream()
                .filter(NeoForgeArcaneEndpoint.class::isInstance)
                .map(NeoForgeArcaneEndpoint.class::cast)
                .map(endpoint -> new DiscoveredMachine(
                        ArcaneGlobalBlockAddress.of(
                                serverLevel,
                                endpoint.arcaneEndpointPosition()),
                        endpoint.arcaneEndpointType()))
                .toList();
    }

    /**
     * Merges a previous catalog with a fresh scan around scanCenter and returns it sorted nearest
     * first. For example, from a center at 0,64,0 a machine at 3,64,4 (distSqr 25) comes before
     * one at 0,64,6 (distSqr 36); equal distances fall back to address order.
     */
    private static List<ArcaneMachineLink> updateCatalog(
            ServerLevel serverLevel,
            List<ArcaneMachineLink> previous,
            List<DiscoveredMachine> found,
            BlockPos scanCenter) {
        Map<ArcaneGlobalBlockAddress, ArcaneMachineLink> updated =
                new LinkedHashMap<>();
        // Previously known machines are kept when their chunk is unloaded, or when their loaded
        // chunk still holds a matching endpoint, even if this scan did not find them again.
        for (ArcaneMachineLink machine : previous) {
            // Legacy entries are first moved into this level's dimension; any entry that still
            // belongs to another dimension is dropped from this catalog.
            ArcaneMachineLink migrated = machine.migrateTo(serverLevel.dimension().identifier());
            if (!migrated.address().isIn(serverLevel.dimension().identifier())) {
                continue;
            }
            BlockPos position = migrated.position();
            // hasChunkAt is checked before getBlockEntity so an unloaded machine is kept as is
            // rather than being read.
            if (!serverLevel.hasChunkAt(position)) {
                updated.put(migrated.address(), migrated);
                continue;
            }
            // In a loaded chunk, an entry survives only if a loaded endpoint of the same type is
            // still there; otherwise it is dropped even if nothing replaced it.
            if (serverLevel.getBlockEntity(position) instanceof NeoForgeArcaneEndpoint endpoint
                    && endpoint.isArcaneEndpointLoaded()
                    && endpoint.arcaneEndpointType() == migrated.type()) {
                updated.put(migrated.address(), migrated);
            }
        }
        // Fresh finds overwrite kept entries at the same address, so a changed endpoint type there
        // takes the scanned type.
        for (DiscoveredMachine machine : found) {
            updated.put(machine.address(), discoveredMachine(machine.address(), machine.type()));
        }
        return updated.values().stream()
                .sorted(Comparator
                        .comparingDouble((ArcaneMachineLink value) ->
                                value.position().distSqr(scanCenter))
                        .thenComparing(ArcaneMachineLink::address))
                .toList();
    }

    /**
     * Keeps a relay catalog only while some slot holds a crystal with that target whose state is
     * not INVALID. Slots beyond the current resolution list count as EMPTY, so right after
     * linkInventoryChanged every slotted target is kept. Returns whether any catalog was removed.
     */
    private boolean reconcileRelayCatalogs() {
        Set<ArcaneRangeLinkTarget> retained = new HashSet<>();
        for (int slot = 0; slot < linkItems.size(); slot++) {
            ArcaneRangeLinkTarget target = ArcaneLinkCrystalItem.target(linkItems.get(slot));
            ArcaneRangeLinkState state = slot < linkResolutions.size()
                    ? linkResolutions.get(slot).state()
                    : ArcaneRangeLinkState.EMPTY;
            if (target != null && state != ArcaneRangeLinkState.INVALID) {
                retained.add(target);
            }
        }
        return relayCatalogs.keySet().removeIf(candidate -> !retained.contains(candidate));
    }

    /**
     * Rebuilds knownMachines from the local catalog plus the relay catalogs of the slotted
     * targets, first entry per address winning. Machines that disappear from the merged list are
     * stripped from every channel. Returns true when the list or its order changed, or anything
     * was removed.
     */
    private boolean rebuildKnownMachines() {
        Map<ArcaneGlobalBlockAddress, ArcaneMachineLink> desired = new LinkedHashMap<>();
        for (ArcaneMachineLink machine : localMachines) {
            desired.putIfAbsent(machine.address(), machine);
        }
        for (ItemStack stack : linkItems) {
            ArcaneRangeLinkTarget target = ArcaneLinkCrystalItem.target(stack);
            if (target == null) {
                continue;
            }
            for (ArcaneMachineLink machine : relayCatalogs.getOrDefault(target, List.of())) {
                desired.putIfAbsent(machine.address(), machine);
            }
        }
        Set<ArcaneGlobalBlockAddress> removedAddresses = new HashSet<>();
        for (ArcaneMachineLink machine : knownMachines) {
            if (!desired.containsKey(machine.address())) {
                removedAddresses.add(machine.address());
            }
        }
        // List equality is order-sensitive, so a reordering alone also counts as a change and
        // causes a sync.
        boolean changed = !knownMachines.equals(List.copyOf(desired.values()));
        knownMachines.clear();
        knownMachines.addAll(desired.values());
        if (!removedAddresses.isEmpty()) {
            // Channels must lose connections to vanished machines; otherwise a machine that
            // returns later would reconnect with its old settings.
            removeMachinesAt(removedAddresses);
        }
        return changed || !removedAddresses.isEmpty();
    }

    /**
     * Removes the addresses from knownMachines and from every channel's connections. When called
     * from rebuildKnownMachines, knownMachines no longer holds those addresses, so the returned
     * flag rests on addresses being non-empty.
     */
    private boolean removeMachinesAt(Set<ArcaneGlobalBlockAddress> addresses) {
        if (addresses.isEmpty()) {
            return false;
        }
        boolean removed = knownMachines.removeIf(machine -> addresses.contains(machine.address()));
        for (int index = 0; index < channels.size(); index++) {
            ArcaneNetworkChannel channel = channels.get(index);
            for (ArcaneGlobalBlockAddress address : addresses) {
                channel = channel.withoutConnection(address);
            }
            channels.set(index, channel);
        }
        // Drop live flows so none keeps animating toward a removed machine.
        presentationFlows.clear();
        presentationDirty = true;
        return removed || !addresses.isEmpty();
    }

    /**
     * Scope 0 is the coordinator's own catalog.
     */
    public List<MachineSnapshot> machineSnapshots() {
        return machineSnapshots(0);
    }

    /**
     * Scope 0 or below lists the local catalog around the coordinator; scope n lists the relay
     * catalog for slot n-1, for example scope 2 reads slot 1. An empty slot gives an empty list.
     * Results put online machines first, then the nearest to the scope's scan center, then address
     * order.
     */
    public List<MachineSnapshot> machineSnapshots(int scope) {
        List<ArcaneMachineLink> catalog;
        BlockPos scanCenter;
        if (scope <= 0) {
            catalog = localMachines;
            scanCenter = worldPosition;
        } else {
            int slot = scope - 1;
            ArcaneRangeLinkTarget target = linkTarget(slot);
            catalog = target == null ? List.of() : relayCatalogs.getOrDefault(target, List.of());
            scanCenter = target == null ? worldPosition : target.address().position();
        }
        List<MachineSnapshot> result = new ArrayList<>();
        for (ArcaneMachineLink machine : catalog) {
            result.add(new MachineSnapshot(
                    machine.address(),
                    machine.type(),
                    resolve(machine) != null));
        }
        // Boolean order puts false first, so reversing the online comparator lists online machines
        // ahead of offline ones; the later comparators are not reversed.
        result.sort(Comparator
                .comparing(MachineSnapshot::online).reversed()
                .thenComparing(
                        snapshot -> snapshot.position().distSqr(scanCenter))
                .thenComparing(MachineSnapshot::address));
        return List.copyOf(result);
    }

    public int identifiedMachineCount() {
        return knownMachines.size();
    }

    public int discoveredCount() {
        return discovered.size();
    }

    /**
     * Calls resolve for every known machine, so the cost grows with the catalog size on each call.
     */
    public int onlineIdentifiedMachineCount() {
        int count = 0;
        for (ArcaneMachineLink machine : knownMachines) {
            if (resolve(machine) != null) {
                count++;
            }
        }
        return count;
    }

    public int lastEnergyMoved() {
        return lastEnergyMoved;
    }

    public int lastItemsMoved() {
        return lastItemsMoved;
    }

    public int lastFluidsMoved() {
        return lastFluidsMoved;
    }

    /**
     * Out-of-range slots and unloaded relays report 0 stored energy.
     */
    public int linkEnergy(int slot) {
        if (slot < 0 || slot >= linkResolutions.size()) {
            return 0;
        }
        var resolution = linkResolutions.get(slot);
        return resolution.loaded() ? resolution.relay().storedEnergy() : 0;
    }

    /**
     * Sums stored energy per relay id, so a relay reached through several slots is counted once.
     */
    public int linkedRelayEnergy() {
        int energy = 0;
        Set<UUID> counted = new HashSet<>();
        for (var resolution : linkResolutions) {
            if (resolution.loaded() && counted.add(resolution.relay().relayId())) {
                energy += resolution.relay().storedEnergy();
            }
        }
        return energy;
    }

    /**
     * Capacity is the number of distinct loaded relays times one battery's capacity; two loaded
     * relays give twice RELAY_BATTERY_CAPACITY.
     */
    public int linkedRelayCapacity() {
        int loaded = 0;
        Set<UUID> counted = new HashSet<>();
        for (var resolution : linkResolutions) {
            if (resolution.loaded() && counted.add(resolution.relay().relayId())) {
                loaded++;
            }
        }
        return loaded * ArcaneRangeRelayTuning.RELAY_BATTERY_CAPACITY;
    }

    /**
     * Recharge totals need server game time, so clients get 0; each distinct loaded relay is asked
     * for its recharge at the current tick.
     */
    public int lastLinkRecharge() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return 0;
        }
        int recharge = 0;
        Set<UUID> counted = new HashSet<>();
        for (var resolution : linkResolutions) {
            if (resolution.loaded() && counted.add(resolution.relay().relayId())) {
                recharge += resolution.relay().rechargeThisTick(serverLevel.getGameTime());
            }
        }
        return recharge;
    }

    /**
     * Mirrors lastLinkRecharge, but sums each distinct loaded relay's consumption for the current
     * tick.
     */
    public int lastLinkConsumption() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return 0;
        }
        int consumption = 0;
        Set<UUID> counted = new HashSet<>();
        for (var resolution : linkResolutions) {
            if (resolution.loaded() && counted.add(resolution.relay().relayId())) {
                consumption += resolution.relay().consumptionThisTick(serverLevel.getGameTime());
            }
        }
        return consumption;
    }

    /**
     * Any slot without a resolution, including every slot right after the link inventory changes,
     * reads as EMPTY.
     */
    public ArcaneRangeLinkState linkState(int slot) {
        return slot >= 0 && slot < linkResolutions.size()
                ? linkResolutions.get(slot).state()
                : ArcaneRangeLinkState.EMPTY;
    }

    /**
     * Reads the target straight from the crystal, so it can be present while linkState still
     * reports EMPTY until the next inspection.
     */
    @Nullable
    public ArcaneRangeLinkTarget linkTarget(int slot) {
        return slot >= 0 && slot < linkItems.size()
                ? ArcaneLinkCrystalItem.target(linkItems.get(slot))
                : null;
    }

    /**
     * Scope 0, the local catalog, is always present; scope n needs a non-empty crystal in slot
     * n-1.
     */
    public boolean scopePresent(int scope) {
        return scope == 0
                || (scope > 0 && scope <= linkItems.size()
                && !linkItems.get(scope - 1).isEmpty());
    }

    /**
     * False on a block without a level or for a null address.
     */
    public boolean isCurrentDimension(ArcaneGlobalBlockAddress address) {
        return level != null && address != null
                && address.dimension().equals(level.dimension().identifier());
    }

    /**
     * Returns a copy, so callers cannot reorder or resize the live channel list.
     */
    public List<ArcaneNetworkChannel> channels() {
        return List.copyOf(channels);
    }

    public boolean createChannel(Player player, ArcaneChannelKind kind) {
        if (!canEdit(player) || kind == null) {
            return false;
        }
        // Ids come from the increasing counter, so a new channel never takes an id another channel
        // already has.
        channels.add(ArcaneNetworkChannel.createEmpty(nextChannelId++, kind));
        changedAndSync();
        return true;
    }

    /**
     * Removes by list position; the remaining channels keep their ids, and per-channel budgets are
     * keyed by id.
     */
    public boolean deleteChannel(Player player, int index) {
        if (!validChannelEdit(player, index)) {
            return false;
        }
        channels.remove(index);
        changedAndSync();
        return true;
    }

    public boolean toggleChannel(Player player, int index) {
        if (!validChannelEdit(player, index)) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(index);
        channels.set(index, channel.withActive(!channel.active()));
        changedAndSync();
        return true;
    }

    /**
     * Priority orders destinations during routing, so it can only be changed for connections whose
     * mode accepts input. The delta is added to the current priority and the result is handed to
     * the channel unchanged.
     */
    public boolean changeMachinePriority(
            Player player,
            int channelIndex,
            ArcaneGlobalBlockAddress address,
            int delta) {
        if (!validChannelEdit(player, channelIndex) || address == null) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(channelIndex);
        ArcaneMachineLink machine = machineAt(address);
        if (machine == null || !channel.kind().supports(machine.type())) {
            return false;
        }
        if (!channel.modeAt(address).allowsInput()) {
            return false;
        }
        channels.set(
                channelIndex,
                channel.withConnectionPriority(
                        address, channel.priorityAt(address) + delta));
        changedAndSync();
        return true;
    }

    /**
     * Filters are allowed only on item and fluid channels, and only for a known machine of a type
     * the channel supports. The string is stored as given; blank entries are skipped when
     * matching, so they act as unset slots.
     */
    public boolean setMachineFilter(
            Player player,
            int channelIndex,
            ArcaneGlobalBlockAddress address,
            int slot,
            String filter) {
        if (!validChannelEdit(player, channelIndex)
                || address == null || slot < 0 || slot >= ArcaneChannelConnection.FILTER_SLOT_COUNT) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(channelIndex);
        ArcaneMachineLink machine = machineAt(address);
        if ((channel.kind() != ArcaneChannelKind.ITEMS
                && channel.kind() != ArcaneChannelKind.FLUIDS)
                || machine == null || !channel.kind().supports(machine.type())) {
            return false;
        }
        // The channel kind picks which filter list receives the entry, so an item channel never
        // edits fluid filters.
        ArcaneNetworkChannel updated = channel.kind() == ArcaneChannelKind.ITEMS
                ? channel.withConnectionItemFilter(address, slot, filter)
                : channel.withConnectionFluidFilter(address, slot, filter);
        channels.set(channelIndex, updated);
        changedAndSync();
        return true;
    }

    /**
     * Advances the connection's filter mode to the next value of the filter list that the channel
     * kind uses.
     */
    public boolean toggleMachineFilterMode(
            Player player,
            int channelIndex,
            ArcaneGlobalBlockAddress address) {
        if (!validChannelEdit(player, channelIndex) || address == null) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(channelIndex);
        ArcaneMachineLink machine = machineAt(address);
        if ((channel.kind() != ArcaneChannelKind.ITEMS
                && channel.kind() != ArcaneChannelKind.FLUIDS)
                || machine == null || !channel.kind().supports(machine.type())) {
            return false;
        }
        ArcaneNetworkChannel updated = channel.kind() == ArcaneChannelKind.ITEMS
                ? channel.withConnectionItemFilterMode(
                        address, channel.itemFilterModeAt(address).next())
                : channel.withConnectionFluidFilterMode(
                        address, channel.fluidFilterModeAt(address).next());
        channels.set(channelIndex, updated);
        changedAndSync();
        return true;
    }

    /**
     * The tuning helper steps the current limit in the given direction; direction 0 is rejected as
     * no step.
     */
    public boolean changeChannelEnergyLimit(Player player, int index, int direction) {
        if (!validChannelEdit(player, index)
                || channels.get(index).kind() != ArcaneChannelKind.ENERGY
                || direction == 0) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(index);
        int next = ArcaneCoordinatorTuning.stepEnergyTransferLimit(
                channel.energyTransferLimit(), direction);
        channels.set(index, channel.withEnergyTransferLimit(next));
        changedAndSync();
        return true;
    }

    /**
     * The limit is clamped to the tuning range first. An unchanged result still reports success
     * but skips the save and sync.
     */
    public boolean setChannelEnergyLimit(Player player, int index, int limit) {
        if (!validChannelEdit(player, index)
                || channels.get(index).kind() != ArcaneChannelKind.ENERGY) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(index);
        int clamped = ArcaneCoordinatorTuning.clampEnergyTransferLimit(limit);
        if (channel.energyTransferLimit() == clamped) {
            return true;
        }
        channels.set(index, channel.withEnergyTransferLimit(clamped));
        changedAndSync();
        return true;
    }

    /**
     * The transfer mode's operationLimit caps how many items each source and destination pair may
     * move in one item cycle.
     */
    public boolean toggleChannelItemTransferMode(Player player, int index) {
        if (!validChannelEdit(player, index)
                || channels.get(index).kind() != ArcaneChannelKind.ITEMS) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(index);
        channels.set(index, channel.withItemTransferMode(channel.itemTransferMode().next()));
        changedAndSync();
        return true;
    }

    /**
     * Fluid counterpart of changeChannelEnergyLimit, stepping the channel's per-tick fluid limit.
     */
    public boolean changeChannelFluidLimit(Player player, int index, int direction) {
        if (!validChannelEdit(player, index)
                || channels.get(index).kind() != ArcaneChannelKind.FLUIDS
                || direction == 0) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(index);
        int next = ArcaneCoordinatorTuning.stepFluidTransferLimit(
                channel.fluidTransferLimit(), direction);
        channels.set(index, channel.withFluidTransferLimit(next));
        changedAndSync();
        return true;
    }

    /**
     * Fluid counterpart of setChannelEnergyLimit; an unchanged clamped value returns true without
     * a sync.
     */
    public boolean setChannelFluidLimit(Player player, int index, int limit) {
        if (!validChannelEdit(player, index)
                || channels.get(index).kind() != ArcaneChannelKind.FLUIDS) {
            return false;
        }
        ArcaneNetworkChannel channel = channels.get(index);
        int clamped = ArcaneCoordinatorTuning.clampFluidTransferLimit(limit);
        if (channel.fluidTransferLimit() == clamped) {
            return true;
        }
        channels.set(index, channel.withFluidTransferLimit(clamped));
        changedAndSync();
        return true;
    }

    /**
     * Advances the connection mode for a known, compatible machine; a null address reaches
     * machineAt, which returns null, so the call fails.
     */
    public boolean cycleChannelConnection(
            Player player,
            int channelIndex,
            ArcaneGlobalBlockAddress address) {
        if (!validChannelEdit(player, channelIndex)) {
            return false;
        }
        ArcaneMachineLink machine = machineAt(address);
        ArcaneNetworkChannel channel = channels.get(channelIndex);
        if (machine == null || !channel.kind().supports(machine.type())) {
            return false;
        }
        MachineConnectionMode next = channel.modeAt(address).next();
        channels.set(channelIndex, channel.withConnection(address, next));
        changedAndSync();
        return true;
    }

    /**
     * The face selects which side's handlers the endpoint exposes to this channel; universal
     * connectors cannot change it.
     */
    public boolean cycleChannelFace(
            Player player,
            int channelIndex,
            ArcaneGlobalBlockAddress address) {
        if (!validChannelEdit(player, channelIndex)) {
            return false;
        }
        ArcaneMachineLink machine = machineAt(address);
        ArcaneNetworkChannel channel = channels.get(channelIndex);
        if (machine == null
                || machine.type() == ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR
                || !channel.kind().supports(machine.type())) {
            return false;
        }
        MachineRelativeFace next = channel.faceAt(address).next();
        channels.set(channelIndex, channel.withConnectionFace(address, next));
        changedAndSync();
        return true;
    }

    /**
     * These read-only accessors fall back to the values a missing connection would show when the
     * channel index is out of range.
     */
    public MachineConnectionMode channelMode(int index, ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).modeAt(address)
                : MachineConnectionMode.DISABLED;
    }

    public MachineRelativeFace channelFace(int index, ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).faceAt(address)
                : MachineRelativeFace.FRONT;
    }

    /**
     * 5 is returned for out-of-range channel indexes.
     */
    public int channelPriority(int index, ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).priorityAt(address)
                : 5;
    }

    /**
     * Out of range, the filter list of a fresh DISABLED, FRONT connection is returned, so the menu
     * still gets a list of the normal length.
     */
    public List<String> channelItemFilters(int index, ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).itemFiltersAt(address)
                : new ArcaneChannelConnection(
                        address,
                        MachineConnectionMode.DISABLED,
                        MachineRelativeFace.FRONT).itemFilters();
    }

    public ArcaneItemFilterMode channelItemFilterMode(
            int index,
            ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).itemFilterModeAt(address)
                : ArcaneItemFilterMode.WHITELIST;
    }

    public List<String> channelFluidFilters(int index, ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).fluidFiltersAt(address)
                : new ArcaneChannelConnection(
                        address,
                        MachineConnectionMode.DISABLED,
                        MachineRelativeFace.FRONT).fluidFilters();
    }

    public ArcaneItemFilterMode channelFluidFilterMode(
            int index,
            ArcaneGlobalBlockAddress address) {
        return index >= 0 && index < channels.size()
                ? channels.get(index).fluidFilterModeAt(address)
                : ArcaneItemFilterMode.WHITELIST;
    }

    /**
     * Online means the channel is active and at least one enabled connection resolves to a loaded
     * endpoint of a supported type; nothing has to be moving.
     */
    public boolean channelOnline(ArcaneNetworkChannel channel) {
        if (!channel.active()) {
            return false;
        }
        for (ArcaneChannelConnection connection : channel.connections()) {
            if (connection.mode() == MachineConnectionMode.DISABLED) {
                continue;
            }
            ArcaneMachineLink machine = machineAt(connection.address());
            if (machine != null
                    && channel.kind().supports(machine.type())
                    && resolve(machine) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared gate for edits: the player may edit and the index falls inside the channel list.
     */
    private boolean validChannelEdit(Player player, int index) {
        return canEdit(player) && index >= 0 && index < channels.size();
    }

    /**
     * Registry key text used as a filter entry; an empty stack gives the blank string, which
     * matching ignores.
     */
    public static String itemFilter(ItemStack stack) {
        return stack.isEmpty()
                ? ""
                : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Scans the whole item registry for a matching key, so each call costs time linear in the
     * registry size; blank or unknown keys give -1.
     */
    public static int rawItemId(String filter) {
        if (filter == null || filter.isBlank()) {
            return -1;
        }
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).toString().equals(filter)) {
                return BuiltInRegistries.ITEM.getId(item);
            }
        }
        return -1;
    }

    /**
     * Three results: the blank string for an empty stack, null for a stack that holds no fluid,
     * otherwise the key of the first contained fluid.
     */
    @Nullable
    public static String fluidFilter(ItemStack stack) {
        if (stack.isEmpty()) {
            return "";
        }
        FluidStack fluid = FluidUtil.getFirstStackContained(stack);
        return fluid.isEmpty()
                ? null
                : BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString();
    }

    /**
     * Fluid registry counterpart of rawItemId, also returning -1 for blank or unknown keys.
     */
    public static int rawFluidId(String filter) {
        if (filter == null || filter.isBlank()) {
            return -1;
        }
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (BuiltInRegistries.FLUID.getKey(fluid).toString().equals(filter)) {
                return BuiltInRegistries.FLUID.getId(fluid);
            }
        }
        return -1;
    }

    /**
     * Charges each distinct loaded relay from the sources of active energy channels, bounded by
     * the global throughput, the channel's limit and the relay's remaining recharge for this tick.
     * Sources resolve in bootstrap mode, which accepts addresses near any loaded relay, while
     * normal resolution needs a state that grants access. Per-channel totals are returned for
     * routeEnergy.
     */
    private EnergyRecharge rechargeRelayBatteries(ServerLevel serverLevel) {
        Map<Integer, Integer> movedByChannel = new HashMap<>();
        int movedTotal = 0;
        long gameTime = serverLevel.getGameTime();
        Set<UUID> recharged = new HashSet<>();
        for (var resolution : linkResolutions) {
            // Stops once the global budget is used up; later relays simply wait for another tick.
            if (movedTotal >= ArcaneCoordinatorTuning.ENERGY_THROUGHPUT_PER_TICK) {
                break;
            }
            // The set skips a relay that a second slot resolves to again, so it is charged once
            // per tick.
            if (!resolution.loaded() || !recharged.add(resolution.relay().relayId())) {
                continue;
            }
            ArcaneRangeRelayBlockEntity relay = resolution.relay();
            for (ArcaneNetworkChannel channel : channels) {
                // Re-read per channel because earlier channels may already have filled this
                // relay's allowance.
                int relayRemaining = relay.remainingRechargeThisTick(gameTime);
                if (relayRemaining <= 0) {
                    break;
                }
                if (!channel.active() || channel.kind() != ArcaneChannelKind.ENERGY) {
                    continue;
                }
                int channelMoved = movedByChannel.getOrDefault(channel.id(), 0);
                int channelRemaining = channel.energyTransferLimit() - channelMoved;
                if (channelRemaining <= 0) {
                    continue;
                }
                List<ResolvedChannelConnection> sources =
                        resolvedChannelConnections(channel, true, false, true);
                // The source cursor advances once per channel, so the source served first rotates
                // across ticks.
                for (ResolvedChannelConnection source : rotated(sources, energySourceCursor++)) {
                    // Example: with 200 of global budget left, 150 of channel limit and 80 relay
                    // allowance, the request is 80.
                    int request = Math.min(
                            Math.min(
                                    ArcaneCoordinatorTuning.ENERGY_THROUGHPUT_PER_TICK - movedTotal,
                                    channelRemaining),
                            relay.remainingRechargeThisTick(gameTime));
                    if (request <= 0) {
                        break;
                    }
                    EnergyHandler sourceEnergy =
                            source.endpoint().arcaneEnergy(source.connection().face());
                    // Missing or empty handlers are skipped without using up any budget.
                    if (sourceEnergy == null || sourceEnergy.getAmountAsLong() <= 0L) {
                        continue;
                    }
                    int moved = relay.pullEnergyFrom(sourceEnergy, request, gameTime);
                    if (moved <= 0) {
                        continue;
                    }
                    movedTotal += moved;
                    channelRemaining -= moved;
                    movedByChannel.merge(channel.id(), moved, Integer::sum);
                    // Drawn toward the relay target's position with UP as the arrival face, since
                    // the relay is not a channel connection.
                    presentFlow(
                            serverLevel,
                            source.machine().address(),
                            resolution.target().address(),
                            source.endpoint().arcaneWorldFace(source.connection().face()),
                            Direction.UP,
                            FLOW_ENERGY,
                            NO_PRESENTED_RESOURCE);
                }
            }
        }
        return new EnergyRecharge(movedTotal, movedByChannel);
    }

    /**
     * Turns every input-capable connection of an active energy channel that has sources into a
     * destination carrying that channel's source list. Destinations are sorted by priority,
     * highest first, then by channel id and address, and groups of equal priority are served in
     * order, each with whatever global budget is left.
     */
    private int routeEnergy(
            ServerLevel serverLevel,
            int globalLimit,
            Map<Integer, Integer> movedByChannel) {
        if (globalLimit <= 0) {
            return 0;
        }
        List<EnergyDestination> destinations = new ArrayList<>();
        for (ArcaneNetworkChannel channel : channels) {
            if (!channel.active() || channel.kind() != ArcaneChannelKind.ENERGY) {
                continue;
            }
            List<ResolvedChannelConnection> sources =
                    resolvedChannelConnections(channel, true, false);
            if (sources.isEmpty()) {
                continue;
            }
            for (ResolvedChannelConnection destination :
                    resolvedChannelConnections(channel, false, true)) {
                destinations.add(new EnergyDestination(channel, sources, destination));
            }
        }
        // Sorting on priority first makes equal priorities contiguous, which the grouping loop
        // below relies on.
        destinations.sort(Comparator
                .comparingInt((EnergyDestination value) ->
                        value.destination().connection().priority())
                .reversed()
                .thenComparingInt(value -> value.channel().id())
                .thenComparing(value -> value.destination().machine().address()));

        int total = 0;
        int index = 0;
        while (index < destinations.size()
                && total < globalLimit) {
            // Finds the end of the run of equal priorities; for priorities 9, 9, 5 the groups are
            // indexes 0 to 2 and 2 to 3.
            int priority = destinations.get(index).destination().connection().priority();
            int end = index + 1;
            while (end < destinations.size()
                    && destinations.get(end).destination().connection().priority() == priority) {
                end++;
            }
            total += routeEnergyPriority(
                    serverLevel,
                    destinations.subList(index, end),
                    globalLimit - total,
                    movedByChannel);
            index = end;
        }
        // Advancing once per tick makes the next tick's rotation start one destination later
        // within each group.
        energyDestinationCursor++;
        return total;
    }

    /**
     * Shares the budget among a priority group in rounds. Each round gives every active
     * destination up to the ceiling of the remaining budget over the active count, and also up to
     * its channel's ceiling share of the lesser of the channel's unused limit and the energy
     * stored in its sources. Example: 100 budget, three destinations and ample energy give
     * requests 34, 34 and then 32.
     */
    private int routeEnergyPriority(
            ServerLevel serverLevel,
            List<EnergyDestination> priorityGroup,
            int limit,
            Map<Integer, Integer> movedByChannel) {
        List<EnergyDestination> active = rotated(priorityGroup, energyDestinationCursor);
        int total = 0;
        while (total < limit && !active.isEmpty()) {
            Map<Integer, Integer> activeByChannel = new HashMap<>();
            for (EnergyDestination value : active) {
                activeByChannel.merge(value.channel().id(), 1, Integer::sum);
            }
            Map<Integer, Integer> channelShares = new HashMap<>();
            for (EnergyDestination value : active) {
                int channelId = value.channel().id();
                if (channelShares.containsKey(channelId)) {
                    continue;
                }
                int channelRemaining = Math.max(
                        0,
                        value.channel().energyTransferLimit()
                                - movedByChannel.getOrDefault(channelId, 0));
                int available = Math.min(channelRemaining, availableEnergy(value.sources()));
                int count = activeByChannel.get(channelId);
                // Ceiling division with a minimum of 1 keeps small amounts from rounding down to
                // zero; 0 is used only when nothing is available.
                channelShares.put(
                        channelId,
                        available <= 0 ? 0 : Math.max(1, (available + count - 1) / count));
            }
            int globalRemaining = limit - total;
            int globalShare = Math.max(1, (globalRemaining + active.size() - 1) / active.size());
            boolean progress = false;
            List<EnergyDestination> next = new ArrayList<>();
            for (EnergyDestination value : active) {
                int channelId = value.channel().id();
                int channelRemaining = Math.max(
                        0,
                        value.channel().energyTransferLimit()
                                - movedByChannel.getOrDefault(channelId, 0));
                int request = Math.min(
                        Math.min(globalShare, channelShares.get(channelId)),
                        Math.min(channelRemaining, limit - total));
                if (request <= 0) {
                    continue;
                }
                int moved = moveEnergyIntoDestination(serverLevel, value, request);
                if (moved > 0) {
                    progress = true;
                    total += moved;
                    movedByChannel.merge(channelId, moved, Integer::sum);
                }
                // Only destinations that took their whole request stay for the next round; a full
                // destination or drained source drops out.
                if (moved == request
                        && total < limit
                        && movedByChannel.get(channelId)
                        < value.channel().energyTransferLimit()) {
                    next.add(value);
                }
            }
            // Ends the group when a round moves nothing, so handlers that keep refusing cannot
            // loop forever.
            if (!progress) {
                break;
            }
            active = next;
        }
        return total;
    }

    /**
     * Adds up stored energy across the sources as a long and stops at Integer.MAX_VALUE, so the
     * cast to int cannot overflow.
     */
    private int availableEnergy(List<ResolvedChannelConnection> sources) {
        long total = 0L;
        for (ResolvedChannelConnection source : sources) {
            EnergyHandler handler = source.endpoint().arcaneEnergy(source.connection().face());
            if (handler == null) {
                continue;
            }
            total += Math.max(0L, handler.getAmountAsLong());
            if (total >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        return (int) total;
    }

    /**
     * Tries the sources starting at a rotating offset, skipping the destination itself and empty
     * or unbalanced sources, and moves up to the limit in total. Each move runs in its own root
     * transaction and shows a flow only when energy actually moved.
     */
    private int moveEnergyIntoDestination(
            ServerLevel serverLevel,
            EnergyDestination route,
            int limit) {
        EnergyHandler destinationEnergy = route.destination().endpoint().arcaneEnergy(
                route.destination().connection().face());
        if (destinationEnergy == null || route.sources().isEmpty()) {
            return 0;
        }
        int total = 0;
        // floorMod keeps the start index valid even after the incremented cursor wraps to a
        // negative int.
        int sourceStart = Math.floorMod(energySourceCursor++, route.sources().size());
        for (int offset = 0; offset < route.sources().size() && total < limit; offset++) {
            ResolvedChannelConnection source =
                    route.sources().get((sourceStart + offset) % route.sources().size());
            // A BOTH connection is both source and destination, so this keeps a machine from
            // feeding itself.
            if (source.machine().address().equals(route.destination().machine().address())) {
                continue;
            }
            EnergyHandler sourceEnergy = source.endpoint().arcaneEnergy(
                    source.connection().face());
            if (sourceEnergy == null || sourceEnergy.getAmountAsLong() <= 0L) {
                continue;
            }
            if (!shouldMoveEnergy(
                    source.connection().mode(),
                    sourceEnergy,
                    route.destination().connection().mode(),
                    destinationEnergy)) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                int moved = EnergyHandlerUtil.move(
                        sourceEnergy,
                        destinationEnergy,
                        limit - total,
                        transaction);
                // Leaving the try block without commit closes the transaction uncommitted, which
                // discards that attempted move.
                if (moved <= 0) {
                    continue;
                }
                transaction.commit();
                total += moved;
                presentFlow(
                        serverLevel,
                        source.machine().address(),
                        route.destination().machine().address(),
                        source.endpoint().arcaneWorldFace(source.connection().face()),
                        route.destination().endpoint().arcaneWorldFace(
                                route.destination().connection().face()),
                        FLOW_ENERGY,
                        NO_PRESENTED_RESOURCE);
            }
        }
        return total;
    }

    /**
     * Connections where either side is not BOTH always move. When both sides are BOTH, energy
     * moves only from the fuller side, by more than 0.01 of capacity, so two such machines do not
     * pass it back and forth. Example: 0.60 against 0.595 does not move; 0.60 against 0.50 does.
     * The capacity floor of 1 prevents division by zero.
     */
    private static boolean shouldMoveEnergy(
            MachineConnectionMode sourceMode,
            EnergyHandler sourceEnergy,
            MachineConnectionMode destinationMode,
            EnergyHandler destinationEnergy) {
        if (sourceMode != MachineConnectionMode.BOTH
                || destinationMode != MachineConnectionMode.BOTH) {
            return true;
        }
        long sourceCapacity = Math.max(1L, sourceEnergy.getCapacityAsLong());
        long destinationCapacity = Math.max(1L, destinationEnergy.getCapacityAsLong());
        double sourceRatio = (double) sourceEnergy.getAmountAsLong() / sourceCapacity;
        double destinationRatio =
                (double) destinationEnergy.getAmountAsLong() / destinationCapacity;
        return sourceRatio > destinationRatio + 0.01D;
    }

    /**
     * Same grouping as routeEnergy, but with the fluid throughput as the budget and a fresh
     * per-channel tally, since no fluid goes to relays.
     */
    private int routeFluids(ServerLevel serverLevel) {
        List<FluidDestination> destinations = new ArrayList<>();
        for (ArcaneNetworkChannel channel : channels) {
            if (!channel.active() || channel.kind() != ArcaneChannelKind.FLUIDS) {
                continue;
            }
            List<ResolvedChannelConnection> sources =
                    resolvedChannelConnections(channel, true, false);
            if (sources.isEmpty()) {
                continue;
            }
            for (ResolvedChannelConnection destination :
                    resolvedChannelConnections(channel, false, true)) {
                destinations.add(new FluidDestination(channel, sources, destination));
            }
        }
        destinations.sort(Comparator
                .comparingInt((FluidDestination value) ->
                        value.destination().connection().priority())
                .reversed()
                .thenComparingInt(value -> value.channel().id())
                .thenComparing(value -> value.destination().machine().address()));

        Map<Integer, Integer> movedByChannel = new HashMap<>();
        int total = 0;
        int index = 0;
        while (index < destinations.size()
                && total < ArcaneCoordinatorTuning.FLUID_THROUGHPUT_PER_TICK) {
            int priority = destinations.get(index).destination().connection().priority();
            int end = index + 1;
            while (end < destinations.size()
                    && destinations.get(end).destination().connection().priority() == priority) {
                end++;
            }
            total += routeFluidPriority(
                    serverLevel,
                    destinations.subList(index, end),
                    ArcaneCoordinatorTuning.FLUID_THROUGHPUT_PER_TICK - total,
                    movedByChannel);
            index = end;
        }
        fluidDestinationCursor++;
        return total;
    }

    /**
     * Fluid counterpart of routeEnergyPriority with two differences: a channel's share ignores how
     * much fluid the sources hold, and a destination stays for the next round whenever it received
     * anything, not only its full request.
     */
    private int routeFluidPriority(
            ServerLevel serverLevel,
            List<FluidDestination> priorityGroup,
            int limit,
            Map<Integer, Integer> movedByChannel) {
        List<FluidDestination> active = rotated(priorityGroup, fluidDestinationCursor);
        int total = 0;
        while (total < limit && !active.isEmpty()) {
            Map<Integer, Integer> activeByChannel = new HashMap<>();
            for (FluidDestination value : active) {
                activeByChannel.merge(value.channel().id(), 1, Integer::sum);
            }
            Map<Integer, Integer> channelShares = new HashMap<>();
            for (FluidDestination value : active) {
                int channelId = value.channel().id();
                if (channelShares.containsKey(channelId)) {
                    continue;
                }
                int channelRemaining = Math.max(
                        0,
                        value.channel().fluidTransferLimit()
                                - movedByChannel.getOrDefault(channelId, 0));
                int count = activeByChannel.get(channelId);
                channelShares.put(
                        channelId,
                        channelRemaining <= 0
                                ? 0
                                : Math.max(1, (channelRemaining + count - 1) / count));
            }
            int globalRemaining = limit - total;
            int globalShare = Math.max(1, (globalRemaining + active.size() - 1) / active.size());
            boolean progress = false;
            List<FluidDestination> next = new ArrayList<>();
            for (FluidDestination value : active) {
                int channelId = value.channel().id();
                int channelRemaining = Math.max(
                        0,
                        value.channel().fluidTransferLimit()
                                - movedByChannel.getOrDefault(channelId, 0));
                int request = Math.min(
                        Math.min(globalShare, channelShares.get(channelId)),
                        Math.min(channelRemaining, limit - total));
                if (request <= 0) {
                    continue;
                }
                int moved = moveFluidIntoDestination(serverLevel, value, request);
                if (moved > 0) {
                    progress = true;
                    total += moved;
                    movedByChannel.merge(channelId, moved, Integer::sum);
                }
                if (moved > 0
                        && total < limit
                        && movedByChannel.get(channelId)
                        < value.channel().fluidTransferLimit()) {
                    next.add(value);
                }
            }
            if (!progress) {
                break;
            }
            active = next;
        }
        return total;
    }

    /**
     * Moves fluid into one destination from its rotated sources, skipping the destination itself
     * and a source whose output handler is the same object as the destination's input. Each
     * attempt uses moveFirst with both connections' filters in its own root transaction and
     * animates the fluid that actually moved.
     */
    private int moveFluidIntoDestination(
            ServerLevel serverLevel,
            FluidDestination route,
            int limit) {
        ResourceHandler<FluidResource> destinationFluids =
                route.destination().endpoint().arcaneFluidInput(
                        route.destination().connection().face());
        if (destinationFluids == null || route.sources().isEmpty()) {
            return 0;
        }
        int total = 0;
        int sourceStart = Math.floorMod(fluidSourceCursor++, route.sources().size());
        for (int offset = 0; offset < route.sources().size() && total < limit; offset++) {
            ResolvedChannelConnection source =
                    route.sources().get((sourceStart + offset) % route.sources().size());
            if (source.machine().address().equals(route.destination().machine().address())) {
                continue;
            }
            ResourceHandler<FluidResource> sourceFluids =
                    source.endpoint().arcaneFluidOutput(source.connection().face());
            // The handler identity check stops a tank that exposes one handler on both sides from
            // moving fluid into itself through two connections.
            if (sourceFluids == null || sourceFluids == destinationFluids) {
                continue;
            }
            if (!shouldMoveFluid(
                    source.connection().mode(),
                    sourceFluids,
                    route.destination().connection().mode(),
                    destinationFluids)) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                ResourceStack<FluidResource> moved = ResourceHandlerUtil.moveFirst(
                        sourceFluids,
                        destinationFluids,
                        resource -> matchesFluidFilter(
                                resource,
                                source.connection().fluidFilters(),
                                source.connection().fluidFilterMode())
                                && matchesFluidFilter(
                                resource,
                                route.destination().connection().fluidFilters(),
                                route.destination().connection().fluidFilterMode()),
                        limit - total,
                        transaction);
                if (moved == null || moved.amount() <= 0) {
                    continue;
                }
                transaction.commit();
                total += moved.amount();
                presentFlow(
                        serverLevel,
                        source.machine().address(),
                        route.destination().machine().address(),
                        source.endpoint().arcaneWorldFace(source.connection().face()),
                        route.destination().endpoint().arcaneWorldFace(
                                route.destination().connection().face()),
                        FLOW_FLUID,
                        BuiltInRegistries.FLUID.getKey(moved.resource().getFluid()));
            }
        }
        return total;
    }

    /**
     * Same balancing rule as energy: when both ends are BOTH, fluid moves only while the source's
     * fill ratio exceeds the destination's by more than 0.01.
     */
    private static boolean shouldMoveFluid(
            MachineConnectionMode sourceMode,
            ResourceHandler<FluidResource> source,
            MachineConnectionMode destinationMode,
            ResourceHandler<FluidResource> destination) {
        if (sourceMode != MachineConnectionMode.BOTH
                || destinationMode != MachineConnectionMode.BOTH) {
            return true;
        }
        return fluidFillRatio(source) > fluidFillRatio(destination) + 0.01D;
    }

    /**
     * Counts amount and capacity only for slots that hold a resource, so a tank at 500 of 1000
     * plus an empty slot reads as 0.5, and a handler with no filled slot reads as 0.0.
     */
    private static double fluidFillRatio(ResourceHandler<FluidResource> handler) {
        long amount = 0L;
        long capacity = 0L;
        for (int index = 0; index < handler.size(); index++) {
            FluidResource resource = handler.getResource(index);
            if (resource.isEmpty()) {
                continue;
            }
            amount += Math.max(0L, handler.getAmountAsLong(index));
            capacity += Math.max(0L, handler.getCapacityAsLong(index, resource));
        }
        return capacity <= 0L ? 0.0D : (double) amount / capacity;
    }

    /**
     * Blank entries are ignored; hasFilters is true only if at least one real entry exists, and
     * the mode alone decides what being listed or unlisted means.
     */
    private static boolean matchesFluidFilter(
            FluidResource resource,
            List<String> filters,
            ArcaneItemFilterMode filterMode) {
        String fluidId = BuiltInRegistries.FLUID.getKey(resource.getFluid()).toString();
        boolean hasFilters = false;
        boolean listed = false;
        for (String filter : filters) {
            if (filter == null || filter.isBlank()) {
                continue;
            }
            hasFilters = true;
            if (fluidId.equals(filter)) {
                listed = true;
                break;
            }
        }
        return filterMode.permits(listed, hasFilters);
    }

    /**
     * Runs once per item interval with ITEMS_PER_TRANSFER_CYCLE as the budget. Pair counters and
     * blocked pairs are shared across every priority group in the cycle, so a pair that failed or
     * reached its limit is not retried by a lower group.
     */
    private int routeItems(ServerLevel serverLevel) {
        List<ItemDestination> destinations = new ArrayList<>();
        for (ArcaneNetworkChannel channel : channels) {
            if (!channel.active() || channel.kind() != ArcaneChannelKind.ITEMS) {
                continue;
            }
            List<ResolvedChannelConnection> sources =
                    resolvedChannelConnections(channel, true, false);
            if (sources.isEmpty()) {
                continue;
            }
            for (ResolvedChannelConnection destination :
                    resolvedChannelConnections(channel, false, true)) {
                destinations.add(new ItemDestination(channel, sources, destination));
            }
        }
        destinations.sort(Comparator
                .comparingInt((ItemDestination value) ->
                        value.destination().connection().priority())
                .reversed()
                .thenComparingInt(value -> value.channel().id())
                .thenComparing(value -> value.destination().machine().address()));

        Map<ItemPairKey, Integer> movedByPair = new HashMap<>();
        Set<ItemPairKey> blockedPairs = new HashSet<>();
        int total = 0;
        int index = 0;
        while (index < destinations.size()
                && total < ArcaneCoordinatorTuning.ITEMS_PER_TRANSFER_CYCLE) {
            int priority = destinations.get(index).destination().connection().priority();
            int end = index + 1;
            while (end < destinations.size()
                    && destinations.get(end).destination().connection().priority() == priority) {
                end++;
            }
            total += routeItemPriority(
                    serverLevel,
                    destinations.subList(index, end),
                    ArcaneCoordinatorTuning.ITEMS_PER_TRANSFER_CYCLE - total,
                    movedByPair,
                    blockedPairs);
            index = end;
        }
        itemDestinationCursor++;
        return total;
    }

    /**
     * Round-robin where each active destination tries one transfer per round and each transfer
     * animates its own flow. A destination stays active while some source pair is neither blocked
     * nor at the channel's operation limit.
     */
    private int routeItemPriority(
            ServerLevel serverLevel,
            List<ItemDestination> priorityGroup,
            int limit,
            Map<ItemPairKey, Integer> movedByPair,
            Set<ItemPairKey> blockedPairs) {
        List<ItemDestination> active = rotated(priorityGroup, itemDestinationCursor);
        int total = 0;
        while (total < limit && !active.isEmpty()) {
            boolean progress = false;
            List<ItemDestination> next = new ArrayList<>();
            for (ItemDestination value : active) {
                if (total >= limit) {
                    break;
                }
                ResolvedItemTransfer moved = moveOneItem(value, movedByPair, blockedPairs);
                if (moved == null) {
                    continue;
                }
                progress = true;
                total += moved.transfer().amount();
                presentFlow(
                        serverLevel,
                        moved.source().machine().address(),
                        value.destination().machine().address(),
                        moved.source().endpoint().arcaneWorldFace(
                                moved.source().connection().face()),
                        value.destination().endpoint().arcaneWorldFace(
                                value.destination().connection().face()),
                        FLOW_ITEM,
                        BuiltInRegistries.ITEM.getKey(moved.transfer().resource().getItem()));
                if (hasRemainingItemPair(value, movedByPair, blockedPairs)) {
                    next.add(value);
                }
            }
            if (!progress) {
                // A round with no transfer means every remaining pair failed or is blocked, so the
                // group ends early.
                return total;
            }
            active = next;
        }
        return total;
    }

    /**
     * Tries sources from a rotating start and returns the first transfer of one item. A pair
     * counts as blocked for the rest of the cycle when the source has no output handler or no
     * matching item could be inserted and extracted. Returns null when no pair could move
     * anything.
     */
    @Nullable
    private ResolvedItemTransfer moveOneItem(
            ItemDestination route,
            Map<ItemPairKey, Integer> movedByPair,
            Set<ItemPairKey> blockedPairs) {
        ResourceHandler<ItemResource> destinationItems =
                route.destination().endpoint().arcaneItemInput(
                        route.destination().connection().face());
        if (destinationItems == null || route.sources().isEmpty()) {
            return null;
        }
        int sourceStart = Math.floorMod(itemSourceCursor++, route.sources().size());
        for (int offset = 0; offset < route.sources().size(); offset++) {
            ResolvedChannelConnection source =
                    route.sources().get((sourceStart + offset) % route.sources().size());
            if (source.machine().address().equals(route.destination().machine().address())) {
                continue;
            }
            ItemPairKey pair = new ItemPairKey(
                    route.channel().id(),
                    source.machine().address(),
                    route.destination().machine().address());
            // Pairs are keyed by channel, source and destination, so one source can still feed
            // other destinations after a pair reaches its limit.
            if (blockedPairs.contains(pair)
                    || movedByPair.getOrDefault(pair, 0)
                    >= route.channel().itemTransferMode().operationLimit()) {
                continue;
            }
            ResourceHandler<ItemResource> sourceItems =
                    source.endpoint().arcaneItemOutput(source.connection().face());
            if (sourceItems == null) {
                blockedPairs.add(pair);
                continue;
            }
            // A limit of 1 means each call moves a single item, which is what lets the priority
            // rounds interleave destinations.
            ItemTransfer transfer = moveMatchingItem(
                    sourceItems,
                    destinationItems,
                    source.connection().itemFilters(),
                    source.connection().itemFilterMode(),
                    route.destination().connection().itemFilters(),
                    route.destination().connection().itemFilterMode(),
                    1);
            if (transfer != null) {
                movedByPair.merge(pair, transfer.amount(), Integer::sum);
                return new ResolvedItemTransfer(source, transfer);
            }
            blockedPairs.add(pair);
        }
        return null;
    }

    /**
     * Checks without moving anything whether any non-self source pair still has room under the
     * limit and is not blocked.
     */
    private static boolean hasRemainingItemPair(
            ItemDestination route,
            Map<ItemPairKey, Integer> movedByPair,
            Set<ItemPairKey> blockedPairs) {
        for (ResolvedChannelConnection source : route.sources()) {
            if (source.machine().address().equals(route.destination().machine().address())) {
                continue;
            }
            ItemPairKey pair = new ItemPairKey(
                    route.channel().id(),
                    source.machine().address(),
                    route.destination().machine().address());
            if (!blockedPairs.contains(pair)
                    && movedByPair.getOrDefault(pair, 0)
                    < route.channel().itemTransferMode().operationLimit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the source slots in order and moves from the first matching slot that the destination
     * accepts, at most limit items and never more than one stack. Insertion comes first, then
     * extraction of the same count; if extraction returns a different amount the transaction is
     * left uncommitted and the next slot is tried.
     */
    @Nullable
    private static ItemTransfer moveMatchingItem(
            ResourceHandler<ItemResource> source,
            ResourceHandler<ItemResource> destination,
            List<String> sourceFilters,
            ArcaneItemFilterMode sourceFilterMode,
            List<String> destinationFilters,
            ArcaneItemFilterMode destinationFilterMode,
            int limit) {
        for (int index = 0; index < source.size(); index++) {
            ItemResource resource = source.getResource(index);
            if (resource.isEmpty() || source.getAmountAsLong(index) <= 0L) {
                continue;
            }
            if (!matchesFilter(resource, sourceFilters, sourceFilterMode)
                    || !matchesFilter(resource, destinationFilters, destinationFilterMode)) {
                continue;
            }
            int available = Math.min(limit, source.getAmountAsInt(index));
            available = Math.min(
                    available,
                    new ItemStack(resource.getItem()).getMaxStackSize());
            try (Transaction transaction = Transaction.openRoot()) {
                int inserted = destination.insert(resource, available, transaction);
                if (inserted <= 0) {
                    continue;
                }
                int extracted = source.extract(resource, inserted, transaction);
                if (extracted != inserted) {
                    continue;
                }
                transaction.commit();
                return new ItemTransfer(resource, inserted);
            }
        }
        return null;
    }

    /**
     * Item version of matchesFluidFilter: blank entries are skipped and the mode decides from
     * listed and hasFilters.
     */
    private static boolean matchesFilter(
            ItemResource resource,
            List<String> filters,
            ArcaneItemFilterMode filterMode) {
        String itemId = BuiltInRegistries.ITEM.getKey(resource.getItem()).toString();
        boolean hasFilters = false;
        boolean listed = false;
        for (String filter : filters) {
            if (filter == null || filter.isBlank()) {
                continue;
            }
            hasFilters = true;
            if (itemId.equals(filter)) {
                listed = true;
                break;
            }
        }
        return filterMode.permits(listed, hasFilters);
    }

    /**
     * Returns a new list starting at cursor modulo the size; for a, b, c, cursor 4 gives b, c, a
     * and cursor -1 gives c, a, b.
     */
    private static <T> List<T> rotated(List<T> values, int cursor) {
        if (values.isEmpty()) {
            return List.of();
        }
        int start = Math.floorMod(cursor, values.size());
        List<T> result = new ArrayList<>(values.size());
        for (int offset = 0; offset < values.size(); offset++) {
            result.add(values.get((start + offset) % values.size()));
        }
        return result;
    }

    /**
     * Normal resolution, which requires a link state that grants access for remote addresses.
     */
    private List<ResolvedChannelConnection> resolvedChannelConnections(
            ArcaneNetworkChannel channel,
            boolean output,
            boolean input) {
        return resolvedChannelConnections(channel, output, input, false);
    }

    /**
     * output keeps connections whose mode allows output and input keeps those that allow input.
     * Machines missing from knownMachines, of an unsupported type, or not resolvable right now are
     * left out, so callers only see live endpoints.
     */
    private List<ResolvedChannelConnection> resolvedChannelConnections(
            ArcaneNetworkChannel channel,
            boolean output,
            boolean input,
            boolean bootstrap) {
        List<ResolvedChannelConnection> result = new ArrayList<>();
        for (ArcaneChannelConnection connection : channel.connections()) {
            if ((output && !connection.mode().allowsOutput())
                    || (input && !connection.mode().allowsInput())) {
                continue;
            }
            ArcaneMachineLink machine = machineAt(connection.address());
            if (machine == null || !channel.kind().supports(machine.type())) {
                continue;
            }
            NeoForgeArcaneEndpoint endpoint = resolve(machine, bootstrap);
            if (endpoint != null) {
                result.add(new ResolvedChannelConnection(machine, connection, endpoint));
            }
        }
        return result;
    }

    private void presentFlow(
            ServerLevel serverLevel,
            ArcaneGlobalBlockAddress source,
            ArcaneGlobalBlockAddress destination,
            Direction sourceFace,
            Direction destinationFace,
            int kind,
            Identifier resourceId) {
        // Only flows within 32 blocks of the coordinator in its own dimension are presented;
        // transfers beyond that still happen on the server.
        Identifier currentDimension = serverLevel.dimension().identifier();
        if (!isLocalPresentationAddress(currentDimension, source)
                || !isLocalPresentationAddress(currentDimension, destination)) {
            return;
        }
        // Flows store only positions; the dimension check above guarantees both ends lie in the
        // coordinator's dimension.
        BlockPos sourcePosition = source.position();
        BlockPos destinationPosition = destination.position();
        long now = serverLevel.getGameTime();
        // Pruning first means an expired entry is replaced by a new flow rather than refreshed.
        prunePresentationFlows(now);
        // A matching entry is restarted with a new sequence and expiry. Energy and fluid flows
        // started less than 5 ticks ago are left as they are, which limits how often every-tick
        // transfers mark the block dirty; item flows restart every time. Example: started at tick
        // 100, a transfer at 103 changes nothing and one at 105 restarts it.
        for (int index = 0; index < presentationFlows.size(); index++) {
            PresentationFlow current = presentationFlows.get(index);
            if (current.kind() != kind
                    || !current.source().equals(sourcePosition)
                    || !current.destination().equals(destinationPosition)
                    || current.sourceFace() != sourceFace
                    || current.destinationFace() != destinationFace) {
                continue;
            }
            // Item flows do not compare resource ids, so a different item on the same path reuses
            // the entry and takes the new id.
            if (kind == FLOW_FLUID && !current.resourceId().equals(resourceId)) {
                continue;
            }
            if ((kind == FLOW_ENERGY || kind == FLOW_FLUID)
                    && now < current.startedAt() + 5L) {
                return;
            }
            PresentationFlow updated = new PresentationFlow(
                    sourcePosition,
                    destinationPosition,
                    sourceFace,
                    destinationFace,
                    kind,
                    ++flowSequence,
                    resourceId,
                    now,
                    now + ArcaneCoordinatorTuning.FLOW_PRESENTATION_TICKS);
            presentationFlows.set(index, updated);
            presentationDirty = true;
            return;
        }
        presentationFlows.add(new PresentationFlow(
                sourcePosition,
                destinationPosition,
                sourceFace,
                destinationFace,
                kind,
                ++flowSequence,
                resourceId,
                now,
                now + ArcaneCoordinatorTuning.FLOW_PRESENTATION_TICKS));
        presentationDirty = true;
    }

    /**
     * Compares squared distance with the squared range, so the bound is a sphere around the
     * coordinator rather than a cube.
     */
    private boolean isLocalPresentationAddress(
            Identifier currentDimension,
            ArcaneGlobalBlockAddress address) {
        return address.isIn(currentDimension)
                && address.position().distSqr(worldPosition)
                <= ArcaneCoordinatorTuning.DISCOVERY_RANGE * ArcaneCoordinatorTuning.DISCOVERY_RANGE;
    }

    /**
     * Strictly less than, so a flow expiring at tick t is still kept and sent during tick t.
     */
    private void prunePresentationFlows(long gameTime) {
        presentationFlows.removeIf(flow -> flow.expiresAt() < gameTime);
    }

    /**
     * Sends at most one block update per tick no matter how many flows changed.
     */
    private void flushPresentationSync(ServerLevel level) {
        if (presentationDirty) {
            presentationDirty = false;
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Filters expired flows without changing the list, so it also works on clients whose list is
     * only replaced by incoming updates.
     */
    private List<PresentationFlow> activePresentationFlows() {
        if (level == null) {
            return List.of();
        }
        long gameTime = level.getGameTime();
        return presentationFlows.stream()
                .filter(flow -> flow.expiresAt() >= gameTime)
                .toList();
    }

    /**
     * setBlock runs only when the lit state differs, so steady ticks cause no block updates.
     */
    private void updateActiveState(ServerLevel level) {
        // The light is a simple operational indicator: it turns on as soon as any enabled
        // connection references a compatible loaded endpoint, regardless of whether an item, fluid,
        // or energy operation happens to move during the current cycle.
        BlockState state = getBlockState();
        boolean active = hasOperationalLink();
        if (state.getValue(ArcaneCoordinatorBlock.ACTIVE) != active) {
            level.setBlock(
                    worldPosition,
                    state.setValue(ArcaneCoordinatorBlock.ACTIVE, active),
                    Block.UPDATE_ALL);
        }
    }

    /**
     * Same test as channelOnline, applied until any channel passes.
     */
    private boolean hasOperationalLink() {
        for (ArcaneNetworkChannel channel : channels) {
            if (!channel.active()) {
                continue;
            }
            for (ArcaneChannelConnection connection : channel.connections()) {
                if (connection.mode() == MachineConnectionMode.DISABLED) {
                    continue;
                }
                ArcaneMachineLink machine = machineAt(connection.address());
                if (machine != null && channel.kind().supports(machine.type())
                        && resolve(machine) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    private NeoForgeArcaneEndpoint resolve(ArcaneMachineLink machine) {
        return resolve(machine, false);
    }

    /**
     * Checks reachability first: bootstrap mode needs only a loaded relay near the address, normal
     * mode needs a link that grants access. It then finds the level for the address's dimension on
     * the server, requires the chunk to be loaded, and accepts only a loaded endpoint of the
     * recorded type.
     */
    @Nullable
    private NeoForgeArcaneEndpoint resolve(ArcaneMachineLink machine, boolean bootstrap) {
        if (!(level instanceof ServerLevel origin)
                || !(bootstrap
                ? isBootstrapAccessible(machine.address())
                : isAddressAccessible(machine.address()))) {
            return null;
        }
        ResourceKey<Level> dimension =
                ResourceKey.create(Registries.DIMENSION, machine.address().dimension());
        ServerLevel endpointLevel = origin.getServer().getLevel(dimension);
        BlockPos position = machine.position();
        // Checked before getBlockEntity so an unloaded chunk yields null instead of being read.
        if (endpointLevel == null || !endpointLevel.hasChunkAt(position)) {
            return null;
        }
        if (endpointLevel.getBlockEntity(position) instanceof NeoForgeArcaneEndpoint endpoint
                && endpoint.isArcaneEndpointLoaded()
                && endpoint.arcaneEndpointType() == machine.type()) {
            return endpoint;
        }
        return null;
    }

    /**
     * Reachable when the address is in this dimension within the discovery range of the
     * coordinator, or in a link target's dimension within relay range of that target while the
     * link's state grants access; both compare squared distances.
     */
    private boolean isAddressAccessible(ArcaneGlobalBlockAddress address) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (address.isIn(serverLevel.dimension().identifier())
                && address.position().distSqr(worldPosition)
                <= ArcaneCoordinatorTuning.DISCOVERY_RANGE * ArcaneCoordinatorTuning.DISCOVERY_RANGE) {
            return true;
        }
        for (var resolution : linkResolutions) {
            if (resolution.state().grantsAccess()
                    && resolution.target().address().dimension().equals(address.dimension())
                    && address.position().distSqr(resolution.target().address().position())
                    <= ArcaneRangeRelayTuning.RANGE * ArcaneRangeRelayTuning.RANGE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isAddressAccessible, except that any loaded link opens its relay range, regardless
     * of whether its state grants access.
     */
    private boolean isBootstrapAccessible(ArcaneGlobalBlockAddress address) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (address.isIn(serverLevel.dimension().identifier())
                && address.position().distSqr(worldPosition)
                <= ArcaneCoordinatorTuning.DISCOVERY_RANGE * ArcaneCoordinatorTuning.DISCOVERY_RANGE) {
            return true;
        }
        for (var resolution : linkResolutions) {
            if (resolution.loaded()
                    && resolution.target().address().dimension().equals(address.dimension())
                    && address.position().distSqr(resolution.target().address().position())
                    <= ArcaneRangeRelayTuning.RANGE * ArcaneRangeRelayTuning.RANGE) {
                return true;
            }
        }
        return false;
    }

    private static ArcaneMachineLink discoveredMachine(
            ArcaneGlobalBlockAddress address,
            ArcaneEndpointType type) {
        return new ArcaneMachineLink(address, type);
    }

    /**
     * Linear search over the merged catalog; resolve and edits call it once per connection.
     */
    private int machineIndex(ArcaneGlobalBlockAddress address) {
        for (int index = 0; index < knownMachines.size(); index++) {
            if (knownMachines.get(index).address().equals(address)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * A null address returns null, which edit methods treat as a machine that is not known.
     */
    @Nullable
    private ArcaneMachineLink machineAt(ArcaneGlobalBlockAddress address) {
        if (address == null) {
            return null;
        }
        int index = machineIndex(address);
        return index < 0 ? null : knownMachines.get(index);
    }

    /**
     * Marks the block for saving and, on the server, sends a block update so clients get a fresh
     * update tag.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void onLoad() {
        // Migration runs here because it needs the level's dimension, which is not available while
        // loadAdditional reads the data.
        super.onLoad();
        migrateLegacyAddresses();
    }

    /**
     * Moves legacy addresses into a dimension: local machines and channel connections into the
     * coordinator's, relay catalog machines into their target's. Afterwards knownMachines is
     * rebuilt from the migrated lists.
     */
    private void migrateLegacyAddresses() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Identifier dimension = serverLevel.dimension().identifier();
        List<ArcaneMachineLink> migratedLocal = localMachines.stream()
                .map(machine -> machine.migrateTo(dimension))
                .toList();
        localMachines.clear();
        localMachines.addAll(migratedLocal);
        relayCatalogs.replaceAll((target, machines) -> machines.stream()
                .map(machine -> machine.migrateTo(target.address().dimension()))
                .toList());
        for (int index = 0; index < channels.size(); index++) {
            channels.set(index, channels.get(index).migrateTo(dimension));
        }
        rebuildKnownMachines();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        String ownerValue = input.getStringOr(OWNER_KEY, "");
        try {
            // A stored string that does not parse as a UUID leaves the block unclaimed instead of
            // failing the load.
            owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue);
        } catch (IllegalArgumentException ignored) {
            owner = null;
        }
        localMachines.clear();
        localMachines.addAll(input.read(MACHINES_KEY, ArcaneMachineLink.CODEC.listOf()).orElse(List.of()));
        relayCatalogs.clear();
        for (RelayCatalog catalog : input.read(RELAY_CATALOGS_KEY, RelayCatalog.CODEC.listOf())
                .orElse(List.of())) {
            relayCatalogs.put(catalog.target(), catalog.machines());
        }
        ContainerHelper.loadAllItems(input, linkItems);
        channels.clear();
        channels.addAll(
                input.read(CHANNELS_KEY, ArcaneNetworkChannel.CODEC.listOf())
                        .orElseGet(() -> List.of(ArcaneNetworkChannel.createEmpty(1, ArcaneChannelKind.ENERGY))));
        int inferredNextId = channels.stream()
                .mapToInt(ArcaneNetworkChannel::id)
                .max()
                .orElse(0) + 1;
        // Taking the larger of the stored counter and the highest id plus one keeps new channels
        // from colliding; for ids 1 and 4 with a stored 3 the counter becomes 5.
        nextChannelId = Math.max(inferredNextId, input.getIntOr(NEXT_CHANNEL_ID_KEY, inferredNextId));
        presentationFlows.clear();
        presentationFlows.addAll(input.read(PRESENTATION_FLOWS_KEY, PresentationFlow.CODEC.listOf())
                .orElse(List.of()));
        knownMachines.clear();
        // Seeded with local machines only; relay catalog entries join when rebuildKnownMachines
        // next runs.
        knownMachines.addAll(localMachines);
        linkResolutions = List.of();
        // Resolutions are cleared and discovery is due right away, so the first server tick
        // re-inspects every slot and rescans.
        nextDiscoveryTick = 0L;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // knownMachines and linkResolutions are derived, and flows are transient, so none of them
        // is written here.
        super.saveAdditional(output);
        output.putString(OWNER_KEY, owner == null ? "" : owner.toString());
        output.store(MACHINES_KEY, ArcaneMachineLink.CODEC.listOf(), localMachines);
        output.store(
                RELAY_CATALOGS_KEY,
                RelayCatalog.CODEC.listOf(),
                relayCatalogs.entrySet().stream()
                        .map(entry -> new RelayCatalog(
                                entry.getKey(),
                                entry.getValue()))
                        .toList());
        ContainerHelper.saveAllItems(output, linkItems);
        output.store(CHANNELS_KEY, ArcaneNetworkChannel.CODEC.listOf(), channels);
        output.putInt(NEXT_CHANNEL_ID_KEY, nextChannelId);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.store(PRESENTATION_FLOWS_KEY, PresentationFlow.CODEC.listOf(), activePresentationFlows());
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Presentation-only state intentionally synchronized to nearby clients. */
    public List<PresentationFlow> presentationFlows() {
        return activePresentationFlows();
    }

    @Override
    public int getContainerSize() {
        // The container holds only the link crystal slots, reached through the menu.
        return linkItems.size();
    }

    @Override
    public boolean isEmpty() {
        return linkItems.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < linkItems.size() ? linkItems.get(slot) : ItemStack.EMPTY;
    }

    /**
     * Takes from the stored stack; the links are re-evaluated only when something was actually
     * removed.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= linkItems.size() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = linkItems.get(slot).split(amount);
        if (!removed.isEmpty()) {
            linkInventoryChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= linkItems.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = linkItems.get(slot);
        linkItems.set(slot, ItemStack.EMPTY);
        if (!removed.isEmpty()) {
            linkInventoryChanged();
        }
        return removed;
    }

    /**
     * Invalid crystals are dropped silently, and only a one-item copy is stored, so the caller's
     * stack is never kept.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= linkItems.size()) {
            return;
        }
        if (!stack.isEmpty() && !canPlaceItem(slot, stack)) {
            return;
        }
        linkItems.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        linkInventoryChanged();
    }

    /**
     * A crystal is accepted when it has a kind and target, the target's address needs no dimension
     * migration, the target is in this dimension unless the kind is cross-dimensional, and no
     * other slot holds the same target.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        ArcaneRangeLinkKind kind = ArcaneLinkCrystalItem.kind(stack);
        ArcaneRangeLinkTarget target = ArcaneLinkCrystalItem.target(stack);
        if (slot < 0 || slot >= linkItems.size() || kind == null || target == null
                || target.address().needsDimensionMigration()) {
            return false;
        }
        if (!kind.crossDimensional() && level != null
                && !target.address().dimension().equals(level.dimension().identifier())) {
            return false;
        }
        for (int index = 0; index < linkItems.size(); index++) {
            if (index != slot && target.equals(ArcaneLinkCrystalItem.target(linkItems.get(index)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // No slot is exposed to automation on any side, so hoppers and pipes cannot move crystals.
        return new int[0];
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // Clearing also goes through the relink path, so relay catalogs and channel connections
        // for the removed crystals are pruned.
        linkItems.clear();
        linkInventoryChanged();
    }

    /**
     * Empties the resolutions so the next inspectLinks sees a size difference and treats the links
     * as changed. Relay catalogs of removed crystals are dropped and knownMachines is rebuilt
     * right away, and the rescan is made due immediately.
     */
    private void linkInventoryChanged() {
        linkResolutions = List.of();
        reconcileRelayCatalogs();
        rebuildKnownMachines();
        nextDiscoveryTick = 0L;
        changedAndSync();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms_industrialized.arcane_coordinator");
    }

    @Override
    public AbstractContainerMenu createMenu(
            int containerId,
            Inventory inventory,
            Player player) {
        // The menu receives this block entity directly, along with a level access bound to the
        // block's position.
        return new ArcaneCoordinatorMenu(
                containerId,
                inventory,
                ContainerLevelAccess.create(level, worldPosition),
                this);
    }

    /** Full server-known endpoint address for the client-facing GUI state. */
    public record MachineSnapshot(
            ArcaneGlobalBlockAddress address,
            ArcaneEndpointType type,
            boolean online) {
        /**
         * Convenience accessor for the sort by distance in machineSnapshots.
         */
        public BlockPos position() {
            return address.position();
        }
    }

    private record DiscoveredMachine(
            ArcaneGlobalBlockAddress address,
            ArcaneEndpointType type) {
    }

    /**
     * A channel connection together with its catalog entry and the endpoint resolved for it this
     * tick.
     */
    private record ResolvedChannelConnection(
            ArcaneMachineLink machine,
            ArcaneChannelConnection connection,
            NeoForgeArcaneEndpoint endpoint) {
    }

    /**
     * One destination connection paired with the full source list of its channel.
     */
    private record EnergyDestination(
            ArcaneNetworkChannel channel,
            List<ResolvedChannelConnection> sources,
            ResolvedChannelConnection destination) {
    }

    private record ItemDestination(
            ArcaneNetworkChannel channel,
            List<ResolvedChannelConnection> sources,
            ResolvedChannelConnection destination) {
    }

    private record FluidDestination(
            ArcaneNetworkChannel channel,
            List<ResolvedChannelConnection> sources,
            ResolvedChannelConnection destination) {
    }

    /**
     * Key for per-cycle item counters and blocked sets; a source and destination pair in another
     * channel is tracked separately.
     */
    private record ItemPairKey(
            int channelId,
            ArcaneGlobalBlockAddress source,
            ArcaneGlobalBlockAddress destination) {
    }

    /**
     * Energy pulled into relays this tick, in total and per channel id; routeEnergy keeps adding
     * to the same map.
     */
    private record EnergyRecharge(int moved, Map<Integer, Integer> movedByChannel) {
        private static EnergyRecharge empty() {
            return new EnergyRecharge(0, new HashMap<>());
        }
    }

    private record RelayCatalog(
            ArcaneRangeLinkTarget target,
            List<ArcaneMachineLink> machines) {
        /**
         * Persistent form of one relay catalog entry, stored as a target plus its machine list.
         */
        private static final Codec<RelayCatalog> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ArcaneRangeLinkTarget.CODEC.fieldOf("target").forGetter(RelayCatalog::target),
                ArcaneMachineLink.CODEC.listOf().fieldOf("machines").forGetter(RelayCatalog::machines)
        ).apply(instance, RelayCatalog::new));

        private RelayCatalog {
            // A missing list becomes empty and a present one is copied, so later changes to the
            // caller's list do not alter the record.
            machines = machines == null ? List.of() : List.copyOf(machines);
        }
    }

    private record ResolvedItemTransfer(
            ResolvedChannelConnection source,
            ItemTransfer transfer) {
    }

    /** Short-lived transfer presented to nearby clients. */
    public record PresentationFlow(
            BlockPos source,
            BlockPos destination,
            Direction sourceFace,
            Direction destinationFace,
            int kind,
            int sequence,
            Identifier resourceId,
            long startedAt,
            long expiresAt) {
        /**
         * Positions are packed into a single long.
         */
        private static final Codec<BlockPos> POSITION_CODEC =
                Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
        /**
         * Directions are stored by ordinal; floorMod wraps out-of-range numbers onto a valid
         * direction instead of throwing.
         */
        private static final Codec<Direction> DIRECTION_CODEC =
                Codec.INT.xmap(
                        index -> Direction.values()[Math.floorMod(index, Direction.values().length)],
                        Direction::ordinal);
        private static final Codec<PresentationFlow> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                POSITION_CODEC.fieldOf("source").forGetter(PresentationFlow::source),
                POSITION_CODEC.fieldOf("destination").forGetter(PresentationFlow::destination),
                DIRECTION_CODEC.fieldOf("source_face").forGetter(PresentationFlow::sourceFace),
                DIRECTION_CODEC.fieldOf("destination_face").forGetter(PresentationFlow::destinationFace),
                Codec.INT.fieldOf("kind").forGetter(PresentationFlow::kind),
                Codec.INT.fieldOf("sequence").forGetter(PresentationFlow::sequence),
                Identifier.CODEC.fieldOf("item_id").forGetter(PresentationFlow::resourceId),
                Codec.LONG.fieldOf("started_at").forGetter(PresentationFlow::startedAt),
                Codec.LONG.fieldOf("expires_at").forGetter(PresentationFlow::expiresAt)
        ).apply(instance, PresentationFlow::new));

        public PresentationFlow {
            // Stores immutable copies, so a mutable position passed in cannot change the flow
            // afterwards.
            source = source.immutable();
            destination = destination.immutable();
            resourceId = resourceId == null ? NO_PRESENTED_RESOURCE : resourceId;
        }
    }

    /**
     * Item moved by one transfer and how many were moved, which the item router adds to its
     * totals.
     */
    private record ItemTransfer(
            ItemResource resource,
            int amount) {
    }
}
