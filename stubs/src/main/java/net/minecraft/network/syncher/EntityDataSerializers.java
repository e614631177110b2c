// Stand-in for Minecraft's EntityDataSerializers: the serializers of synced entity values (not the real code).
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK =
            EntityDataSerializer.of(ItemStack.OPTIONAL_STREAM_CODEC, ItemStack::copy);
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = EntityDataSerializer.forValueType(StreamCodec.of(
            (buffer, vector) -> {
                buffer.writeFloat(vector.x());
                buffer.writeFloat(vector.y());
                buffer.writeFloat(vector.z());
            },
            buffer -> new Vector3f(buffer.readFloat(), buffer.readFloat(), buffer.readFloat())));

    private EntityDataSerializers() {
    }
}
