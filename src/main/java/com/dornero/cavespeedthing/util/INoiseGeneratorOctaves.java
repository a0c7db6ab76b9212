/*
 * Declares two octave-noise sampling entry points. Each takes an output array, integer grid
 * offsets, grid sizes per axis and scales per axis, and returns a double array.
 */
package com.dornero.cavespeedthing.util;

public interface INoiseGeneratorOctaves
{
    double[] cavespeedthing$octaveNoiseSequential(double[] out, int xOffset, int yOffset, int zOffset,
                                             int sizeX, int sizeY, int sizeZ,
                                             double scaleX, double scaleY, double scaleZ);

    /**
     * Takes the same inputs as the sequential variant, plus octaveStart and octaveEnd to bound
     * which octaves are sampled.
     */
    double[] cavespeedthing$octaveNoiseRange(double[] out, int xOffset, int yOffset, int zOffset,
                                   int sizeX, int sizeY, int sizeZ,
                                   double scaleX, double scaleY, double scaleZ,
                                   int octaveStart, int octaveEnd);
}
