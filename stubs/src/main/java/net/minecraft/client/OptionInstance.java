// Stand-in for Minecraft's OptionInstance: one value of the game options (not the real code).
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
