// Stand-in for Minecraft's ContainerData: indexed int values a menu syncs (not the real code).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
