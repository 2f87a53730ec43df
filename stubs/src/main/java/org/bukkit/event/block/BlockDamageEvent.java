// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockDamageEvent extends BlockEvent
{
	public BlockDamageEvent(Block block, Player player) { super(block, player); }

	public Player getPlayer() { return player; }
}
