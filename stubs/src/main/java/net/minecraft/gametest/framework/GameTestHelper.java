// Stand-in for Minecraft's GameTestHelper: what a game test function uses to act on and check its level (not the real code).
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import io.netty.channel.embedded.EmbeddedChannel;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    public long getTick() {
        return testInfo.getTick();
    }

    /**
     * Only offsets the relative position from the origin; Minecraft's GameTestHelper also turns
     * the result by the test's rotation, which this stub ignores.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return testInfo.getTestOrigin().offset(relative);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        BlockPos origin = testInfo.getTestOrigin();
        return new Vec3(origin.getX() + relative.x, origin.getY() + relative.y, origin.getZ() + relative.z);
    }

    public BlockState getBlockState(BlockPos relative) {
        return getLevel().getBlockState(absolutePos(relative));
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        getLevel().setBlock(absolutePos(relative), state, Block.UPDATE_ALL);
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 relative) {
        E mob = type.create(getLevel(), EntitySpawnReason.STRUCTURE);
        if (mob == null) throw new IllegalStateException("Could not spawn " + type);
        Vec3 pos = absoluteVec(relative);
        mob.snapTo(pos.x, pos.y, pos.z, mob.getYRot(), mob.getXRot());
        getLevel().addFreshEntity(mob);
        mob.setNoAi(true);
        return mob;
    }

    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerLevel level = getLevel();
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "test-mock-player"), false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation()) {
        };
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        NetworkRegistry.configureMockConnection(connection);
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message, getTick());
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message, getTick());
    }

    public void succeed() {
        testInfo.succeed();
    }

    public void succeedWhen(Runnable condition) {
        testInfo.addSuccessCondition(condition);
    }

    public void runAfterDelay(long delay, Runnable action) {
        testInfo.setRunAtTickTime(getTick() + delay, action);
    }

    public void runAtTickTime(long tick, Runnable action) {
        testInfo.setRunAtTickTime(tick, action);
    }

    public void onEachTick(Runnable action) {
        for (long tick = getTick() + 1; tick <= testInfo.getTimeoutTicks(); tick++) {
            testInfo.setRunAtTickTime(tick, action);
        }
    }
}
