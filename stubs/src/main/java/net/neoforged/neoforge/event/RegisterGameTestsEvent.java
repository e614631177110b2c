// Stand-in for NeoForge's RegisterGameTestsEvent: fired on the mod bus so mods register game tests and their environments (not the real code).
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        if (environments.containsKey(id)) {
            throw new IllegalStateException("Test environment " + id + " registered twice");
        }
        // A direct holder kept only in this event's map, unlike NeoForge, which registers the
        // environment and returns its registry holder.
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(definition);
        environments.put(id, holder);
        return holder;
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        if (tests.containsKey(id)) {
            throw new IllegalStateException("Game test " + id + " registered twice");
        }
        tests.put(id, test);
    }

    /** The registered tests in registration order. */
    public Map<Identifier, GameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}
