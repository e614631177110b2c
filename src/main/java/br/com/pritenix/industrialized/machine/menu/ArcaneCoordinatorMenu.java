/*
 * Backs the screen of an arcane coordinator block: nine crystal slots, the player's inventory, and
 * 224 synced integers that describe the coordinator's machines, channels, filters, scopes and
 * links. The client builds it with no block entity, so it gets a plain nine-slot container and a
 * data array that only receives synced values. The server builds it with the block entity, and
 * each data read is computed live by CoordinatorData from the current selection. Button clicks go
 * through clickMenuButton, which decodes the id, changes the selection or calls the coordinator,
 * and then reloads the cached machine and channel lists. Those lists are cached per game tick so
 * that the many data reads in one sync do not rebuild them.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.MachineConnectionMode;
import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelConnection;
import br.com.pritenix.industrialized.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCoordinatorTuning;
import br.com.pritenix.industrialized.machine.arcane.ArcaneGlobalBlockAddress;
import br.com.pritenix.industrialized.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneCoordinatorBlockEntity.MachineSnapshot;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorMenu extends AbstractContainerMenu {
	/**
	 * Button ids sent through clickMenuButton. Single ids name one action. Ids ending in _START or
	 * _BASE open a numeric range that is decoded by subtracting the start value.
	 */
	public static final int REFRESH = 1;
	public static final int MACHINE_PREVIOUS = 2;
	public static final int MACHINE_NEXT = 3;
	/**
	 * Machine row buttons are ids 10 to 17, one for each of the eight visible machine rows.
	 */
	public static final int MACHINE_ROW_START = 10;
	public static final int CYCLE_CONNECTION = 21;
	public static final int CYCLE_CONNECTION_FACE = 22;
	public static final int CHANNEL_PREVIOUS = 30;
	public static final int CHANNEL_NEXT = 31;
	/**
	 * Channel row buttons are ids 40 to 44, one for each of the five visible channel rows on the
	 * current channel page.
	 */
	public static final int CHANNEL_ROW_START = 40;
	public static final int CREATE_ENERGY_CHANNEL = 50;
	public static final int CREATE_ITEM_CHANNEL = 51;
	public static final int DELETE_CHANNEL = 52;
	public static final int TOGGLE_CHANNEL = 53;
	public static final int MACHINE_FILTER_MODE = 54;
	public static final int MACHINE_PRIORITY_DOWN = 55;
	public static final int MACHINE_PRIORITY_UP = 56;
	public static final int CHANNEL_ENERGY_LIMIT_DOWN = 57;
	public static final int CHANNEL_ENERGY_LIMIT_UP = 58;
	public static final int CHANNEL_ITEM_TRANSFER_MODE = 59;
	/**
	 * Filter slot buttons begin at id 60 and run for ArcaneChannelConnection.FILTER_SLOT_COUNT
	 * ids. The slot number is id minus 60.
	 */
	public static final int MACHINE_FILTER_SLOT_START = 60;
	public static final int CREATE_FLUID_CHANNEL = 78;
	public static final int CHANNEL_FLUID_LIMIT_DOWN = 79;
	public static final int CHANNEL_FLUID_LIMIT_UP = 80;
	/**
	 * Sets the energy limit directly: the id is 1000 plus the limit. The base itself is excluded,
	 * so the smallest value that can be sent is 1. For example, id 1250 requests a limit of 250,
	 * provided the tuning maximum allows it.
	 */
	public static final int CHANNEL_ENERGY_LIMIT_SET_BASE = 1000;
	/**
	 * Sets the fluid limit directly: the id is 200_000 plus the limit. clickMenuButton tests this
	 * range before the energy range, so a large id that would fit both is treated as a fluid
	 * limit.
	 */
	public static final int CHANNEL_FLUID_LIMIT_SET_BASE = 200_000;
	/**
	 * Scope buttons are ids 300 to 309, and the scope number is id minus 300. DATA_SCOPE_MASK uses
	 * one bit for each of these ten scopes.
	 */
	public static final int SCOPE_BUTTON_START = 300;
	/**
	 * Ids 400 to 499 jump straight to a channel page, id minus 400, limited to the last existing
	 * page.
	 */
	public static final int CHANNEL_PAGE_START = 400;
	public static final int CHANNEL_PAGE_BUTTONS = 100;
	/**
	 * Grid buttons are ids 500 to 539, one for each cell of an 8 by 5 grid of machine rows and
	 * channel columns. For cell = id minus 500, the machine row is cell / 5 and the channel column
	 * is cell % 5. For example, id 517 selects machine row 3 and channel column 2.
	 */
	public static final int GRID_CELL_START = 500;
	/**
	 * These two values serve both as button ids and as the stored configurationPage. Any other
	 * value is normalized to PAGE_NETWORK.
	 */
	public static final int PAGE_NETWORK = 90;
	public static final int PAGE_RELAYS = 91;
	public static final int MACHINE_ROWS = 8;
	public static final int CHANNEL_ROWS = 5;
	/**
	 * Link slot i sits at x = 12 + column * 62 and y = 46 + row * 36. For example, slot 5 (row 1,
	 * column 2) is at (136, 82).
	 */
	public static final int LINK_SLOT_X = 12;
	public static final int LINK_SLOT_Y = 46;
	public static final int LINK_SLOT_PITCH = 62;
	public static final int LINK_SLOT_ROW_PITCH = 36;
	public static final int INVENTORY_X = 236;
	public static final int INVENTORY_Y = 150;
	/**
	 * Indices into the synced data array. Single values come first, followed by blocks of per-row
	 * values.
	 */
	public static final int DATA_MACHINE_PAGE = 0;
	public static final int DATA_MACHINE_PAGES = 1;
	public static final int DATA_CHANNEL_PAGE = 2;
	public static final int DATA_CHANNEL_PAGES = 3;
	public static final int DATA_CHANNEL_COUNT = 4;
	public static final int DATA_SELECTED_CHANNEL = 5;
	public static final int DATA_SELECTED_CHANNEL_PRESENT = 6;
	public static final int DATA_SELECTED_CHANNEL_ID = 7;
	public static final int DATA_SELECTED_CHANNEL_KIND = 8;
	public static final int DATA_SELECTED_CHANNEL_ACTIVE = 9;
	public static final int DATA_SELECTED_MACHINE_PRIORITY = 10;
	public static final int DATA_SELECTED_MACHINE_FILTER_MODE = 11;
	public static final int DATA_SELECTED_CHANNEL_ONLINE = 12;
	public static final int DATA_CAN_EDIT = 13;
	public static final int DATA_RANGE = 14;
	public static final int DATA_THROUGHPUT = 15;
	public static final int DATA_ITEM_INTERVAL = 16;
	public static final int DATA_IDENTIFIED = 17;
	public static final int DATA_ONLINE = 18;
	public static final int DATA_DISCOVERED = 19;
	public static final int DATA_ENERGY_MOVED = 20;
	public static final int DATA_ITEMS_MOVED = 21;
	public static final int DATA_SELECTED_MACHINE_PRESENT = 22;
	public static final int DATA_SELECTED_MACHINE_CONNECTED = 23;
	public static final int DATA_SELECTED_MACHINE_ONLINE = 24;
	public static final int DATA_SELECTED_MACHINE_TYPE = 25;
	public static final int DATA_SELECTED_MACHINE_CONNECTION = 26;
	public static final int DATA_SELECTED_MACHINE_X = 27;
	public static final int DATA_SELECTED_MACHINE_Y = 28;
	public static final int DATA_SELECTED_MACHINE_Z = 29;
	public static final int DATA_SELECTED_CHANNEL_ENERGY_LIMIT = 30;
	public static final int DATA_SELECTED_CHANNEL_ITEM_TRANSFER_MODE = 31;
	/**
	 * Machine row block: 8 rows of 9 fields, indices 32 to 103. It ends exactly where the channel
	 * block starts.
	 */
	public static final int MACHINE_DATA_START = 32;
	public static final int MACHINE_DATA_STRIDE = 9;
	/**
	 * Channel row block: 5 rows of 7 fields, indices 104 to 138. It ends exactly at
	 * FILTER_DATA_START.
	 */
	public static final int CHANNEL_DATA_START = 104;
	public static final int CHANNEL_DATA_STRIDE = 7;
	/**
	 * Filter block: indices 139 to 156, read as filter slot index minus 139 for the selected
	 * machine and channel.
	 */
	public static final int FILTER_DATA_START = 139;
	public static final int DATA_SELECTED_MACHINE_FACE = 157;
	public static final int DATA_SELECTED_CHANNEL_FLUID_LIMIT = 158;
	public static final int DATA_FLUIDS_MOVED = 159;
	public static final int DATA_SELECTED_SCOPE = 160;
	public static final int DATA_SCOPE_MASK = 161;
	/**
	 * Nine link state ordinals (162 to 170) followed by nine link energy values (171 to 179), one
	 * pair per link slot.
	 */
	public static final int DATA_LINK_STATE_START = 162;
	public static final int DATA_LINK_ENERGY_START = 171;
	public static final int DATA_RELAY_ENERGY = 180;
	public static final int DATA_RELAY_CAPACITY = 181;
	public static final int DATA_RELAY_RECHARGE = 182;
	public static final int DATA_RELAY_CONSUMPTION = 183;
	/**
	 * Grid block: 40 cells (184 to 223), laid out the same way as the grid buttons. It ends at
	 * DATA_COUNT, which is the size of both data implementations.
	 */
	public static final int GRID_DATA_START = 184;
	public static final int DATA_COUNT = 224;
	/**
	 * Menu slot ranges. The link slots are added first, so menu slots 0 to 8 are the link slots
	 * and 9 to 44 are the 36 player slots. quickMoveStack and linkSlotIndex depend on this order.
	 */
	public static final int LINK_START = 0;
	public static final int LINK_END = 9;
	private static final int PLAYER_START = 9;
	private static final int PLAYER_END = 45;
	/**
	 * A SimpleContainerData on the client that receives synced values, or a CoordinatorData on the
	 * server that computes each value when it is read.
	 */
	private final ContainerData data;
	private final ContainerLevelAccess access;
	/**
	 * Null on the client. Every server-only path checks this before calling the coordinator.
	 */
	@Nullable
	private final ArcaneCoordinatorBlockEntity coordinator;
	private final Player viewer;
	/**
	 * The coordinator itself on the server. On the client, a nine-slot SimpleContainer that
	 * mirrors it through slot syncing.
	 */
	private final Container linkContainer;
	/**
	 * Server-side view state: the visible pages, the chosen scope, the index of the selected
	 * channel in channelSnapshot (-1 when there are no channels), and the open configuration page.
	 * The client learns these values only through the data array.
	 */
	private int machinePage;
	private int channelPage;
	private int selectedScope;
	private int selectedChannel;
	private int configurationPage = PAGE_NETWORK;
	@Nullable
	private ArcaneGlobalBlockAddress selectedMachine;
	/**
	 * Game tick at which the snapshots were last loaded. Long.MIN_VALUE forces the next
	 * refreshSnapshots call to reload.
	 */
	private long snapshotTick = Long.MIN_VALUE;
	/**
	 * Cached results of coordinator.machineSnapshots and coordinator.channels. They are reloaded
	 * at most once per tick unless invalidated.
	 */
	private List<ArcaneCoordinatorBlockEntity.MachineSnapshot> machineSnapshot = List.of();
	private List<ArcaneNetworkChannel> channelSnapshot = List.of();

	/**
	 * Client-side constructor: it has no block entity, and its access is
	 * ContainerLevelAccess.NULL.
	 */
	public ArcaneCoordinatorMenu(int containerId, Inventory inventory) {
		this(containerId, inventory, ContainerLevelAccess.NULL, null);
	}

	/**
	 * The slots must be added in the order link slots, then player inventory, so that the LINK_
	 * and PLAYER_ index constants match.
	 */
	public ArcaneCoordinatorMenu(
		int containerId,
		Inventory inventory,
		ContainerLevelAccess access,
		@Nullable ArcaneCoordinatorBlockEntity coordinator
	) {
		super(TechnologyMenuTypes.ARCANE_COORDINATOR.get(), containerId);
		this.access = access;
		this.coordinator = coordinator;
		this.viewer = inventory.player;
		this.linkContainer = coordinator == null ? new SimpleContainer(9) : coordinator;
		this.data = coordinator == null ? new SimpleContainerData(DATA_COUNT) : new CoordinatorData();
		this.addLinkSlots();
		this.addPlayerInventory(inventory);
		// Checks that the chosen data source reports exactly DATA_COUNT values before they are
		// registered for syncing.
		this.checkContainerDataCount(this.data, DATA_COUNT);
		this.addDataSlots(this.data);
		if (coordinator != null) {
			// Asks the coordinator to rediscover machines when the screen opens on the server, so
			// the first lists sent reflect the current surroundings.
			coordinator.refreshDiscovery();
		}
	}

	private void addLinkSlots() {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Container slots are numbered row by row, 0 to 8. Because they are added first,
				// each one's menu index equals its container index.
				int slot = column + row * 3;
				this.addSlot(new LinkSlot(
					this.linkContainer,
					slot,
					LINK_SLOT_X + column * LINK_SLOT_PITCH,
					LINK_SLOT_Y + row * LINK_SLOT_ROW_PITCH
				));
			}
		}
	}

	private void addPlayerInventory(Inventory inventory) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Inventory indices 9 to 35 are the main inventory. They become menu slots 9 to 35
				// and are drawn in three rows of 18 pixels starting at (236, 150).
				this.addSlot(new Slot(
					inventory,
					column + row * 9 + 9,
					INVENTORY_X + column * 18,
					INVENTORY_Y + row * 18
				));
			}
		}
		// Hotbar inventory indices 0 to 8 become menu slots 36 to 44 and are drawn in one row at y
		// 208.
		for (int column = 0; column < 9; column++) {
			this.addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, 208));
		}
	}

	/**
	 * Used by the screen to read synced values. On the server this calls CoordinatorData.get,
	 * which computes the value live.
	 */
	public int data(final int index) {
		return this.data.get(index);
	}

	public int configurationPage() {
		return this.configurationPage;
	}

	/**
	 * Lets the client switch pages locally, alongside the button click sent to the server. Unknown
	 * values fall back to the network page.
	 */
	public void setClientConfigurationPage(final int page) {
		this.configurationPage = normalizedPage(page);
	}

	public int selectedScope() {
		return this.data.get(DATA_SELECTED_SCOPE);
	}

	/**
	 * Turns a synced ordinal back into the enum. A slot outside 0 to 8 gives EMPTY, and an ordinal
	 * outside the enum's range gives INVALID, so a bad value never throws.
	 */
	public ArcaneRangeLinkState linkState(final int slot) {
		if (slot < LINK_START || slot >= LINK_END) return ArcaneRangeLinkState.EMPTY;
		final int ordinal = this.data.get(DATA_LINK_STATE_START + slot);
		final ArcaneRangeLinkState[] values = ArcaneRangeLinkState.values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ArcaneRangeLinkState.INVALID;
	}

	/**
	 * Link energy for slot 0 to 8. Any other slot reads 0.
	 */
	public int linkEnergy(final int slot) {
		return slot < LINK_START || slot >= LINK_END ? 0 : this.data.get(DATA_LINK_ENERGY_START + slot);
	}

	/**
	 * Gives the link slot number (0 to 8) for a slot in this menu, or -1 for null, player slots
	 * and slots not in this menu.
	 */
	public int linkSlotIndex(@Nullable final Slot slot) {
		if (slot == null) {
			return -1;
		}
		final int menuSlot = this.slots.indexOf(slot);
		return menuSlot < LINK_START || menuSlot >= LINK_END ? -1 : menuSlot - LINK_START;
	}

	/**
	 * Handles a button id. Page buttons are checked first and work without a coordinator, so the
	 * client can run them too. Every other id needs the server-side coordinator. The snapshots are
	 * refreshed first so row, page and grid decoding use this tick's lists. The result reports
	 * whether the action was accepted.
	 */
	@Override
	public boolean clickMenuButton(final Player player, final int id) {
		if (isPageButton(id)) {
			this.configurationPage = normalizedPage(id);
			return true;
		}
		if (this.coordinator == null) {
			return false;
		}
		this.refreshSnapshots();
		boolean handled = true;
		if (id == REFRESH) {
			this.coordinator.refreshDiscovery();
		} else if (id >= SCOPE_BUTTON_START && id < SCOPE_BUTTON_START + 10) {
			final int requestedScope = id - SCOPE_BUTTON_START;
			if (this.coordinator.scopePresent(requestedScope)) {
				this.selectedScope = requestedScope;
				this.machinePage = 0;
				this.selectedMachine = null;
			} else {
				handled = false;
			}
		} else if (id == MACHINE_PREVIOUS) {
			this.machinePage = Math.max(0, this.machinePage - 1);
		} else if (id == MACHINE_NEXT) {
			// machinePages() is at least 1, so the upper bound is never below 0.
			this.machinePage = Math.min(this.machinePages() - 1, this.machinePage + 1);
		} else if (id >= MACHINE_ROW_START && id < MACHINE_ROW_START + MACHINE_ROWS) {
			// The row is relative to the current machine page. Clicking an empty row clears the
			// selection.
			final ArcaneCoordinatorBlockEntity.MachineSnapshot row = this.machineAtRow(id - MACHINE_ROW_START);
			this.selectedMachine = row == null ? null : row.address();
		} else if (id >= GRID_CELL_START && id < GRID_CELL_START + MACHINE_ROWS * CHANNEL_ROWS) {
			final int cell = id - GRID_CELL_START;
			final ArcaneCoordinatorBlockEntity.MachineSnapshot row = this.machineAtRow(cell / CHANNEL_ROWS);
			final int index = this.channelPage * CHANNEL_ROWS + cell % CHANNEL_ROWS;
			handled = row != null && index < this.channelSnapshot.size();
			if (handled) {
				this.selectedMachine = row.address();
				this.selectedChannel = index;
			}
		} else if (id == CYCLE_CONNECTION) {
			// Connection, face, filter and priority actions need a selected machine. The
			// coordinator receives the selected channel index and reports whether it applied the
			// change.
			handled = this.selectedMachine != null
				&& this.coordinator.cycleChannelConnection(player, this.selectedChannel, this.selectedMachine);
		} else if (id == CYCLE_CONNECTION_FACE) {
			handled = this.selectedMachine != null
				&& this.coordinator.cycleChannelFace(player, this.selectedChannel, this.selectedMachine);
		} else if (id == CHANNEL_PREVIOUS) {
			this.channelPage = Math.max(0, this.channelPage - 1);
		} else if (id == CHANNEL_NEXT) {
			this.channelPage = Math.min(this.channelPages() - 1, this.channelPage + 1);
		} else if (id >= CHANNEL_PAGE_START && id < CHANNEL_PAGE_START + CHANNEL_PAGE_BUTTONS) {
			// The id is at least 400, so the result is not negative. Requests beyond the last page
			// land on the last page.
			this.channelPage = Math.min(this.channelPages() - 1, id - CHANNEL_PAGE_START);
		} else if (id >= CHANNEL_ROW_START && id < CHANNEL_ROW_START + CHANNEL_ROWS) {
			// Rows past the end of the channel list leave the selection unchanged, but the click
			// still counts as handled.
			final int index = this.channelPage * CHANNEL_ROWS + id - CHANNEL_ROW_START;
			if (index < this.channelSnapshot.size()) {
				this.selectedChannel = index;
			}
		} else if (id == CREATE_ENERGY_CHANNEL) {
			// After a successful create, the selection moves to the last channel in the
			// coordinator's list, assuming the new channel is appended there.
			handled = this.coordinator.createChannel(player, ArcaneChannelKind.ENERGY);
			if (handled) {
				this.selectNewestChannel();
			}
		} else if (id == CREATE_ITEM_CHANNEL) {
			handled = this.coordinator.createChannel(player, ArcaneChannelKind.ITEMS);
			if (handled) {
				this.selectNewestChannel();
			}
		} else if (id == CREATE_FLUID_CHANNEL) {
			handled = this.coordinator.createChannel(player, ArcaneChannelKind.FLUIDS);
			if (handled) {
				this.selectNewestChannel();
			}
		} else if (id == DELETE_CHANNEL) {
			// After a delete, the selection is pulled back onto the shortened list. If no channels
			// remain, it becomes -1.
			handled = this.coordinator.deleteChannel(player, this.selectedChannel);
			if (handled) {
				final int remaining = this.coordinator.channels().size();
				this.selectedChannel = Math.min(this.selectedChannel, remaining - 1);
			}
		} else if (id == TOGGLE_CHANNEL) {
			handled = this.coordinator.toggleChannel(player, this.selectedChannel);
		} else if (id == MACHINE_FILTER_MODE) {
			handled = this.selectedMachine != null
				&& this.coordinator.toggleMachineFilterMode(player, this.selectedChannel, this.selectedMachine);
		} else if (id >= MACHINE_FILTER_SLOT_START && id < MACHINE_FILTER_SLOT_START + ArcaneChannelConnection.FILTER_SLOT_COUNT) {
			// The filter comes from the stack the player is holding on the cursor. Fluid channels
			// read a fluid filter from it and all other kinds read an item filter. If no filter
			// can be made from the stack, nothing is set.
			final ArcaneNetworkChannel selected = this.selectedChannel();
			final String filter = selected != null && selected.kind() == ArcaneChannelKind.FLUIDS
				? ArcaneCoordinatorBlockEntity.fluidFilter(this.getCarried())
				: ArcaneCoordinatorBlockEntity.itemFilter(this.getCarried());
			handled = filter != null
				&& this.selectedMachine != null
				&& this.coordinator.setMachineFilter(player, this.selectedChannel, this.selectedMachine, id - MACHINE_FILTER_SLOT_START, filter);
		} else if (id == MACHINE_PRIORITY_DOWN) {
			handled = this.selectedMachine != null && this.coordinator.changeMachinePriority(player, this.selectedChannel, this.selectedMachine, -1);
		} else if (id == MACHINE_PRIORITY_UP) {
			handled = this.selectedMachine != null && this.coordinator.changeMachinePriority(player, this.selectedChannel, this.selectedMachine, 1);
		} else if (id == CHANNEL_ENERGY_LIMIT_DOWN) {
			handled = this.coordinator.changeChannelEnergyLimit(player, this.selectedChannel, -1);
		} else if (id == CHANNEL_ENERGY_LIMIT_UP) {
			handled = this.coordinator.changeChannelEnergyLimit(player, this.selectedChannel, 1);
		} else if (id == CHANNEL_ITEM_TRANSFER_MODE) {
			handled = this.coordinator.toggleChannelItemTransferMode(player, this.selectedChannel);
		} else if (id == CHANNEL_FLUID_LIMIT_DOWN) {
			handled = this.coordinator.changeChannelFluidLimit(player, this.selectedChannel, -1);
		} else if (id == CHANNEL_FLUID_LIMIT_UP) {
			handled = this.coordinator.changeChannelFluidLimit(player, this.selectedChannel, 1);
		} else if (id > CHANNEL_FLUID_LIMIT_SET_BASE && id <= CHANNEL_FLUID_LIMIT_SET_BASE + ArcaneCoordinatorTuning.MAX_CHANNEL_FLUID_LIMIT) {
			handled = this.coordinator.setChannelFluidLimit(player, this.selectedChannel, id - CHANNEL_FLUID_LIMIT_SET_BASE);
		} else if (id > CHANNEL_ENERGY_LIMIT_SET_BASE && id <= CHANNEL_ENERGY_LIMIT_SET_BASE + ArcaneCoordinatorTuning.MAX_CHANNEL_ENERGY_LIMIT) {
			handled = this.coordinator.setChannelEnergyLimit(player, this.selectedChannel, id - CHANNEL_ENERGY_LIMIT_SET_BASE);
		} else {
			handled = false;
		}
		// Actions may change the coordinator's lists within the same tick, so the per-tick cache
		// is discarded and rebuilt. Pages and selection are then clamped to the new sizes.
		this.invalidateSnapshots();
		this.clampState();
		return handled;
	}

	/**
	 * Only the two page ids count as page buttons. Any other value falls through to the
	 * coordinator actions.
	 */
	private static boolean isPageButton(final int page) {
		return page == PAGE_NETWORK || page == PAGE_RELAYS;
	}

	private static int normalizedPage(final int page) {
		return isPageButton(page) ? page : PAGE_NETWORK;
	}

	/**
	 * Selects the last channel and shows its page. For example, with 7 channels the selection
	 * becomes index 6 on page 1. With no channels it stays 0 until clampState sets it to -1.
	 */
	private void selectNewestChannel() {
		this.selectedChannel = Math.max(0, this.coordinator.channels().size() - 1);
		this.channelPage = this.selectedChannel / CHANNEL_ROWS;
	}

	/**
	 * Ceiling division with a minimum of 1. For example, 17 machines give (17 + 7) / 8 = 3 pages,
	 * and 0 machines still give 1 page.
	 */
	private int machinePages() {
		return Math.max(1, (this.machineSnapshot.size() + MACHINE_ROWS - 1) / MACHINE_ROWS);
	}

	/**
	 * Same ceiling division over 5 channel rows. For example, 11 channels give 3 pages.
	 */
	private int channelPages() {
		return Math.max(1, (this.channelSnapshot.size() + CHANNEL_ROWS - 1) / CHANNEL_ROWS);
	}

	/**
	 * Keeps both pages inside 0 to pages minus 1, and keeps the channel selection inside the list,
	 * or -1 when the list is empty. Run after every reload, since list sizes can shrink.
	 */
	private void clampState() {
		this.machinePage = Math.max(0, Math.min(this.machinePage, this.machinePages() - 1));
		this.channelPage = Math.max(0, Math.min(this.channelPage, this.channelPages() - 1));
		this.selectedChannel = this.channelSnapshot.isEmpty()
			? -1
			: Math.max(0, Math.min(this.selectedChannel, this.channelSnapshot.size() - 1));
	}

	/**
	 * Returns the machine shown in a given row of the current page, or null past the end of the
	 * list. This is used by both buttons and data.
	 */
	@Nullable
	private ArcaneCoordinatorBlockEntity.MachineSnapshot machineAtRow(final int row) {
		final int index = this.machinePage * MACHINE_ROWS + row;
		return index >= 0 && index < this.machineSnapshot.size() ? this.machineSnapshot.get(index) : null;
	}

	@Nullable
	private ArcaneNetworkChannel channelAtRow(final int row) {
		final int index = this.channelPage * CHANNEL_ROWS + row;
		return index >= 0 && index < this.channelSnapshot.size() ? this.channelSnapshot.get(index) : null;
	}

	@Nullable
	private ArcaneCoordinatorBlockEntity.MachineSnapshot selectedMachine() {
		if (this.selectedMachine == null) {
			return null;
		}
		return this.machineSnapshot.stream()
			.filter(snapshot -> snapshot.address().equals(this.selectedMachine))
			.findFirst()
			.orElse(null);
	}

	@Nullable
	private ArcaneNetworkChannel selectedChannel() {
		return this.selectedChannel >= 0 && this.selectedChannel < this.channelSnapshot.size()
			? this.channelSnapshot.get(this.selectedChannel)
			: null;
	}

	/**
	 * Reloads the lists at most once per game tick. When the block entity has no level, the tick
	 * is always 0, so the lists load once and are reloaded only through invalidateSnapshots. A
	 * selected scope that has disappeared falls back to scope 0 and clears the machine selection
	 * before the lists are fetched.
	 */
	private void refreshSnapshots() {
		if (this.coordinator == null) {
			return;
		}
		final long tick = this.coordinator.getLevel() == null ? 0L : this.coordinator.getLevel().getGameTime();
		if (this.snapshotTick == tick) {
			return;
		}
		if (!this.coordinator.scopePresent(this.selectedScope)) {
			this.selectedScope = 0;
			this.selectedMachine = null;
			this.machinePage = 0;
		}
		this.machineSnapshot = this.coordinator.machineSnapshots(this.selectedScope);
		this.channelSnapshot = this.coordinator.channels();
		this.snapshotTick = tick;
		this.clampState();
	}

	/**
	 * Resets the tick marker so the following refresh cannot hit the cache, then reloads right
	 * away.
	 */
	private void invalidateSnapshots() {
		this.snapshotTick = Long.MIN_VALUE;
		this.refreshSnapshots();
	}

	@Override
	public boolean stillValid(final Player player) {
		return stillValid(this.access, player, TechnologyBlocks.ARCANE_COORDINATOR.get());
	}

	/**
	 * Shift-click moves stacks only while the relays page is open. A link slot's stack goes to the
	 * player slots 9 to 44. A player stack goes to the link slots only if it is a bound link
	 * crystal. Returning a copy of the original tells the caller to try again, and EMPTY stops the
	 * loop.
	 */
	@Override
	public ItemStack quickMoveStack(final Player player, final int slotIndex) {
		if (slotIndex < 0 || slotIndex >= this.slots.size()) {
			return ItemStack.EMPTY;
		}
		final Slot slot = this.slots.get(slotIndex);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		final ItemStack source = slot.getItem();
		final ItemStack original = source.copy();
		final boolean moved;
		if (slotIndex >= LINK_START && slotIndex < LINK_END) {
			if (this.configurationPage != PAGE_RELAYS) {
				return ItemStack.EMPTY;
			}
			// The main inventory and hotbar form one target range, so a crystal leaves in slot
			// order with no hotbar preference.
			moved = this.moveItemStackTo(source, PLAYER_START, PLAYER_END, false);
		} else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_END) {
			moved = this.configurationPage == PAGE_RELAYS
				&& ArcaneLinkCrystalItem.isBound(source)
				&& this.moveItemStackTo(source, LINK_START, LINK_END, false);
		} else {
			return ItemStack.EMPTY;
		}
		if (!moved) {
			return ItemStack.EMPTY;
		}
		// A fully moved stack is cleared through setByPlayer. A partly moved stack only marks the
		// slot as changed, since its contents were already reduced in place.
		if (source.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return original;
	}

	/**
	 * Server-side data source. Nothing is stored: each get call refreshes the cached lists (cheap
	 * after the first call in a tick) and computes one value from the coordinator and the current
	 * selection. When nothing is selected, fixed defaults are returned, such as priority 5, kind
	 * -1 and face FRONT.
	 */
	private final class CoordinatorData implements ContainerData {
		@Override
		public int get(final int index) {
			ArcaneCoordinatorMenu.this.refreshSnapshots();
			final MachineSnapshot machine = ArcaneCoordinatorMenu.this.selectedMachine();
			final ArcaneNetworkChannel channel = ArcaneCoordinatorMenu.this.selectedChannel();
			if (index == DATA_MACHINE_PAGE) {
				return ArcaneCoordinatorMenu.this.machinePage;
			}
			if (index == DATA_MACHINE_PAGES) {
				return ArcaneCoordinatorMenu.this.machinePages();
			}
			if (index == DATA_CHANNEL_PAGE) {
				return ArcaneCoordinatorMenu.this.channelPage;
			}
			if (index == DATA_CHANNEL_PAGES) {
				return ArcaneCoordinatorMenu.this.channelPages();
			}
			if (index == DATA_CHANNEL_COUNT) {
				return ArcaneCoordinatorMenu.this.channelSnapshot.size();
			}
			if (index == DATA_SELECTED_CHANNEL) {
				return ArcaneCoordinatorMenu.this.selectedChannel;
			}
			if (index == DATA_SELECTED_CHANNEL_PRESENT) {
				return channel == null ? 0 : 1;
			}
			if (index == DATA_SELECTED_CHANNEL_ID) {
				return channel == null ? 0 : channel.id();
			}
			if (index == DATA_SELECTED_CHANNEL_KIND) {
				return channel == null ? -1 : channel.kind().ordinal();
			}
			if (index == DATA_SELECTED_CHANNEL_ACTIVE) {
				return channel != null && channel.active() ? 1 : 0;
			}
			if (index == DATA_SELECTED_MACHINE_PRIORITY) {
				// Priority is read for the selected channel and machine, and shows 5 when no
				// machine is selected.
				return machine == null ? 5 : ArcaneCoordinatorMenu.this.coordinator.channelPriority(ArcaneCoordinatorMenu.this.selectedChannel, machine.address());
			}
			// Fluid channels report the fluid filter mode and every other kind reports the item
			// filter mode. Both are sent as an enum ordinal, or 0 without a machine.
			if (index == DATA_SELECTED_MACHINE_FILTER_MODE) {
				return machine == null
					? 0
					: (channel != null && channel.kind() == ArcaneChannelKind.FLUIDS
						? ArcaneCoordinatorMenu.this.coordinator.channelFluidFilterMode(ArcaneCoordinatorMenu.this.selectedChannel, machine.address())
						: ArcaneCoordinatorMenu.this.coordinator.channelItemFilterMode(ArcaneCoordinatorMenu.this.selectedChannel, machine.address())).ordinal();
			}
			if (index == DATA_SELECTED_CHANNEL_ONLINE) {
				return channel != null && ArcaneCoordinatorMenu.this.coordinator.channelOnline(channel) ? 1 : 0;
			}
			if (index == DATA_CAN_EDIT) {
				return ArcaneCoordinatorMenu.this.coordinator.canEdit(ArcaneCoordinatorMenu.this.viewer) ? 1 : 0;
			}
			if (index == DATA_RANGE) {
				return ArcaneCoordinatorTuning.DISCOVERY_RANGE;
			}
			if (index == DATA_THROUGHPUT) {
				return ArcaneCoordinatorTuning.ENERGY_THROUGHPUT_PER_TICK;
			}
			if (index == DATA_ITEM_INTERVAL) {
				return ArcaneCoordinatorTuning.ITEM_TRANSFER_INTERVAL_TICKS;
			}
			if (index == DATA_IDENTIFIED) {
				return ArcaneCoordinatorMenu.this.coordinator.identifiedMachineCount();
			}
			if (index == DATA_ONLINE) {
				return ArcaneCoordinatorMenu.this.coordinator.onlineIdentifiedMachineCount();
			}
			if (index == DATA_DISCOVERED) {
				return ArcaneCoordinatorMenu.this.coordinator.discoveredCount();
			}
			if (index == DATA_ENERGY_MOVED) {
				return ArcaneCoordinatorMenu.this.coordinator.lastEnergyMoved();
			}
			if (index == DATA_ITEMS_MOVED) {
				return ArcaneCoordinatorMenu.this.coordinator.lastItemsMoved();
			}
			if (index == DATA_FLUIDS_MOVED) {
				return ArcaneCoordinatorMenu.this.coordinator.lastFluidsMoved();
			}
			if (index == DATA_SELECTED_MACHINE_PRESENT) {
				return machine == null ? 0 : 1;
			}
			if (index == DATA_SELECTED_MACHINE_CONNECTED) {
				return machine != null && ArcaneCoordinatorMenu.this.coordinator.channelMode(ArcaneCoordinatorMenu.this.selectedChannel, machine.address()) != MachineConnectionMode.DISABLED ? 1 : 0;
			}
			if (index == DATA_SELECTED_MACHINE_ONLINE) {
				return machine != null && machine.online() ? 1 : 0;
			}
			if (index == DATA_SELECTED_MACHINE_TYPE) {
				return machine == null ? -1 : machine.type().ordinal();
			}
			if (index == DATA_SELECTED_MACHINE_CONNECTION) {
				return machine == null
					? 0
					: ArcaneCoordinatorMenu.this.coordinator.channelMode(ArcaneCoordinatorMenu.this.selectedChannel, machine.address()).ordinal();
			}
			if (index == DATA_SELECTED_MACHINE_X) {
				return machine == null ? 0 : machine.position().getX();
			}
			if (index == DATA_SELECTED_MACHINE_Y) {
				return machine == null ? 0 : machine.position().getY();
			}
			if (index == DATA_SELECTED_MACHINE_Z) {
				return machine == null ? 0 : machine.position().getZ();
			}
			if (index == DATA_SELECTED_CHANNEL_ENERGY_LIMIT) {
				return channel == null ? ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT : channel.energyTransferLimit();
			}
			if (index == DATA_SELECTED_CHANNEL_ITEM_TRANSFER_MODE) {
				return channel == null
					? 0
					: channel.itemTransferMode().ordinal();
			}
			if (index == DATA_SELECTED_CHANNEL_FLUID_LIMIT) {
				return channel == null ? ArcaneCoordinatorTuning.DEFAULT_CHANNEL_FLUID_LIMIT : channel.fluidTransferLimit();
			}
			// Machine row block. For example, index 50 gives offset 18, which is row 2, field 0.
			// Rows past the end of the list read 0 for every field, so field 0 also acts as the
			// row's presence flag.
			if (index >= MACHINE_DATA_START && index < CHANNEL_DATA_START) {
				final int offset = index - MACHINE_DATA_START;
				final MachineSnapshot row = ArcaneCoordinatorMenu.this.machineAtRow(offset / MACHINE_DATA_STRIDE);
				return row == null ? 0 : this.machineValue(row, offset % MACHINE_DATA_STRIDE);
			}
			// Channel row block. For example, index 120 gives offset 16, which is row 2, field 2
			// (that channel's kind ordinal).
			if (index >= CHANNEL_DATA_START && index < FILTER_DATA_START) {
				final int offset = index - CHANNEL_DATA_START;
				final ArcaneNetworkChannel row = ArcaneCoordinatorMenu.this.channelAtRow(offset / CHANNEL_DATA_STRIDE);
				return row == null ? 0 : this.channelValue(row, offset % CHANNEL_DATA_STRIDE);
			}
			// Grid block, decoded the same way as the grid buttons. For example, index 200 gives
			// cell 16, which is machine row 3 and channel column 1. It holds the connection mode
			// ordinal, or -1 where the cell has no machine or no channel.
			if (index >= GRID_DATA_START && index < DATA_COUNT) {
				final int cell = index - GRID_DATA_START;
				final MachineSnapshot row = ArcaneCoordinatorMenu.this.machineAtRow(cell / CHANNEL_ROWS);
				final int channelIndex = ArcaneCoordinatorMenu.this.channelPage * CHANNEL_ROWS + cell % CHANNEL_ROWS;
				return row == null || channelIndex >= ArcaneCoordinatorMenu.this.channelSnapshot.size()
					? -1
					: ArcaneCoordinatorMenu.this.coordinator.channelMode(channelIndex, row.address()).ordinal();
			}
			// Filter block. It reads -1 without a selected machine. Otherwise it returns the raw
			// id from the selected channel's fluid or item filter list, chosen by the channel kind
			// as for the filter mode.
			if (index >= FILTER_DATA_START && index < DATA_SELECTED_MACHINE_FACE) {
				final int slot = index - FILTER_DATA_START;
				if (machine == null) {
					return -1;
				}
				return channel != null && channel.kind() == ArcaneChannelKind.FLUIDS
					? ArcaneCoordinatorBlockEntity.rawFluidId(ArcaneCoordinatorMenu.this.coordinator.channelFluidFilters(ArcaneCoordinatorMenu.this.selectedChannel, machine.address()).get(slot))
					: ArcaneCoordinatorBlockEntity.rawItemId(ArcaneCoordinatorMenu.this.coordinator.channelItemFilters(ArcaneCoordinatorMenu.this.selectedChannel, machine.address()).get(slot));
			}
			if (index == DATA_SELECTED_MACHINE_FACE) {
				return machine == null
					? MachineRelativeFace.FRONT.ordinal()
					: ArcaneCoordinatorMenu.this.coordinator.channelFace(ArcaneCoordinatorMenu.this.selectedChannel, machine.address()).ordinal();
			}
			if (index == DATA_SELECTED_SCOPE) {
				return ArcaneCoordinatorMenu.this.selectedScope;
			}
			// Bit n is set when scope n (0 to 9) exists. For example, scopes 0 and 3 give a mask
			// of 9.
			if (index == DATA_SCOPE_MASK) {
				int mask = 0;
				for (int scope = 0; scope <= 9; scope++) {
					if (ArcaneCoordinatorMenu.this.coordinator.scopePresent(scope)) {
						mask |= 1 << scope;
					}
				}
				return mask;
			}
			// Link state and link energy come from the coordinator, indexed by link slot 0 to 8.
			if (index >= DATA_LINK_STATE_START && index < DATA_LINK_ENERGY_START) {
				return ArcaneCoordinatorMenu.this.coordinator.linkState(index - DATA_LINK_STATE_START).ordinal();
			}
			if (index >= DATA_LINK_ENERGY_START && index < DATA_RELAY_ENERGY) {
				return ArcaneCoordinatorMenu.this.coordinator.linkEnergy(index - DATA_LINK_ENERGY_START);
			}
			if (index == DATA_RELAY_ENERGY) return ArcaneCoordinatorMenu.this.coordinator.linkedRelayEnergy();
			if (index == DATA_RELAY_CAPACITY) return ArcaneCoordinatorMenu.this.coordinator.linkedRelayCapacity();
			if (index == DATA_RELAY_RECHARGE) return ArcaneCoordinatorMenu.this.coordinator.lastLinkRecharge();
			if (index == DATA_RELAY_CONSUMPTION) return ArcaneCoordinatorMenu.this.coordinator.lastLinkConsumption();
			// Reached only for indices outside 0 to 223, since every index inside that range is
			// handled above.
			return 0;
		}

		/**
		 * The nine fields of a machine row: presence, x, y, z, type ordinal, whether it is
		 * connected on the selected channel, online, connection mode ordinal, and whether it is in
		 * the current dimension.
		 */
		private int machineValue(final MachineSnapshot row, final int field) {
			return switch (field) {
				case 0 -> 1;
				case 1 -> row.position().getX();
				case 2 -> row.position().getY();
				case 3 -> row.position().getZ();
				case 4 -> row.type().ordinal();
				case 5 -> ArcaneCoordinatorMenu.this.coordinator.channelMode(ArcaneCoordinatorMenu.this.selectedChannel, row.address()) != MachineConnectionMode.DISABLED ? 1 : 0;
				case 6 -> row.online() ? 1 : 0;
				case 7 -> ArcaneCoordinatorMenu.this.coordinator.channelMode(ArcaneCoordinatorMenu.this.selectedChannel, row.address()).ordinal();
				case 8 -> ArcaneCoordinatorMenu.this.coordinator.isCurrentDimension(row.address()) ? 1 : 0;
				default -> 0;
			};
		}

		/**
		 * The seven fields of a channel row: presence, id, kind ordinal, active, two fields that
		 * are always 0, and online.
		 */
		private int channelValue(final ArcaneNetworkChannel row, final int field) {
			return switch (field) {
				case 0 -> 1;
				case 1 -> row.id();
				case 2 -> row.kind().ordinal();
				case 3 -> row.active() ? 1 : 0;
				case 4, 5 -> 0;
				case 6 -> ArcaneCoordinatorMenu.this.coordinator.channelOnline(row) ? 1 : 0;
				default -> 0;
			};
		}

		@Override
		public void set(final int index, final int value) {
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	}

	/**
	 * A crystal slot that exists only on the relays page. While hidden, or when the viewer may not
	 * edit, it refuses placing, taking and modification.
	 */
	private final class LinkSlot extends Slot {
		private LinkSlot(final Container container, final int slot, final int x, final int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(final ItemStack stack) {
			// On the client, placement is limited to bound crystals. On the server, the decision
			// is left to the coordinator's per-slot rule.
			if (!this.isActive() || !this.canEditLinks()) {
				return false;
			}
			return ArcaneCoordinatorMenu.this.coordinator == null
				? ArcaneLinkCrystalItem.isBound(stack)
				: ArcaneCoordinatorMenu.this.coordinator.canPlaceItem(this.getContainerSlot(), stack);
		}

		@Override
		public boolean mayPickup(final Player player) {
			return this.isActive() && this.canEditLinks() && super.mayPickup(player);
		}

		@Override
		public boolean allowModification(final Player player) {
			return this.isActive() && this.canEditLinks();
		}

		@Override
		public boolean isActive() {
			return ArcaneCoordinatorMenu.this.configurationPage == PAGE_RELAYS;
		}

		/**
		 * The server asks the coordinator whether this viewer may edit. The client relies on the
		 * synced DATA_CAN_EDIT flag, so both sides agree on slot access.
		 */
		private boolean canEditLinks() {
			return ArcaneCoordinatorMenu.this.coordinator != null
				? ArcaneCoordinatorMenu.this.coordinator.canEdit(ArcaneCoordinatorMenu.this.viewer)
				: ArcaneCoordinatorMenu.this.data.get(DATA_CAN_EDIT) == 1;
		}
	}
}
