// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

/** The base of a plugin's main class; the server hands it itself and the description before onEnable. */
public abstract class JavaPlugin implements CommandExecutor
{
	private Server server = null;
	private PluginDescriptionFile description = null;

	public final void init(Server server, PluginDescriptionFile description)
	{
		this.server = server;
		this.description = description;
	}

	public Server getServer() { return server; }
	public PluginDescriptionFile getDescription() { return description; }
	public void onEnable() { }

	/** The plugin's own commands come here unless it overrides this. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
