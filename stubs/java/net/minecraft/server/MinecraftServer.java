package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.ChunkGeneratorOverworld;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.fml.common.Loader;

/**
 * Stand-in for a Forge 1.12.2 dedicated server: loads the mods, then generates the chunks within
 * --radius of 0,0 in a world of --seed and prints what each holds.
 */
public final class MinecraftServer {
    private MinecraftServer() {}

    /**
     * Unlike the game's MinecraftServer.main, which starts a server and takes options such as
     * --port and --world, this only generates and counts chunks, and any option other than --seed
     * or --radius throws.
     */
    public static void main(String[] args) throws Exception {
        long seed = 0L;
        int radius = 2;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--seed")) {
                seed = Long.parseLong(args[i + 1]);
            } else if (args[i].equals("--radius")) {
                radius = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("Unknown option " + args[i] + "; use --seed N --radius N");
            }
        }
        Loader.loadMods();
        World world = new World(seed, 0);
        ChunkGeneratorOverworld generator = new ChunkGeneratorOverworld(world);
        Map<String, Long> totals = new LinkedHashMap<>();
        for (int chunkX = -radius; chunkX <= radius; chunkX++) {
            for (int chunkZ = -radius; chunkZ <= radius; chunkZ++) {
                Chunk chunk = generator.generateChunk(chunkX, chunkZ);
                ((ChunkProviderServer) world.func_72863_F()).loadChunk(chunk);
                Map<String, Integer> counts = count(chunk.getPrimer(), world.func_181545_F());
                counts.putAll(generator.report);
                StringBuilder line = new StringBuilder("chunk " + chunkX + "," + chunkZ + ":");
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    line.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
                    totals.merge(entry.getKey(), (long) entry.getValue(), Long::sum);
                }
                System.out.println(line);
                world.func_72959_q().cleanupCache();
            }
        }
        StringBuilder line = new StringBuilder("total: chunks=" + (2 * radius + 1) * (2 * radius + 1));
        for (Map.Entry<String, Long> entry : totals.entrySet()) {
            line.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        System.out.println(line);
    }

    /** Solid blocks, air below each column's top solid block, and water below sea level. */
    private static Map<String, Integer> count(ChunkPrimer primer, int seaLevel) {
        IBlockState air = Blocks.field_150350_a.func_176223_P();
        IBlockState water = Blocks.field_150355_j.func_176223_P();
        int solid = 0;
        int airBelowSurface = 0;
        int waterBelowSea = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                boolean belowSurface = false;
                for (int y = 255; y >= 0; y--) {
                    IBlockState state = primer.func_177856_a(x, y, z);
                    if (state == air) {
                        airBelowSurface += belowSurface ? 1 : 0;
                    } else if (state == water) {
                        waterBelowSea += y < seaLevel ? 1 : 0;
                    } else {
                        solid++;
                        belowSurface = true;
                    }
                }
            }
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("solid", solid);
        counts.put("air-below-surface", airBelowSurface);
        counts.put("water-below-sea", waterBelowSea);
        return counts;
    }
}
