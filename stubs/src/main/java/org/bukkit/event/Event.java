// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event;

/** Every event the plugin handles can be cancelled, so the flag lives here. */
public abstract class Event
{
	private boolean cancelled = false;

	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
