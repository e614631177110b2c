// Stand-in for Minecraft's GameTestInstance: one registered game test and its settings (not the real code).
package net.minecraft.gametest.framework;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.info = info;
    }

    public abstract void run(GameTestHelper helper);

    public TestData<Holder<TestEnvironmentDefinition<?>>> info() {
        return info;
    }

    public Identifier structure() {
        return info.structure();
    }

    public int maxTicks() {
        return info.maxTicks();
    }

    public int setupTicks() {
        return info.setupTicks();
    }

    public boolean manualOnly() {
        return info.manualOnly();
    }
}
