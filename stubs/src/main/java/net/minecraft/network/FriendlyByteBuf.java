// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf wrapper with var-int, string and id helpers (not the real code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public int readVarInt() {
        return ByteBufCodecs.readVarInt(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.writeVarInt(this, value);
        return this;
    }

    public String readUtf(int maxLength) {
        return ByteBufCodecs.readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        ByteBufCodecs.writeUtf(this, value, maxLength);
        return this;
    }
}
