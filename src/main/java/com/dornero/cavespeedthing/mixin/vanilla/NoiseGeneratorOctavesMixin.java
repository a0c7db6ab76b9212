/*
 * Takes over NoiseGeneratorOctaves.generateNoiseOctaves and always answers it, except on the
 * diagnostic re-entry path. It works out how many parts the octaves could be split into from the
 * carving pool size and config. If each part would carry enough work, it zeroes or allocates the
 * output and hands the octaves to VanillaNoiseHandler.runOctaveNoiseSplit in groups. Otherwise it
 * runs an in-mixin octave loop, and optional stats are recorded either way. Callers can also use
 * cavespeedthing$octaveNoiseRange through INoiseGeneratorOctaves to compute a contiguous slice of
 * octaves with the same amplitudes the full loop would use.
 */
package com.dornero.cavespeedthing.mixin.vanilla;

import com.dornero.cavespeedthing.CaveSpeedThing;
import com.dornero.cavespeedthing.handlers.ForgeConfigHandler;
import com.dornero.cavespeedthing.handlers.NoiseSplitStatsHandler;
import com.dornero.cavespeedthing.handlers.ThreadHandler;
import com.dornero.cavespeedthing.handlers.VanillaNoiseHandler;
import com.dornero.cavespeedthing.util.INoiseGeneratorOctaves;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.util.math.MathHelper;
import net.minecraft.world.gen.NoiseGeneratorImproved;
import net.minecraft.world.gen.NoiseGeneratorOctaves;

import org.apache.logging.log4j.Level;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NoiseGeneratorOctaves.class)
public abstract class NoiseGeneratorOctavesMixin implements INoiseGeneratorOctaves {
	/**
	 * These are the per-octave generators, indexed by octave number; both loops read from here.
	 */
	@Shadow
	@Final
	private NoiseGeneratorImproved[] field_76307_a;
	
	/**
	 * This is the octave count, and it bounds both loops and every split calculation.
	 */
	@Shadow
	@Final
	private int field_76306_b;

	/**
	 * Latches to {@code true} the first time the head-inject runs with concurrency diagnostics enabled,
	 * so the "injection is active" message is logged only once.
	 */
	private static final AtomicBoolean LOGGED_INJECTION_FIRED = new AtomicBoolean(false);

	// Lazily created per instance; only used by the diagnostics path.
	@Unique
	private volatile AtomicBoolean cavespeedthing$noiseGenInProgress;

	/**
	 * Returns this instance's in-progress flag, creating it the first time diagnostics need it.
	 */
	@Unique
	private AtomicBoolean cavespeedthing$getNoiseGenInProgress() {
		AtomicBoolean flag = this.cavespeedthing$noiseGenInProgress;
		if (flag == null) {
			flag = new AtomicBoolean(false);
			this.cavespeedthing$noiseGenInProgress = flag;
		}
		return flag;
	}

	// Ensures the concurrent re-entry warning is logged only once.
	@Unique
	private static final AtomicBoolean cavespeedthing$loggedReentrancy = new AtomicBoolean(false);

	/**
	 * Returns 0 when the pool is below the configured minimum, otherwise about half the octave
	 * count, capped by the pool size. For example, 8 octaves and a pool of 6 give (8+1)/2=4, then
	 * min(6,4)=4. A single octave gives 1, which the caller treats as no split.
	 */
	@Unique
	private int cavespeedthing$getOctaveSplitAmount() {
		int poolSize = ThreadHandler.getPoolSize();
		int required = ForgeConfigHandler.server.threadPoolMinimumSize;

		if (poolSize >= required) {
			int splitSize = (this.field_76306_b + 1) / 2;
			// With two or more octaves, split into at least two parts.
			if (this.field_76306_b >= 2) {
				splitSize = Math.max(splitSize, 2);
			}

			return Math.min(poolSize, splitSize);
		}

		// The pool is smaller than the configured Minimum CPU Threads: warn once per session.
		if (LOGGED_POOL_SIZE_GATE.compareAndSet(false, true)) {
			CaveSpeedThing.LOGGER.info(String.format(
					"CaveSpeedThing: noise parallelism disabled - carving pool size (%d, from availableProcessors()-1) is below 'Minimum CPU Threads' (%d). All noise generation will run single-threaded regardless of the workload threshold until this box has more cores or that config value is lowered.",
					poolSize, required));
		}

		return 0;
	}

	/**
	 * This is a one-shot latch so the pool-too-small message appears at most once per run.
	 */
	private static final AtomicBoolean LOGGED_POOL_SIZE_GATE = new AtomicBoolean(false);

	@Inject(
			method = "generateNoiseOctaves([DIIIIIIDDD)[D",
			at = @At("HEAD"),
			cancellable = true
	)
	private void cavespeedthing$onGenerateNoiseOctaves(
			double[] noiseArray,
			int xOffset, int yOffset, int zOffset,
			int xSize, int ySize, int zSize,
			double xScale, double yScale, double zScale,
			CallbackInfoReturnable<double[]> cir
	) {
		// Only with diagnostics on is a per-instance busy flag tracked; otherwise the call goes
		// straight to the inner method.
		if (ForgeConfigHandler.server.enableConcurrencyDiagnostics) {
			if (LOGGED_INJECTION_FIRED.compareAndSet(false, true)) {
				CaveSpeedThing.LOGGER.info("CaveSpeedThing: NoiseGeneratorOctavesMixin injection is active and firing.");
			}

			// Observational only: a concurrent re-entry on the same instance is left to the vanilla path.
			AtomicBoolean inProgress = this.cavespeedthing$getNoiseGenInProgress();
			// If another call on this instance already holds the flag, this call returns without
			// setting a return value. The injection then does not cancel, and the original method
			// runs.
			if (!inProgress.compareAndSet(false, true)) {
				if (cavespeedthing$loggedReentrancy.compareAndSet(false, true)) {
					CaveSpeedThing.LOGGER.log(
							Level.WARN,
							"CaveSpeedThing: generateNoiseOctaves() was re-entered concurrently on the same NoiseGeneratorOctaves instance. "
						+ "This should never happen under normal Forge/vanilla world generation - leaving this call untouched (vanilla path) "
						+ "instead of risking corrupted noise. If you see this warning, some other mod is likely generating chunks concurrently "
						+ "for this dimension (e.g. a chunk pregenerator); please report it."
					);
				}
				return;
			}
			// The finally block clears the flag even if the inner method throws, so later calls on
			// this instance are not mistaken for re-entry.
			try {
				cavespeedthing$onGenerateNoiseOctavesInner(
						noiseArray, xOffset, yOffset, zOffset, xSize, ySize, zSize,
						xScale, yScale, zScale, cir
				);
			}
			finally {
				inProgress.set(false);
			}
			return;
		}

		cavespeedthing$onGenerateNoiseOctavesInner(
				noiseArray, xOffset, yOffset, zOffset, xSize, ySize, zSize,
				xScale, yScale, zScale, cir
		);
	}

	@Unique
	private void cavespeedthing$onGenerateNoiseOctavesInner(
			double[] noiseArray,
			int xOffset, int yOffset, int zOffset,
			int xSize, int ySize, int zSize,
			double xScale, double yScale, double zScale,
			CallbackInfoReturnable<double[]> cir
	) {
		int amountOfSplits = this.cavespeedthing$getOctaveSplitAmount();

		// If 'amountOfSplits' is 0 the pool is too small and nothing gets split.
		long octaveStrideWorkload = ((long)this.field_76306_b) * xSize * ySize * zSize;

		long minimumOctaveStrideWorkload = ForgeConfigHandler.server.noiseParallelMinimumWorkload;
		boolean logNoiseSplitStats = ForgeConfigHandler.server.logging.logNoiseSplitStats;

		boolean shouldGenerateParallel = false;
		// A split is used only if it has at least two parts and each part meets the configured
		// minimum. Using the example above, 13200/4=3300 is compared with
		// noiseParallelMinimumWorkload.
		if (amountOfSplits > 0 && amountOfSplits != 1) {
			if (octaveStrideWorkload / amountOfSplits >= minimumOctaveStrideWorkload) {
				shouldGenerateParallel = true;
			}
		}

		// The timer starts only when the sequential path will run and stats are wanted. The
		// parallel path takes its timings from the SplitStats object instead.
		long fallbackStart = (!shouldGenerateParallel && logNoiseSplitStats) ? System.nanoTime() : 0L;

		if (shouldGenerateParallel) {
			// Mimic the behavior of the old method: allocate the noise array, or clear the one we were given.
			if (noiseArray == null) {
				noiseArray = new double[xSize * ySize * zSize];
			}
			else {
				Arrays.fill(noiseArray, 0.0);
			}

			// This is ceiling division, so every octave is assigned to some group. For example, 16
			// octaves in 3 splits gives (16+2)/3=6 octaves per worker.
			int octavesPerWorker = Math.max(1, (this.field_76306_b + amountOfSplits - 1) / amountOfSplits);
			ThreadHandler.SplitStats stats = logNoiseSplitStats ? new ThreadHandler.SplitStats() : null;
			double[] result = VanillaNoiseHandler.runOctaveNoiseSplit(
					(NoiseGeneratorOctaves)(Object)this,
					noiseArray,
					xOffset, yOffset, zOffset,
					xSize, ySize, zSize,
					xScale, yScale, zScale,
					this.field_76306_b,
					octavesPerWorker,
					amountOfSplits,
					stats
			);
			if (logNoiseSplitStats) {
				// If the split did not actually run in parallel, it is recorded as a fallback.
				if (stats.parallelChosen) {
					NoiseSplitStatsHandler.recordParallel(
							octaveStrideWorkload,
							this.field_76306_b,
							stats.splitCount,
							stats.computeNanos,
							stats.waitNanos
					);
				}
				else {
					NoiseSplitStatsHandler.recordFallback(
							octaveStrideWorkload,
							stats.computeNanos
					);
				}
			}
			// Setting the return value cancels the original method, so only this result is used.
			cir.setReturnValue(result);
		}
		else {
			double[] result = this.cavespeedthing$octaveNoiseSequential(
					noiseArray, xOffset, yOffset, zOffset,
					xSize, ySize, zSize, xScale, yScale, zScale
			);
			if (logNoiseSplitStats) {
				NoiseSplitStatsHandler.recordFallback(octaveStrideWorkload, System.nanoTime() - fallbackStart);
			}
			cir.setReturnValue(result);
		}
	}

	@Override
	@Unique
	public double[] cavespeedthing$octaveNoiseSequential(
		double[] noiseArray,
		int xOffset, int yOffset, int zOffset,
		int xSize, int ySize, int zSize,
		double xScale, double yScale, double zScale
	) {
		if(noiseArray == null) {
			noiseArray = new double[xSize * ySize * zSize];
		}
		else {
			Arrays.fill(noiseArray, 0.0);
		}

		// The amplitude halves after each octave (1, 0.5, 0.25, …), and it scales the frequencies
		// and the weight passed to each octave generator.
		double amplitude = 1.0;

		for(int octave = 0; octave < this.field_76306_b; ++octave) {
			double xCoord = xOffset * amplitude * xScale;
			double yCoord = yOffset * amplitude * yScale;
			double zCoord = zOffset * amplitude * zScale;

			// Only x and z are re-based; y is used as computed.
			long xFloor = MathHelper.func_76124_d(xCoord);
			long zFloor = MathHelper.func_76124_d(zCoord);

			xCoord -= xFloor;
			zCoord -= zFloor;

			// Java's % keeps the sign, so the integer part wraps into the open range ±16777216
			// while the fraction is kept. For example, if the helper yields 16777217 for
			// 16777217.25, the fraction .25 stays and the integer part wraps to 1, giving 1.25.
			xFloor %= 16777216L;
			zFloor %= 16777216L;

			xCoord += xFloor;
			zCoord += zFloor;

			this.field_76307_a[octave].func_76308_a(
					noiseArray,
					xCoord, yCoord, zCoord,
					xSize, ySize, zSize,
					xScale * amplitude, yScale * amplitude, zScale * amplitude, amplitude
			);

			amplitude /= 2.0;
		}

		return noiseArray;
	}

	@Override
	@Unique
	public double[] cavespeedthing$octaveNoiseRange(
		double[] noiseArray,
		int xOffset, int yOffset, int zOffset,
		int xSize, int ySize, int zSize,
		double xScale, double yScale, double zScale,
		int startOctave, int endOctave
	) {
		// An empty or reversed range leaves the given array untouched, or returns a new
		// zero-filled array if none was given.
		if(startOctave >= endOctave) {
			return noiseArray == null ? new double[xSize * ySize * zSize] : noiseArray;
		}

		// Unlike the sequential loop, an existing array is not zeroed here, so each octave's
		// output is combined with whatever the array already holds.
		if(noiseArray == null) {
			noiseArray = new double[xSize * ySize * zSize];
		}

		// The starting amplitude is 2^-startOctave, the value the full loop reaches at that
		// octave. For example, startOctave 3 gives 0.125, so disjoint ranges together cover the
		// same octave weights as one sequential pass.
		double amplitude = Math.scalb(1.0, -startOctave);

		for(int octave = startOctave; octave < endOctave; ++octave) {
			double xCoord = xOffset * amplitude * xScale;
			double yCoord = yOffset * amplitude * yScale;
			double zCoord = zOffset * amplitude * zScale;

			long xFloor = MathHelper.func_76124_d(xCoord);
			long zFloor = MathHelper.func_76124_d(zCoord);

			xCoord -= xFloor;
			zCoord -= zFloor;

			xFloor %= 16777216L;
			zFloor %= 16777216L;

			xCoord += xFloor;
			zCoord += zFloor;

			this.field_76307_a[octave].func_76308_a(
					noiseArray,
					xCoord, yCoord, zCoord,
					xSize, ySize, zSize,
					xScale * amplitude, yScale * amplitude, zScale * amplitude, amplitude
			);

			amplitude /= 2.0;
		}

		return noiseArray;
	}
}
