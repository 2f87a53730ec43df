// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/** block is the one the spread reaches; source is the one it spreads from. */
public class BlockSpreadEvent extends BlockEvent
{
	private final Block source;

	public BlockSpreadEvent(Block block, Block source)
	{
		super(block, null);
		this.source = source;
	}

	public Block getSource() { return source; }
}
