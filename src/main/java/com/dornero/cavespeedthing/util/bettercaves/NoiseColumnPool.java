/*
 * Recycles CaveNoiseColumn instances in concurrent deques keyed by height. borrow takes a free
 * column or allocates a new one, and release pushes a column back for reuse.
 */
package com.dornero.cavespeedthing.util.bettercaves;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Pool of reusable CaveNoiseColumn allocations, keyed by their underlying height.
 */
public final class NoiseColumnPool
{
    private final Map<Integer, ConcurrentLinkedDeque<CaveNoiseColumn>> free = new ConcurrentHashMap<>();

    public CaveNoiseColumn borrow(int height, int numGenerators)
    {
        ConcurrentLinkedDeque<CaveNoiseColumn> q = this.free.get(height);
        if (q != null)
        {
            // A pooled column is returned as it is, still holding the values from its previous
            // use.
            CaveNoiseColumn c = q.poll();
            if (c != null)
            {
                return c;
            }
        }

        return new CaveNoiseColumn(height, numGenerators);
    }

    public void release(CaveNoiseColumn column)
    {
        if (column == null)
        {
            return;
        }

        // The deque for a height is created on the first release of that height. Push and poll
        // both work at the head, so the column released most recently is reused first.
        this.free.computeIfAbsent(column.getHeight(), h -> new ConcurrentLinkedDeque<>()).push(column);
    }
}
