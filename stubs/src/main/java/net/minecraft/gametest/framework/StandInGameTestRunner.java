// Stand-in only (no real counterpart): runs registered game tests on fresh stand-in levels, tick by tick.
package net.minecraft.gametest.framework;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.jspecify.annotations.Nullable;

public final class StandInGameTestRunner {
    /** Where every test's structure origin sits; the structure is looked up but not placed (an empty arena). */
    public static final BlockPos TEST_ORIGIN = new BlockPos(0, 64, 0);
    /** Vanilla's built-in empty structure, which no data file holds. */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("empty");

    public record Result(Identifier id, boolean passed, @Nullable String message, long ticks) {
        @Override
        public String toString() {
            return (passed ? "PASS " : "FAIL ") + id + " (" + ticks + " ticks)" + (passed ? "" : ": " + message);
        }
    }

    private StandInGameTestRunner() {
    }

    /** Runs each test, in map order, on a level made fresh for it by {@code levels}. */
    public static List<Result> runAll(Map<Identifier, ? extends GameTestInstance> tests, Supplier<ServerLevel> levels) {
        List<Result> results = new ArrayList<>();
        for (Map.Entry<Identifier, ? extends GameTestInstance> entry : tests.entrySet()) {
            if (entry.getValue().manualOnly()) continue;
            results.add(run(entry.getKey(), entry.getValue(), levels.get()));
        }
        return results;
    }

    /** Runs one test on the given level until it succeeds, fails or runs out of ticks. */
    public static Result run(Identifier id, GameTestInstance test, ServerLevel level) {
        if (!test.structure().equals(EMPTY_STRUCTURE) && structureSize(test.structure()) == null) {
            return new Result(id, false, "Missing test structure " + test.structure(), 0);
        }
        GameTestInfo info = new GameTestInfo(id, test, level, TEST_ORIGIN);
        Holder<TestEnvironmentDefinition<?>> environment = test.info().environment();
        Object saved = null;
        try {
            if (environment != null) saved = environment.value().setup(level);
            for (int i = 0; i < test.setupTicks(); i++) tick(level);
            info.start(new GameTestHelper(info));
            // One extra tick past the limit lets a pending succeedWhen report its last failure.
            while (!info.isDone() && info.getTick() <= test.maxTicks()) {
                tick(level);
                info.tick();
            }
        } catch (Throwable t) {
            info.fail(t);
        } finally {
            if (environment != null) {
                try {
                    TestEnvironmentDefinition.teardownUnchecked(environment.value(), level, saved);
                } catch (RuntimeException ignored) {
                    // A failed teardown does not change the test's outcome.
                }
            }
        }
        if (info.hasSucceeded()) return new Result(id, true, null, info.getTick());
        return new Result(id, false, describe(info.getError()), info.getTick());
    }

    /** A server tick when the level belongs to its server (so ServerTickEvent is posted too), else a level tick. */
    private static void tick(ServerLevel level) {
        MinecraftServer server = level.getServer();
        if (server != null && server.getLevel(level.dimension()) == level) {
            server.tickServer();
        } else {
            level.tick(() -> true);
        }
    }

    /** The size of data/<ns>/structure/<path>.nbt (gzip NBT) as the game loads it, or null when missing or unreadable. */
    private static int @Nullable [] structureSize(Identifier id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StandInGameTestRunner.class.getClassLoader();
        InputStream file = loader.getResourceAsStream("data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt");
        if (file == null) return null;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(file))) {
            if (in.readByte() != 10) return null;
            in.readUTF();
            for (byte type = in.readByte(); type != 0; type = in.readByte()) {
                if (in.readUTF().equals("size") && type == 9) {
                    in.skipNBytes(5); // the list's element type (int) and length (3)
                    return new int[] {in.readInt(), in.readInt(), in.readInt()};
                }
                skip(in, type);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Skips one NBT value of the given type. */
    private static void skip(DataInputStream in, byte type) throws IOException {
        switch (type) {
            case 1 -> in.skipNBytes(1);
            case 2 -> in.skipNBytes(2);
            case 3, 5 -> in.skipNBytes(4);
            case 4, 6 -> in.skipNBytes(8);
            case 7 -> in.skipNBytes(in.readInt());
            case 8 -> in.readUTF();
            case 9 -> {
                byte element = in.readByte();
                for (int i = in.readInt(); i > 0; i--) skip(in, element);
            }
            case 10 -> {
                for (byte inner = in.readByte(); inner != 0; inner = in.readByte()) {
                    in.readUTF();
                    skip(in, inner);
                }
            }
            case 11 -> in.skipNBytes(4L * in.readInt());
            case 12 -> in.skipNBytes(8L * in.readInt());
            default -> throw new IOException("Unknown NBT type " + type);
        }
    }

    private static String describe(@Nullable Throwable error) {
        if (error == null) return "did not finish";
        if (error instanceof GameTestAssertException) return error.getMessage();
        StackTraceElement[] trace = error.getStackTrace();
        String where = trace.length > 0 ? " at " + trace[0] : "";
        return error.getClass().getSimpleName() + ": " + error.getMessage() + where;
    }
}
