/*
 * Defines the mod's server configuration as nested static objects whose public fields Forge's
 * config system fills from the config file. It also copies edits made in the in-game config screen
 * back into those fields. The handlers shown here read ForgeConfigHandler.server fields on each
 * call rather than caching them, so a synced value is seen on the next call.
 */
package com.dornero.cavespeedthing.handlers;

import com.dornero.cavespeedthing.Reference;

import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Config(modid = Reference.MOD_ID)
@Mod.EventBusSubscriber(modid = Reference.MOD_ID)
public class ForgeConfigHandler {

  /**
   * This is a single shared instance. The reference is final, but its fields are mutable and the
   * config sync updates them in place.
   */
  @Config.Name("Server Settings")
  @Config.Comment("Server configuration options.")
  public static final ServerConfig server = new ServerConfig();

  public static class ServerConfig {
    /**
     * ThreadHandler compares this against the pool parallelism, which is available processors
     * minus one. With the default of 4, a machine needs at least 5 logical processors before any
     * work is split.
     */
    @Config.Name("Minimum CPU Threads")
    @Config.Comment("Minimum CPU thread count required for multithreaded cave generation.")
    @Config.RequiresMcRestart
    @Config.RangeInt(min = 1)
    public int threadPoolMinimumSize = 4;

    @Config.Name("Noise Parallel Minimum Per-Split Workload")
    @Config.Comment({
      "Minimum workload per parallel noise split before multithreading is used.",
      "Lower values increase parallelism but may hurt performance due to thread overhead.",
      "Higher values reduce overhead but may disable parallel noise generation.",
      "Use 'Log Noise Split Stats' to tune this value for your CPU.",
    })
    @Config.RangeInt(min = 1)
    public int noiseParallelMinimumWorkload = 16000;

    @Config.Name("Enable Parallel Cave/Cavern Carving")
    @Config.Comment({
      "If false, disables parallel splitting for BetterCaves cave/cavern carving,",
      "forcing it all inline on the server thread.",
      "",
      "Useful if profiling shows most parked time comes from CaveCarverController",
      "or CavernCarverController rather than noise generation."
    })
    public boolean carvingParallelEnabled = true;

    @Config.Name("Carving Max Shares Per Chunk")
    @Config.Comment({
      "Maximum number of parallel shares a cave/cavern carving task can split into.",
      "Lower values reduce ForkJoin overhead by batching subsections together.",
      "Higher values may improve load balancing on slower tasks.",
      "Use 'Log Carving Split Stats' to tune this value."
    })
    @Config.RangeInt(min = 1, max = 16)
    public int carvingMaxShares = 8;

    @Config.Name("Enable Fast Mineshaft Biome Approximation")
    @Config.Comment({
      "Use the faster 4-block biome layer for Better Mineshafts structure",
      "placement in ungenerated chunks. Improves worldgen performance but may",
      " rarely change mineshaft placement near biome edges. Terrain is unaffected.",
      "Disable for exact vanilla biome matching.",
    })
    public boolean mineshaftBiomeApproximationEnabled = true;

    @Config.Name("Mineshaft Biome Prefetch Region Size (chunks)")
    @Config.Comment({
      "On a StructureBiomeCache miss, fetches and caches a square region",
      "this many chunks per side instead of one point. Higher values reduce",
      "repeated biome generation but increase one-time work and memory usage.",
      "Only used when Fast Mineshaft Biome Approximation is enabled."
    })
    @Config.RangeInt(min = 1, max = 32)
    public int mineshaftBiomePrefetchChunks = 8;

    @Config.Name("Enable Concurrency Diagnostics")
    @Config.Comment({
      "Enables re-entrancy guards and one-time diagnostic logs for",
      "NoiseGeneratorOctavesMixin and Cave/CavernCarverControllerMixins.",
      "Detects concurrent chunk generation on the same instance.",
      "",
      "Adds checks to the hottest generation path, so enable only while",
      "diagnosing suspected concurrent chunk generation, then disable again.",
      "",
      "Separate from Logging because it also changes runtime behavior."
    })
    public boolean enableConcurrencyDiagnostics = false;

    /**
     * The nested object becomes a subcategory in the config file. The split stats handlers read
     * its flags on every record call.
     */
    @Config.Name("Logging")
    @Config.Comment({
      "Stats logging toggles. All off by default, all spammy, all purely for",
      "temporary tuning/verification - none of these affect generation behavior,",
      "they only decide what gets printed to the console."
    })
    public LoggingConfig logging = new LoggingConfig();
  }

  /**
   * The noise and carving split handlers keep counting whatever these flags say. The flags decide
   * only whether lines get printed.
   */
  public static class LoggingConfig {
    @Config.Name("Log Biome Cache Stats")
    @Config.Comment({
      "Logs StructureBiomeCache hit-rate stats (Better Mineshafts biome cache)",
      "to the console every 5000 calls. Enable temporarily to verify the cache",
      "is actually being used."
    })
    public boolean logBiomeCacheStats = false;

    @Config.Name("Log Ocean Grid Cache Stats")
    @Config.Comment({
      "Logs OceanGridCache hit-rate stats every 5000 calls. Low hit rates",
      "usually indicate work spread across many ForkJoinPool threads rather",
      "than a broken cache. Each (dimension, chunk) entry is still populated",
      "only once. Enable temporarily to verify cache usage."
    })
    public boolean logOceanGridCacheStats = false;

    @Config.Name("Log Spawn Cache Stats")
    @Config.Comment({
      "Logs StructureSpawnCache hit-rate stats (Better Mineshafts",
      "canSpawnStructureAtCoords result cache) to the console every 5000 calls.",
      "Enable temporarily to verify the cache is actually being used.",
    })
    public boolean logSpawnCacheStats = false;

    @Config.Name("Log Noise Split Stats")
    @Config.Comment({
      "Logs per-call noise-split stats (workload, splits, parallel y/n, compute",
      "vs. wait time). Only for temporarily tuning the workload setting under",
      "Server Settings, not for normal play."
    })
    public boolean logNoiseSplitStats = false;

    @Config.Name("Log Carving Split Stats")
    @Config.Comment({
      "Logs per-call carving-split stats. Only for measuring whether 'Enable Parallel Cave/Cavern Carving' ",
      "is worth it on your hardware, not for normal play."
    })
    public boolean logCarvingSplitStats = false;
  }

  /**
   * Forge posts this event when a config screen saves. The mod id check ignores changes to other
   * mods' settings.
   */
  @SubscribeEvent
  public static void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
    if (event.getModID().equals(Reference.MOD_ID)) {
      // Without this sync, the static fields would keep their old values after an in-game edit.
      ConfigManager.sync(Reference.MOD_ID, Config.Type.INSTANCE);
    }
  }
}
