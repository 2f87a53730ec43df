// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event
{
	private final List<Block> blocks;

	public EntityExplodeEvent(List<Block> blocks) { this.blocks = blocks; }

	/** The blocks to destroy; a handler removes the ones to keep. */
	public List<Block> blockList() { return blocks; }
}
