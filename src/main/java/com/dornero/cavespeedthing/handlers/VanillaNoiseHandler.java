/*
 * Computes octave noise by cutting the octave list into contiguous ranges. Each range is generated
 * into its own fresh buffer through the INoiseGeneratorOctaves methods, possibly in parallel
 * through ThreadHandler. The buffers are then summed into the caller's array. Non-positive split
 * parameters go straight to the sequential noise method. Any exception while splitting or merging
 * sets a static flag that sends this call, and every later call, down that sequential path.
 */
package com.dornero.cavespeedthing.handlers;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.util.INoiseGeneratorOctaves;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.gen.NoiseGeneratorOctaves;

import org.apache.logging.log4j.Level;

public final class VanillaNoiseHandler {

  /**
   * Nothing in the shown code resets this flag once set. compareAndSet makes sure only the first
   * failure gets logged.
   */
  private static final AtomicBoolean DISABLED = new AtomicBoolean(false);

  private VanillaNoiseHandler() {}

  public static double[] runOctaveNoiseSplit(
      NoiseGeneratorOctaves noiseGeneratorOctaves,
      double[] noiseArray,
      int xOffset,
      int yOffset,
      int zOffset,
      int xSize,
      int ySize,
      int zSize,
      double xScale,
      double yScale,
      double zScale,
      int octaves,
      int octaveSplitSize,
      int octaveSplitAmount) {

    // This overload passes null stats, so ThreadHandler skips all timing.
    return runOctaveNoiseSplit(
        noiseGeneratorOctaves,
        noiseArray,
        xOffset,
        yOffset,
        zOffset,
        xSize,
        ySize,
        zSize,
        xScale,
        yScale,
        zScale,
        octaves,
        octaveSplitSize,
        octaveSplitAmount,
        null);
  }

  public static double[] runOctaveNoiseSplit(
      NoiseGeneratorOctaves noiseGeneratorOctaves,
      double[] noiseArray,
      int xOffset,
      int yOffset,
      int zOffset,
      int xSize,
      int ySize,
      int zSize,
      double xScale,
      double yScale,
      double zScale,
      int octaves,
      int octaveSplitSize,
      int octaveSplitAmount,
      ThreadHandler.SplitStats stats) {

    if (DISABLED.get()
        || octaves <= 0
        || octaveSplitAmount <= 0
        || octaveSplitSize <= 0) {
      return ((INoiseGeneratorOctaves) noiseGeneratorOctaves)
          .cavespeedthing$octaveNoiseSequential(
              noiseArray,
              xOffset,
              yOffset,
              zOffset,
              xSize,
              ySize,
              zSize,
              xScale,
              yScale,
              zScale);
    }

    // This is ceiling division. For example, 10 octaves with a split size of 4 need 3 splits, so a
    // requested amount of 8 is cut down to 3.
    int maxNeededSplits = (octaves + octaveSplitSize - 1) / octaveSplitSize;
    int effectiveSplitAmount = Math.min(octaveSplitAmount, maxNeededSplits);
    final double[][] results = new double[effectiveSplitAmount][];

    // The try covers both the split run and the merge. A worker exception passed on by join, a
    // null buffer or a length mismatch all end up in the catch.
    try {

      // Compute each octave range as its own split, possibly in parallel
      ThreadHandler.runSplitInline(
          effectiveSplitAmount,
          2,
          (splitIndex) -> {
            // Split 2 with size 4 covers octaves 8 up to min(10, 12) = 10, so the last range can
            // be shorter than the others.
            int octaveStart = splitIndex * octaveSplitSize;
            if (octaveStart >= octaves) return;
            int octaveEnd = Math.min(octaves, octaveStart + octaveSplitSize);

            // Each split fills its own fresh buffer (null input), merged afterwards.
            results[splitIndex] =
                ((INoiseGeneratorOctaves) noiseGeneratorOctaves)
                    .cavespeedthing$octaveNoiseRange(
                        null,
                        xOffset,
                        yOffset,
                        zOffset,
                        xSize,
                        ySize,
                        zSize,
                        xScale,
                        yScale,
                        zScale,
                        octaveStart,
                        octaveEnd);
          },
          stats);

      // Merge all split results sequentially
      for (int i = 0; i < effectiveSplitAmount; i++) {
        // Buffers are added in split-index order no matter which thread finished first, so the
        // floating-point sums are done in the same order on every call.
        double[] segmentArray = results[i];
        if (segmentArray == null) {
          throw new IllegalStateException(
              "Multithreaded noise worker failed to produce a buffer for split index " + i);
        }
        mergeArrays(noiseArray, segmentArray);
      }

      return noiseArray;

    } catch (Exception ex) {
      if (DISABLED.compareAndSet(false, true)) {
        CaveSpeedThing.LOGGER.log(
            Level.ERROR,
            "CaveSpeedThing Vanilla Multithreaded Noise error (disabling optimization for session): "
                + ex,
            ex);
      }
      // Reset the buffer to zeros before the sequential fallback calculation
      Arrays.fill(noiseArray, 0.0d);
      // The caller's array may hold partial sums from splits merged before the exception, which is
      // why it is zeroed before this sequential recomputation.
      return ((INoiseGeneratorOctaves) noiseGeneratorOctaves)
          .cavespeedthing$octaveNoiseSequential(
              noiseArray,
              xOffset,
              yOffset,
              zOffset,
              xSize,
              ySize,
              zSize,
              xScale,
              yScale,
              zScale);
    }
  }

  /**
   * Adds source into target element by element. A length mismatch throws, and the caller's catch
   * turns that into the disable-and-fall-back path.
   */
  private static void mergeArrays(double[] target, double[] source) {
    if (target.length != source.length) {
      throw new IllegalStateException(
          "Noise array length mismatch! Target length: "
              + target.length
              + ", Source length: "
              + source.length);
    }
    for (int i = 0; i < target.length; i++) {
      target[i] += source[i];
    }
  }
}
