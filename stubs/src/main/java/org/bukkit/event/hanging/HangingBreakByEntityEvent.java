// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;

public class HangingBreakByEntityEvent extends HangingEvent
{
	private final Entity remover;

	public HangingBreakByEntityEvent(Entity hanging, Entity remover)
	{
		super(hanging);
		this.remover = remover;
	}

	public Entity getRemover() { return remover; }
}
