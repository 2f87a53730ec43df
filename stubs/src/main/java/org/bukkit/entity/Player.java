// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** A player whose messages and particles print as lines starting with [NAME]. */
public class Player implements Entity, CommandSender
{
	private final String name;
	private final boolean op;
	private final PrintStream out;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;

	public Player(String name, boolean op, Location location, PrintStream out)
	{
		this.name = name;
		this.op = op;
		this.location = location;
		this.out = out;
	}

	/** Derived from the name, as an offline-mode server does, so rows still match after a restart. */
	public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

	public boolean isOp() { return op; }
	public Location getLocation() { return location; }
	public void teleport(Location location) { this.location = location; }
	public World getWorld() { return location.getWorld(); }
	public PlayerInventory getInventory() { return inventory; }
	public void sendMessage(String message) { out.println("[" + name + "] " + message); }

	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra)
	{
		out.println("[" + name + "] particle " + particle + " " + location.getX() + " " + location.getY() + " " + location.getZ());
	}
}
