// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Three flat worlds, the plugins loaded into them, their events and commands and the scheduler. */
public class Server
{
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<World> worlds = List.of(
		new World("world", World.Environment.NORMAL, Material.DIRT),
		new World("world_nether", World.Environment.NETHER, Material.NETHERRACK),
		new World("world_the_end", World.Environment.THE_END, Material.END_STONE));

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }

	/** null when no world has that UID. */
	public World getWorld(UUID uid)
	{
		for (World world : worlds)
			if (world.getUID().equals(uid))
				return world;
		return null;
	}

	/** null when no world has that name. */
	public World getWorld(String name)
	{
		for (World world : worlds)
			if (world.getName().equals(name))
				return world;
		return null;
	}

	/**
	 * Reads plugin.yml through the loader, makes its main class, hands it this server and the
	 * description, and enables it.
	 */
	public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException
	{
		PluginDescriptionFile description;
		try (InputStream stream = loader.getResourceAsStream("plugin.yml"))
		{
			if (stream == null)
				throw new IOException("No plugin.yml");
			description = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Hands a command line, without its slash, to the plugin that declares the command; when that
	 * returns false the sender gets the command's usage line.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.trim().split("\\s+");
		String label = words[0];
		for (JavaPlugin plugin : plugins)
		{
			Map<String, Object> fields = plugin.getDescription().getCommands().get(label.toLowerCase());
			if (fields != null)
			{
				Command command = new Command(label.toLowerCase(), String.valueOf(fields.get("usage")));
				if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage(command.getUsage().replace("<command>", label));
				return true;
			}
		}
		sender.sendMessage("Unknown command '" + label + "'. ");
		return false;
	}
}
