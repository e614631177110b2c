// Stand-in for Minecraft's Vec3i: an immutable integer triple (not the real code).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class Vec3i implements Comparable<Vec3i> {
    /**
     * These are final here, while Minecraft's Vec3i changes its coordinates through protected
     * setters that its mutable block position uses.
     */
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public double distToCenterSqr(Vec3 pos) {
        double dx = getX() + 0.5 - pos.x;
        double dy = getY() + 0.5 - pos.y;
        double dz = getZ() + 0.5 - pos.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distSqr(Vec3i other) {
        double dx = getX() - other.getX();
        double dy = getY() - other.getY();
        double dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (getY() != other.getY()) {
            return Integer.compare(getY(), other.getY());
        }
        if (getZ() != other.getZ()) {
            return Integer.compare(getZ(), other.getZ());
        }
        return Integer.compare(getX(), other.getX());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i other && other.getX() == getX() && other.getY() == getY() && other.getZ() == getZ();
    }

    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public String toString() {
        return "[" + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}
