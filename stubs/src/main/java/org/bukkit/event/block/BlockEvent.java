// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event on one block; player is who caused it, where the event names one. */
public abstract class BlockEvent extends Event
{
	private final Block block;
	protected final Player player;

	protected BlockEvent(Block block, Player player)
	{
		this.block = block;
		this.player = player;
	}

	public Block getBlock() { return block; }
}
