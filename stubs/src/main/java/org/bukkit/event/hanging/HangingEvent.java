// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An event on a hanging entity, such as an item frame. */
public abstract class HangingEvent extends Event
{
	private final Entity hanging;

	protected HangingEvent(Entity hanging) { this.hanging = hanging; }

	public Entity getEntity() { return hanging; }
}
