// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired once the player stands at the new location. */
public class PlayerMoveEvent extends PlayerEvent
{
	public PlayerMoveEvent(Player player) { super(player, null); }
}
