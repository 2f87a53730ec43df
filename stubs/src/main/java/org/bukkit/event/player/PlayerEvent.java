// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event a player causes; clicked is the block clicked, where the event names one. */
public abstract class PlayerEvent extends Event
{
	private final Player player;
	protected final Block clicked;

	protected PlayerEvent(Player player, Block clicked)
	{
		this.player = player;
		this.clicked = clicked;
	}

	public Player getPlayer() { return player; }
}
