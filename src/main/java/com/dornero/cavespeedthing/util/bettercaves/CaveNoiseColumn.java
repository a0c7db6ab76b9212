package com.dornero.cavespeedthing.util.bettercaves;

/**
 * A column of noise values (one value per Y level, across several noise "sets" used for cave shaping).
 * Can be pooled and reused via {@link NoiseColumnPool}.
 */
public class CaveNoiseColumn
{
    /**
     * Row-major by Y: all noise values for one Y are contiguous, so the row loops below work from
     * a single base offset.
     */
    private final double[] noiseVals;
    private final int numNoises;
    private final int height;

    public CaveNoiseColumn(int height, int numNoises)
    {
        this.height = height;
        this.numNoises = numNoises;
        this.noiseVals = new double[height * numNoises];
    }

    /**
     * Arguments are not checked separately, so a noise index at or past numNoises reads into the
     * next Y row instead of throwing.
     */
    private int idx(int y, int noise)
    {
        return y * numNoises + noise;
    }

    public double get(int y, int noise)
    {
        return this.noiseVals[this.idx(y, noise)];
    }

    public void set(int y, int noise, double val)
    {
        this.noiseVals[this.idx(y, noise)] = val;
    }

    public int getNumGenerators()
    {
        return this.numNoises;
    }

    public int getHeight()
    {
        return this.height;
    }

    /** Linear interpolation of one row: out = noise1*coeff1 + noise2*coeff2 for each noise set. */
    public void interpolateRow(int y, CaveNoiseColumn noise1, CaveNoiseColumn noise2, float coeff1, float coeff2)
    {
        // Each column computes its own base, but the loop runs over this.numNoises, so the source
        // columns need at least that many noise sets.
        int base = this.idx(y, 0);
        int base1 = noise1.idx(y, 0);
        int base2 = noise2.idx(y, 0);

        for (int noiseIdx = 0; noiseIdx < this.numNoises; noiseIdx++)
        {
            this.noiseVals[base + noiseIdx] =
                    noise1.noiseVals[base1 + noiseIdx] * coeff1 +
                    noise2.noiseVals[base2 + noiseIdx] * coeff2;
        }
    }

    /**
     * Full bilinear blend, in one pass, from four corner columns into a new column.
     * Only heights at or above {@code minY} are blended; lower rows are left at zero.
     */
    public static CaveNoiseColumn fromBilinear(CaveNoiseColumn tl, CaveNoiseColumn bl,
                                               CaveNoiseColumn tr, CaveNoiseColumn br,
                                               float fracX, float fracZ, int minY)
    {
        int numNoises = tl.numNoises;
        int height = tl.height;

        // The new column starts zero-filled, which is why rows below minY come out as zero.
        CaveNoiseColumn result = new CaveNoiseColumn(height, numNoises);
        float invX = 1.0f - fracX;
        float invZ = 1.0f - fracZ;
        // The weights always sum to 1. For example, fracX 0.25 and fracZ 0.5 give tl 0.375, bl
        // 0.125, tr 0.375 and br 0.125.
        double wTl = invX * invZ;
        double wBl = fracX * invZ;
        double wTr = invX * fracZ;
        double wBr = fracX * fracZ;

        for (int y = minY; y < height; y++)
        {
            // One base from result indexes all four corners, so every corner must have the same
            // height and noise count as tl.
            int base = result.idx(y, 0);
            for (int i = 0; i < numNoises; i++)
            {
                result.noiseVals[base + i] =
                        tl.noiseVals[base + i] * wTl +
                        bl.noiseVals[base + i] * wBl +
                        tr.noiseVals[base + i] * wTr +
                        br.noiseVals[base + i] * wBr;
            }
        }

        return result;
    }

    /**
     * In-place lerp between two rows of this column:
     * {@code this[y] = this[y] * (1 - alpha) + this[yLow] * alpha}.
     */
    public void blendRowInto(int y, int yLow, float alpha)
    {
        int base = this.idx(y, 0);
        int baseLow = this.idx(yLow, 0);

        // With alpha 0, row y is unchanged; with alpha 1, row yLow is copied into it.
        double keepCoeff = 1.0 - alpha;

        for (int i = 0; i < this.numNoises; i++)
        {
            this.noiseVals[base + i] = this.noiseVals[base + i] * keepCoeff + this.noiseVals[baseLow + i] * alpha;
        }
    }
}
