// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit;

public enum Material
{
	AIR, DIRT, GRASS_BLOCK, GRAVEL, SAND, NETHERRACK, WARPED_NYLIUM, SOUL_SAND, CRIMSON_NYLIUM, BLACKSTONE, END_STONE,
	FIRE, LAVA, WATER, MELON, PUMPKIN, CAKE, ARMOR_STAND, REPEATER, COMMAND_BLOCK, CHAIN_COMMAND_BLOCK,
	REPEATING_COMMAND_BLOCK, COMMAND_BLOCK_MINECART, STRUCTURE_BLOCK, DISPENSER, DROPPER, HOPPER, ITEM_FRAME,
	NOTE_BLOCK, PISTON, STICKY_PISTON, COMPARATOR, TNT, BIRCH_SIGN, DARK_OAK_SIGN, OAK_SIGN, SPRUCE_SIGN,
	ACACIA_SIGN, JUNGLE_SIGN, DEBUG_STICK;

	/** None of the materials listed here can be eaten: melon and pumpkin blocks and cake are placed, not eaten. */
	public boolean isEdible() { return false; }

	/** Sand and gravel fall when nothing holds them. */
	public boolean hasGravity() { return this == SAND || this == GRAVEL; }
}
