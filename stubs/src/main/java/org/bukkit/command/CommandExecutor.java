// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.command;

public interface CommandExecutor
{
	/** Returning false makes the server send the command's usage line to the sender. */
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
