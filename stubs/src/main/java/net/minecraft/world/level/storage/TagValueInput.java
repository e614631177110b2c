// Stand-in for Minecraft's TagValueInput: a ValueInput reading from a CompoundTag through codecs (not the real code).
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider registries;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider registries, DynamicOps<Tag> ops, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.registries = registries;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider registries, CompoundTag input) {
        return new TagValueInput(problemReporter, registries, registries.createSerializationContext(NbtOps.INSTANCE), input);
    }

    private ValueInput wrap(CompoundTag tag) {
        return new TagValueInput(problemReporter, registries, ops, tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        // A value the codec can't decode gives an empty Optional and nothing is reported;
        // Minecraft's TagValueInput also passes the error to the ProblemReporter.
        return codec.parse(ops, tag).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.get(key) instanceof CompoundTag tag ? Optional.of(wrap(tag)) : Optional.empty();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> wrap(new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        if (!(input.get(key) instanceof ListTag list)) {
            return Optional.empty();
        }
        List<ValueInput> children = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof CompoundTag tag) {
                children.add(wrap(tag));
            }
        }
        return Optional.of(new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return children.isEmpty();
            }

            @Override
            public Stream<ValueInput> stream() {
                return children.stream();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return children.iterator();
            }
        });
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            public Stream<ValueInput> stream() {
                return Stream.empty();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return List.<ValueInput>of().iterator();
            }
        });
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return read(key, Codec.BOOL).orElse(defaultValue);
    }

    @Override
    public short getShortOr(String key, short defaultValue) {
        return read(key, Codec.SHORT).orElse(defaultValue);
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return read(key, Codec.INT).orElse(defaultValue);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return read(key, Codec.LONG).orElse(defaultValue);
    }

    @Override
    public float getFloatOr(String key, float defaultValue) {
        return read(key, Codec.FLOAT).orElse(defaultValue);
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        return read(key, Codec.DOUBLE).orElse(defaultValue);
    }

    @Override
    public Optional<String> getString(String key) {
        return read(key, Codec.STRING);
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return read(key, Codec.STRING).orElse(defaultValue);
    }
}
