package com.dornero.cavespeedthing.util.bettercaves;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Lock-free per-thread context registry.
 *
 * Each thread claims a slot once via linear probing on a fixed-capacity atomic table and finds it again
 * by the same probe on later lookups. Threads that find the table full fall back to a ThreadLocal.
 */
final class FastThreadContext
{
    private static final int CAPACITY = 64;
    private static final AtomicReferenceArray<Thread> THREADS = new AtomicReferenceArray<>(CAPACITY);
    private static final WorldgenContext[] CONTEXTS = new WorldgenContext[CAPACITY];
    private static final ThreadLocal<WorldgenContext> OVERFLOW = ThreadLocal.withInitial(WorldgenContext::new);

    private FastThreadContext() {}

    static WorldgenContext get()
    {
        Thread current = Thread.currentThread();
        // Masking clears the sign bit so that the modulo is never negative.
        int start = (current.hashCode() & 0x7fffffff) % CAPACITY;

        for (int i = 0; i < CAPACITY; i++)
        {
            int idx = (start + i) % CAPACITY;
            Thread owner = THREADS.get(idx);
            if (owner == current)
            {
                return CONTEXTS[idx];
            }

            // A slot is claimed by compare-and-set, and a thread that loses the race moves on to
            // probe the next slot. Slots are never freed, so after 64 distinct threads, new ones
            // use the ThreadLocal.
            if (owner == null)
            {
                WorldgenContext ctx = new WorldgenContext();
                if (THREADS.compareAndSet(idx, null, current))
                {
                    CONTEXTS[idx] = ctx;
                    return ctx;
                }
            }
        }

        return OVERFLOW.get(); // table is full
    }
}
