package com.dornero.cavespeedthing.util.bettercaves;

import com.yungnickyoung.minecraft.bettercaves.config.BCSettings;
import com.yungnickyoung.minecraft.bettercaves.noise.FastNoise;
import com.yungnickyoung.minecraft.bettercaves.noise.INoiseLibrary;
import com.yungnickyoung.minecraft.bettercaves.noise.NoiseSettings;
import com.yungnickyoung.minecraft.bettercaves.noise.OpenSimplex2S;

import net.minecraft.world.World;

/**
 * Generates cave noise columns for a random access point, and interpolates full "cubes" of noise between
 * four such access points. Column allocations are reused through {@link NoiseColumnPool}.
 */
public class CaveNoiseGenerator
{
    private final long seed;
    private final NoiseSettings settings;
    private final float verticalSquash;
    private final float horizontalSquash;
    private final INoiseLibrary[] generators;

    private final NoiseColumnPool pool = new NoiseColumnPool();

    public CaveNoiseGenerator(World world, boolean useFastNoise,
                              NoiseSettings settings, int numGenerators,
                              float verticalSquash, float horizontalSquash)
    {
        // The seed is read once and every generator is derived from it, so the same world and
        // settings give the same noise.
        this.seed = world.func_72905_C();
        this.settings = settings;
        this.horizontalSquash = horizontalSquash;
        this.verticalSquash = verticalSquash;
        this.generators = buildGeneratorSet(useFastNoise, numGenerators);
    }

    private INoiseLibrary[] buildGeneratorSet(boolean useFastNoise, int numGenerators)
    {
        INoiseLibrary[] set = new INoiseLibrary[numGenerators];
        if (useFastNoise)
        {
            for (int i = 0; i < numGenerators; i++)
            {
                FastNoise noise = new FastNoise();
                // Generators are spaced 1111 apart by index: index 0 uses seed+1111 and index 1
                // uses seed+2222. The seed is cast to int first, so only its low 32 bits count,
                // and the sum wraps in int arithmetic.
                noise.SetSeed((int) this.seed + 1111 * (i + 1));
                noise.SetFractalType(this.settings.getFractalType());
                noise.SetNoiseType(this.settings.getNoiseType());
                noise.SetFractalOctaves(this.settings.getOctaves());
                noise.SetFractalGain(this.settings.getGain());
                noise.SetFrequency(this.settings.getFrequency());
                set[i] = noise;
            }
        }
        else
        {
            for (int i = 0; i < numGenerators; i++)
            {
                // This uses the same per-index offsets as the fast path, but on the full 64-bit
                // seed.
                OpenSimplex2S newNoise = new OpenSimplex2S(this.seed + 1111 * (i + 1));
                newNoise.setGain(this.settings.getGain());
                newNoise.setOctaves(this.settings.getOctaves());
                newNoise.setFrequency(this.settings.getFrequency());
                // A lacunarity of 2.0 makes each octave double the frequency of the one before it.
                newNoise.setLacunarity(2.0);
                set[i] = newNoise;
            }
        }
        return set;
    }

    /**
     * Exposes the internal column pool, so columns can be released back once their contents have been consumed.
     */
    public NoiseColumnPool getColumnPool()
    {
        // Columns return to the pool only through release. Any column never released is left to
        // the garbage collector.
        return this.pool;
    }

    /**
     * Generate a noise column for a given location. This may need to be called to generate noise columns
     * corresponding to each of the four corners of a cave "cube", with said cube of cave noise generated via interpolation.
     */
    public CaveNoiseColumn generateCaveNoiseColumn(int noiseX, int noiseZ, int minimumSpawnHeight, int undergroundHeight)
    {
        // The height is undergroundHeight + 1 so that index undergroundHeight is valid. Only rows
        // from minimumSpawnHeight to undergroundHeight are written; the other rows keep whatever a
        // pooled column already held.
        CaveNoiseColumn caveNoiseColumn = this.pool.borrow(undergroundHeight + 1, this.generators.length);
        // Squash factors scale block coordinates into noise space, separately for the horizontal
        // and vertical axes.
        float noiseXSquash = noiseX * this.horizontalSquash;
        float noiseZSquash = noiseZ * this.horizontalSquash;
        for (int y = minimumSpawnHeight; y <= undergroundHeight; y++)
        {
            float noiseYSquash = y * this.verticalSquash;
            for (int i = 0; i < this.generators.length; i++)
            {
                caveNoiseColumn.set(y, i, this.generators[i].GetNoise(noiseXSquash, noiseYSquash, noiseZSquash));
            }
        }

        return caveNoiseColumn;
    }

    /**
     * Interpolate a 3D density "cube" for a region between four corner columns.
     * The X/Z grid is bilinearly blended (edges first, then interior).
     *
     * @param noiseMinX   The X location of the first random access point
     * @param noiseMinZ   The Z location of the first random access point
     * @param noiseMaxX   The X location of the second random access point
     * @param noiseMaxZ   The Z location of the second random access point
     * @param minimumSpawnHeight  The minimum height (y-axis) that this batch of noise columns must encompass
     * @param undergroundHeight   The maximum height (y-axis) that this batch of noise columns must encompass (inclusive)
     * NOTE: noiseMaxX - noiseMinX == noiseMaxZ - noiseMinZ
     */
    public CaveNoiseGrid interpolateNoiseCube(int noiseMinX, int noiseMinZ, int noiseMaxX, int noiseMaxZ, int minimumSpawnHeight, int undergroundHeight)
    {
        // This counts grid positions per side, including both corners. For example, min 0 and max
        // 4 give 5, which leaves 3 interpolated positions between the corners.
        int smallSubSize = noiseMaxX - noiseMinX + 1;

        int undergroundHeightForY = undergroundHeight + 1;
        int numGenerators = this.generators.length;

        CaveNoiseGrid noiseCoordinates = new CaveNoiseGrid(smallSubSize);

        // Only these four corners are sampled from the generators; every other column is
        // interpolated from them.
        noiseCoordinates.getArray(0)[0] = generateCaveNoiseColumn(noiseMinX, noiseMinZ, minimumSpawnHeight, undergroundHeight);
        noiseCoordinates.getArray(0)[smallSubSize - 1] = generateCaveNoiseColumn(noiseMinX, noiseMaxZ, minimumSpawnHeight, undergroundHeight);
        noiseCoordinates.getArray(smallSubSize - 1)[0] = generateCaveNoiseColumn(noiseMaxX, noiseMinZ, minimumSpawnHeight, undergroundHeight);
        noiseCoordinates.getArray(smallSubSize - 1)[smallSubSize - 1] = generateCaveNoiseColumn(noiseMaxX, noiseMaxZ, minimumSpawnHeight, undergroundHeight);

        // The order matters: fillInterior reads the z = 0 and z = s-1 edge columns at every x, and
        // fillEdges must fill those first.
        fillEdges(noiseCoordinates, smallSubSize, undergroundHeightForY, numGenerators, minimumSpawnHeight, undergroundHeight);
        fillInterior(noiseCoordinates, smallSubSize, undergroundHeightForY, numGenerators, minimumSpawnHeight, undergroundHeight);

        return noiseCoordinates;
    }

    private void fillEdges(CaveNoiseGrid grid, int s,
                           int undergroundHeightForY, int numGenerators,
                           int minimumSpawnHeight, int undergroundHeight)
    {
        CaveNoiseColumn originCol  = grid.getArray(0)[0];
        CaveNoiseColumn xEdgeCol   = grid.getArray(s - 1)[0];
        CaveNoiseColumn zEdgeCol   = grid.getArray(0)[s - 1];
        CaveNoiseColumn cornerCol  = grid.getArray(s - 1)[s - 1];

        // The corners are already set, so only positions strictly between them are filled. When s
        // is 1 or 2, nothing runs.
        for (int x = 1; x < s - 1; x++)
        {
            // The coefficient tables are indexed by grid position, so they must cover index s-2.
            float originCoeff = BCSettings.START_COEFFS[x];
            float xEdgeCoeff  = BCSettings.END_COEFFS[x];

            CaveNoiseColumn subOrigin = this.ensureColumn(grid, x, 0, undergroundHeightForY, numGenerators);
            CaveNoiseColumn subZEdge  = this.ensureColumn(grid, x, s - 1, undergroundHeightForY, numGenerators);

            for (int y = minimumSpawnHeight; y <= undergroundHeight; y++)
            {
                subOrigin.interpolateRow(y, originCol, xEdgeCol, originCoeff, xEdgeCoeff);
                // The far Z edge uses the same X weights between its own two corners.
                subZEdge.interpolateRow(y, zEdgeCol, cornerCol, originCoeff, xEdgeCoeff);
            }
        }
    }

    private void fillInterior(CaveNoiseGrid grid, int s,
                              int undergroundHeightForY, int numGenerators,
                              int minimumSpawnHeight, int undergroundHeight)
    {
        // This also covers x = 0 and x = s-1, so the Z-direction edges along those sides get
        // filled here.
        for (int x = 0; x < s; x++)
        {
            CaveNoiseColumn xOriginEdge = grid.getArray(x)[0];
            CaveNoiseColumn xEndEdge    = grid.getArray(x)[s - 1];

            for (int z = 1; z < s - 1; z++)
            {
                float originCoeff = BCSettings.START_COEFFS[z];
                float xEdgeCoeff  = BCSettings.END_COEFFS[z];

                CaveNoiseColumn sub = this.ensureColumn(grid, x, z, undergroundHeightForY, numGenerators);
                for (int y = minimumSpawnHeight; y <= undergroundHeight; y++)
                {
                    // A Z-wise lerp between the finished edge columns at this x; combined with the
                    // X-wise edges, this gives the bilinear result.
                    sub.interpolateRow(y, xOriginEdge, xEndEdge, originCoeff, xEdgeCoeff);
                }
            }
        }
    }

    /**
     * A column already in the slot is kept, so corners and edges are never replaced. Only empty
     * slots borrow from the pool.
     */
    private CaveNoiseColumn ensureColumn(CaveNoiseGrid grid, int x, int z,
                                         int undergroundHeightForY, int numGenerators)
    {
        CaveNoiseColumn col = grid.getArray(x)[z];
        if (col != null)
        {
            return col;
        }

        col = this.pool.borrow(undergroundHeightForY, numGenerators);
        grid.getArray(x)[z] = col;
        return col;
    }
}
