/*
 * Gives each worldgen thread its own FastBiomeCache.Cache; LOCAL creates a context on a thread's
 * first access, and get delegates to FastThreadContext.
 */
package com.dornero.cavespeedthing.util.bettercaves;

/**
 * Per-worldgen-thread cache state.
 */
public final class WorldgenContext {

    public static WorldgenContext get() {
        return FastThreadContext.get();
    }

    public static final ThreadLocal<WorldgenContext> LOCAL =
            ThreadLocal.withInitial(WorldgenContext::new);

    final FastBiomeCache.Cache biomeCache = new FastBiomeCache.Cache();

    WorldgenContext() {
    }
}
