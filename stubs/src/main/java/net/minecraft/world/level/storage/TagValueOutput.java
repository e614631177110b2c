// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a CompoundTag through codecs (not the real code).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter problemReporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter problemReporter, DynamicOps<Tag> ops, CompoundTag output) {
        this.problemReporter = problemReporter;
        this.ops = ops;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider registries) {
        return new TagValueOutput(problemReporter, registries.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<Tag> result = codec.encodeStart(ops, value);
        if (result.result().isPresent()) {
            output.put(key, result.result().get());
        } else {
            // An encoding failure throws here; Minecraft's TagValueOutput reports it to the
            // ProblemReporter and goes on.
            throw new IllegalStateException("Cannot save field " + key + ": " + result);
        }
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value == null) {
            output.remove(key);
        } else {
            store(key, codec, value);
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        store(key, Codec.BOOL, value);
    }

    @Override
    public void putShort(String key, short value) {
        store(key, Codec.SHORT, value);
    }

    @Override
    public void putInt(String key, int value) {
        store(key, Codec.INT, value);
    }

    @Override
    public void putLong(String key, long value) {
        store(key, Codec.LONG, value);
    }

    @Override
    public void putFloat(String key, float value) {
        store(key, Codec.FLOAT, value);
    }

    @Override
    public void putDouble(String key, double value) {
        store(key, Codec.DOUBLE, value);
    }

    @Override
    public void putString(String key, String value) {
        store(key, Codec.STRING, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(problemReporter, ops, child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(problemReporter, ops, child);
            }

            @Override
            public void discardLast() {
                list.remove(list.size() - 1);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }
}
