// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockIgniteEvent extends BlockEvent
{
	public BlockIgniteEvent(Block block, Player player) { super(block, player); }

	/** null when no player lit the fire. */
	public Player getPlayer() { return player; }
}
