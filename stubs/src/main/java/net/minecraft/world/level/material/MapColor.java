// Stand-in for Minecraft's MapColor: a block's colour on maps (not the real code).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0x000000);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);

    public final int col;

    /**
     * The constants carry only a colour here; Minecraft's MapColor also gives each one a numeric
     * id.
     */
    private MapColor(int col) {
        this.col = col;
    }
}
