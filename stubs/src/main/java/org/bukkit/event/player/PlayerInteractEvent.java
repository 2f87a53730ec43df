// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent
{
	public PlayerInteractEvent(Player player, Block clicked) { super(player, clicked); }

	/** null for a click on air. */
	public Block getClickedBlock() { return clicked; }
}
