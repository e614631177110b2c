/*
 * Server-driven container menu for a storage terminal: it merges network storage entries and
 * craftable patterns into one filtered catalog and shows a scrolling 84-cell window of it,
 * alongside a 3x3 crafting grid, a pattern encoder, relay link slots and autocraft preview and job
 * views. On the server, refreshSnapshot rebuilds the catalog at most once per game tick and fills
 * the display containers. TerminalData then publishes every number the screen needs, and the
 * client receives them into a plain SimpleContainerData. The client instance has no block entity,
 * so its helpers read synced data indices instead of server fields. Client requests arrive as
 * button ids in clickMenuButton or through the methods taking a ServerPlayer. Each request
 * re-checks the player, the open menu and the distance before changing state, and most end with
 * invalidateSnapshot so the next sync reflects the change.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.industrialized.machine.LaserCrafterTuning;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftJobSnapshot;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftRequestResult;
import br.com.pritenix.industrialized.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.industrialized.machine.arcane.ArcanePatternData;
import br.com.pritenix.industrialized.machine.arcane.ArcaneProcessingPatterns;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkState;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRecursiveCraftPlan;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageOperations;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageTerminalPreferences;
import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageTerminalView;
import br.com.pritenix.industrialized.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.industrialized.machine.item.ArcaneLinkCrystalItem;
import br.com.pritenix.industrialized.machine.item.ArcanePatternItem;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.industrialized.registry.IndustrializedAttachments;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for the Arcane Storage Terminal.
 *
 * <p>The visible network slots show the current 12 x 7 window of a catalog that the
 * server builds from storage entries and craftable patterns; interactions with them
 * are checked on the server.
 */
public final class ArcaneStorageTerminalMenu extends AbstractContainerMenu {

    /**
     * Button ids sent by the client and dispatched in clickMenuButton; the low ids are single
     * actions that carry no slot or row argument.
     */
    public static final int PREVIOUS_PAGE = 0; public static final int NEXT_PAGE = 1;
    public static final int REFRESH = 2; public static final int CYCLE_SORT = 3;
    public static final int TOGGLE_DIRECTION = 4; public static final int TOGGLE_CRAFT_SOURCE = 5;
    public static final int RETURN_CRAFTING_GRID = 6; public static final int PREVIOUS_PATTERN_PAGE = 7;
    public static final int NEXT_PATTERN_PAGE = 8; public static final int ENCODE_PATTERN = 9;
    public static final int CLEAR_PATTERN = 10; public static final int TOGGLE_CRAFTABLE_ONLY = 11;
    public static final int TOGGLE_ENCODING_PANEL = 12; public static final int TOGGLE_RELAY_PANEL = 13;
    public static final int SELECT_CRAFTING_ENCODING = 14; public static final int SELECT_PROCESS_ENCODING = 15;
    public static final int TOGGLE_CRAFT_PANEL = 16;
    /**
     * Range-based ids carry an argument: FAVORITE_SLOT_BASE plus a visible slot (100 to 183),
     * OPEN_AUTOCRAFT_BUTTON_BASE plus a visible slot (1000 to 1083), and SCROLL_ROW_BUTTON_BASE
     * plus a target row (2000 upward). The fixed automation ids 1200 to 1207 sit between the
     * autocraft range and the scroll range, so neither range can capture them.
     */
    public static final int FAVORITE_SLOT_BASE = 100, OPEN_AUTOCRAFT_BUTTON_BASE = 1000, CONFIRM_AUTOCRAFT = 1200;
    public static final int CANCEL_AUTOMATION_VIEW = 1201, OPEN_CRAFT_JOBS = 1202;
    public static final int PREVIOUS_CRAFT_JOB_PAGE = 1203, NEXT_CRAFT_JOB_PAGE = 1204, BACK_TO_AUTOCRAFT_QUANTITY = 1205;
    public static final int PREVIOUS_REQUIREMENT_PAGE = 1206, NEXT_REQUIREMENT_PAGE = 1207;
    public static final int SCROLL_ROW_BUTTON_BASE = 2000;
    /**
     * Values of automationView; any value other than NONE hides the normal slots and makes clicked
     * and quickMoveStack ignore input.
     */
    public static final int AUTOMATION_VIEW_NONE = 0, AUTOMATION_VIEW_QUANTITY = 1, AUTOMATION_VIEW_REVIEW = 2,
            AUTOMATION_VIEW_JOBS = 3;
    /**
     * Values of interfaceMode; they decide which side panel's slots are active and which actions
     * clickMenuButton accepts.
     */
    public static final int INTERFACE_MODE_NORMAL = 0, INTERFACE_MODE_ENCODING = 1, INTERFACE_MODE_RELAY = 2,
            INTERFACE_MODE_CRAFTING = 3;
    public static final int ENCODING_TYPE_CRAFTING = 0, ENCODING_TYPE_PROCESS = 1;
    /**
     * Status codes published through DATA_PREVIEW_STATUS; confirmAutocraft maps every non-READY
     * code to a matching ArcaneCraftRequestResult for the overlay message.
     */
    public static final int PREVIEW_STATUS_NONE = 0;
    public static final int PREVIEW_STATUS_READY = 1;
    public static final int PREVIEW_STATUS_MISSING_RESOURCES = 2;
    public static final int PREVIEW_STATUS_BUSY = 3;
    public static final int PREVIEW_STATUS_INVALID = 4;
    public static final int PREVIEW_STATUS_UNAVAILABLE = 5;
    public static final int PREVIEW_STATUS_INVALID_AMOUNT = 6;
    public static final int PREVIEW_STATUS_CYCLIC_DEPENDENCY =
            7;
    public static final int PREVIEW_STATUS_PLAN_TOO_COMPLEX =
            8;
    /**
     * Indices into the synced ContainerData; DATA_COUNT (120) is the size of both the server
     * TerminalData and the client SimpleContainerData, so any new index must stay below it.
     */
    public static final int DATA_ENERGY = 0, DATA_CAPACITY = 1, DATA_ACTIVE = 2, DATA_CONTAINERS = 3;
    public static final int DATA_ITEM_TYPES = 4, DATA_TOTAL_ITEMS = 5, DATA_PAGE = 6, DATA_PAGES = 7;
    public static final int DATA_RANGE = 8, DATA_SORT_MODE = 9, DATA_DESCENDING = 10;
    public static final int DATA_NETWORK_FIRST = 11, DATA_FAVORITES_LOW = 12, DATA_FAVORITES_HIGH = 13, DATA_CRAFTERS = 14;
    public static final int DATA_PATTERN_COUNT = 15, DATA_PATTERN_PAGE = 16, DATA_PATTERN_PAGES = 17;
    public static final int DATA_AUTOMATION_VIEW = 18, DATA_PREVIEW_STATUS = 19;
    public static final int DATA_PREVIEW_REQUESTED = 20, DATA_PREVIEW_PRODUCED = 21;
    /**
     * Per-requirement arrays are nine wide, one per requirement display slot on the current page:
     * required counts use 23 to 31 and available counts use 32 to 40.
     */
    public static final int DATA_REQUIREMENT_COUNT = 22, DATA_REQUIREMENT_REQUIRED_START = 23;
    public static final int DATA_REQUIREMENT_AVAILABLE_START = 32, DATA_JOB_COUNT = 41;
    /**
     * Per-job arrays are also nine wide, one per visible job slot: completed 44 to 52, total 53 to
     * 61, progress 62 to 70, duration 71 to 79 and state ordinal 80 to 88.
     */
    public static final int DATA_JOB_PAGE = 42, DATA_JOB_PAGES = 43, DATA_JOB_COMPLETED_START = 44;
    public static final int DATA_JOB_TOTAL_START = 53, DATA_JOB_PROGRESS_START = 62;
    public static final int DATA_JOB_DURATION_START = 71, DATA_JOB_STATE_START = 80;
    /**
     * One entry per link slot: state ordinals at 89 to 97 and link energy at 98 to 106.
     */
    public static final int DATA_LINK_STATE_START = 89, DATA_LINK_ENERGY_START = 98;
    public static final int DATA_PATTERN_ENCODABLE = 107;
    public static final int DATA_REQUIREMENT_PAGE = 108, DATA_REQUIREMENT_PAGES = 109;
    public static final int DATA_CRAFTABLE_ONLY = 110, DATA_INTERFACE_MODE = 111, DATA_ENCODING_TYPE = 112;
    /**
     * The 84 visible cells are split into 32, 32 and 20 bits across the LOW, HIGH and TOP masks;
     * the favorite masks use the same split.
     */
    public static final int DATA_CRAFTABLE_MASK_LOW = 113, DATA_CRAFTABLE_MASK_HIGH = 114;
    public static final int DATA_CRAFTABLE_MASK_TOP = 115;
    public static final int DATA_PROCESS_ENCODING_AVAILABLE = 116;
    public static final int DATA_SCROLL_ROW = 117, DATA_MAX_SCROLL_ROW = 118;
    public static final int DATA_FAVORITES_TOP = 119, DATA_COUNT = 120;
    /**
     * Minimum gap in game ticks between two stock requests for the same recipe; recipeStockDue
     * enforces it.
     */
    public static final int RECIPE_STOCK_REFRESH_TICKS = 20;
    /**
     * Upper bound on cached recipe stocks; recipeStocks evicts its least recently accessed entry
     * past this size.
     */
    private static final int RECIPE_STOCK_CACHE_SIZE = 32;
    public static final int NETWORK_X = 8, NETWORK_Y = 48;
    public static final int CRAFT_X = 301, CRAFT_Y = 42;
    public static final int RESULT_X = CRAFT_X + 86, RESULT_Y = CRAFT_Y + 16;
    public static final int ENCODER_X = CRAFT_X, ENCODER_Y = 116;
    public static final int ENCODING_OUTPUT_X = ENCODER_X + 86, ENCODING_OUTPUT_Y = 58;
    public static final int PREVIEW_X = 60, PREVIEW_Y = 44;
    public static final int REQUIREMENT_X = 60, REQUIREMENT_Y = 70, REQUIREMENT_COLUMNS = 3;
    public static final int JOB_X = 37, JOB_Y = 41, JOB_COLUMN_PITCH = 61, JOB_ROW_PITCH = 29;
    public static final int LINK_X = CRAFT_X, LINK_Y = CRAFT_Y;
    public static final int INVENTORY_X = 43, INVENTORY_Y = 207;
    public static final int NETWORK_SLOT_COUNT = 84;
    /**
     * Menu slot layout in addSlot order: network 0 to 83, result 84, crafting grid 85 to 93,
     * pattern encoder 94, encoding outputs 95 to 97, preview 98, requirements 99 to 107, craft
     * jobs 108 to 116, links 117 to 125 and player inventory 126 to 161. The constructor must add
     * slots in exactly this order, or every range check in the menu points at the wrong slots.
     */
    private static final int NETWORK_START = 0, NETWORK_END = NETWORK_START + NETWORK_SLOT_COUNT;
    private static final int RESULT_SLOT = NETWORK_END;
    private static final int CRAFT_START = RESULT_SLOT + 1, CRAFT_END = CRAFT_START + 9;
    public static final int PATTERN_ENCODER_SLOT = CRAFT_END;
    public static final int ENCODING_OUTPUT_SLOT_COUNT = 3;
    private static final int ENCODING_OUTPUT_START = PATTERN_ENCODER_SLOT + 1;
    private static final int ENCODING_OUTPUT_END = ENCODING_OUTPUT_START + ENCODING_OUTPUT_SLOT_COUNT;
    private static final int PREVIEW_OUTPUT_SLOT = ENCODING_OUTPUT_END;
    public static final int REQUIREMENT_SLOT_COUNT = 9;
    private static final int REQUIREMENT_START = PREVIEW_OUTPUT_SLOT + 1,
            REQUIREMENT_END = REQUIREMENT_START + REQUIREMENT_SLOT_COUNT;
    public static final int CRAFT_JOB_SLOT_COUNT = 9;
    private static final int CRAFT_JOB_START = REQUIREMENT_END,
            CRAFT_JOB_END = CRAFT_JOB_START + CRAFT_JOB_SLOT_COUNT;
    public static final int LINK_START = CRAFT_JOB_END, LINK_END = LINK_START + 9;
    /**
     * The 36 player slots hold the 27 main-inventory slots first, then the 9 hotbar slots.
     */
    private static final int PLAYER_START = LINK_END, PLAYER_END = PLAYER_START + 36;

    /**
     * One catalog cell, holding exactly one of a stored storage entry or a craftable pattern; the
     * two factories fill one side and leave the other null.
     */
    private record CatalogEntry(@Nullable ArcaneStorageOperations.StackEntry storedEntry,
            @Nullable ArcanePatternData pattern) {
        private static CatalogEntry stored(ArcaneStorageOperations.StackEntry entry) {
            return new CatalogEntry(entry, null);
        }

        private static CatalogEntry craftable(ArcanePatternData pattern) {
            return new CatalogEntry(null, pattern);
        }

        private boolean isCraftable() {
            return pattern != null;
        }

        /**
         * Stored entries use the storage display stack; patterns show their result with a count of
         * one, and a cell with neither shows as empty.
         */
        private ItemStack displayStack() {
            if (storedEntry != null) return storedEntry.displayStack();
            return pattern == null ? ItemStack.EMPTY : pattern.result().copyWithCount(1);
        }
    }

    /**
     * One autocraft requirement paired with how much of it storage currently holds, used for the
     * review page and its synced counts.
     */
    private record RequirementAvailability(ItemStack prototype, int requiredItems, long availableItems) {
        /**
         * Normalises the inputs: the prototype is kept with a count of one, at least one item is
         * required and availability is never negative. For example, (stack of 5, 0, -3) becomes
         * (stack of 1, 1, 0).
         */
        private RequirementAvailability {
            prototype = prototype.copyWithCount(1);
            requiredItems = Math.max(1, requiredItems);
            availableItems = Math.max(0L, availableItems);
        }

        /**
         * Returns a copy so callers such as refreshRequirementDisplay cannot change the stored
         * prototype.
         */
        @Override
        public ItemStack prototype() {
            return prototype.copy();
        }

        private boolean available() {
            return availableItems >= requiredItems;
        }
    }

    /**
     * Null in the client-side instance; every server-only path checks it first.
     */
    @Nullable
    private final ArcaneStorageTerminalBlockEntity terminal;
    private final ContainerLevelAccess access; private final Player player;
    /** Display inventory with one slot per visible catalog cell. */
    private final NetworkDisplayContainer networkDisplay = new NetworkDisplayContainer();
    /**
     * The grid is bound to this menu, so each change calls slotsChanged, which recomputes the
     * crafting result unless mutatingCraftingGrid is set.
     */
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final SimpleContainer patternEncoder = new SimpleContainer(1);
    private final SimpleContainer encodingOutputs = new SimpleContainer(ENCODING_OUTPUT_SLOT_COUNT);
    private final SimpleContainer previewOutputDisplay = new SimpleContainer(1);
    private final SimpleContainer requirementDisplay = new SimpleContainer(REQUIREMENT_SLOT_COUNT);
    private final SimpleContainer craftJobDisplay = new SimpleContainer(CRAFT_JOB_SLOT_COUNT);
    private final Container linkContainer; private final ContainerData data;
    /**
     * allEntries is everything in storage, used for totals and requirement availability. entries
     * is the same data after sorting, favorites and search, and only entries feeds the visible
     * catalog.
     */
    private List<ArcaneStorageOperations.StackEntry> allEntries = List.of();
    private List<ArcaneStorageOperations.StackEntry> entries = List.of();
    private List<ArcanePatternData> patterns = List.of();
    /**
     * Stored entries first, then matching craftable patterns; the scroll window and both bit masks
     * index into this list.
     */
    private List<CatalogEntry> catalogEntries = List.of();
    private List<RequirementAvailability> previewRequirements = List.of();
    private List<ArcaneCraftJobSnapshot> craftJobs = List.of();
    /**
     * Per-player view settings; changes are written back to the player attachment in
     * updatePreferences.
     */
    private ArcaneStorageTerminalPreferences preferences;
    private String searchQuery = "";
    /**
     * A search typed by the client, held until the next broadcastChanges applies it.
     */
    @Nullable private String pendingSearchQuery;
    /**
     * Game tick of the last snapshot; Long.MIN_VALUE forces the next refreshSnapshot to rebuild.
     */
    private long totalItems; private long snapshotTick = Long.MIN_VALUE;
    /**
     * Two navigation styles share state. Page buttons set legacyPageNavigation and derive
     * scrollRow from page; row scrolling clears it and derives page from scrollRow.
     */
    private int page, scrollRow; private boolean legacyPageNavigation; private int craftJobPage;
    private int automationView;
    private int interfaceMode;
    private int encodingType;
    private boolean craftableOnly;
    private int previewStatus, previewRequestedItems, previewProducedItems; private int previewRequirementPage;
    /**
     * mutatingCraftingGrid suppresses per-slot result updates while code changes the grid in bulk.
     * patternRecipeEncodable is the result of the last updateCraftingResult and is synced as
     * DATA_PATTERN_ENCODABLE.
     */
    private boolean lastOperational; private boolean mutatingCraftingGrid; private boolean patternRecipeEncodable;
    /**
     * The last matched crafting recipe, passed to recipe lookups as a hint and cleared whenever
     * nothing matches.
     */
    @Nullable private ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> recipeHint;
    @Nullable private ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> previewRecipeId;

    /**
     * Access-ordered LinkedHashMap, so each get or put moves an entry to the end and
     * removeEldestEntry drops the least recently used entry once there are more than 32.
     */
    private final Map<ResourceKey<net.minecraft.world.item.crafting.Recipe<?>>, RecipeStock>
            recipeStocks = new LinkedHashMap<>(16, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<ResourceKey<net.minecraft.world.item.crafting.
                        Recipe<?>>, RecipeStock> eldest) {
                    return size() > RECIPE_STOCK_CACHE_SIZE;
                }
            };

    /**
     * Client-side constructor: there is no block entity, the access is NULL and the data is a
     * plain container that the server's synced values fill.
     */
    public ArcaneStorageTerminalMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null, ContainerLevelAccess.NULL, new SimpleContainerData(DATA_COUNT));
    }

    /**
     * Server-side constructor: the terminal supplies the link container, and the data is computed
     * live by TerminalData.
     */
    public ArcaneStorageTerminalMenu(int containerId, Inventory inventory, ArcaneStorageTerminalBlockEntity terminal,
                                     ContainerLevelAccess access) {
        this(containerId, inventory, terminal, access, null);
    }

    private ArcaneStorageTerminalMenu(int containerId, Inventory inventory,
                                      @Nullable ArcaneStorageTerminalBlockEntity terminal,
                                      ContainerLevelAccess access, @Nullable ContainerData clientData) {
        super(TechnologyMenuTypes.ARCANE_STORAGE_TERMINAL.get(), containerId);
        this.terminal = terminal; this.access = access; this.player = inventory.player;
        // Without a terminal, a local nine-slot container stands in for the link slots, so the
        // slot layout is identical on both sides.
        this.linkContainer = terminal == null ? new SimpleContainer(9) : terminal;
        // A null clientData means the server, where TerminalData reads live values.
        this.data = clientData == null ? new TerminalData() : clientData;
        // The client uses defaults because the server's preferences reach it only through synced
        // data values.
        this.preferences = terminal == null ? ArcaneStorageTerminalPreferences.DEFAULT : inventory.player.getData(IndustrializedAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES);
        // Adds VISIBLE_ROWS times VISIBLE_COLUMNS network slots in row-major order; that product
        // must equal NETWORK_SLOT_COUNT for the later slot index constants to line up.
        for (int row = 0; row < ArcaneStorageTerminalTuning.VISIBLE_ROWS; row++)
            for (int column = 0; column < ArcaneStorageTerminalTuning.VISIBLE_COLUMNS; column++) {
                int slot = column + row * ArcaneStorageTerminalTuning.VISIBLE_COLUMNS;
                addSlot(new NetworkSlot(networkDisplay, slot, NETWORK_X + column * 18,
                        NETWORK_Y + row * 18));
            }
        // The result slot sits at menu index 84, directly after the network slots, matching
        // RESULT_SLOT.
        addSlot(new PoweredResultSlot(inventory.player, craftSlots, resultSlots,
                0, RESULT_X, RESULT_Y));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                addSlot(new CraftingGridSlot(craftSlots, column + row * 3,
                        CRAFT_X + column * 18, CRAFT_Y + row * 18));
        addSlot(new PatternEncoderSlot(patternEncoder, 0, ENCODER_X, ENCODER_Y));
        for (int outputSlot = 0; outputSlot < ENCODING_OUTPUT_SLOT_COUNT; outputSlot++) {
            addSlot(new EncodingOutputSlot(encodingOutputs, outputSlot,
                    ENCODING_OUTPUT_X, ENCODING_OUTPUT_Y + outputSlot * 18));
        }
        addSlot(new PreviewOutputSlot(previewOutputDisplay, 0, PREVIEW_X, PREVIEW_Y));
        for (int requirement = 0; requirement < REQUIREMENT_SLOT_COUNT; requirement++) {
            addSlot(new RequirementDisplaySlot(requirementDisplay, requirement,
                    REQUIREMENT_X + requirement % REQUIREMENT_COLUMNS * 18,
                    REQUIREMENT_Y + requirement / REQUIREMENT_COLUMNS * 18));
        }
        for (int job = 0; job < CRAFT_JOB_SLOT_COUNT; job++) {
            addSlot(new CraftJobDisplaySlot(craftJobDisplay, job,
                    JOB_X + job % 3 * JOB_COLUMN_PITCH, JOB_Y + job / 3 * JOB_ROW_PITCH));
        }
        // Link slots are laid out at the same coordinates as the crafting grid; isActive shows
        // only one group at a time, depending on the interface mode.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) {
                int slot = column + row * 3;
                addSlot(new LinkSlot(linkContainer, slot, LINK_X + column * 18, LINK_Y + row * 18));
            }
        // Main inventory uses player inventory indices 9 to 35, and the hotbar (0 to 8) is added
        // after it on its own row at y 265.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new TerminalInventorySlot(inventory, column + row * 9 + 9,
                        INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
        for (int column = 0; column < 9; column++)
            addSlot(new TerminalInventorySlot(inventory, column, INVENTORY_X + column * 18, 265));
        // Data slots must be registered before the first snapshot so vanilla tracking covers all
        // 120 values. lastOperational is seeded here so broadcastChanges only reacts to real
        // changes in power state.
        addDataSlots(data); lastOperational = operational(); refreshSnapshot();
    }

    public int data(int index) { return data.get(index); }
    public int interfaceMode() { return data.get(DATA_INTERFACE_MODE); }
    public int encodingType() { return data.get(DATA_ENCODING_TYPE); }

    /**
     * Server-authored craftability for one visible terminal grid slot.
     */
    public boolean isVisibleSlotCraftable(int visibleSlot) {
        // Picks the mask by 32-slot chunk and tests the bit within it. For example, visible slot
        // 70 falls in chunk 2, the TOP mask, and uses bit 6.
        if (visibleSlot < 0 || visibleSlot >= NETWORK_SLOT_COUNT) return false;
        int chunk = visibleSlot / 32;
        int dataIndex = chunk == 0 ? DATA_CRAFTABLE_MASK_LOW : chunk == 1
                ? DATA_CRAFTABLE_MASK_HIGH : DATA_CRAFTABLE_MASK_TOP;
        int mask = data.get(dataIndex);
        return (mask & (1 << (visibleSlot % 32))) != 0;
    }

    /**
     * Decodes a synced ordinal; slots outside 0 to 8 read as EMPTY, and an ordinal outside the
     * enum reads as INVALID.
     */
    public ArcaneRangeLinkState linkState(int slot) {
        if (slot < 0 || slot >= 9) return ArcaneRangeLinkState.EMPTY;
        int ordinal = data.get(DATA_LINK_STATE_START + slot);
        ArcaneRangeLinkState[] values = ArcaneRangeLinkState.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal]
                : ArcaneRangeLinkState.INVALID;
    }

    public int linkEnergy(int slot) {
        return slot >= 0 && slot < 9
                ? data.get(DATA_LINK_ENERGY_START + slot) : 0;
    }

    /**
     * Maps a menu slot to its link position 0 to 8, or returns -1 for any slot outside the link
     * range.
     */
    public int linkSlotIndex(Slot slot) {
        if (slot == null) return -1;
        int menuSlot = slots.indexOf(slot);
        return menuSlot >= LINK_START && menuSlot < LINK_END ? menuSlot - LINK_START : -1;
    }

    public ItemStack visibleRequirement(int slot) {
        return slot >= 0 && slot < REQUIREMENT_SLOT_COUNT
                ? requirementDisplay.getItem(slot) : ItemStack.EMPTY;
    }

    public int requirementDisplayIndex(Slot slot) {
        if (slot == null) return -1;
        int menuSlot = slots.indexOf(slot);
        return menuSlot >= REQUIREMENT_START && menuSlot < REQUIREMENT_END
                ? menuSlot - REQUIREMENT_START : -1;
    }

    public ItemStack visibleCraftJob(int slot) {
        return slot >= 0 && slot < CRAFT_JOB_SLOT_COUNT
                ? craftJobDisplay.getItem(slot) : ItemStack.EMPTY;
    }

    /**
     * The server asks the block entity directly; the client relies on the synced DATA_ACTIVE flag.
     */
    private boolean operational() {
        return terminal != null ? terminal.isOperational() : data.get(DATA_ACTIVE) == 1;
    }

    private int automationView() {
        // On the client, the view is read from the synced `DATA_AUTOMATION_VIEW` value.
        return terminal != null ? automationView : data.get(DATA_AUTOMATION_VIEW);
    }

    /**
     * Recipe transfers are offered only while the terminal is powered, no automation view is open
     * and the normal or crafting panel is shown.
     */
    public boolean canTransferRecipes() {
        int mode = interfaceMode();
        return operational() && automationView() == AUTOMATION_VIEW_NONE
                && (mode == INTERFACE_MODE_NORMAL || mode == INTERFACE_MODE_CRAFTING);
    }

    /**
     * Client-side cache of recipe stock lists; null means nothing has been received yet for that
     * recipe.
     */
    @Nullable
    public List<ItemStack> recipeStock(ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> recipeId) {
        RecipeStock stock = recipeStocks.get(recipeId);
        return stock == null ? null : stock.items();
    }

    /**
     * Rate limiter for stock requests. If the last request is less than 20 ticks old it returns
     * false; otherwise it records gameTime as the new request time, keeps any old items and
     * returns true. For example, a request at tick 100 blocks tick 115 (age 15) but allows tick
     * 120 (age 20). A missing entry gives age -1, which also allows a request.
     */
    public boolean recipeStockDue(ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> recipeId,
                                  long gameTime) {
        RecipeStock stock = recipeStocks.get(recipeId);
        long age = stock == null ? -1L : gameTime - stock.requestedAt();
        if (age >= 0L && age < RECIPE_STOCK_REFRESH_TICKS) return false;
        recipeStocks.put(recipeId, new RecipeStock(stock == null ? null : stock.items(), gameTime));
        return true;
    }

    /**
     * Stores an immutable copy but keeps the earlier request time, so an arriving reply does not
     * restart the 20-tick window. With no earlier request, Long.MIN_VALUE makes the next age
     * computation overflow to a negative value, so the next check is due at once.
     */
    public void acceptRecipeStock(ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> recipeId,
                                  List<ItemStack> stock) {
        RecipeStock previous = recipeStocks.get(recipeId);
        recipeStocks.put(recipeId, new RecipeStock(List.copyOf(stock),
                previous == null ? Long.MIN_VALUE : previous.requestedAt()));
    }

    /**
     * Encoding needs power, the encoding panel, a server-confirmed encodable recipe, a pattern
     * item in the encoder and a configured first output.
     */
    public boolean canEncodePattern() {
        return operational() && automationView() == AUTOMATION_VIEW_NONE
                && interfaceMode() == INTERFACE_MODE_ENCODING
                && data.get(DATA_PATTERN_ENCODABLE) == 1
                && patternEncoder.getItem(0).getItem() instanceof ArcanePatternItem
                && !encodingOutputs.getItem(0).isEmpty();
    }

    /**
     * Clearing does not need power; it only needs the encoding panel and a pattern that already
     * carries encoded recipe data.
     */
    public boolean canClearPattern() {
        return automationView() == AUTOMATION_VIEW_NONE
                && interfaceMode() == INTERFACE_MODE_ENCODING
                && patternEncoder.getItem(0).get(IndustrializedDataComponents
                .ARCANE_PATTERN_RECIPE.get()) != null;
    }

    public boolean isPatternEncoderSlot(Slot slot) {
        return slot != null && slots.indexOf(slot) == PATTERN_ENCODER_SLOT;
    }

    public int encodingOutputIndex(Slot slot) {
        if (slot == null) return -1;
        int menuSlot = slots.indexOf(slot);
        return menuSlot >= ENCODING_OUTPUT_START && menuSlot < ENCODING_OUTPUT_END
                ? menuSlot - ENCODING_OUTPUT_START : -1;
    }

    /**
     * Returning the grid needs power, no automation view, a panel other than relay, at least one
     * connected container and at least one occupied grid slot.
     */
    public boolean canReturnCraftingGridToStorage() {
        if (!operational() || automationView() != AUTOMATION_VIEW_NONE
                || interfaceMode() == INTERFACE_MODE_RELAY) return false;
        // On the server the live block entity count is used; on the client the synced container
        // count is used.
        int connectedContainers = terminal == null ? data.get(DATA_CONTAINERS)
                : terminal.connectedContainerCount();
        if (connectedContainers <= 0) return false;
        for (int slot = CRAFT_START; slot < CRAFT_END; slot++) {
            if (slots.get(slot).hasItem()) return true;
        }
        return false;
    }

    /**
     * Rebuilds the server-side view: entries, the total item count, the catalog, craft jobs,
     * paging, the preview, the requirement and job displays, and finally the 84 network display
     * cells.
     */
    private void refreshSnapshot() {
        if (terminal == null) return;
        long tick = terminal.getLevel() == null ? 0L : terminal.getLevel().getGameTime();
        // Caches per game tick, because TerminalData.get calls this once for every data index
        // during each sync.
        if (snapshotTick == tick) return;
        allEntries = terminal.storageEntries();
        // Uses a saturating sum so a very large storage total stays at Long.MAX_VALUE instead of
        // wrapping negative.
        totalItems = allEntries.stream().mapToLong(ArcaneStorageOperations.StackEntry::amount)
                .reduce(0L, ArcaneStorageTerminalMenu::saturatedAdd);
        entries = ArcaneStorageTerminalView.apply(allEntries, preferences, searchQuery);
        patterns = terminal.craftablePatterns();
        catalogEntries = buildCatalog();
        craftJobs = terminal.activeCrafts();
        // The page is clamped first so legacy navigation cannot point past the end after the
        // catalog shrinks.
        page = ArcaneStorageTerminalTuning.clampPage(page, catalogEntries.size());
        // In legacy mode the scroll position follows the page. Otherwise the scroll row is clamped
        // to the last full window and the page is derived from it; for example, with 7 visible
        // rows, scroll row 15 gives page 2.
        if (legacyPageNavigation) {
            scrollRow = page * ArcaneStorageTerminalTuning.VISIBLE_ROWS;
        } else {
            scrollRow = Math.max(0, Math.min(maximumScrollRow(), scrollRow));
            page = scrollRow / ArcaneStorageTerminalTuning.VISIBLE_ROWS;
        }
        craftJobPage = clampCraftJobPage(craftJobPage, craftJobs.size());
        // While the review screen is open, the preview is recomputed from the fresh snapshot so
        // its requirements and status follow storage changes.
        if (automationView == AUTOMATION_VIEW_REVIEW && previewRecipeId != null) updateAutocraftPreview();
        refreshRequirementDisplay();
        refreshCraftJobDisplay();
        // The window starts at scrollRow times the column count; cells past the end of the catalog
        // are emptied so stale stacks do not linger.
        int offset = scrollRow * ArcaneStorageTerminalTuning.VISIBLE_COLUMNS;
        for (int slot = 0; slot < NETWORK_SLOT_COUNT; slot++) {
            int entryIndex = offset + slot;
            networkDisplay.setItem(slot, entryIndex < catalogEntries.size()
                    ? catalogEntries.get(entryIndex).displayStack() : ItemStack.EMPTY);
        }
        snapshotTick = tick;
    }

    /**
     * Stored entries come first unless craftableOnly is set, then every pattern whose result
     * matches the search; both kinds can appear for the same item.
     */
    private List<CatalogEntry> buildCatalog() {
        List<CatalogEntry> catalog = new ArrayList<>(entries.size() + patterns.size());
        if (!craftableOnly) {
            for (ArcaneStorageOperations.StackEntry entry : entries) {
                catalog.add(CatalogEntry.stored(entry));
            }
        }
        for (ArcanePatternData pattern : patterns) {
            // Patterns are filtered only by the search text; sort order, direction and favorites
            // apply just to stored entries through ArcaneStorageTerminalView.apply.
            if (ArcaneStorageTerminalView.matches(pattern.result(), searchQuery)) {
                catalog.add(CatalogEntry.craftable(pattern));
            }
        }
        return List.copyOf(catalog);
    }

    /**
     * Forces a rebuild in the current tick, for use right after a state change that the per-tick
     * cache would otherwise hide.
     */
    private void invalidateSnapshot() {
        snapshotTick = Long.MIN_VALUE;
        refreshSnapshot();
    }

    /**
     * Caps positive overflow at Long.MAX_VALUE; for example, adding 10 to Long.MAX_VALUE minus 5
     * returns Long.MAX_VALUE. Negative amounts are not guarded.
     */
    private static long saturatedAdd(long left, long right) {
        if (right > 0L && left > Long.MAX_VALUE - right) return Long.MAX_VALUE;
        return left + right;
    }

    /**
     * Two empty stacks never count as the same prototype; otherwise the item and data components
     * must match, and counts are ignored.
     */
    private static boolean samePrototype(ItemStack left, ItemStack right) {
        return !left.isEmpty() && !right.isEmpty()
                && ItemStack.isSameItemSameComponents(left, right);
    }

    /**
     * Also compares counts, so an encoding output configured for 4 items does not match a recipe
     * that yields 1.
     */
    private static boolean sameStack(ItemStack left, ItemStack right) {
        return samePrototype(left, right) && left.getCount() == right.getCount();
    }

    /**
     * The pending search is applied before the snapshot refresh so the rebuilt catalog already
     * uses it. A change in power state then recomputes the crafting result, because a result is
     * only produced while the terminal is operational.
     */
    @Override
    public void broadcastChanges() {
        applyPendingSearchQuery();
        refreshSnapshot();
        boolean currentOperational = operational();
        if (currentOperational != lastOperational) {
            lastOperational = currentOperational;
            updateCraftingResult();
        }
        super.broadcastChanges();
    }

    /**
     * Only grid changes matter here. Bulk operations set mutatingCraftingGrid and call
     * updateCraftingResult once afterwards, instead of once per slot.
     */
    @Override
    public void slotsChanged(Container inventory) {
        if (inventory == craftSlots && !mutatingCraftingGrid) {
            updateCraftingResult();
        }
    }

    /**
     * Shows the current page of requirements; for example, on page 1 with 11 requirements, slots 0
     * and 1 show requirements 9 and 10 and the rest are empty.
     */
    private void refreshRequirementDisplay() {
        int offset = previewRequirementPage * REQUIREMENT_SLOT_COUNT;
        for (int slot = 0; slot < REQUIREMENT_SLOT_COUNT; slot++) {
            int requirementIndex = offset + slot;
            requirementDisplay.setItem(slot, requirementIndex < previewRequirements.size()
                    ? previewRequirements.get(requirementIndex).prototype() : ItemStack.EMPTY);
        }
    }

    /**
     * Shows the current page of craft jobs with each result at a count of one; the synced job
     * arrays supply the numbers.
     */
    private void refreshCraftJobDisplay() {
        int offset = craftJobPage * CRAFT_JOB_SLOT_COUNT;
        for (int slot = 0; slot < CRAFT_JOB_SLOT_COUNT; slot++) {
            int jobIndex = offset + slot;
            craftJobDisplay.setItem(slot, jobIndex < craftJobs.size()
                    ? craftJobs.get(jobIndex).result().copyWithCount(1) : ItemStack.EMPTY);
        }
    }

    /**
     * Opens the quantity step for a visible craftable cell. It resets any earlier preview,
     * defaults to one requested item and shows the pattern's result stack.
     */
    private boolean openAutocraftQuantity(int visibleSlot) {
        if (terminal == null || !terminal.isOperational()
                || (interfaceMode != INTERFACE_MODE_NORMAL
                && interfaceMode != INTERFACE_MODE_CRAFTING)) return false;
        CatalogEntry entry = visibleCatalogEntry(visibleSlot);
        if (entry == null || !entry.isCraftable()) return false;
        clearAutocraftPreview();
        ArcanePatternData pattern = entry.pattern();
        previewRecipeId = pattern.recipeId();
        previewRequestedItems = 1; previewOutputDisplay.setItem(0, pattern.result());
        automationView = AUTOMATION_VIEW_QUANTITY;
        return true;
    }

    /**
     * Moves from the quantity step to the review step only when a recipe is selected and the
     * amount is positive, resetting to the first requirement page.
     */
    private boolean prepareAutocraftReview(int requestedItems) {
        if (automationView != AUTOMATION_VIEW_QUANTITY || previewRecipeId == null
                || requestedItems <= 0) return false;
        previewRequestedItems = requestedItems; previewRequirementPage = 0;
        automationView = AUTOMATION_VIEW_REVIEW;
        updateAutocraftPreview();
        return true;
    }

    /**
     * Computes the review data and status for the selected recipe and amount, and is re-run on
     * every snapshot rebuild while the review view is open.
     */
    private void updateAutocraftPreview() {
        // Starts from INVALID with nothing produced, so each early return below leaves a
        // consistent failure state.
        previewRequirements = List.of(); previewProducedItems = 0;
        previewStatus = PREVIEW_STATUS_INVALID;
        if (terminal == null || previewRecipeId == null) return;
        if (!terminal.isOperational()) {
            previewStatus = PREVIEW_STATUS_UNAVAILABLE;
            return;
        }
        List<ArcanePatternData> candidates = terminal.autocraftPatternCandidates(
                previewRecipeId, false);
        if (candidates.isEmpty()) return;
        ArcanePatternData selected = null;
        int selectedProducedItems = 0;
        // Picks the first candidate whose result size gives a positive produced count for the
        // requested amount. If none does, the status becomes INVALID_AMOUNT.
        for (ArcanePatternData pattern : candidates) {
            int producedItems = LaserCrafterTuning.totalProducedItems(previewRequestedItems,
                    pattern.result().getCount());
            if (producedItems <= 0) continue;
            selected = pattern;
            selectedProducedItems = producedItems;
            break;
        }
        if (selected == null) {
            previewStatus = PREVIEW_STATUS_INVALID_AMOUNT;
            return;
        }
        previewOutputDisplay.setItem(0, selected.result());
        previewProducedItems = selectedProducedItems;
        // The recursive plan supplies the raw storage requirements and a failure reason. The
        // requirement page is clamped because the list may be shorter than before.
        ArcaneRecursiveCraftPlan.Result recursive =
                terminal.previewAutocraft(previewRecipeId, previewRequestedItems);
        previewRequirements = requirementAvailability(recursive.storageRequirements());
        previewRequirementPage = clampRequirementPage(previewRequirementPage,
                previewRequirements.size());
        // A plan with no failure is READY only if the terminal can queue another craft; otherwise
        // it is BUSY. Each plan failure maps one-to-one to a preview status.
        previewStatus = switch (recursive.failure()) {
            case NONE -> terminal.canQueueAutocraft() ? PREVIEW_STATUS_READY
                    : PREVIEW_STATUS_BUSY;
            case INVALID_AMOUNT -> PREVIEW_STATUS_INVALID_AMOUNT;
            case INVALID_PATTERN -> PREVIEW_STATUS_INVALID;
            case MISSING_RESOURCES -> PREVIEW_STATUS_MISSING_RESOURCES;
            case CYCLIC_DEPENDENCY -> PREVIEW_STATUS_CYCLIC_DEPENDENCY;
            case PLAN_TOO_COMPLEX -> PREVIEW_STATUS_PLAN_TOO_COMPLEX;
        };
    }

    /**
     * Pairs each planned requirement with the amount in the first matching entry of allEntries,
     * the unfiltered storage list, so search and view settings do not hide stock.
     */
    private List<RequirementAvailability> requirementAvailability(
            List<ArcaneRecursiveCraftPlan.StorageRequirement> plannedRequirements) {
        List<RequirementAvailability> requirements = new ArrayList<>();
        for (ArcaneRecursiveCraftPlan.StorageRequirement requirement : plannedRequirements) {
            long available = 0L;
            // Stops at the first match, so availability is that single entry's amount rather than
            // a sum over several entries.
            for (ArcaneStorageOperations.StackEntry entry : allEntries) {
                if (samePrototype(requirement.prototype(), entry.prototype())) {
                    available = entry.amount();
                    break;
                }
            }
            requirements.add(new RequirementAvailability(requirement.prototype(),
                    requirement.requiredItems(), available));
        }
        return List.copyOf(requirements);
    }

    /**
     * Resets every preview field and empties the preview and requirement displays; callers choose
     * the automation view themselves.
     */
    private void clearAutocraftPreview() {
        previewRecipeId = null; previewRequestedItems = 0; previewProducedItems = 0;
        previewStatus = PREVIEW_STATUS_NONE; previewRequirements = List.of();
        previewRequirementPage = 0;
        previewOutputDisplay.setItem(0, ItemStack.EMPTY); refreshRequirementDisplay();
    }

    /**
     * Server-only: recomputes the crafting result and the encodable flag, then pushes the result
     * slot to the client at once.
     */
    private void updateCraftingResult() {
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return;
        ItemStack result = ItemStack.EMPTY;
        boolean encodable = false;
        if (operational()) {
            CraftingInput input = craftSlots.asCraftInput();
            // Passing recipeHint lets the recipe manager try the last matched recipe first; a miss
            // clears the hint.
            Optional<RecipeHolder<CraftingRecipe>> recipe = player.level().getServer()
                    .getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, player.level(), recipeHint);
            if (recipe.isPresent()) {
                RecipeHolder<CraftingRecipe> holder = recipe.get();
                recipeHint = holder.id();
                // The result is produced only if the result container accepts the recipe for this
                // player and the assembled item is enabled in the level's feature set.
                if (resultSlots.setRecipeUsed(serverPlayer, holder)) {
                    ItemStack assembled = holder.value().assemble(input);
                    if (assembled.isItemEnabled(player.level().enabledFeatures())) {
                        result = assembled;
                        encodable = ArcaneCraftingTransferPlanner.supports(holder.value());
                    }
                }
            } else recipeHint = null;
        } else recipeHint = null;
        // In process mode the flag means the grid and outputs form a valid processing pattern. In
        // crafting mode the recipe must be supported for transfer, output 0 must equal the result
        // exactly in item, components and count, and outputs 1 and 2 must be empty.
        patternRecipeEncodable = encodingType == ENCODING_TYPE_PROCESS
                ? processPattern(serverPlayer).isPresent()
                : encodable && sameStack(result, encodingOutputs.getItem(0))
                && encodingOutputs.getItem(1).isEmpty()
                && encodingOutputs.getItem(2).isEmpty();
        // The remote slot copy is updated and an explicit slot packet with a new state id is sent,
        // so the client sees the result without waiting for the next broadcast.
        resultSlots.setItem(0, result); setRemoteSlot(RESULT_SLOT, result);
        serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                containerId, incrementStateId(), RESULT_SLOT, result));
    }

    /**
     * Writes pattern data onto a copy of the encoder's pattern item and puts the copy back, so the
     * slot change is detected and synced by the broadcastChanges call.
     */
    private boolean encodePattern(ServerPlayer serverPlayer) {
        if (!canEncodePattern()) return false;
        ItemStack patternStack = patternEncoder.getItem(0);
        if (!(patternStack.getItem() instanceof ArcanePatternItem)) return false;
        // Process patterns are re-encoded from the current grid and outputs rather than relying on
        // the cached flag.
        if (encodingType == ENCODING_TYPE_PROCESS) {
            ArcanePatternData process = processPattern(serverPlayer).orElse(null);
            if (process == null) return false;
            ItemStack encoded = patternStack.copy();
            encoded.set(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get(), process);
            patternEncoder.setItem(0, encoded);
            broadcastChanges();
            return true;
        }
        // The crafting recipe is looked up again here, and the result is re-checked against the
        // configured output and the empty extra outputs, because the grid may have changed since
        // the flag was computed.
        CraftingInput input = craftSlots.asCraftInput();
        Optional<RecipeHolder<CraftingRecipe>> selected = serverPlayer.level().getServer()
                .getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input,
                        serverPlayer.level(), recipeHint);
        if (selected.isEmpty()
                || !ArcaneCraftingTransferPlanner.supports(selected.get().value())) return false;
        RecipeHolder<CraftingRecipe> holder = selected.get();
        ItemStack result = holder.value().assemble(input);
        ItemStack configuredResult = encodingOutputs.getItem(0);
        if (result.isEmpty() || !result.isItemEnabled(serverPlayer.level().enabledFeatures())
                || !sameStack(result, configuredResult)
                || !encodingOutputs.getItem(1).isEmpty()
                || !encodingOutputs.getItem(2).isEmpty()) return false;
        // The pattern stores the recipe id, the grid reduced to single items and the configured
        // result stack.
        ArcanePatternData pattern = new ArcanePatternData(holder.id(), craftingPatternGrid(),
                configuredResult);
        ItemStack encoded = patternStack.copy();
        encoded.set(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get(), pattern);
        patternEncoder.setItem(0, encoded);
        recipeHint = holder.id();
        broadcastChanges();
        return true;
    }

    /**
     * Collects all nine grid stacks and all three outputs, empty ones included, and returns empty
     * if any stack is disabled by the level's features; the encoding itself is done by
     * ArcaneProcessingPatterns.
     */
    private Optional<ArcanePatternData> processPattern(ServerPlayer serverPlayer) {
        List<ItemStack> inputs = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) inputs.add(craftSlots.getItem(slot));
        List<ItemStack> outputs = new ArrayList<>();
        for (int slot = 0; slot < ENCODING_OUTPUT_SLOT_COUNT; slot++) {
            outputs.add(encodingOutputs.getItem(slot));
        }
        if (inputs.stream().anyMatch(stack -> !stack.isItemEnabled(
                serverPlayer.level().enabledFeatures()))
                || outputs.stream().anyMatch(stack -> !stack.isItemEnabled(
                        serverPlayer.level().enabledFeatures()))) return Optional.empty();
        return ArcaneProcessingPatterns.encode(serverPlayer.level().registryAccess(), inputs, outputs);
    }

    /**
     * Removes only the encoded recipe component from a copy of the pattern item; an item that is
     * not a pattern, or one without encoded data, is left alone.
     */
    private boolean clearEncodedPattern() {
        ItemStack patternStack = patternEncoder.getItem(0);
        if (!(patternStack.getItem() instanceof ArcanePatternItem)
                || patternStack.get(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get()) == null) {
            return false;
        }
        ItemStack cleared = patternStack.copy();
        cleared.remove(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get());
        patternEncoder.setItem(0, cleared);
        broadcastChanges();
        return true;
    }

    /**
     * Returns the grid with each stack reduced to one item and empty slots kept in place, so
     * positions match the 3x3 layout.
     */
    private List<ItemStack> craftingPatternGrid() {
        List<ItemStack> grid = new ArrayList<>(9);
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = craftSlots.getItem(slot);
            grid.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        }
        return List.copyOf(grid);
    }

    /**
     * Fills the crafting grid for a recipe from network storage and the player inventory after
     * checking the requester, the open menu, power, the view, the panel and the distance.
     */
    public boolean transferRecipeFromNetwork(ServerPlayer requester,
                                             ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> recipeId,
                                             boolean maxTransfer) {
        if (terminal == null || requester != player || requester.containerMenu != this
                || requester.isSpectator() || !terminal.isOperational()
                || automationView != AUTOMATION_VIEW_NONE
                || (interfaceMode != INTERFACE_MODE_NORMAL
                && interfaceMode != INTERFACE_MODE_CRAFTING)
                || !stillValid(requester)) return false;
        // Storage nodes are refreshed before availability is read so the plan uses current
        // containers.
        terminal.refreshStorageNodes();
        Optional<RecipeHolder<?>> selected = requester.level().getServer()
                .getRecipeManager().byKey(recipeId);
        if (selected.isEmpty() || !(selected.get().value() instanceof CraftingRecipe recipe)
                || recipe.getType() != RecipeType.CRAFTING) return false;
        // The existing grid contents are listed first, then both sources in the order the player's
        // network-first preference selects.
        List<ArcaneCraftingTransferPlanner.AvailableStack> available = new ArrayList<>();
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.getItem(slot);
            available.add(new ArcaneCraftingTransferPlanner.AvailableStack(stack, stack.getCount()));
        }
        if (preferences.networkFirst()) {
            addNetworkAvailability(available); addPlayerAvailability(available, requester.getInventory());
        } else {
            addPlayerAvailability(available, requester.getInventory()); addNetworkAvailability(available);
        }
        // The crafting panel is selected before planning, so the mode changes even when planning
        // then fails.
        interfaceMode = INTERFACE_MODE_CRAFTING;
        Optional<ArcaneCraftingTransferPlanner.Plan> plan = ArcaneCraftingTransferPlanner.plan(
                recipe, available, maxTransfer, nextTransferCrafts(recipe, requester));
        if (plan.isEmpty()) return false;
        // The flag is cleared in finally so an exception during the transfer cannot leave result
        // updates disabled.
        mutatingCraftingGrid = true;
        boolean applied;
        try {
            applied = ArcaneStorageTerminalRecipeTransfer.apply(terminal,
                    requester.getInventory(), craftSlots, recipe, requester.level(),
                    plan.get(), preferences.networkFirst());
        } finally {
            mutatingCraftingGrid = false;
        }
        if (!applied) return false;
        // After a successful transfer the hint is set to the transferred recipe and the snapshot,
        // result and sync are refreshed in that order.
        interfaceMode = INTERFACE_MODE_CRAFTING; recipeHint = recipeId;
        invalidateSnapshot(); updateCraftingResult(); broadcastChanges(); return true;
    }

    /**
     * Stages a new search for the next broadcastChanges. The query is stripped of surrounding
     * whitespace and cut to MAX_SEARCH_LENGTH, and null counts as empty.
     */
    public void updateSearchQuery(ServerPlayer requester, String requestedQuery) {
        if (terminal == null || requester != player || requester.containerMenu != this
                || requester.isSpectator() || automationView != AUTOMATION_VIEW_NONE
                || !stillValid(requester)) return;
        String sanitized = requestedQuery == null ? "" : requestedQuery.strip();
        if (sanitized.length() > ArcaneStorageTerminalTuning.MAX_SEARCH_LENGTH) sanitized = sanitized.substring(0, ArcaneStorageTerminalTuning.MAX_SEARCH_LENGTH);
        // A repeat of the staged query is ignored, and so is a query equal to the current search
        // when nothing is staged, which avoids resetting the scroll position for no change.
        if (sanitized.equals(pendingSearchQuery)) return;
        if (pendingSearchQuery == null && sanitized.equals(searchQuery)) return;
        pendingSearchQuery = sanitized;
    }

    /**
     * The amount is accepted only from the quantity step; a successful change rebuilds the
     * snapshot, which also fills in the preview.
     */
    public void updateAutocraftAmount(ServerPlayer requester, int requestedItems) {
        if (terminal == null || requester != player || requester.containerMenu != this
                || requester.isSpectator() || !stillValid(requester) || requestedItems <= 0) {
            return;
        }
        if (prepareAutocraftReview(requestedItems)) {
            invalidateSnapshot();
            broadcastChanges();
        }
    }

    /**
     * Applying a search resets paging to the top, switches to row navigation and marks the
     * snapshot stale for the refresh that follows.
     */
    private void applyPendingSearchQuery() {
        if (pendingSearchQuery == null) return;
        searchQuery = pendingSearchQuery;
        pendingSearchQuery = null;
        page = 0; scrollRow = 0; legacyPageNavigation = false;
        snapshotTick = Long.MIN_VALUE;
    }

    /**
     * Adds each non-equipment inventory stack with its own count, empty slots included.
     */
    private void addPlayerAvailability(
            List<ArcaneCraftingTransferPlanner.AvailableStack> available, Inventory inventory) {
        for (ItemStack stack : inventory.getNonEquipmentItems()) {
            available.add(new ArcaneCraftingTransferPlanner.AvailableStack(stack, stack.getCount()));
        }
    }

    /**
     * Adds one entry per storage entry with its full amount; only called on the server, where
     * terminal is set.
     */
    private void addNetworkAvailability(
            List<ArcaneCraftingTransferPlanner.AvailableStack> available) {
        for (ArcaneStorageOperations.StackEntry entry : terminal.storageEntries()) {
            available.add(new ArcaneCraftingTransferPlanner.AvailableStack(
                    entry.prototype(), entry.amount()));
        }
    }

    /**
     * If the grid already matches the recipe, asks for one more craft than the smallest occupied
     * stack allows. For example, stacks of 3, 3 and 5 give 4, so each repeated transfer adds a
     * round. A grid that does not match asks for one craft.
     */
    private int nextTransferCrafts(CraftingRecipe recipe, ServerPlayer requester) {
        if (!recipe.matches(craftSlots.asCraftInput(), requester.level())) return 1;
        int smallest = Integer.MAX_VALUE;
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.getItem(slot);
            if (!stack.isEmpty()) smallest = Math.min(smallest, stack.getCount());
        }
        return smallest == Integer.MAX_VALUE ? 1 : smallest + 1;
    }

    /**
     * Dispatches every client button. The automation ids are handled first, then everything else
     * is refused while an automation view is open, and most accepted paths end by rebuilding the
     * snapshot.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (terminal == null || player != this.player || player.containerMenu != this
                || player.isSpectator() || !stillValid(player)) return false;
        // The snapshot is brought up to the current tick so visible-slot lookups below index the
        // same catalog the client saw.
        refreshSnapshot();
        // Switching between the normal and crafting panels is only allowed with no automation view
        // open.
        if (id == TOGGLE_CRAFT_PANEL) {
            if (automationView != AUTOMATION_VIEW_NONE) return false;
            interfaceMode = interfaceMode == INTERFACE_MODE_CRAFTING
                    ? INTERFACE_MODE_NORMAL : INTERFACE_MODE_CRAFTING;
            updateCraftingResult();
            invalidateSnapshot(); return true;
        }
        // Ids 1000 to 1083 open the quantity step for the matching visible cell.
        if (id >= OPEN_AUTOCRAFT_BUTTON_BASE
                && id < OPEN_AUTOCRAFT_BUTTON_BASE + NETWORK_SLOT_COUNT) {
            if (automationView != AUTOMATION_VIEW_NONE) return false;
            boolean opened = openAutocraftQuantity(id - OPEN_AUTOCRAFT_BUTTON_BASE);
            if (opened) invalidateSnapshot();
            return opened;
        }
        if (id == CONFIRM_AUTOCRAFT) return confirmAutocraft();
        if (id == CANCEL_AUTOMATION_VIEW) {
            if (automationView == AUTOMATION_VIEW_NONE) return false;
            clearAutocraftPreview(); automationView = AUTOMATION_VIEW_NONE;
            invalidateSnapshot(); return true;
        }
        // The job list can be opened from any view; it discards any open preview and starts at the
        // first job page.
        if (id == OPEN_CRAFT_JOBS) {
            clearAutocraftPreview(); automationView = AUTOMATION_VIEW_JOBS; craftJobPage = 0;
            invalidateSnapshot(); return true;
        }
        if (id == PREVIOUS_CRAFT_JOB_PAGE) {
            if (automationView != AUTOMATION_VIEW_JOBS) return false;
            craftJobPage = Math.max(0, craftJobPage - 1); invalidateSnapshot(); return true;
        }
        if (id == NEXT_CRAFT_JOB_PAGE) {
            if (automationView != AUTOMATION_VIEW_JOBS) return false;
            // Clamped to the last job page; craftJobPageCount is at least one, so an empty job
            // list stays on page 0.
            craftJobPage = Math.min(craftJobPageCount(craftJobs.size()) - 1, craftJobPage + 1);
            invalidateSnapshot(); return true;
        }
        if (id == PREVIOUS_REQUIREMENT_PAGE) {
            if (automationView != AUTOMATION_VIEW_REVIEW) return false;
            previewRequirementPage = Math.max(0, previewRequirementPage - 1);
            invalidateSnapshot(); return true;
        }
        if (id == NEXT_REQUIREMENT_PAGE) {
            if (automationView != AUTOMATION_VIEW_REVIEW) return false;
            previewRequirementPage = Math.min(requirementPageCount(previewRequirements.size()) - 1,
                    previewRequirementPage + 1);
            invalidateSnapshot(); return true;
        }
        // Returns from review to quantity, keeping the recipe and amount but discarding the
        // computed status and requirements.
        if (id == BACK_TO_AUTOCRAFT_QUANTITY) {
            if (automationView != AUTOMATION_VIEW_REVIEW || previewRecipeId == null) return false;
            automationView = AUTOMATION_VIEW_QUANTITY;
            previewStatus = PREVIEW_STATUS_NONE; previewProducedItems = 0;
            previewRequirements = List.of(); previewRequirementPage = 0;
            refreshRequirementDisplay(); invalidateSnapshot();
            return true;
        }
        // Every remaining action needs the plain view; unknown ids fall through to the final else
        // and return false.
        if (automationView != AUTOMATION_VIEW_NONE) return false;
        // Ids from 2000 upward scroll to a row, clamped to the last full window; they are checked
        // before the smaller fixed ids.
        if (id >= SCROLL_ROW_BUTTON_BASE) {
            if (interfaceMode == INTERFACE_MODE_RELAY) return false;
            legacyPageNavigation = false;
            scrollRow = Math.min(maximumScrollRow(),
                    id - SCROLL_ROW_BUTTON_BASE);
            page = scrollRow / ArcaneStorageTerminalTuning.VISIBLE_ROWS;
        }
        else if (id == TOGGLE_CRAFTABLE_ONLY) {
            if (interfaceMode == INTERFACE_MODE_RELAY) return false;
            craftableOnly = !craftableOnly; page = 0; scrollRow = 0; legacyPageNavigation = false;
        } else if (id == TOGGLE_ENCODING_PANEL) {
            interfaceMode = interfaceMode == INTERFACE_MODE_ENCODING
                    ? INTERFACE_MODE_CRAFTING : INTERFACE_MODE_ENCODING;
            updateCraftingResult();
        } else if (id == TOGGLE_RELAY_PANEL) {
            // The relay panel alternates with the normal panel.
            interfaceMode = interfaceMode == INTERFACE_MODE_RELAY
                    ? INTERFACE_MODE_NORMAL : INTERFACE_MODE_RELAY;
        } else if (id == SELECT_CRAFTING_ENCODING) {
            if (interfaceMode != INTERFACE_MODE_ENCODING) return false;
            // Crafting patterns use only the first output, so switching to them is refused while
            // outputs 2 or 3 still hold configured stacks.
            if (!encodingOutputs.getItem(1).isEmpty() || !encodingOutputs.getItem(2).isEmpty()) {
                return false;
            }
            encodingType = ENCODING_TYPE_CRAFTING; updateCraftingResult();
        } else if (id == SELECT_PROCESS_ENCODING) {
            if (interfaceMode != INTERFACE_MODE_ENCODING) return false;
            encodingType = ENCODING_TYPE_PROCESS; updateCraftingResult();
        } else if (id == ENCODE_PATTERN) {
            // Encoding returns its own outcome directly and does not run the shared invalidate
            // step below.
            return player instanceof ServerPlayer serverPlayer && encodePattern(serverPlayer);
        } else if (id == CLEAR_PATTERN) {
            return clearEncodedPattern();
        } else if (id == PREVIOUS_PAGE) { page = Math.max(0, page - 1); legacyPageNavigation = true; scrollRow = page * ArcaneStorageTerminalTuning.VISIBLE_ROWS; }
        else if (id == NEXT_PAGE) { page = Math.min(ArcaneStorageTerminalTuning.pageCount(
                catalogEntries.size()) - 1, page + 1); legacyPageNavigation = true; scrollRow = page * ArcaneStorageTerminalTuning.VISIBLE_ROWS; }
        else if (id == REFRESH) terminal.refreshStorageNodes();
        else if (id == CYCLE_SORT) updatePreferences(preferences.cycleSortMode(), true);
        else if (id == TOGGLE_DIRECTION) updatePreferences(preferences.toggleDirection(), true);
        else if (id == TOGGLE_CRAFT_SOURCE) updatePreferences(preferences.toggleCraftingSource(), false);
        else if (id == RETURN_CRAFTING_GRID) return returnCraftingGridToStorage();
        else if (id >= FAVORITE_SLOT_BASE && id < FAVORITE_SLOT_BASE + NETWORK_SLOT_COUNT) {
            // Favorites apply only to stored cells and are keyed by the item's registry id, so
            // toggling one marks every stack of that item regardless of components.
            ArcaneStorageOperations.StackEntry entry = visibleEntry(id - FAVORITE_SLOT_BASE);
            if (entry == null) return false;
            updatePreferences(preferences.toggleFavorite(
                    BuiltInRegistries.ITEM.getKey(entry.prototype().getItem())), true);
        } else return false;
        // Shared ending for state-changing buttons: rebuild now so the next sync shows the change.
        invalidateSnapshot(); return true;
    }

    /**
     * Builds the button id for a visible cell, clamping the slot to 0 to 83 so the id stays inside
     * its range.
     */
    public static int openAutocraftButtonId(int visibleSlot) {
        return OPEN_AUTOCRAFT_BUTTON_BASE
                + Math.max(0, Math.min(NETWORK_SLOT_COUNT - 1, visibleSlot));
    }

    /**
     * Clamps the row so adding the base cannot overflow an int; negative rows become row 0.
     */
    public static int scrollRowButtonId(int row) {
        return SCROLL_ROW_BUTTON_BASE + Math.max(0, Math.min(Integer.MAX_VALUE - SCROLL_ROW_BUTTON_BASE, row));
    }

    /**
     * Rows are rounded up, then one window's worth of rows is subtracted, with a floor of 0. For
     * example, with 12 columns, 7 rows and 100 entries there are 9 rows, so the last scroll row is
     * 2.
     */
    private int maximumScrollRow() {
        long rows = (catalogEntries.size() + ArcaneStorageTerminalTuning.VISIBLE_COLUMNS - 1L)
                / ArcaneStorageTerminalTuning.VISIBLE_COLUMNS;
        return (int) Math.max(0L, rows - ArcaneStorageTerminalTuning.VISIBLE_ROWS);
    }

    /**
     * Stack shown in a visible slot when that slot holds a craftable pattern, otherwise empty.
     */
    public ItemStack visiblePatternResult(int visibleSlot) {
        // Relies on the synced craftable mask, so it works on the client, where no catalog exists.
        return isVisibleSlotCraftable(visibleSlot)
                ? networkDisplay.getItem(visibleSlot) : ItemStack.EMPTY;
    }

    /**
     * Confirms the reviewed autocraft after refreshing nodes and rebuilding the snapshot. That
     * rebuild re-runs the preview, so the status checked below reflects current storage.
     */
    private boolean confirmAutocraft() {
        if (terminal == null || !terminal.isOperational()
                || automationView != AUTOMATION_VIEW_REVIEW || previewRecipeId == null
                || previewRequestedItems <= 0) return false;
        terminal.refreshStorageNodes();
        invalidateSnapshot();
        // A non-ready preview is reported to the player and still counts as a handled button.
        if (previewStatus != PREVIEW_STATUS_READY) {
            ArcaneCraftRequestResult result = switch (previewStatus) {
                case PREVIEW_STATUS_MISSING_RESOURCES -> ArcaneCraftRequestResult.NO_INGREDIENTS;
                case PREVIEW_STATUS_BUSY -> ArcaneCraftRequestResult.BUSY;
                case PREVIEW_STATUS_INVALID -> ArcaneCraftRequestResult.INVALID_PATTERN;
                case PREVIEW_STATUS_INVALID_AMOUNT -> ArcaneCraftRequestResult.INVALID_AMOUNT;
                case PREVIEW_STATUS_CYCLIC_DEPENDENCY ->
                        ArcaneCraftRequestResult.CYCLIC_DEPENDENCY;
                case PREVIEW_STATUS_PLAN_TOO_COMPLEX ->
                        ArcaneCraftRequestResult.PLAN_TOO_COMPLEX;
                default -> ArcaneCraftRequestResult.UNAVAILABLE;
            };
            displayAutocraftResult(result);
            return true;
        }
        ArcaneCraftRequestResult result = terminal.requestAutocraft(
                previewRecipeId, previewRequestedItems);
        displayAutocraftResult(result);
        // Only an accepted request clears the preview and switches to the job list; other results
        // leave the review open.
        if (result == ArcaneCraftRequestResult.ACCEPTED) {
            clearAutocraftPreview(); automationView = AUTOMATION_VIEW_JOBS; craftJobPage = 0;
        }
        invalidateSnapshot(); return true;
    }

    /**
     * Builds the translation key from the lowercased enum name, so ACCEPTED becomes the key ending
     * in "autocraft.accepted".
     */
    private void displayAutocraftResult(ArcaneCraftRequestResult result) {
        player.sendOverlayMessage(Component.translatable("screen.arcane_realms_industrialized."
                + "arcane_storage_terminal.autocraft." + result.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Number of requirement pages, at least one; for example, 10 requirements give 2 pages and 0
     * give 1.
     */
    private static int requirementPageCount(int requirementCount) {
        return Math.max(1, (Math.max(0, requirementCount) + REQUIREMENT_SLOT_COUNT - 1)
                / REQUIREMENT_SLOT_COUNT);
    }

    /**
     * Keeps a page inside 0 to pageCount - 1, so it stays valid when the list shrinks.
     */
    private static int clampRequirementPage(int requestedPage, int requirementCount) {
        return Math.max(0, Math.min(requirementPageCount(requirementCount) - 1, requestedPage));
    }

    /**
     * Requirements shown on the current page; with 10 requirements, page 0 shows 9 and page 1
     * shows 1.
     */
    private int visibleRequirementCount() {
        int remaining = previewRequirements.size() - previewRequirementPage
                * REQUIREMENT_SLOT_COUNT;
        return Math.max(0, Math.min(REQUIREMENT_SLOT_COUNT, remaining));
    }

    /**
     * Same rounding as requirementPageCount, with at least one page even when there are no jobs.
     */
    private static int craftJobPageCount(int jobCount) {
        return Math.max(1, (Math.max(0, jobCount) + CRAFT_JOB_SLOT_COUNT - 1)
                / CRAFT_JOB_SLOT_COUNT);
    }

    private static int clampCraftJobPage(int requestedPage, int jobCount) {
        return Math.max(0, Math.min(craftJobPageCount(jobCount) - 1, requestedPage));
    }

    /**
     * Maps a job display slot to the job on the current page, or null past the end of the list.
     */
    @Nullable
    private ArcaneCraftJobSnapshot visibleCraftJobSnapshot(int visibleSlot) {
        if (visibleSlot < 0 || visibleSlot >= CRAFT_JOB_SLOT_COUNT) return null;
        int jobIndex = craftJobPage * CRAFT_JOB_SLOT_COUNT + visibleSlot;
        return jobIndex >= 0 && jobIndex < craftJobs.size() ? craftJobs.get(jobIndex) : null;
    }

    /**
     * Moves the grid contents back into storage. Nodes are refreshed before the eligibility check
     * because the check depends on the connected container count.
     */
    private boolean returnCraftingGridToStorage() {
        if (terminal == null || !terminal.isOperational()) return false;
        terminal.refreshStorageNodes();
        if (!canReturnCraftingGridToStorage()) return false;
        // Bulk grid change: per-slot result updates are suppressed and the flag is cleared even if
        // the transfer throws.
        mutatingCraftingGrid = true;
        boolean returned;
        try {
            returned = ArcaneStorageTerminalRecipeTransfer.returnGridToStorage(terminal, craftSlots);
        } finally {
            mutatingCraftingGrid = false;
        }
        // A failed return tells the player storage is full and leaves the recipe hint and snapshot
        // untouched.
        if (!returned) {
            player.sendOverlayMessage(Component.translatable(
                    "screen.arcane_realms_industrialized.arcane_storage_terminal.return_crafting_full"));
            return false;
        }
        recipeHint = null;
        invalidateSnapshot(); updateCraftingResult(); return true;
    }

    /**
     * Stores the new preferences on the player attachment so they persist; resetPage returns the
     * view to the top in row mode.
     */
    private void updatePreferences(ArcaneStorageTerminalPreferences updated, boolean resetPage) {
        preferences = updated;
        if (resetPage) {
            page = 0;
            scrollRow = 0;
            legacyPageNavigation = false;
        }
        player.setData(IndustrializedAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES, preferences);
    }

    /**
     * Maps a visible cell to its catalog entry through the current scroll row; cells past the end
     * of the catalog give null.
     */
    @Nullable
    private CatalogEntry visibleCatalogEntry(int visibleSlot) {
        if (visibleSlot < 0 || visibleSlot >= NETWORK_SLOT_COUNT) return null;
        int entryIndex = scrollRow * ArcaneStorageTerminalTuning.VISIBLE_COLUMNS + visibleSlot;
        return entryIndex >= 0 && entryIndex < catalogEntries.size()
                ? catalogEntries.get(entryIndex) : null;
    }

    /**
     * Returns only stored entries; a craftable cell gives null.
     */
    @Nullable
    private ArcaneStorageOperations.StackEntry visibleEntry(int visibleSlot) {
        CatalogEntry entry = visibleCatalogEntry(visibleSlot);
        return entry == null ? null : entry.storedEntry();
    }

    /**
     * Client-readable favorite flag using the same 32, 32, 20 bit split as the craftable masks.
     */
    public boolean isVisibleSlotFavorite(int visibleSlot) {
        if (visibleSlot < 0 || visibleSlot >= NETWORK_SLOT_COUNT) return false;
        int chunk = visibleSlot / 32;
        int dataIndex = chunk == 0 ? DATA_FAVORITES_LOW
                : chunk == 1 ? DATA_FAVORITES_HIGH : DATA_FAVORITES_TOP;
        int bit = visibleSlot % 32;
        return (data.get(dataIndex) & (1 << bit)) != 0;
    }

    /**
     * On the client the access is NULL, so the check passes there; on the server it checks the
     * block and the player's distance.
     */
    @Override public boolean stillValid(Player player) {
        return stillValid(access, player, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only runs where the access has a level, that is on the server. The crafting grid and the
        // pattern encoder are handed back to the player, while link items stay in the terminal and
        // encoding outputs are display-only settings.
        access.execute((level, pos) -> {
            clearContainer(player, craftSlots); clearContainer(player, patternEncoder);
        });
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // While an automation view is open, no slot click has any effect.
        if (automationView() != AUTOMATION_VIEW_NONE) return;
        // A left or right click on a network cell while carrying something deposits it into
        // storage instead of placing it in the display slot.
        if (slotIndex >= 0 && slotIndex < NETWORK_SLOT_COUNT && input == ContainerInput.PICKUP
                && !getCarried().isEmpty()) {
            depositCarriedIntoStorage(button);
            return;
        }
        // Swap, clone and throw on network cells are ignored because those cells only display
        // storage.
        if (slotIndex >= 0 && slotIndex < NETWORK_SLOT_COUNT
                && (input == ContainerInput.SWAP
                || input == ContainerInput.CLONE || input == ContainerInput.THROW)) return;
        // Encoding outputs are configuration slots: a click stores a copy of the carried stack
        // (one item on right-click) and never takes the player's items. An empty cursor clears the
        // slot.
        if (slotIndex >= ENCODING_OUTPUT_START && slotIndex < ENCODING_OUTPUT_END) {
            if (interfaceMode != INTERFACE_MODE_ENCODING) return;
            int outputIndex = slotIndex - ENCODING_OUTPUT_START;
            // Crafting patterns accept only the first output; process patterns accept all three.
            int activeOutputs = encodingType == ENCODING_TYPE_PROCESS
                    ? ENCODING_OUTPUT_SLOT_COUNT : 1;
            if (outputIndex >= activeOutputs) return;
            ItemStack carried = getCarried();
            ItemStack configured = carried.isEmpty() ? ItemStack.EMPTY
                    : carried.copyWithCount(button == 1 ? 1 : carried.getCount());
            encodingOutputs.setItem(outputIndex, configured);
            updateCraftingResult(); broadcastChanges(); return;
        }
        // Preview, requirement and job displays ignore clicks; link slots and everything after
        // them use the normal click handling.
        if (slotIndex >= PREVIEW_OUTPUT_SLOT && slotIndex < LINK_START) return;
        super.clicked(slotIndex, button, input, player);
    }

    /**
     * A left click deposits the whole carried stack and a right click deposits one item. The
     * carried stack shrinks by what storage accepted, and nothing changes if storage takes none.
     */
    private void depositCarriedIntoStorage(int button) {
        if ((button != 0 && button != 1) || terminal == null || !terminal.isOperational()
                || interfaceMode == INTERFACE_MODE_RELAY) return;
        ItemStack carried = getCarried();
        if (carried.isEmpty()) return;
        int requested = button == 1 ? 1 : carried.getCount();
        int inserted = terminal.importIntoStorage(carried, requested);
        if (inserted <= 0) return;
        carried.shrink(inserted);
        setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        invalidateSnapshot(); broadcastChanges();
    }

    /**
     * Shift-click routing. Returning EMPTY when nothing moved stops the caller's repeat loop,
     * while returning the original keeps it going, which repeats crafts from the result slot.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (automationView() != AUTOMATION_VIEW_NONE) return ItemStack.EMPTY;
        if (slotIndex < 0 || slotIndex >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        // Network cells extract into the player inventory, except craftable pattern cells, which
        // have nothing to extract.
        if (slotIndex >= 0 && slotIndex < NETWORK_SLOT_COUNT) {
            if (isVisibleSlotCraftable(slotIndex - NETWORK_START)) return ItemStack.EMPTY;
            return quickExtractToPlayer(player, slot);
        } else if (slotIndex >= ENCODING_OUTPUT_START && slotIndex < LINK_START) {
            // Encoding outputs and all automation display slots cannot be shift-clicked.
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem(), original = source.copy();
        // The crafted item is processed before moving, and the inventory is filled from the end; a
        // result that cannot move at all is not crafted.
        if (slotIndex == RESULT_SLOT) {
            if (!operational()) return ItemStack.EMPTY;
            access.execute((level, pos) -> source.getItem().onCraftedBy(source, player));
            if (!moveItemStackTo(source, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(source, original);
        } else if (slotIndex >= CRAFT_START && slotIndex < CRAFT_END) {
            if (!moveItemStackTo(source, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (slotIndex == PATTERN_ENCODER_SLOT) {
            if (!moveItemStackTo(source, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (slotIndex >= LINK_START && slotIndex < LINK_END) {
            if (!moveItemStackTo(source, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_END) {
            // From the player inventory, a pattern item in encoding mode goes only to the encoder.
            // If it does not fit, nothing happens and it is not sent to storage.
            if (interfaceMode == INTERFACE_MODE_ENCODING
                    && source.getItem() instanceof ArcanePatternItem) {
                if (!moveItemStackTo(source, PATTERN_ENCODER_SLOT, PATTERN_ENCODER_SLOT + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // In relay mode a bound link crystal goes to the link slots first; anything else,
                // or a crystal that did not fit, is imported into storage.
                boolean linked = interfaceMode == INTERFACE_MODE_RELAY
                        && ArcaneLinkCrystalItem.isBound(source)
                        && moveItemStackTo(source, LINK_START, LINK_END, false);
                if (!linked) {
                    if (terminal == null || !terminal.isOperational()) return ItemStack.EMPTY;
                    int inserted = terminal.importIntoStorage(source, source.getCount());
                    if (inserted <= 0) return ItemStack.EMPTY;
                    source.shrink(inserted);
                    invalidateSnapshot();
                }
            }
        } else return ItemStack.EMPTY;
        if (source.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Nothing moved, so the stack is reported unchanged and the repeat loop ends.
        if (source.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, source);
        // For the result slot, any crafted remainder that did not fit in the inventory is dropped
        // at the player.
        if (slotIndex == RESULT_SLOT) player.drop(source, false);
        return original;
    }

    /**
     * Extracts at most one maximum stack, since a display count can exceed it, and moves it into
     * the player inventory.
     */
    private ItemStack quickExtractToPlayer(Player player, Slot slot) {
        if (terminal == null || !terminal.isOperational()) return ItemStack.EMPTY;
        ItemStack shown = slot.getItem();
        int amount = Math.min(shown.getCount(), shown.getMaxStackSize());
        ItemStack extracted = terminal.extractFromStorage(shown, amount);
        if (extracted.isEmpty()) return ItemStack.EMPTY;
        ItemStack moving = extracted.copy();
        // If nothing fits, the whole extraction is put back into storage.
        if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
            terminal.insertIntoStorage(extracted, extracted.getCount());
            invalidateSnapshot();
            return ItemStack.EMPTY;
        }
        // On a partial move, the remainder goes back to storage and anything storage refuses is
        // dropped, so no items are lost. The returned stack carries only the moved count.
        int moved = extracted.getCount() - moving.getCount();
        if (!moving.isEmpty()) {
            int restored = terminal.insertIntoStorage(moving, moving.getCount());
            moving.shrink(restored);
            if (!moving.isEmpty()) player.drop(moving, false);
        }
        invalidateSnapshot();
        return moved <= 0 ? ItemStack.EMPTY : extracted.copyWithCount(moved);
    }

    /**
     * Double-click gathering skips display, configuration and result slots so it cannot pull from
     * storage views or craft.
     */
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return slot.container != networkDisplay && slot.container != encodingOutputs
                && slot.container != previewOutputDisplay && slot.container != requirementDisplay
                && slot.container != craftJobDisplay
                && slot.container != resultSlots && super.canTakeItemForPickAll(stack, slot);
    }

    /**
     * One display cell of the catalog window. Placing into it is refused because deposits are
     * handled in clicked, and taking from it extracts from storage.
     */
    private final class NetworkSlot extends Slot {
        private final int displaySlot;

        private NetworkSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y); displaySlot = slot;
        }

        @Override public boolean mayPlace(ItemStack stack) { return false; }

        /**
         * Taking needs power, a panel other than relay, a stored (not craftable) cell and a
         * displayed stack.
         */
        @Override public boolean mayPickup(Player player) {
            return operational() && interfaceMode() != INTERFACE_MODE_RELAY
                    && !isVisibleSlotCraftable(displaySlot) && hasItem();
        }

        @Override public boolean allowModification(Player player) { return mayPickup(player); }
        @Override public boolean isActive() { return automationView() == AUTOMATION_VIEW_NONE; }

        /**
         * Craftable cells are marked fake so they behave as pure display.
         */
        @Override public boolean isFake() { return isVisibleSlotCraftable(displaySlot); }

        /**
         * Caps the request at one maximum stack and at zero from below. The client only trims its
         * display copy, while the server extracts from storage and returns what was actually
         * extracted.
         */
        @Override public ItemStack remove(int amount) {
            if (isVisibleSlotCraftable(displaySlot)) return ItemStack.EMPTY;
            ItemStack shown = getItem();
            int safeAmount = shown.isEmpty() ? 0 : Math.min(Math.max(0, amount),
                    shown.getMaxStackSize());
            if (safeAmount <= 0) return ItemStack.EMPTY;
            if (terminal == null) return super.remove(safeAmount);
            ItemStack extracted = terminal.extractFromStorage(shown, safeAmount);
            invalidateSnapshot(); return extracted;
        }
    }

    /**
     * Holds link crystals in the terminal's container and is visible only on the relay panel.
     */
    private final class LinkSlot extends Slot {
        private LinkSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * The client can only test whether the crystal is bound; the server defers to the
         * terminal's own placement rule for that slot.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return terminal == null ? ArcaneLinkCrystalItem.isBound(stack)
                    : terminal.canPlaceItem(getContainerSlot(), stack);
        }

        @Override
        public boolean isActive() {
            return automationView() == AUTOMATION_VIEW_NONE
                    && interfaceMode() == INTERFACE_MODE_RELAY;
        }
    }

    /**
     * Crafting result slot that works only while the terminal is powered and the crafting panel is
     * shown.
     */
    private final class PoweredResultSlot extends ResultSlot {
        private PoweredResultSlot(Player player, CraftingContainer craftSlots,
                                  Container resultSlots, int slot, int x, int y) {
            super(player, craftSlots, resultSlots, slot, x, y);
        }

        @Override public boolean mayPickup(Player player) {
            return operational() && super.mayPickup(player);
        }

        @Override
        public boolean isActive() {
            return automationView() == AUTOMATION_VIEW_NONE
                    && interfaceMode() == INTERFACE_MODE_CRAFTING;
        }

        @Override
        public void onTake(Player player, ItemStack carried) {
            // The grid is recorded before the craft consumes ingredients, so refilling knows which
            // slots emptied and what they held.
            List<ItemStack> beforeCraft = ArcaneStorageTerminalRecipeTransfer
                    .snapshotCrafting(craftSlots);
            boolean refilled = false;
            mutatingCraftingGrid = true;
            try {
                super.onTake(player, carried);
                if (terminal != null && terminal.isOperational()) {
                    refilled = ArcaneStorageTerminalRecipeTransfer.refillEmptySlots(
                            terminal, craftSlots, beforeCraft);
                }
            } finally {
                mutatingCraftingGrid = false;
            }
            // Only the snapshot rebuild depends on a refill; the result is recomputed after every
            // take.
            if (refilled) invalidateSnapshot(); updateCraftingResult();
        }
    }

    /**
     * The crafting grid is visible on both the crafting and encoding panels, where it also serves
     * as the pattern input.
     */
    private final class CraftingGridSlot extends TerminalInventorySlot {
        private CraftingGridSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean isActive() {
            return super.isActive() && (interfaceMode() == INTERFACE_MODE_CRAFTING
                    || interfaceMode() == INTERFACE_MODE_ENCODING);
        }
    }

    /**
     * Base slot hidden during automation views; it is used for the player inventory and extended
     * by the grid and encoder slots.
     */
    private class TerminalInventorySlot extends Slot {
        private TerminalInventorySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean isActive() { return automationView() == AUTOMATION_VIEW_NONE; }
    }

    /**
     * Holds one pattern item at a time and is shown only on the encoding panel.
     */
    private final class PatternEncoderSlot extends TerminalInventorySlot {
        private PatternEncoderSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof ArcanePatternItem;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean isActive() {
            return super.isActive() && interfaceMode() == INTERFACE_MODE_ENCODING;
        }
    }

    /**
     * Read-only, non-highlightable display slots for the automation views; nothing can be placed,
     * taken or changed.
     */
    private abstract class AutomationDisplaySlot extends Slot {
        private AutomationDisplaySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
        @Override public boolean allowModification(Player player) { return false; }
        @Override public boolean isFake() { return true; }

        @Override
        public boolean isHighlightable() { return false; }
    }

    /**
     * Shows the pattern result during the quantity and review steps.
     */
    private final class PreviewOutputSlot extends AutomationDisplaySlot {
        private PreviewOutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override public boolean isActive() {
            int view = automationView();
            return view == AUTOMATION_VIEW_QUANTITY || view == AUTOMATION_VIEW_REVIEW;
        }
    }

    /**
     * Configuration-only output slot. All changes come through clicked, and only the first output
     * is shown for crafting patterns.
     */
    private final class EncodingOutputSlot extends Slot {
        private final int outputIndex;

        private EncodingOutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            outputIndex = slot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) { return false; }

        @Override
        public boolean mayPickup(Player player) { return false; }

        @Override
        public boolean allowModification(Player player) { return false; }

        @Override
        public boolean isFake() { return true; }

        @Override
        public boolean isActive() {
            if (automationView() != AUTOMATION_VIEW_NONE
                    || interfaceMode() != INTERFACE_MODE_ENCODING) return false;
            return encodingType() == ENCODING_TYPE_PROCESS || outputIndex == 0;
        }
    }

    private final class RequirementDisplaySlot extends AutomationDisplaySlot {
        private final int displaySlot;

        private RequirementDisplaySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            displaySlot = slot;
        }

        /**
         * Uses the synced count of requirements on the current page, so empty trailing slots stay
         * hidden on the client.
         */
        @Override public boolean isActive() {
            return automationView() == AUTOMATION_VIEW_REVIEW && displaySlot < data.get(
                    DATA_REQUIREMENT_COUNT);
        }
    }

    /**
     * Shown only in the job view and only when a job stack occupies it.
     */
    private final class CraftJobDisplaySlot extends AutomationDisplaySlot {
        private final int displaySlot;

        private CraftJobDisplaySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            displaySlot = slot;
        }

        @Override public boolean isActive() {
            return automationView() == AUTOMATION_VIEW_JOBS
                    && !visibleCraftJob(displaySlot).isEmpty();
        }
    }

    /** Display container without a stack size limit, so stored amounts above one stack can be shown. */
    private static final class NetworkDisplayContainer extends SimpleContainer {
        private NetworkDisplayContainer() {
            super(ArcaneStorageTerminalMenu.NETWORK_SLOT_COUNT);
        }

        /**
         * Both limits are lifted so a synced display count can exceed a normal stack size.
         */
        @Override public int getMaxStackSize() { return Integer.MAX_VALUE; }
        @Override public int getMaxStackSize(ItemStack stack) { return Integer.MAX_VALUE; }
    }

    /**
     * Server answer to a stock query. It sums, per distinct item and components, everything in the
     * grid, storage and the player inventory that fits any ingredient of the recipe, and returns
     * empty when the requester or recipe fails the checks. For example, 3 in the grid plus 100 in
     * storage become one stack of 103.
     */
    public Optional<List<ItemStack>> recipeStock(ServerPlayer requester,
                                                 ResourceKey<Recipe<?>> recipeId) {
        if (terminal == null || requester != player || requester.containerMenu != this
                || requester.isSpectator() || !terminal.isOperational()
                || !stillValid(requester)) return Optional.empty();
        Optional<RecipeHolder<?>> selected = requester.level().getServer()
                .getRecipeManager().byKey(recipeId);
        if (selected.isEmpty() || !(selected.get().value() instanceof CraftingRecipe recipe)
                || recipe.getType() != RecipeType.CRAFTING) return Optional.empty();
        // Ingredients come from the recipe's placement info; a source is kept if any one
        // ingredient accepts it.
        List<Ingredient> ingredients = recipe.placementInfo().ingredients();
        List<ArcaneCraftingTransferPlanner.AvailableStack> sources = new ArrayList<>();
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.getItem(slot);
            sources.add(new ArcaneCraftingTransferPlanner.AvailableStack(stack, stack.getCount()));
        }
        addNetworkAvailability(sources);
        addPlayerAvailability(sources, requester.getInventory());
        List<ItemStack> stock = new ArrayList<>();
        for (ArcaneCraftingTransferPlanner.AvailableStack source : sources) {
            ItemStack prototype = source.prototype();
            if (prototype.isEmpty() || ingredients.stream()
                    .noneMatch(ingredient -> ingredient.test(prototype))) continue;
            addToStock(stock, prototype, source.amount());
        }
        return Optional.of(List.copyOf(stock));
    }

    /**
     * Merges into an existing stack of the same item and components, capping counts at
     * Integer.MAX_VALUE.
     */
    private static void addToStock(List<ItemStack> stock, ItemStack prototype, long amount) {
        for (int index = 0; index < stock.size(); index++) {
            ItemStack held = stock.get(index);
            if (ItemStack.isSameItemSameComponents(held, prototype)) {
                stock.set(index, held.copyWithCount((int) Math.min(Integer.MAX_VALUE,
                        held.getCount() + amount)));
                return;
            }
        }
        // At most 64 distinct stacks are kept; new kinds beyond that are skipped, while existing
        // ones still merge.
        if (stock.size() < 64) stock.add(prototype.copyWithCount(
                (int) Math.min(Integer.MAX_VALUE, amount)));
    }

    /**
     * A cached stock list, null until a reply arrives, with the tick it was last requested.
     */
    private record RecipeStock(@Nullable List<ItemStack> items, long requestedAt) {}

    /**
     * Server-side data source that computes each synced value on demand from the current snapshot;
     * writes from the client are ignored.
     */
    private final class TerminalData implements ContainerData {
        @Override
        public int get(int index) {
            // Cheap after the first call in a tick, thanks to the snapshot tick cache.
            refreshSnapshot();
            if (index == DATA_ENERGY) return terminal.storedEnergy();
            if (index == DATA_CAPACITY) return ArcaneStorageTerminalTuning.ENERGY_CAPACITY;
            if (index == DATA_ACTIVE) return terminal.isOperational() ? 1 : 0;
            if (index == DATA_CONTAINERS) return terminal.connectedContainerCount();
            if (index == DATA_ITEM_TYPES) return catalogEntries.size();
            // Narrowed to an int with a cap, so totals above Integer.MAX_VALUE show as that
            // maximum.
            if (index == DATA_TOTAL_ITEMS) return (int) Math.min(Integer.MAX_VALUE, totalItems);
            if (index == DATA_PAGE) return page;
            if (index == DATA_PAGES) return ArcaneStorageTerminalTuning.pageCount(catalogEntries.size());
            if (index == DATA_RANGE) return ArcaneStorageTerminalTuning.DISCOVERY_RANGE;
            if (index == DATA_SORT_MODE) return preferences.sortMode().ordinal();
            if (index == DATA_DESCENDING) return preferences.descending() ? 1 : 0;
            if (index == DATA_NETWORK_FIRST) return preferences.networkFirst() ? 1 : 0;
            if (index == DATA_FAVORITES_LOW) return favoriteMask(0, 32);
            if (index == DATA_FAVORITES_HIGH) return favoriteMask(32, 32);
            if (index == DATA_FAVORITES_TOP) return favoriteMask(64, 20);
            if (index == DATA_CRAFTERS) return terminal.connectedCrafterCount();
            if (index == DATA_PATTERN_COUNT) return patterns.size();
            // Pattern paging is fixed at a single page 0.
            if (index == DATA_PATTERN_PAGE) return 0;
            if (index == DATA_PATTERN_PAGES) return 1;
            if (index == DATA_AUTOMATION_VIEW) return automationView;
            if (index == DATA_PREVIEW_STATUS) return previewStatus;
            if (index == DATA_PREVIEW_REQUESTED) return previewRequestedItems;
            if (index == DATA_PREVIEW_PRODUCED) return previewProducedItems;
            if (index == DATA_REQUIREMENT_COUNT) return visibleRequirementCount();
            // Required and available counts refer to the current requirement page; slots past the
            // end of the list report 0.
            if (index >= DATA_REQUIREMENT_REQUIRED_START && index < DATA_REQUIREMENT_AVAILABLE_START) {
                int slot = index - DATA_REQUIREMENT_REQUIRED_START;
                int requirementIndex = previewRequirementPage * REQUIREMENT_SLOT_COUNT + slot;
                return requirementIndex < previewRequirements.size()
                        ? previewRequirements.get(requirementIndex).requiredItems() : 0;
            }
            if (index >= DATA_REQUIREMENT_AVAILABLE_START && index < DATA_JOB_COUNT) {
                int slot = index - DATA_REQUIREMENT_AVAILABLE_START;
                int requirementIndex = previewRequirementPage * REQUIREMENT_SLOT_COUNT + slot;
                // Available counts are capped at Short.MAX_VALUE; for example, 50000 available
                // reports 32767.
                return requirementIndex < previewRequirements.size()
                        ? (int) Math.min(Short.MAX_VALUE,
                        previewRequirements.get(requirementIndex).availableItems()) : 0;
            }
            if (index == DATA_JOB_COUNT) return craftJobs.size();
            if (index == DATA_JOB_PAGE) return craftJobPage;
            if (index == DATA_JOB_PAGES) return craftJobPageCount(craftJobs.size());
            if (index >= DATA_JOB_COMPLETED_START && index < DATA_JOB_TOTAL_START) {
                ArcaneCraftJobSnapshot job = visibleCraftJobSnapshot(index - DATA_JOB_COMPLETED_START);
                return job == null ? 0 : job.completedItems();
            }
            if (index >= DATA_JOB_TOTAL_START && index < DATA_JOB_PROGRESS_START) {
                ArcaneCraftJobSnapshot job = visibleCraftJobSnapshot(index - DATA_JOB_TOTAL_START);
                return job == null ? 0 : job.totalItems();
            }
            if (index >= DATA_JOB_PROGRESS_START && index < DATA_JOB_DURATION_START) {
                ArcaneCraftJobSnapshot job = visibleCraftJobSnapshot(index - DATA_JOB_PROGRESS_START);
                return job == null ? 0 : job.progressTicks();
            }
            if (index >= DATA_JOB_DURATION_START && index < DATA_JOB_STATE_START) {
                ArcaneCraftJobSnapshot job = visibleCraftJobSnapshot(index - DATA_JOB_DURATION_START);
                return job == null ? 0 : job.totalTicks();
            }
            if (index >= DATA_JOB_STATE_START && index < DATA_LINK_STATE_START) {
                ArcaneCraftJobSnapshot job = visibleCraftJobSnapshot(index - DATA_JOB_STATE_START);
                return job == null ? 0 : job.state().ordinal();
            }
            // Link state and energy come straight from the terminal for link slots 0 to 8.
            if (index >= DATA_LINK_STATE_START && index < DATA_LINK_ENERGY_START) {
                return terminal.linkState(index - DATA_LINK_STATE_START).ordinal();
            }
            if (index >= DATA_LINK_ENERGY_START && index < DATA_PATTERN_ENCODABLE) {
                return terminal.linkEnergy(index - DATA_LINK_ENERGY_START);
            }
            if (index == DATA_PATTERN_ENCODABLE) return patternRecipeEncodable ? 1 : 0;
            if (index == DATA_REQUIREMENT_PAGE) return previewRequirementPage;
            if (index == DATA_REQUIREMENT_PAGES) {
                return requirementPageCount(previewRequirements.size());
            }
            if (index == DATA_CRAFTABLE_ONLY) return craftableOnly ? 1 : 0;
            if (index == DATA_INTERFACE_MODE) return interfaceMode;
            if (index == DATA_ENCODING_TYPE) return encodingType;
            if (index == DATA_CRAFTABLE_MASK_LOW) return craftableMask(0, 32);
            if (index == DATA_CRAFTABLE_MASK_HIGH) return craftableMask(32, 32);
            if (index == DATA_CRAFTABLE_MASK_TOP) return craftableMask(64, 20);
            // Process encoding is always reported as available.
            if (index == DATA_PROCESS_ENCODING_AVAILABLE) {
                return 1;
            }
            if (index == DATA_SCROLL_ROW) return scrollRow;
            if (index == DATA_MAX_SCROLL_ROW) return maximumScrollRow();
            return 0;
        }

        @Override public void set(int index, int value) {}
        @Override public int getCount() { return DATA_COUNT; }
    }

    /**
     * Sets bit n when visible cell firstVisibleSlot + n holds a favorite stored item; craftable
     * and empty cells leave the bit clear.
     */
    private int favoriteMask(int firstVisibleSlot, int slotCount) {
        int mask = 0;
        for (int offset = 0; offset < slotCount; offset++) {
            ArcaneStorageOperations.StackEntry entry = visibleEntry(firstVisibleSlot + offset);
            if (entry != null && preferences.isFavorite(BuiltInRegistries.ITEM.getKey(
                    entry.prototype().getItem()))) mask |= 1 << offset;
        }
        return mask;
    }

    /**
     * Sets bit n when visible cell firstVisibleSlot + n holds a craftable pattern; for example, a
     * pattern in visible slot 35 sets bit 3 of the HIGH mask.
     */
    private int craftableMask(int firstVisibleSlot, int slotCount) {
        int mask = 0;
        for (int offset = 0; offset < slotCount; offset++) {
            CatalogEntry entry = visibleCatalogEntry(firstVisibleSlot + offset);
            if (entry != null && entry.isCraftable()) mask |= 1 << offset;
        }
        return mask;
    }
}
