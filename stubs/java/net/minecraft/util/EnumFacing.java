package net.minecraft.util;

import java.util.Arrays;
import java.util.Iterator;

/** Stand-in for Minecraft 1.12.2: the four horizontal facings, in clockwise order. */
public enum EnumFacing {
    NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);

    private final int xOffset;
    private final int zOffset;

    EnumFacing(int xOffset, int zOffset) {
        this.xOffset = xOffset;
        this.zOffset = zOffset;
    }

    /** Rotated clockwise around the y axis. */
    public EnumFacing func_176746_e() {
        return values()[(ordinal() + 1) % 4];
    }

    /** Rotated counter-clockwise around the y axis. */
    public EnumFacing func_176735_f() {
        return values()[(ordinal() + 3) % 4];
    }

    public int func_82601_c() {
        return xOffset;
    }

    public int func_82599_e() {
        return zOffset;
    }

    public enum Plane implements Iterable<EnumFacing> {
        HORIZONTAL;

        @Override
        public Iterator<EnumFacing> iterator() {
            return Arrays.asList(EnumFacing.values()).iterator();
        }
    }
}
