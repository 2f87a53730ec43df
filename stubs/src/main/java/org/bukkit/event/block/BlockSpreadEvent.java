// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/** block is the one the spread reaches. */
public class BlockSpreadEvent extends BlockEvent
{
	public BlockSpreadEvent(Block block) { super(block, null); }
}
