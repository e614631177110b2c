/*
 * Declares the automaton base block, its block entity type and menu, three worker entity types and
 * eight module items. Most of these go through the shared deferred registers of the machine
 * package, but the entity types use a private register of this class. The static initializer also
 * records the base block item and the modules in ProductionRegistries.ITEMS under their registry
 * names. type() and specialization() translate between worker roles, item stacks and the
 * registered objects. register() must be called with the mod event bus so the entity types get
 * registered and receive attributes, and so the base exposes energy, item and fluid capabilities.
 */
package br.com.pritenix.industrialized.automaton;

import br.com.pritenix.industrialized.machine.TechnologyContentIds;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.industrialized.machine.registry.TechnologyBlocks;
import br.com.pritenix.industrialized.machine.registry.TechnologyItems;
import br.com.pritenix.industrialized.machine.registry.TechnologyMenuTypes;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AutomatonContent {
    /**
     * Only the entity types are registered through this register, and it reaches the game registry
     * only through register(IEventBus).
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE,
            "arcane_realms_industrialized");

    /**
     * noOcclusion keeps the partial model from hiding neighbouring faces.
     * requiresCorrectToolForDrops makes it drop only when mined with a suitable tool, and
     * PushReaction.BLOCK stops pistons from moving it.
     */
    public static final DeferredBlock<AutomatonBaseBlock> BASE = TechnologyBlocks.BLOCKS.registerBlock(
            "automaton_base",
            AutomatonBaseBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .strength(3.5F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .pushReaction(PushReaction.BLOCK));

    /**
     * BASE.get() runs inside the supplier, so the block is looked up only when block entity types
     * are registered, after blocks; the type is valid only on the base block.
     */
    public static final Supplier<BlockEntityType<AutomatonBaseEntity>> BASE_ENTITY = TechnologyBlockEntities
            .BLOCK_ENTITY_TYPES.register("automaton_base",
                    () -> new BlockEntityType<>(AutomatonBaseEntity::new, Set.of(BASE.get())));

    /**
     * DEFAULT_FLAGS makes the menu type available without any experimental feature flag.
     */
    public static final Supplier<MenuType<AutomatonBaseMenu>> MENU = TechnologyMenuTypes.MENU_TYPES.register(
            "automaton_base",
            () -> new MenuType<>(AutomatonBaseMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Each worker role gets its own entity type, and entity() builds that role into the type's
     * factory.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WorkerAutomaton>> COLLECTOR = entity(
            "collector_automaton", AutomatonSpecialization.Worker.COLLECTOR);
    public static final DeferredHolder<EntityType<?>, EntityType<WorkerAutomaton>> EXCAVATOR = entity(
            "excavator_automaton", AutomatonSpecialization.Worker.EXCAVATOR);
    public static final DeferredHolder<EntityType<?>, EntityType<WorkerAutomaton>> LASER = entity(
            "laser_automaton", AutomatonSpecialization.Worker.LASER);

    /**
     * Each module item carries its MachineModuleType and names AUTOMATON_BASE as the machine it
     * fits.
     */
    public static final DeferredItem<MachineModuleItem> COLLECTION = module(
            "automaton_collection_specialization", MachineModuleType.AUTOMATON_COLLECTION);
    public static final DeferredItem<MachineModuleItem> MINING = module(
            "automaton_mining_specialization", MachineModuleType.AUTOMATON_MINING);
    public static final DeferredItem<MachineModuleItem> LASER_MINING = module(
            "automaton_laser_specialization", MachineModuleType.AUTOMATON_LASER);
    public static final DeferredItem<MachineModuleItem> BATTERY_MODULE = module(
            "automaton_battery_module", MachineModuleType.AUTOMATON_BATTERY);
    public static final DeferredItem<MachineModuleItem> SERVO_MODULE = module(
            "automaton_servo_module", MachineModuleType.AUTOMATON_SERVO);
    public static final DeferredItem<MachineModuleItem> FORTUNE_MODULE = module(
            "automaton_fortune_module", MachineModuleType.AUTOMATON_FORTUNE);
    public static final DeferredItem<MachineModuleItem> SILK_TOUCH_MODULE = module(
            "automaton_silk_touch_module", MachineModuleType.AUTOMATON_SILK_TOUCH);
    public static final DeferredItem<MachineModuleItem> FLUID_MODULE = module(
            "automaton_fluid_module", MachineModuleType.AUTOMATON_FLUID);

    static {
        // The base's block item has no field of its own and is registered here. It stacks to one
        // and uses the block's translation key through useBlockDescriptionPrefix.
        ProductionRegistries.ITEMS.put("automaton_base", TechnologyItems.ITEMS.registerItem(
                "automaton_base",
                properties -> new BlockItem(BASE.get(), properties.useBlockDescriptionPrefix()),
                properties -> properties.stacksTo(1)));
        ProductionRegistries.ITEMS.put("automaton_collection_specialization", COLLECTION);
        ProductionRegistries.ITEMS.put("automaton_mining_specialization", MINING);
        ProductionRegistries.ITEMS.put("automaton_laser_specialization", LASER_MINING);
        // The remaining modules are keyed by their registry path, which equals the name passed to
        // module(), for example "automaton_battery_module".
        for (DeferredItem<MachineModuleItem> module : List.of(BATTERY_MODULE, SERVO_MODULE, FORTUNE_MODULE,
                SILK_TOUCH_MODULE, FLUID_MODULE)) {
            ProductionRegistries.ITEMS.put(module.getId().getPath(), module);
        }
    }

    /**
     * The switch has no default, so adding a Worker constant stops this from compiling until that
     * constant is mapped to an entity type.
     */
    public static EntityType<WorkerAutomaton> type(AutomatonSpecialization.Worker specialization) {
        return switch (specialization) {
            case COLLECTOR -> COLLECTOR.get();
            case EXCAVATOR -> EXCAVATOR.get();
            case LASER -> LASER.get();
        };
    }

    /**
     * The checks run in order; an empty stack, or any item other than the three specialization
     * items, yields NONE.
     */
    public static AutomatonSpecialization specialization(ItemStack stack) {
        return stack.is(COLLECTION.get()) ? AutomatonSpecialization.COLLECTION
                : stack.is(MINING.get()) ? AutomatonSpecialization.MINING
                : stack.is(LASER_MINING.get()) ? AutomatonSpecialization.LASER
                : AutomatonSpecialization.NONE;
    }

    private static DeferredItem<MachineModuleItem> module(String name, MachineModuleType type) {
        return TechnologyItems.ITEMS.registerItem(
                name,
                properties -> new MachineModuleItem(properties, type, MachineModuleTarget.AUTOMATON_BASE));
    }

    private static DeferredHolder<EntityType<?>, EntityType<WorkerAutomaton>> entity(
            String name, AutomatonSpecialization.Worker specialization) {
        // The factory lambda captures the role, so every entity built from this type is a
        // WorkerAutomaton of that role. The hitbox is 0.65 blocks wide and 1.05 tall, clients
        // track it within 10 chunks, and tracking updates go out every 2 ticks. The built type
        // carries a resource key made from its own name.
        return ENTITIES.register(name, () -> EntityType.Builder
                .<WorkerAutomaton>of((type, level) -> new WorkerAutomaton(type, level, specialization),
                        MobCategory.CREATURE)
                .sized(0.65F, 1.05F)
                .clientTrackingRange(10)
                .updateInterval(2)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, TechnologyContentIds.id(name))));
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        // Every living entity type needs an attribute set, and each of the three types gets its
        // own set freshly built from WorkerAutomaton.attributes().
        bus.addListener((EntityAttributeCreationEvent event) -> {
            for (DeferredHolder<EntityType<?>, EntityType<WorkerAutomaton>> type : List.of(COLLECTOR, EXCAVATOR,
                    LASER)) {
                event.put(type.get(), WorkerAutomaton.attributes().build());
            }
        });
        // Energy, item and fluid capability queries on the base are each passed, with the queried
        // side, to the matching method of the block entity.
        bus.addListener((RegisterCapabilitiesEvent event) -> {
            event.registerBlockEntity(Capabilities.Energy.BLOCK, BASE_ENTITY.get(),
                    (entity, side) -> entity.energyFor(side));
            event.registerBlockEntity(Capabilities.Item.BLOCK, BASE_ENTITY.get(),
                    (entity, side) -> entity.itemsFor(side));
            event.registerBlockEntity(Capabilities.Fluid.BLOCK, BASE_ENTITY.get(),
                    (entity, side) -> entity.fluidsFor(side));
        });
    }

    private AutomatonContent() {
    }
}
