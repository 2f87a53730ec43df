// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Block;

/** A 16 by 16 column of a world's blocks; x and z are chunk indices. */
public class Chunk
{
	private final World world;
	private final int x;
	private final int z;
	private boolean loaded = false;

	public Chunk(World world, int x, int z)
	{
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getZ() { return z; }
	public boolean isLoaded() { return loaded; }
	public boolean load() { loaded = true; return true; }

	/** x and z are relative to the chunk, 0 to 15. */
	public Block getBlock(int x, int y, int z) { return world.getBlockAt(this.x * 16 + x, y, this.z * 16 + z); }
}
