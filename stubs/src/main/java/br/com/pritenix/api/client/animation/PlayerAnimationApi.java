// Stand-in for the base mod's PlayerAnimationApi: pose channels and named player clips (not the real code).
package br.com.pritenix.api.client.animation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

import org.jspecify.annotations.Nullable;

public final class PlayerAnimationApi {
    private static final List<Channel> CHANNELS = new ArrayList<>();
    private static final Map<Identifier, PlayerClip> CLIPS = new ConcurrentHashMap<>();

    private PlayerAnimationApi() {
    }

    @FunctionalInterface
    public interface PoseChannel {
        void apply(Avatar avatar, float ageInTicks, float partialTick, PlayerPose pose);
    }

    public record Channel(int priority, PoseChannel channel) {
    }

    public static synchronized void registerChannel(int priority, PoseChannel channel) {
        CHANNELS.add(new Channel(priority, channel));
        CHANNELS.sort(Comparator.comparingInt(Channel::priority));
    }

    public static @Nullable PlayerClip clip(Identifier id) {
        return CLIPS.get(id);
    }
}
