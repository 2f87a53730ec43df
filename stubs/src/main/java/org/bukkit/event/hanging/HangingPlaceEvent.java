// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.hanging;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class HangingPlaceEvent extends HangingEvent
{
	private final Player player;
	private final Block block;

	public HangingPlaceEvent(Entity hanging, Player player, Block block)
	{
		super(hanging);
		this.player = player;
		this.block = block;
	}

	public Player getPlayer() { return player; }

	/** The block the hanging entity is placed on. */
	public Block getBlock() { return block; }
}
