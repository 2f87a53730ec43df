// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

/** A flat world: blocks with y <= 63 are its ground, above is air; placed blocks are kept in memory. */
public class World
{
	public enum Environment { NORMAL, NETHER, THE_END }

	private final String name;
	private final Environment environment;
	private final Material ground;
	private final Map<String, Material> placed = new HashMap<String, Material>();

	public World(String name, Environment environment, Material ground)
	{
		this.name = name;
		this.environment = environment;
		this.ground = ground;
	}

	public String getName() { return name; }
	public Environment getEnvironment() { return environment; }

	/** Derived from the name, so rows that name the world still match after a restart. */
	public UUID getUID() { return UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8)); }

	/** x and z are chunk indices; the chunk is loaded before it is handed out. */
	public Chunk getChunkAt(int x, int z)
	{
		Chunk chunk = new Chunk(this, x, z);
		chunk.load();
		return chunk;
	}

	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

	public Material getType(int x, int y, int z) { return placed.getOrDefault(x + "," + y + "," + z, y <= 63 ? ground : Material.AIR); }

	public void setType(int x, int y, int z, Material type) { placed.put(x + "," + y + "," + z, type); }
}
