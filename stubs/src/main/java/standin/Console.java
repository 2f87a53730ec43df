// Stand-in of a Bukkit server (not a real Minecraft server): loads plugin jars and drives them from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Reads one line at a time, as the README lists them: player lines start with a joined player's
 * name, and a line that is no keyword is a command typed at the console.
 */
public class Console
{
	private final Server server;
	private final PrintStream out;
	private final CommandSender consoleSender;
	private final Map<String, Player> players = new HashMap<String, Player>();

	public Console(Server server, PrintStream out)
	{
		this.server = server;
		this.out = out;
		this.consoleSender = message -> out.println("[console] " + message);
	}

	/** Loads each plugin jar given, then reads console lines until stop or the end of input. */
	public static void main(String[] args) throws Exception
	{
		Server server = new Server();
		for (String jar : args)
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader()));
		Console console = new Console(server, System.out);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine())
		{
			try { console.run(line); }
			catch (RuntimeException oops) { System.out.println("Error: " + oops); }
		}
	}

	public void run(String line)
	{
		String[] word = line.trim().split("\\s+");
		World world = server.getWorld("world");
		Player player = players.get(word[0]);
		if (player != null)
			runPlayer(player, word, line.trim().substring(word[0].length()).trim());
		else if (word[0].equals("join"))
			players.put(word[1], new Player(word[1], word.length > 2 && word[2].equals("op"),
				new Location(world, 8, 64, 8), out));
		else if (word[0].equals("ignite"))
			fire(new BlockIgniteEvent(block(world, word, 1), null));
		else if (word[0].equals("unhang"))
		{
			Block block = block(world, word, 1);
			fire(new HangingBreakByEntityEvent(block::getLocation, (Entity) block::getLocation));
		}
		else if (word[0].equals("explode"))
			explode(world, word);
		else if (word[0].equals("spread"))
		{
			Block block = block(world, word, 1), source = block(world, word, 4);
			if (fire(new BlockSpreadEvent(block, source)))
				block.setType(source.getType());
		}
		else if (word[0].equals("block"))
			out.println(block(word.length > 4 ? server.getWorld(word[4]) : world, word, 1).getType());
		else if (word[0].equals("tick"))
			for (int count = word.length > 1 ? Integer.parseInt(word[1]) : 1; count > 0; --count)
				server.getScheduler().tick();
		else if (!word[0].isEmpty())
			server.dispatchCommand(consoleSender, line);
	}

	private void runPlayer(Player player, String[] word, String rest)
	{
		World world = player.getWorld();
		if (rest.startsWith("/"))
		{
			server.dispatchCommand(player, rest.substring(1));
			return;
		}
		switch (word[1])
		{
			case "move" ->
			{
				World to = word.length > 5 ? server.getWorld(word[5]) : world;
				// The player is moved before PlayerMoveEvent fires, and the outcome is only
				// printed. So cancelling leaves the player at the new place, unlike Bukkit, where
				// a cancelled move sends the player back to where it began.
				player.teleport(block(to, word, 2).getLocation());
				fire(new PlayerMoveEvent(player));
			}
			case "hold" ->
			{
				ItemStack item = new ItemStack(Material.valueOf(word[2]));
				if (word.length > 3 && word[3].equals("off"))
					player.getInventory().setItemInOffHand(item);
				else
					player.getInventory().setItemInMainHand(item);
			}
			case "place" ->
			{
				Block block = block(world, word, 2);
				if (fire(new BlockPlaceEvent(block, player)))
					block.setType(Material.valueOf(word[5]));
			}
			case "break" ->
			{
				Block block = block(world, word, 2);
				if (fire(new BlockBreakEvent(block, player)))
					block.setType(Material.AIR);
			}
			case "damage" -> fire(new BlockDamageEvent(block(world, word, 2), player));
			case "ignite" -> fire(new BlockIgniteEvent(block(world, word, 2), player));
			case "empty" -> fire(new PlayerBucketEmptyEvent(player, block(world, word, 2)));
			case "fill" -> fire(new PlayerBucketFillEvent(player, block(world, word, 2)));
			case "click" -> fire(new PlayerInteractEvent(player, word.length > 4 ? block(world, word, 2) : null));
			case "hang" ->
			{
				Block block = block(world, word, 2);
				fire(new HangingPlaceEvent(block::getLocation, player, block));
			}
			case "unhang" -> fire(new HangingBreakByEntityEvent(block(world, word, 2)::getLocation, player));
			case "hit" ->
			{
				Block block = block(world, word, 3);
				Entity entity = switch (word[2])
				{
					case "monster" -> (Monster) block::getLocation;
					case "creature" -> (Creature) block::getLocation;
					case "other" -> (Entity) block::getLocation;
					default -> players.get(word[2]);
				};
				fire(new EntityDamageByEntityEvent(player, entity));
			}
			default -> out.println("Unknown action '" + word[1] + "'. ");
		}
	}

	/** Every non-air block within the radius goes into the list; the ones still in it when allowed become air. */
	private void explode(World world, String[] word)
	{
		int x = Integer.parseInt(word[1]);
		int y = Integer.parseInt(word[2]);
		int z = Integer.parseInt(word[3]);
		int radius = Integer.parseInt(word[4]);
		List<Block> blocks = new ArrayList<Block>();
		for (int dx = -radius; dx <= radius; ++dx)
			for (int dy = -radius; dy <= radius; ++dy)
				for (int dz = -radius; dz <= radius; ++dz)
				{
					Block block = world.getBlockAt(x + dx, y + dy, z + dz);
					// The list takes every non-air block inside a plain sphere, unlike Minecraft,
					// whose explosions cast rays that each block's blast resistance weakens.
					if (dx * dx + dy * dy + dz * dz <= radius * radius && block.getType() != Material.AIR)
						blocks.add(block);
				}
		int total = blocks.size();
		Event event = word.length > 5 && word[5].equals("block")
			? new BlockExplodeEvent(world.getBlockAt(x, y, z), blocks) : new EntityExplodeEvent(blocks);
		boolean allowed = fire(event);
		if (allowed)
			for (Block block : blocks)
				block.setType(Material.AIR);
		out.println((allowed ? blocks.size() : 0) + " of " + total + " blocks destroyed");
	}

	/** The block at the three coordinates starting at word[at]. */
	private static Block block(World world, String[] word, int at)
	{
		return world.getBlockAt(Integer.parseInt(word[at]), Integer.parseInt(word[at + 1]), Integer.parseInt(word[at + 2]));
	}

	/** Calls the event's handlers, prints the outcome and returns true when it is allowed. */
	private boolean fire(Event event)
	{
		server.getPluginManager().callEvent(event);
		out.println(event.isCancelled() ? "cancelled" : "allowed");
		return !event.isCancelled();
	}
}
