// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

public class BlockExplodeEvent extends BlockEvent
{
	private final List<Block> blocks;

	public BlockExplodeEvent(Block block, List<Block> blocks)
	{
		super(block, null);
		this.blocks = blocks;
	}

	/** The blocks to destroy; a handler removes the ones to keep. */
	public List<Block> blockList() { return blocks; }
}
