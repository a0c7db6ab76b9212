package net.minecraft.util.math;

/** Stand-in for Minecraft 1.12.2: the math helper the noise code uses. */
public final class MathHelper {
    private MathHelper() {}

    /** Floor of a double as a long. */
    public static long func_76124_d(double value) {
        long truncated = (long) value;
        return value < truncated ? truncated - 1L : truncated;
    }
}
