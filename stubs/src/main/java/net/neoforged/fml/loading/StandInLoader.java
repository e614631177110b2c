// Stand-in only (no real counterpart): a plain mod loader that constructs @Mod classes and fires NeoForge's loading events in order.
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.StandInGameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.gametest.GameTestHooks;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.transfer.fluid.CauldronFluidHandler;

/**
 * Loading order of {@link #load}:
 * <ol>
 * <li>construct each {@code @Mod} class whose {@code dist} includes this side; classes with the same
 * mod id share one {@link ModContainer} and one mod bus (a real bus); a constructor may ask for
 * {@link IEventBus}, {@link ModContainer} and {@link Dist} in any order;</li>
 * <li>{@link RegisterEvent} once per registry: data component types first (item properties read
 * them), then {@code BuiltInRegistries.REGISTRY} order, then NeoForge's registries;</li>
 * <li>{@link EntityAttributeCreationEvent} (its attributes go to {@link DefaultAttributes}), {@link RegisterCapabilitiesEvent},
 * {@link RegisterPayloadHandlersEvent}, {@link FMLCommonSetupEvent};</li>
 * <li>client only: {@link FMLClientSetupEvent}, then every stage in {@link #CLIENT_STAGES}. The
 * loader first initialises the class named by {@link #CLIENT_STAGES_CLASS} when it exists, so the
 * client stand-ins can add their stages (one per client registration event) from its static
 * initialiser;</li>
 * <li>if {@link GameTestHooks#isGametestEnabled()}: {@link RegisterGameTestsEvent}; the tests it
 * collects run through {@link Loaded#runGameTests}.</li>
 * </ol>
 * Each event is one instance posted on every mod bus in load order. Registries keep their entries
 * for the life of the process, so a process loads once: a repeated call with the same arguments
 * returns the first result.
 */
public final class StandInLoader {
    /** Client registration stages, each run on every mod bus after client setup. */
    public static final List<Consumer<IEventBus>> CLIENT_STAGES = new CopyOnWriteArrayList<>();
    /** Initialised (when present) before the client stages run; its static initialiser fills CLIENT_STAGES. */
    public static final String CLIENT_STAGES_CLASS = "net.neoforged.neoforge.client.StandInClientStages";

    private static Loaded loaded;
    private static List<Class<?>> loadedClasses;

    /** What a load produced, for the start to print and to run the game tests. */
    public record Loaded(Dist dist, List<ModContainer> mods, List<Object> instances,
            Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes,
            List<NetworkRegistry.Registration<?>> payloads, Map<Identifier, GameTestInstance> gameTests) {
        /** Runs every registered game test, each on a fresh level from the supplier. */
        public List<StandInGameTestRunner.Result> runGameTests(Supplier<ServerLevel> levels) {
            return StandInGameTestRunner.runAll(gameTests, levels);
        }
    }

    private StandInLoader() {
    }

    public static synchronized Loaded load(boolean client, Class<?>... modClasses) {
        List<Class<?>> classes = List.of(modClasses);
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (loaded != null) {
            if (loaded.dist() == dist && loadedClasses.equals(classes)) {
                return loaded;
            }
            throw new IllegalStateException("Mods were already loaded in this process as " + loaded.dist());
        }
        BuiltInRegistries.bootstrap();
        NetworkRegistry.reset(client);

        Map<String, ModContainer> containers = new LinkedHashMap<>();
        List<Object> instances = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
            }
            if (!Arrays.asList(mod.dist()).contains(dist)) {
                continue;
            }
            ModContainer container = containers.computeIfAbsent(mod.value(),
                    id -> new ModContainer(id, BusBuilder.builder().build()));
            instances.add(construct(modClass, container, dist));
        }
        List<IEventBus> buses = containers.values().stream().map(ModContainer::getEventBus).toList();

        for (Registry<?> registry : registrationOrder()) {
            postAll(buses, new RegisterEvent(registry.key(), registry));
        }
        EntityAttributeCreationEvent attributes = postAll(buses, new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // NeoForge's own registrations for vanilla blocks come before the mods' listeners.
        CauldronFluidHandler.register(capabilities);
        postAll(buses, capabilities);
        postAll(buses, new RegisterPayloadHandlersEvent());
        postAll(buses, new FMLCommonSetupEvent());
        if (client) {
            postAll(buses, new FMLClientSetupEvent());
            initialiseClientStages();
            for (Consumer<IEventBus> stage : CLIENT_STAGES) {
                buses.forEach(stage);
            }
        }
        Map<Identifier, GameTestInstance> tests = Map.of();
        if (GameTestHooks.isGametestEnabled()) {
            tests = postAll(buses, new RegisterGameTestsEvent()).getTests();
        }
        loaded = new Loaded(dist, List.copyOf(containers.values()), List.copyOf(instances),
                attributes.getAttributes(), NetworkRegistry.payloads(), tests);
        loadedClasses = classes;
        return loaded;
    }

    private static void initialiseClientStages() {
        try {
            Class.forName(CLIENT_STAGES_CLASS, true, StandInLoader.class.getClassLoader());
        } catch (ClassNotFoundException absent) {
            // No client stand-in stages: only client setup runs.
        }
    }

    private static List<Registry<?>> registrationOrder() {
        List<Registry<?>> order = new ArrayList<>();
        order.add(BuiltInRegistries.DATA_COMPONENT_TYPE);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!registry.key().equals(Registries.DATA_COMPONENT_TYPE)) {
                order.add(registry);
            }
        }
        order.addAll(NeoForgeRegistries.all());
        return order;
    }

    private static <E extends Event> E postAll(List<IEventBus> buses, E event) {
        for (IEventBus bus : buses) {
            // Every listener runs on this thread, one bus after another; NeoForge dispatches its
            // parallel lifecycle events, such as the setup events, on worker threads.
            bus.post(event);
        }
        return event;
    }

    private static Object construct(Class<?> modClass, ModContainer container, Dist dist) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalArgumentException(modClass.getName() + " needs exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                arguments[i] = container.getEventBus();
            } else if (types[i] == ModContainer.class) {
                arguments[i] = container;
            } else if (types[i] == Dist.class) {
                arguments[i] = dist;
            } else {
                // Only these three types are filled in; NeoForge's constructor lookup also accepts
                // its FMLModContainer.
                throw new IllegalArgumentException(modClass.getName() + " asks for an unknown " + types[i].getName());
            }
        }
        try {
            return constructor.newInstance(arguments);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }
}
