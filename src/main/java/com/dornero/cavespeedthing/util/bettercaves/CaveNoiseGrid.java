package com.dornero.cavespeedthing.util.bettercaves;

/** Simple 2D grid slot-filler for a region's worth of CaveNoiseColumns. */
public class CaveNoiseGrid
{
    private final CaveNoiseColumn[][] grid;

    /**
     * A square grid indexed [x][z]. Every slot starts null until it is filled.
     */
    public CaveNoiseGrid(int gridSize)
    {
        this.grid = new CaveNoiseColumn[gridSize][gridSize];
    }

    public CaveNoiseColumn[] getArray(int x)
    {
        return this.grid[x];
    }
}
