// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerEvent
{
	public PlayerBucketFillEvent(Player player, Block clicked) { super(player, clicked); }

	public Block getBlockClicked() { return clicked; }
}
