package net.minecraft.world.gen;

import java.util.Random;

/** Stand-in for Minecraft 1.12.2: seeded 3D gradient noise with a shuffled permutation table. */
public class NoiseGeneratorImproved {
    private final int[] permutations = new int[512];
    private final double xCoord;
    private final double yCoord;
    private final double zCoord;

    public NoiseGeneratorImproved(Random random) {
        this.xCoord = random.nextDouble() * 256.0;
        this.yCoord = random.nextDouble() * 256.0;
        this.zCoord = random.nextDouble() * 256.0;
        for (int i = 0; i < 256; i++) {
            permutations[i] = i;
        }
        for (int i = 0; i < 256; i++) {
            int j = random.nextInt(256 - i) + i;
            int swap = permutations[i];
            permutations[i] = permutations[j];
            permutations[j] = swap;
            permutations[i + 256] = permutations[i];
        }
    }

    /**
     * Adds noise / noiseScale into the array for xSize * ySize * zSize points, x outermost and y
     * innermost, starting at the offsets and stepping by the scales.
     */
    public void func_76308_a(double[] noiseArray, double xOffset, double yOffset, double zOffset,
                             int xSize, int ySize, int zSize,
                             double xScale, double yScale, double zScale, double noiseScale) {
        // Vanilla takes a separate two-dimensional path with its own gradient table when ySize is
        // 1; this stub always evaluates the 3D noise, so such calls give other values.
        int index = 0;
        for (int i = 0; i < xSize; i++) {
            double x = xOffset + i * xScale + xCoord;
            for (int k = 0; k < zSize; k++) {
                double z = zOffset + k * zScale + zCoord;
                for (int j = 0; j < ySize; j++) {
                    double y = yOffset + j * yScale + yCoord;
                    noiseArray[index++] += noise(x, y, z) / noiseScale;
                }
            }
        }
    }

    private double noise(double x, double y, double z) {
        int xi = (int) Math.floor(x);
        int yi = (int) Math.floor(y);
        int zi = (int) Math.floor(z);
        x -= xi;
        y -= yi;
        z -= zi;
        xi &= 255;
        yi &= 255;
        zi &= 255;
        double u = fade(x);
        double v = fade(y);
        double w = fade(z);
        int a = permutations[xi] + yi;
        int aa = permutations[a] + zi;
        int ab = permutations[a + 1] + zi;
        int b = permutations[xi + 1] + yi;
        int ba = permutations[b] + zi;
        int bb = permutations[b + 1] + zi;
        return lerp(w,
            lerp(v, lerp(u, grad(permutations[aa], x, y, z), grad(permutations[ba], x - 1, y, z)),
                lerp(u, grad(permutations[ab], x, y - 1, z), grad(permutations[bb], x - 1, y - 1, z))),
            lerp(v, lerp(u, grad(permutations[aa + 1], x, y, z - 1), grad(permutations[ba + 1], x - 1, y, z - 1)),
                lerp(u, grad(permutations[ab + 1], x, y - 1, z - 1), grad(permutations[bb + 1], x - 1, y - 1, z - 1))));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
