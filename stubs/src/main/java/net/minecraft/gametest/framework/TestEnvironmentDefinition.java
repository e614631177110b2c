// Stand-in for Minecraft's TestEnvironmentDefinition: world set-up applied around a game test (not the real code).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public interface TestEnvironmentDefinition<T> {
    T setup(ServerLevel level);

    default void teardown(ServerLevel level, T saved) {
    }

    @SuppressWarnings("unchecked")
    static <T> void teardownUnchecked(TestEnvironmentDefinition<T> definition, ServerLevel level, Object saved) {
        definition.teardown(level, (T) saved);
    }

    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
        @SafeVarargs
        public AllOf(Holder<TestEnvironmentDefinition<?>>... definitions) {
            this(List.of(definitions));
        }

        @Override
        public Object setup(ServerLevel level) {
            List<Object> saved = new ArrayList<>();
            for (Holder<TestEnvironmentDefinition<?>> definition : definitions) {
                saved.add(definition.value().setup(level));
            }
            return saved;
        }

        @Override
        public void teardown(ServerLevel level, Object saved) {
            List<?> values = (List<?>) saved;
            for (int i = definitions.size() - 1; i >= 0; i--) {
                teardownUnchecked(definitions.get(i).value(), level, values.get(i));
            }
        }
    }
}
