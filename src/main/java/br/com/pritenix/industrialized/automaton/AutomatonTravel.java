/*
 * Moves a worker automaton along paths from AutomatonPathPlanner, acting as the planner's Terrain
 * by rating cells with footing and steps with canStep. move and route plan a path once, then
 * advance a cursor through it on each call, placing supports under the next cell and returning DIG
 * with obstacle set when a block is in the way. dock routes toward the base until close, then
 * steers straight at its dock point. target, path, cursor, the stall counters and retryAt persist
 * between calls and are reset by clear whenever the target changes.
 */
package br.com.pritenix.industrialized.automaton;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Movement of a worker automaton: following planned routes, docking at the
 * base and reporting blocks that have to be dug out of the way.
 */
final class AutomatonTravel implements AutomatonPathPlanner.Terrain {
    private final WorkerAutomaton worker;
    /**
     * Set by each route call and used by footing and bodyDiggable when asking whether the worker
     * may build or dig.
     */
    @Nullable private AutomatonBaseEntity base;
    @Nullable private BlockPos obstacle;

    AutomatonTravel(WorkerAutomaton worker) {
        this.worker = worker;
    }

    static AutomatonTargetOrder.Cell cell(BlockPos pos) {
        return new AutomatonTargetOrder.Cell(pos.getX(), pos.getY(), pos.getZ());
    }

    static BlockPos pos(AutomatonTargetOrder.Cell cell) {
        return new BlockPos(cell.x(), cell.y(), cell.z());
    }

    void clear() {
        path = List.of();
        target = null;
        cursor = stalled = retries = 0;
        retryAt = 0L;
        docking = false;
        obstacle = null;
        stop();
    }

    /** Block that the last {@code Result.DIG} asks to clear. */
    @Nullable BlockPos obstacle() { return obstacle; }

    enum Result { MOVING, ARRIVED, BLOCKED, DIG }

    /**
     * Cells of other robots, filled only while move runs so that footing treats them as blocked;
     * empty otherwise.
     */
    private Set<BlockPos> occupied = Set.of();
    private int robotWait;
    private static final int ROBOT_PATIENCE = 40;

    private List<AutomatonTargetOrder.Cell> path = List.of();
    private BlockPos target;
    /**
     * cursor indexes path, stalled counts calls without getting closer, retries counts replans
     * forced by stalling.
     */
    private int cursor, stalled, retries;
    private double bestDistance = Double.MAX_VALUE;
    /**
     * Game time before which route stops and returns BLOCKED without planning.
     */
    private long retryAt;
    /**
     * True once routing has reached the base, switching dock to direct steering at the dock point.
     */
    private boolean docking;

    Result dock(AutomatonBaseEntity base, Set<BlockPos> destinations) {
        Vec3 dock = base.dock();
        double away = worker.position().distanceToSqr(dock);
        // Because target becomes the base position, the move call below does not clear this state
        // again.
        if (!base.getBlockPos().equals(target)) { clear(); target = base.getBlockPos().immutable(); }
        if (!docking) {
            // Distances are squared: 2.25 means within 1.5 blocks, and 0.04 below means within 0.2
            // blocks.
            if (away > 1.50 * 1.50) {
                Result routing = move(base, target, destinations, true);
                if (routing != Result.ARRIVED) return routing;
            }
            docking = true;
            stalled = 0; bestDistance = Double.MAX_VALUE;
        }
        if (away <= 0.04) { clear(); robotWait = 0; return Result.ARRIVED; }
        // Within 1.5 blocks, another robot within 0.6 of the dock point makes this one settle for
        // arrival instead of pushing into it.
        if (away <= 1.50 * 1.50 && !worker.level()
                .getEntitiesOfClass(WorkerAutomaton.class, new AABB(dock, dock).inflate(0.6),
                        other -> other != worker).isEmpty()) {
            clear(); return Result.ARRIVED;
        }
        // After 30 calls without getting 0.01 closer, being within 1.5 blocks counts as arrival;
        // otherwise routing restarts after a 20-tick pause.
        if (away < bestDistance - 0.01) { bestDistance = away; stalled = 0; }
        else if (++stalled > 30) {
            if (away <= 1.50 * 1.50) { clear(); return Result.ARRIVED; }
            docking = false; path = List.of(); stop(); retryAt = worker.level().getGameTime() + 20;
            return Result.BLOCKED;
        }
        worker.getNavigation().stop();
        worker.getMoveControl().setWantedPosition(dock.x, dock.y, dock.z, 1.0);
        return Result.MOVING;
    }

    /**
     * Only horizontal velocity is zeroed, so falling continues.
     */
    private void stop() {
        worker.getNavigation().stop();
        worker.getMoveControl().setWantedPosition(worker.getX(), worker.getY(), worker.getZ(), 0.0);
        worker.setZza(0.0F);
        worker.setXxa(0.0F);
        worker.setDeltaMovement(worker.getDeltaMovement().multiply(0.0, 1.0, 0.0));
    }

    /** Routes around other robots until it has waited too long for them. */
    Result move(AutomatonBaseEntity base, BlockPos destination, Set<BlockPos> destinations, boolean returning) {
        // Once robotWait exceeds ROBOT_PATIENCE, other robots are ignored and paths may cross
        // them; the finally block empties occupied again.
        occupied = robotWait > ROBOT_PATIENCE ? Set.of() : otherRobots();
        try { return route(base, destination, destinations, returning); }
        finally { occupied = Set.of(); }
    }

    private Set<BlockPos> otherRobots() {
        HashSet<BlockPos> cells = new HashSet<>();
        for (WorkerAutomaton other : worker.level().getEntitiesOfClass(
                WorkerAutomaton.class, worker.getBoundingBox().inflate(64), robot -> robot != worker)) {
            AABB box = other.getBoundingBox();
            // Each robot marks every cell its box covers at its foot layer; adding 0.1 before
            // flooring places a box resting at 63.95 in layer 64.
            int y = (int) Math.floor(box.minY + 0.1);
            for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    cells.add(new BlockPos(x, y, z));
                }
            }
        }
        return cells;
    }

    private Result route(AutomatonBaseEntity base, BlockPos destination, Set<BlockPos> destinations,
                          boolean returning) {
        long now = worker.level().getGameTime();
        this.base = base;
        if (!destination.equals(target)) { clear(); target = destination.immutable(); }
        if (now < retryAt) { stop(); return Result.BLOCKED; }
        if (path.isEmpty()) {
            LinkedHashSet<AutomatonTargetOrder.Cell> goals = new LinkedHashSet<>();
            // Only goals with non-negative footing are kept; the LinkedHashSet keeps the caller's
            // order and drops duplicates.
            for (BlockPos goal : destinations) if (footing(cell(goal)) >= 0) goals.add(cell(goal));
            AutomatonTargetOrder.Cell start = cell(BlockPos.containing(worker.getX(), worker.getY() + 0.1, worker.getZ()));
            path = goals.contains(start) ? List.of(start) : AutomatonPathPlanner.find(start, goals, this, 8192);
            stalled = 0; cursor = 0; bestDistance = Double.MAX_VALUE;
            if (path.isEmpty()) {
                // Each failed plan while robots block cells adds 20, so by these increments alone
                // the third failure gives 60, above 40, and the next move ignores robots.
                if (!occupied.isEmpty()) robotWait += 20;
                stop(); retryAt = now + 20;
                return Result.BLOCKED;
            }
            long supports = path.stream().filter(cell -> footing(cell) == AutomatonPathPlanner.SUPPORT).count();
            long digs = path.stream().filter(cell -> footing(cell) == AutomatonPathPlanner.DIG).count();
            // Each SUPPORT cell costs SUPPORT_COST and each DIG cell reserves DIG_RESERVE; an
            // outbound path that would leave under 1000 energy is dropped and the worker sent to
            // recharge.
            if (!returning && worker.energy() - supports * WorkerAutomaton.SUPPORT_COST
                    - digs * WorkerAutomaton.DIG_RESERVE < 1000L) {
                clear(); worker.returnForCharge(); return Result.MOVING;
            }
        }

        AutomatonTargetOrder.Cell step = path.get(cursor);
        Vec3 point = Vec3.atBottomCenterOf(pos(step));
        double dx = worker.getX() - point.x, dz = worker.getZ() - point.z;
        // A waypoint counts as reached within 0.18 horizontally and 0.30 vertically while on the
        // ground; passing the last one ends the route.
        if (Math.abs(dx) < 0.18 && Math.abs(dz) < 0.18 && Math.abs(worker.getY() - point.y) < 0.30
                && worker.onGround()) {
            if (++cursor == path.size()) { path = List.of(); robotWait = 0; stop(); return Result.ARRIVED; }
            step = path.get(cursor); point = Vec3.atBottomCenterOf(pos(step));
            stalled = 0; bestDistance = Double.MAX_VALUE;
        }
        if (occupied.contains(pos(step))) {
            stop(); robotWait++;
            // After 60 calls waiting on a robot the path is replanned 10 ticks later; the third
            // such stall reports BLOCKED.
            if (++stalled > 60) { path = List.of(); retryAt = now + 10; return ++retries >= 3 ? Result.BLOCKED : Result.MOVING; }
            return Result.MOVING;
        }
        // Footing is rechecked each call because the world may have changed since planning; a
        // SUPPORT cell needs its block placed now.
        int support = footing(step);
        if (support < 0 || (support == AutomatonPathPlanner.SUPPORT && !worker.placeSupport(base, pos(step).below()))) {
            stop(); path = List.of(); retryAt = now + 20; return Result.BLOCKED;
        }
        AutomatonTargetOrder.Cell current = cell(BlockPos.containing(worker.getX(), worker.getY() + 0.1, worker.getZ()));
        // The first obstructing block decides: undiggable blocks the route, otherwise DIG hands it
        // to the caller to clear before the next call.
        for (Clearance clear : passage(current, step)) if (obstructs(clear.block(), clear.body())) {
            if (!worker.diggable(base, clear.block())) {
                stop(); path = List.of(); retryAt = now + 20; return Result.BLOCKED;
            }
            stop(); this.obstacle = clear.block().immutable(); return Result.DIG;
        }

        double distance = worker.position().distanceToSqr(point);
        // Progress must improve squared distance by more than 0.025; 60 calls without it force a
        // replan as above.
        if (distance < bestDistance - 0.025) { bestDistance = distance; stalled = 0; } else stalled++;
        if (stalled > 60) { stop(); path = List.of(); retryAt = now + 10; return ++retries >= 3 ? Result.BLOCKED : Result.MOVING; }
        worker.getNavigation().stop();
        worker.getMoveControl().setWantedPosition(point.x, point.y, point.z, 1.0);
        return Result.MOVING;
    }

    @Override public int footing(AutomatonTargetOrder.Cell cell) {
        BlockPos pos = pos(cell);
        Level level = worker.level();
        // A cell needs two blocks of headroom below the top of the world and must be loaded, free
        // of robots and enterable.
        if (pos.getY() <= level.getMinY() || pos.getY() + 2 >= level.getMaxY()
                || !loaded(pos) || occupied.contains(pos) || !worker.mayEnter(pos)) return AutomatonPathPlanner.BLOCKED;
        boolean needsDig = !space(pos);
        if (needsDig && !bodyDiggable(pos)) return AutomatonPathPlanner.BLOCKED;
        // The cell and the block above it, plus all eight neighbours of both, must hold no fluid
        // and no dangerous block.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) for (int y = 0; y <= 1; y++) {
                BlockPos near = pos.offset(x, y, z);
                if (!loaded(near) || !level.getFluidState(near).isEmpty()
                        || dangerous(level.getBlockState(near).getBlock())) return AutomatonPathPlanner.BLOCKED;
            }
        }
        BlockPos below = pos.below();
        BlockState floor = level.getBlockState(below);
        if (dangerous(floor.getBlock())) return AutomatonPathPlanner.BLOCKED;
        // A sturdy, dry, non-falling floor gives WALK or DIG; a missing or liquid floor gives
        // SUPPORT only when no digging is needed and building there is allowed.
        if (floor.getFluidState().isEmpty() && !(floor.getBlock() instanceof FallingBlock)
                && floor.isFaceSturdy(level, below, Direction.UP)) return needsDig ? AutomatonPathPlanner.DIG : AutomatonPathPlanner.WALK;
        return !needsDig && ((floor.isAir() || floor.getBlock() instanceof LiquidBlock)
                && worker.mayBuild(base, below)) ? AutomatonPathPlanner.SUPPORT : AutomatonPathPlanner.BLOCKED;
    }

    @Override public boolean canStep(AutomatonTargetOrder.Cell from, AutomatonTargetOrder.Cell to) {
        // A level step defers entirely to footing of the target cell.
        if (from.y() == to.y()) return true;
        // Going up needs body room above the current column and a head block at the target that
        // misses the body.
        if (from.y() < to.y()) return space(new BlockPos(from.x(), to.y(), from.z()))
                && !obstructs(pos(to).above(), pos(to));
        // Going down needs the column above the target, at the current height, to be free or
        // diggable.
        BlockPos lane = new BlockPos(to.x(), from.y(), to.z());
        return space(lane) || bodyDiggable(lane);
    }

    private record Clearance(BlockPos block, BlockPos body) { }

    /** Blocks that must be clear to step into {@code to}; a step down also clears the lane above it. */
    private static List<Clearance> passage(AutomatonTargetOrder.Cell from, AutomatonTargetOrder.Cell to) {
        BlockPos feet = pos(to);
        if (to.y() >= from.y()) return List.of(new Clearance(feet.above(), feet), new Clearance(feet, feet));
        BlockPos lane = feet.above();
        return List.of(new Clearance(lane.above(), lane), new Clearance(lane, lane), new Clearance(feet, feet));
    }

    /**
     * Only digging workers qualify; every obstructing block of feet and head must be diggable, at
     * least one must obstruct, and the block above the topmost one must not be a falling block.
     */
    private boolean bodyDiggable(BlockPos feet) {
        if (!worker.digger()) return false;
        BlockPos top = null;
        for (BlockPos pos : List.of(feet, feet.above())) if (obstructs(pos, feet)) {
            if (!worker.diggable(base, pos)) return false;
            top = pos;
        }
        return top != null && !(worker.level().getBlockState(top.above()).getBlock() instanceof FallingBlock);
    }

    private boolean obstructs(BlockPos pos, BlockPos feet) {
        if (!loaded(pos)) return true;
        VoxelShape shape = worker.level().getBlockState(pos).getCollisionShape(worker.level(), pos);
        // Unloaded positions count as obstructing; otherwise the bounds of the block's collision
        // shape are tested against the body standing at feet.
        return !shape.isEmpty() && shape.bounds().move(pos).intersects(body(feet));
    }

    private AABB body(BlockPos feet) {
        double half = worker.getBbWidth() / 2.0;
        // The box is centred in the cell and starts 0.001 above its floor, so the block underneath
        // is not counted.
        return new AABB(feet.getX() + 0.5 - half, feet.getY() + 0.001, feet.getZ() + 0.5 - half,
                feet.getX() + 0.5 + half, feet.getY() + worker.getBbHeight(), feet.getZ() + 0.5 + half);
    }

    private boolean loaded(BlockPos pos) {
        // A position is usable only when its chunk is loaded and it lies inside the world border.
        return worker.level().hasChunkAt(pos) && worker.level().getWorldBorder().isWithinBounds(pos);
    }

    private boolean space(BlockPos pos) {
        if (!loaded(pos) || !loaded(pos.above())) return false;
        // Checks that the whole body fits without any block collision at that cell.
        return !worker.level().getBlockCollisions(worker, body(pos)).iterator().hasNext();
    }

    static boolean dangerous(Block block) {
        return block instanceof BaseFireBlock || block == Blocks.MAGMA_BLOCK || block == Blocks.CACTUS
                || block == Blocks.SWEET_BERRY_BUSH || block == Blocks.POWDER_SNOW
                || block == Blocks.CAMPFIRE || block == Blocks.SOUL_CAMPFIRE;
    }
}
