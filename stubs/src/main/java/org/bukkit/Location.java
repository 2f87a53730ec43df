// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit;

public class Location
{
	private final World world;
	private double x;
	private double y;
	private double z;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public Chunk getChunk() { return world.getChunkAt(Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16)); }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }
}
