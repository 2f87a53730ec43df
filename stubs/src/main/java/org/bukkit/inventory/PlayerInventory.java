// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;

/** An empty hand holds AIR. */
public class PlayerInventory
{
	private ItemStack mainHand = new ItemStack(Material.AIR);
	private ItemStack offHand = new ItemStack(Material.AIR);

	public ItemStack getItemInMainHand() { return mainHand; }
	public ItemStack getItemInOffHand() { return offHand; }
	public void setItemInMainHand(ItemStack item) { mainHand = item; }
	public void setItemInOffHand(ItemStack item) { offHand = item; }
}
