/*
 * Turns chosen chunks into protected zones on a Bukkit server and enforces that protection through
 * event handlers. Protected chunks are stored as rows of an SQLite table named chunk: the world
 * UID, the chunk X and Z, and the UUID of the op who protected it. Both UUIDs are hex-encoded, and
 * every lookup opens and closes its own connection. Ops add or remove rows with /chunk, or turn on
 * auto mode, which protects each chunk the chosen op walks into. The block, bucket, hanging,
 * damage and explosion handlers run at LOW priority and ask getOwnersOfChunk whether a chunk is
 * protected. If it is, they cancel the action unless the player owns the chunk or is an op holding
 * a debug stick. showChunk marks a chunk's edges with particles, using chains of scheduled sync
 * tasks whose progress is kept in chunkIndex.
 */
package PriviZa;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPlugin extends JavaPlugin implements Listener, CommandExecutor
{
	final static char NEWLINE = '\n';
	final static int pageWidth = 114;
	final static int pageLines = 13;
	final static int pageChars = 240;
	final static String welcomeMessage = "Please read the book I just gave you!";
	/**
	 * Passed straight into the SQLite JDBC URL as a relative path, so the file is resolved against
	 * the server process's working directory.
	 */
	final static String dbName = "Sampleplayer.db";
	final static String bookTitle = "CHUNK";
	/**
	 * Static, and set in onEnable. Every logging path also reads pdfFile, so onEnable must run
	 * before any SQL helper.
	 */
	private static Logger logger = null;
	private static PluginDescriptionFile pdfFile = null ;
	/**
	 * Auto-protect state. Only one player can be in auto mode at a time: a later /chunk protect
	 * auto replaces protectPlayer, and any op's /chunk protect off clears it.
	 */
	private boolean protectAuto = false;
	private Player protectPlayer = null;
	/**
	 * Position in the array that the current showAllChunks walk has reached. It is shared, so a
	 * second walk started while one is running resets the first walk's progress.
	 */
	private int chunkIndex = 0;

    @Override
    public void onEnable() {
		// pdfFile and logger are assigned before sqlInit, because sqlInit's error paths log
		// through both of them.
		pdfFile = this.getDescription();
      getServer().getPluginManager().registerEvents(this, this);
      logger = Logger.getLogger("Minecraft");
		logger.info ("[" + pdfFile.getName() + "] "
		+ "Allows the admin to designate protected chunks such as spawn, hotels, farms, PVP arenas, etc. ");
		logger.info ("[" + pdfFile.getName() + "] "
		+ "Only OPs can protect chunks; if you want players to be able to claim chunks, use ChunkClaim instead of ChunkProtect. ");
		logger.info ("[" + pdfFile.getName() + "] "
		+ "Do not use ChunkClaim with ChunkProtect. ");
		sqlInit(dbName);
   }

	/**
	 * Accepts anything Double.parseDouble accepts, such as "1e3" or " 5 " (parseDouble trims
	 * surrounding whitespace). A null string throws NullPointerException, which is not caught
	 * here.
	 */
	public boolean isNumeric(String string)
	{
		try { Double.parseDouble(string); } catch (NumberFormatException oops) { return false; } return true;
	}

	/**
	 * Builds "#" followed by the hex code of each character. For example, "a-1" gives '#', then
	 * 61, 2d, 31, so the result is "#612d31". Characters from 0x10 to 0xFF give exactly two
	 * digits, which is the width hexDecode expects. Every character of a UUID string is in that
	 * range.
	 */
	private static String hexEncode(String textValue)
	{
		char[] chars = textValue.toCharArray();
		String hex = "#";
		for (int ix=0; ix < chars.length; ++ix)
		{
			try { hex = hex + Integer.toHexString(chars[ix]); }
			catch (Exception oops) { return "#00"; }
		}
		return hex;
	}

	/**
	 * Reverses hexEncode by reading two hex digits per character, starting after the '#'.
	 * "#612d31" gives "a-1". Input without a leading '#' returns "". An odd number of digits, or a
	 * non-hex digit, makes parseInt or substring throw, and the method then returns a single
	 * space.
	 */
	private static String hexDecode(String hexValue)
	{
		String textValue = "";
		if (hexValue.startsWith("#"))
			for (int ix=1; ix < hexValue.length(); ix+=2)
			{
				try { textValue = textValue + (char) Integer.parseInt(hexValue.substring(ix, ix+2), 16); }
				catch (Exception oops) { return " "; }
			}
		return textValue;
	}

	private void sqlInit(String dbName)
	{
		// If the driver is missing, sqlOpen returns null. prepareStatement then throws
		// NullPointerException, which the catch below logs, and sqlClose ignores the null
		// connection.
		Connection connection = sqlOpen(dbName);
		PreparedStatement statement = null;
		try
		{
			// No key or unique constraint is declared, so nothing at the database level stops
			// duplicate rows for one chunk. Callers check isChunkProtected before inserting.
			statement = connection.prepareStatement("create table if not exists chunk (world varchar(255), locx int, locz int, player varchar(255));  ");
			sqlUpdate(connection, statement);
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
	}

	/**
	 * Returns a new connection, or null after logging any failure. Every caller's own try block
	 * turns a null into a caught NullPointerException, so a broken database reads as "no protected
	 * chunks".
	 */
	private Connection sqlOpen(String dbName)
	{
		Connection connection = null;
		try
		{
			// Loads the SQLite JDBC driver class so DriverManager can find it for the jdbc:sqlite
			// URL.
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbName);
		}
		catch (ClassNotFoundException oops)
		{ logger.severe ("[" + pdfFile.getName() + "] "
		+ "You need the SQLite JBDC library.  DuckDuckGo it. "); oops.printStackTrace(System.err); }
		catch (SQLException oops)
		{ logger.severe ("[" + pdfFile.getName() + "] "
		+ "SQL Exception: '" + oops.getErrorCode() + "'. "); oops.printStackTrace(); }
		catch (Exception oops)
		{ logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		return connection;
	}

	/**
	 * Returns null after logging if the query fails. Callers test for null before iterating.
	 */
	private ResultSet sqlQuery(Connection connection, PreparedStatement statement)
	{
		ResultSet data = null;
		try { data = statement.executeQuery(); }
		catch (SQLException oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "SQL Exception: '" + oops.getErrorCode() + "'. "); oops.printStackTrace(); }
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		return data;
	}

	/**
	 * Errors are logged and swallowed, so a caller such as insertChunkPlayer cannot tell whether
	 * the row was written.
	 */
	private void sqlUpdate(Connection connection, PreparedStatement statement)
	{
		try { statement.executeUpdate(); }
		catch (SQLException oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "SQL Exception: '" + oops.getErrorCode() + "'. "); oops.printStackTrace(); }
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
	}

	private void sqlClose(Connection connection)
	{
		if (connection != null)
			try { connection.close(); }
			catch (SQLException oops) { logger.severe ("[" + pdfFile.getName() + "] "
			+ "SQL Exception: '" + oops.getErrorCode() + "'. "); oops.printStackTrace(); }
			catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
			+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
	}

	/**
	 * Returns the owner UUIDs stored for this chunk, sorted by their hex form. Duplicate rows give
	 * duplicate entries. Any failure returns an empty array, which every handler treats as an
	 * unprotected chunk.
	 */
	private UUID[] getOwnersOfChunk(Chunk chunk)
	{
		List<UUID> ownerList = new ArrayList<UUID>();
		Connection connection = sqlOpen(dbName);
		try
		{
			PreparedStatement statement = connection.prepareStatement(
			"select * from chunk where world=? and locx=? and locz=? order by player; " );
			// The world UID is hex-encoded here the same way insertChunkPlayer stored it; a
			// mismatch in encoding would make no rows match.
			statement.setString(1, hexEncode(chunk.getWorld().getUID().toString()));
			statement.setInt(2, chunk.getX());
			statement.setInt(3, chunk.getZ());
			ResultSet data = sqlQuery(connection, statement);
			if (data != null)
				while (data.next())
					ownerList.add(UUID.fromString(hexDecode(data.getString("player"))));
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
		UUID[] owners = new UUID[ownerList.size()];
		ownerList.toArray(owners);
		return owners;
	}

	/**
	 * Rebuilds Chunk objects for every stored row. If a stored world is not currently available,
	 * getWorld returns null and the resulting exception ends the loop, so only the chunks read so
	 * far are returned.
	 */
	private Chunk[] getAllChunks()
	{
		Connection connection = sqlOpen(dbName);
		List<Chunk> chunkList = new ArrayList<Chunk>();
		try
		{
			PreparedStatement statement = connection.prepareStatement(
			"select * from chunk order by player; " );
			ResultSet data = sqlQuery(connection, statement);
			if (data != null)
				while (data.next())
				{
					World world = getServer().getWorld(UUID.fromString(hexDecode(data.getString("world"))));
					int locx = data.getInt("locx");
					int locz = data.getInt("locz");
					Chunk chunk = world.getChunkAt(locx, locz);
					chunkList.add(chunk);
				}
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
		Chunk[] chunks = new Chunk[chunkList.size()];
		chunkList.toArray(chunks);
		return chunks;
	}

	/**
	 * True as soon as one row exists for the chunk, no matter which player owns it. Query failures
	 * return false.
	 */
	private boolean isChunkProtected(Chunk chunk)
	{
		Connection connection = sqlOpen(dbName);
		boolean owned = false;
		try
		{
			PreparedStatement statement = connection.prepareStatement(
			"select * from chunk where world=? and locx=? and locz=? order by player; " );
			statement.setString(1, hexEncode(chunk.getWorld().getUID().toString()));
			statement.setInt(2, chunk.getX());
			statement.setInt(3, chunk.getZ());
			ResultSet data = sqlQuery(connection, statement);
			if (data != null)
				if (data.next())
					 owned = true;
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
		return owned;
	}

	/**
	 * Same row-to-chunk conversion as getAllChunks, limited to rows whose player column equals the
	 * hex-encoded UUID.
	 */
	private Chunk[] getChunksOwnedByPlayer(UUID uuid)
	{
		Connection connection = sqlOpen(dbName);
		List<Chunk> chunkList = new ArrayList<Chunk>();
		try
		{
			PreparedStatement statement = connection.prepareStatement(
			"select * from chunk where player=?; " );
			statement.setString(1, hexEncode(uuid.toString()));
			ResultSet data = sqlQuery(connection, statement);
			if (data != null)
				while (data.next())
				{
					World world = getServer().getWorld(UUID.fromString(hexDecode(data.getString("world"))));
					int locx = data.getInt("locx");
					int locz = data.getInt("locz");
					Chunk chunk = world.getChunkAt(locx, locz);
					chunkList.add(chunk);
				}
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
		Chunk[] chunks = new Chunk[chunkList.size()];
		chunkList.toArray(chunks);
		return chunks;
	}

	/**
	 * Adds one row without checking for an existing one. Both callers check isChunkProtected
	 * first, which keeps a single row per chunk.
	 */
	private void insertChunkPlayer(Chunk chunk, UUID uuid)
	{
		Connection connection = sqlOpen(dbName);
		try
		{
			PreparedStatement statement = connection.prepareStatement(
			"insert into chunk values(?, ?, ?, ?); " );
			statement.setString(1, hexEncode(chunk.getWorld().getUID().toString()));
			statement.setInt(2, chunk.getX());
			statement.setInt(3, chunk.getZ());
			statement.setString(4, hexEncode(uuid.toString()));
			sqlUpdate(connection, statement);
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
	}

	/**
	 * Deletes every row for the chunk, whoever owns it, so unprotect removes all owners at once.
	 */
	private void deleteChunk(Chunk chunk)
	{
		Connection connection = sqlOpen(dbName);
		try
		{
			PreparedStatement statement = connection.prepareStatement(
			"delete from chunk where world=? and locx=? and locz=?; " );
			statement.setString(1, hexEncode(chunk.getWorld().getUID().toString()));
			statement.setInt(2, chunk.getX());
			statement.setInt(3, chunk.getZ());
			sqlUpdate(connection, statement);
		}
		catch (Exception oops) { logger.severe ("[" + pdfFile.getName() + "] "
		+ "Exception: '" + oops.getMessage() + "'. "); oops.printStackTrace(System.err); }
		finally { sqlClose(connection); }
	}

	/**
	 * Runs a fresh getOwnersOfChunk query, so each handler that calls this reads the database
	 * twice per event. Stops scanning at the first matching UUID.
	 */
	private boolean playerOwnsChunk(Chunk chunk, UUID uuid)
	{
		boolean owner = false;
		UUID owners[] = getOwnersOfChunk(chunk);
		if (owners.length > 0)
		{
			boolean looping = true;
			for (int loopIndex=0; loopIndex < owners.length && looping; ++loopIndex)
			{
				if (uuid.equals(owners[loopIndex]))
				{
					owner = true;
					looping = false;
				}
			}
		}
		return owner;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// Compares the alias the sender typed, not the command's registered name. Any other label
		// returns true without doing anything.
		if (label.equalsIgnoreCase("chunk"))
		{
			Player player = null;
			if (!(sender instanceof Player))
			{
				sender.sendMessage("[" + pdfFile.getName() + "] "
				+ "This command can only be issued by a player in the game. ");
				// Returning false lets Bukkit show the command's usage text to the console sender.
				return false;
			}
			player = (Player) sender;
			if (player.isOp())
			{
				// Taken before the sub-command is parsed, so protect, unprotect and the closing
				// showChunk all act on the chunk the op is standing in.
				Chunk chunk = player.getLocation().getChunk();
				if (args.length <= 0)
				{
					player.sendMessage("<CHUNK> 'CHUNK' lets you protect chunks.  " +
					"Issue /CHUNK HELP for help. ");
				}
				else if (args[0].equalsIgnoreCase("help"))
				{
					String output = "You protect a chunk by standing within the chunk and issue /CHUNK PROTECT.  " + NEWLINE;
					output = output + "You cal also issue /CHUNK PROTECT AUTO to protect every chunk you walk on.  " + NEWLINE;
					output = output + "You can remove a chunk's protection by standing within the chunk and issue /CHUNK UNPROTECT.  " + NEWLINE;
					output = output + "Only OPs can protect chunks; if you want players to be able to claim chunks, use ChunkClaim instead of ChunkProtect.  ";
					player.sendMessage("<CHUNK> " + output);
				}
				else if (args[0].equalsIgnoreCase("protect"))
				{
					if (args.length > 1)
					{
						if (args[1].equalsIgnoreCase("auto"))
						{
							// Records this op as the auto-protect player. From now on onPlayerMove
							// inserts a row for each unprotected chunk this op moves through.
							protectPlayer = player;
							protectAuto = true;
							player.sendMessage("<CHUNK> " + 
							"Every chunk you walk on will be protected until you issue /CHUNK PROTECT OFF. ");
						}
						else if (args[1].equalsIgnoreCase("off"))
						{
							protectPlayer = null;
							protectAuto = false;
							player.sendMessage("<CHUNK> " + 
							"Auto chunk protection is off. ");
							// Turning auto mode off reports the op's totals and starts the
							// particle walk over the chunks they own.
							showAllChunks(player);
						}
						else
						{
							player.sendMessage("<CHUNK> "
							+ "I don't know the meaning of the word '" + args[1] + "'. ");
						}
					}
					else
					{
						if (isChunkProtected(chunk))
						{
							player.sendMessage("<CHUNK> This chunk was already protected. ");
						}
						else
						{
							insertChunkPlayer(chunk, player.getUniqueId());
							player.sendMessage("<CHUNK> This chunk is now protected. ");
						}
					}
					// Runs after every protect form, including auto, off and an unknown word, so
					// the current chunk's outline is always shown.
					showChunk(chunk, player);
				}
				else if (args[0].equalsIgnoreCase("unprotect"))
				{
					if (isChunkProtected(chunk))
					{
						deleteChunk(chunk);
						player.sendMessage("<CHUNK> You unprotected this chunk. ");
					}
					else
					{
						player.sendMessage("<CHUNK> This chunk was not protected. ");
					}
				}
				else if (args[0].equalsIgnoreCase("show"))
				{
					showAllChunks(player);
				}
				else
				{
					player.sendMessage("<CHUNK> "
					+ "I don't know the meaning of the word '" + args[0] + "'. ");
				}
			}
			else
			{
				player.sendMessage("<CHUNK> " + "You must be OP to protect a chunk. ");
			}
		}
		return true;
	}

	/**
	 * Called for every player's movement. The && short-circuits while protectAuto is false, so the
	 * null protectPlayer is never dereferenced.
	 */
	@EventHandler
	private void onPlayerMove(PlayerMoveEvent event)
	{
		if (protectAuto && protectPlayer.equals(event.getPlayer()))
		{
			Chunk playerChunk = protectPlayer.getLocation().getChunk();
			// Checked first so that standing in or re-entering a chunk does not add further rows
			// or re-trigger particles on every move event.
			if (!isChunkProtected(playerChunk))
			{
				insertChunkPlayer(playerChunk, protectPlayer.getUniqueId());
				showChunk(playerChunk, protectPlayer);
				protectPlayer.sendMessage("<CHUNK> This chunk is now protected.  " +
				"To stop protecting chunks, issue /CHUNK PROTECT OFF. ");
			}
		}
	}

	/**
	 * Both counts come from fresh queries. The walk over the caller's own chunks starts from index
	 * 0 and shows one chunk per scheduled tick.
	 */
	private void showAllChunks(Player player)
	{
		Chunk[] allChunks = getAllChunks();
		Chunk[] myChunks = getChunksOwnedByPlayer(player.getUniqueId());
		player.sendMessage("<CHUNK> You have protected " +
		myChunks.length + " chunks out of a total of " +
		allChunks.length + " protected chunks. ");
		chunkIndex=0;
		clock(1, player, myChunks);
	}

	/**
	 * Self-rescheduling loop. While chunkIndex is below the array length, it schedules a sync task
	 * after interval ticks, and that task runs onTick and then calls clock again. The loop ends
	 * once onTick has moved chunkIndex past the end.
	 */
	private void clock(int interval, Player player, Chunk[] myChunks)
	{
		if (chunkIndex < myChunks.length)
		{
			this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
			{
				public void run(){ onTick(player, myChunks); clock(interval, player, myChunks); }
			}, interval);
		}
	}

	/**
	 * Advances chunkIndex past skipped chunks and past at most one shown chunk. For example, with
	 * chunks [A in another world, B loaded in the player's world, C] and chunkIndex 0: A is
	 * skipped, then B is shown and chunkIndex becomes 2, so C is handled on the next tick.
	 */
	private void onTick(Player player, Chunk[] myChunks)
	{
		boolean done = false;
		while (!done)
		{
			if (chunkIndex >= myChunks.length)
			{
				done = true;
			}
			else
			{
				Chunk chunk = myChunks[chunkIndex];
				if (chunk.getWorld().equals(player.getWorld()) && chunk.isLoaded())
				{
					showChunk(chunk, player);
					done = true;
				}
			}
			// The increment also runs on the last pass, so chunkIndex points after the chunk just
			// shown, or past the end.
			++chunkIndex;
		}
	}

	/**
	 * Collects a marker at every air block whose block below is not air, along the four vertical
	 * edges of the chunk at local heights 2 to 250. This traces the ground line, and any cave
	 * floors, around the chunk's border. Corner columns are visited by both loops, so their
	 * markers are added twice.
	 */
	private void showChunk(Chunk chunk, Player player)
	{
		// Loads the chunk so its blocks can be read, which matters when the chunk lies outside the
		// player's view, as in auto mode.
		chunk.load();
		int indexX=0;
		int indexZ=0;
		Location location = null;
		List<Location> particleList = new ArrayList<Location>();
		// Starts at 2 because the check reads the block at indexY-1.
		for (int indexY=2; indexY <= 250; ++indexY)
		{
			for (indexX=0; indexX <= 15; ++indexX)
			{
				indexZ=0;
				if (chunk.getBlock(indexX, indexY, indexZ).getType().equals(Material.AIR))
					if (!chunk.getBlock(indexX, indexY-1, indexZ).getType().equals(Material.AIR))
					{
						location = chunk.getBlock(indexX, indexY, indexZ).getLocation();
						// Moves the marker from the block's corner to its centre. A grass surface
						// at world y 64, for example, marks the air block above it at y 65.5.
						location.setX(location.getX() + 0.5D);
						location.setY(location.getY() + 0.5D);
						location.setZ(location.getZ() + 0.5D);
						particleList.add(location);
					}
				indexZ=15;
				if (chunk.getBlock(indexX, indexY, indexZ).getType().equals(Material.AIR))
					if (!chunk.getBlock(indexX, indexY-1, indexZ).getType().equals(Material.AIR))
					{
						location = chunk.getBlock(indexX, indexY, indexZ).getLocation();
						location.setX(location.getX() + 0.5D);
						location.setY(location.getY() + 0.5D);
						location.setZ(location.getZ() + 0.5D);
						particleList.add(location);
					}
			}
			for (indexZ=0; indexZ <= 15; ++indexZ)
			{
				indexX=0;
				if (chunk.getBlock(indexX, indexY, indexZ).getType().equals(Material.AIR))
					if (!chunk.getBlock(indexX, indexY-1, indexZ).getType().equals(Material.AIR))
					{
						location = chunk.getBlock(indexX, indexY, indexZ).getLocation();
						location.setX(location.getX() + 0.5D);
						location.setY(location.getY() + 0.5D);
						location.setZ(location.getZ() + 0.5D);
						particleList.add(location);
					}
				indexX=15;
				if (chunk.getBlock(indexX, indexY, indexZ).getType().equals(Material.AIR))
					if (!chunk.getBlock(indexX, indexY-1, indexZ).getType().equals(Material.AIR))
					{
						location = chunk.getBlock(indexX, indexY, indexZ).getLocation();
						location.setX(location.getX() + 0.5D);
						location.setY(location.getY() + 0.5D);
						location.setZ(location.getZ() + 0.5D);
						particleList.add(location);
					}
			}
		}
		Location[] particleLocation = new Location[particleList.size()];
		particleList.toArray(particleLocation);
		// 20 bursts, each 10 ticks apart, so the outline shows for about 200 ticks, roughly ten
		// seconds at 20 ticks per second.
		particleClock(player, particleLocation, 20);
	}

	/**
	 * Recursive scheduler: each sync task draws one burst, then schedules the next with count
	 * reduced by one. The first burst comes 10 ticks after the call, and the chain stops when
	 * count reaches 0.
	 */
	private void particleClock(Player player, Location[] particleLocation, int count)
	{
		if (count > 0)
		{
			this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
			{
				public void run() { particleTick(player, particleLocation); particleClock(player, particleLocation, count - 1); }
			}, 10L);
		}
	}

	private void particleTick(Player player, Location[] particleLocation)
	{
		Location location = null;
		for (int particleIndex = 0; particleIndex < particleLocation.length; ++particleIndex)
		{
			Particle particle = Particle.FIREWORKS_SPARK;
			location = particleLocation[particleIndex];
			// Spawned through the Player, so only that player sees them. The call draws one
			// particle at each location, with zero offset and zero extra (speed).
			player.spawnParticle(particle, location, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/**
	 * True for melon, pumpkin and cake blocks, and for any material Bukkit reports as edible.
	 * Break, damage and hanging-place use it to let anyone take food inside protected chunks.
	 */
	private boolean foodBlock(Block block)
	{
		boolean food = false;
		if (block.getType().equals(Material.MELON))
		{
			food = true;
		}
		else if (block.getType().equals(Material.PUMPKIN))
		{
			food = true;
		}
		else if (block.getType().equals(Material.CAKE))
		{
			food = true;
		}
		else if (block.getType().isEdible())
		{
			food = true;
		}
		return food;
	}

	/**
	 * Blocks listed here may still be destroyed by explosions, or spread, inside protected chunks.
	 * Which ground blocks count depends on the world's environment.
	 */
	private boolean commonBlock(Block block)
	{
		// The generic checks run first. The per-environment ground lists are reached only when
		// none of them matched, and only the list for the block's own world type applies. DIRT in
		// a nether world, for example, returns false.
		boolean common = false;
		// generic blocks
		if (foodBlock(block))
		{
			common = true;
		}
		else if (block.getType().hasGravity())
		{
			common = true;
		}
		else if (block.getType().isEdible())
		{
			common = true;
		}
		else if (block.getType() == Material.AIR)
		{
			common = true;
		}
		else if (block.getType() == Material.FIRE)
		{
			common = true;
		}
		else if (block.getType() == Material.LAVA)
		{
			common = true;
		}
		else if (block.getType() == Material.WATER)
		{
			common = true;
		}
		// by location
		else if (block.getWorld().getEnvironment().equals(World.Environment.NORMAL))
		{
			if (block.getType() == Material.DIRT)
			{
				common = true;
			}
			else if (block.getType() == Material.GRASS_BLOCK)
			{
				common = true;
			}
			else if (block.getType() == Material.GRAVEL)
			{
				common = true;
			}
			else if (block.getType() == Material.SAND)
			{
				common = true;
			}
		}
		else if (block.getWorld().getEnvironment().equals(World.Environment.NETHER))
		{
			if (block.getType() == Material.NETHERRACK)
			{
				common = true;
			}
			else if (block.getType() == Material.WARPED_NYLIUM)
			{
				common = true;
			}
			else if (block.getType() == Material.SOUL_SAND)
			{
				common = true;
			}
			else if (block.getType() == Material.CRIMSON_NYLIUM)
			{
				common = true;
			}
			else if (block.getType() == Material.CRIMSON_NYLIUM)
			{
				common = true;
			}
			else if (block.getType() == Material.BLACKSTONE)
			{
				common = true;
			}
		}
		else if (block.getWorld().getEnvironment().equals(World.Environment.THE_END))
		{
			if (block.getType() == Material.END_STONE)
			{
				common = true;
			}
		}
		return common;
	}

	/**
	 * Materials that playerInteractEventHandler guards. Clicking any other block is never blocked
	 * by this plugin, even in a protected chunk.
	 */
	private boolean protectedThing(Material thing)
	{
		if (thing.equals(Material.ARMOR_STAND))
		{
			return true;
		}
		if (thing.equals(Material.REPEATER))
		{
			return true;
		}
		if (isAdmin(thing))
		{
			return true;
		}
		if (thing.equals(Material.CHAIN_COMMAND_BLOCK))
		{
			return true;
		}
		if (thing.equals(Material.DISPENSER))
		{
			return true;
		}
		if (thing.equals(Material.DROPPER))
		{
			return true;
		}
		if (thing.equals(Material.FIRE))
		{
			return true;
		}
		if (thing.equals(Material.HOPPER))
		{
			return true;
		}
		if (thing.equals(Material.ITEM_FRAME))
		{
			return true;
		}
		if (thing.equals(Material.NOTE_BLOCK))
		{
			return true;
		}
		if (thing.equals(Material.PISTON))
		{
			return true;
		}
		if (thing.equals(Material.STICKY_PISTON))
		{
			return true;
		}
		if (thing.equals(Material.COMPARATOR))
		{
			return true;
		}
		if (thing.equals(Material.TNT))
		{
			return true;
		}
		if (isSign(thing))
		{
			return true;
		}
		return false;
	}

	/**
	 * Command-block variants and the structure block. protectedThing includes them through this
	 * check.
	 */
	private boolean isAdmin(Material thing)
	{
		if (thing.equals(Material.COMMAND_BLOCK))
		{
			return true;
		}
		if (thing.equals(Material.CHAIN_COMMAND_BLOCK))
		{
			return true;
		}
		if (thing.equals(Material.COMMAND_BLOCK_MINECART))
		{
			return true;
		}
		if (thing.equals(Material.REPEATING_COMMAND_BLOCK))
		{
			return true;
		}
		if (thing.equals(Material.STRUCTURE_BLOCK))
		{
			return true;
		}
		return false;
	}

	/**
	 * Covers only the six sign materials listed; any other sign material returns false.
	 */
	private boolean isSign(Material thing)
	{
		if (thing.equals(Material.BIRCH_SIGN))
		{
			return true;
		}
		if (thing.equals(Material.DARK_OAK_SIGN))
		{
			return true;
		}
		if (thing.equals(Material.OAK_SIGN))
		{
			return true;
		}
		if (thing.equals(Material.SPRUCE_SIGN))
		{
			return true;
		}
		if (thing.equals(Material.ACACIA_SIGN))
		{
			return true;
		}
		if (thing.equals(Material.JUNGLE_SIGN))
		{
			return true;
		}
		return false;
	}

	/**
	 * An op may override protection by holding a debug stick in either the main hand or the off
	 * hand.
	 */
	private boolean opStick(Player player)
	{
		boolean stick = false;
		if (player.getInventory().getItemInMainHand().getType().equals(Material.DEBUG_STICK))
			stick = true;
		else if (player.getInventory().getItemInOffHand().getType().equals(Material.DEBUG_STICK))
			stick = true;
		return stick;
	}

	/**
	 * LOW priority runs this before NORMAL-priority handlers. It skips events another handler has
	 * already cancelled.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void blockPlaceEventHandler(BlockPlaceEvent event)
	{
		if (!event.isCancelled())
		{
			Block block = event.getBlock();
			Location location = block.getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				Player player = event.getPlayer();
				// The order of checks decides the outcome. Owners pass, ops pass only when holding
				// the debug stick, and everyone else is refused with a message.
				if (playerOwnsChunk(chunk, player.getUniqueId()))
				{
					return;
				}
				else if (player.isOp())
				{
					if (!opStick(player))
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected.  You must be wielding your OP stick to put that there. ");
						event.setCancelled(true);
					}
				}
				else if (owners.length > 0)
				{
					player.sendMessage("<CHUNK> "
					+ "This location is protected. ");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Same decision order as placement, except that food blocks are let through before the op
	 * check, so anyone may harvest them.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void blockBreakEventHandler(BlockBreakEvent event)
	{
		if (!event.isCancelled())
		{
			Block block = event.getBlock();
			Location location = block.getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				Player player = event.getPlayer();
				if (playerOwnsChunk(chunk, player.getUniqueId()))
				{
					return;
				}
				else if (foodBlock(event.getBlock()))
				{
					return;
				}
				else if (player.isOp())
				{
					if (!opStick(player))
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected.  You must be wielding your OP stick to break that. ");
						event.setCancelled(true);
					}
				}
				else if (owners.length > 0)
				{
					player.sendMessage("<CHUNK> "
					+ "This location is protected. ");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Guards the start of digging (block damage) as well as the break, using the same rules as
	 * blockBreakEventHandler.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void blockDamageEventHandler(BlockDamageEvent event)
	{
		if (!event.isCancelled())
		{
			Block block = event.getBlock();
			Location location = block.getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				Player player = event.getPlayer();
				if (playerOwnsChunk(chunk, player.getUniqueId()))
				{
					return;
				}
				else if (foodBlock(event.getBlock()))
				{
					return;
				}
				else if (player.isOp())
				{
					if (!opStick(player))
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected.  You must be wielding your OP stick to damage that. ");
						event.setCancelled(true);
					}
				}
				else if (owners.length > 0)
				{
					player.sendMessage("<CHUNK> "
					+ "This location is protected. ");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * If even one block in the blast list lies in a protected chunk, every non-common block is
	 * removed from the whole list, including blocks in unprotected chunks.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void blockExplodeEventHandler(BlockExplodeEvent event)
	{
		if (!event.isCancelled())
		{
			List<Block> blocks = event.blockList();
			Block block = null;
			Location location = null;
			Chunk chunk = null;
			boolean protect = false;
			// Visits every entry and does not stop early. A single protected chunk is enough to
			// set protect.
			for (int index = blocks.size()-1; index >= 0; index--)
			{
				block = blocks.get(index);
				location = block.getLocation();
				chunk = location.getChunk();
				if (getOwnersOfChunk(chunk).length > 0)
					protect = true;
			}
			if (protect)
			{
				// Walks backwards so that removing an index does not shift entries not yet
				// visited. For example, with [stone, dirt, stone] in a normal world, index 2 and
				// then index 0 are removed, leaving [dirt].
				for (int index = blocks.size()-1; index >= 0; index--)
				{
					block = blocks.get(index);
					if (!commonBlock(block))
					{
						blocks.remove(index);
					}
				}
			}
		}
	}

	/**
	 * Fire lit without a player, for example from lava or lightning, is cancelled everywhere,
	 * protected or not. Player ignitions follow the usual owner and debug-stick rules.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void blockIgniteEventHandler(BlockIgniteEvent event)
	{
		if (!event.isCancelled())
		{
			if (event.getPlayer() == null)
			{
				event.setCancelled(true);
			}
			else
			{
				Block block = event.getBlock();
				Location location = block.getLocation();
				Chunk chunk = location.getChunk();
				UUID[] owners = getOwnersOfChunk(chunk);
				if (owners.length > 0)
				{
					Player player = event.getPlayer();
					if (playerOwnsChunk(chunk, player.getUniqueId()))
					{
						return;
					}
					else if (player.isOp())
					{
						if (!opStick(player))
						{
							player.sendMessage("<CHUNK> "
							+ "This location is protected.  You must be wielding your OP stick to burn that. ");
							event.setCancelled(true);
						}
					}
					else if (owners.length > 0)
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected. ");
						event.setCancelled(true);
					}
				}
			}
		}
	}

	/**
	 * The chunk is taken from the block being spread into. Spread is allowed only when the source
	 * block counts as common, for example fire, or grass in a normal world.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void blockSpreadEventHandler(BlockSpreadEvent event)
	{
		if (!event.isCancelled())
		{
			Block block = event.getBlock();
			Location location = block.getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				if (commonBlock(event.getSource()))
				{
					return;
				}
				else
				{
 					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Same two-pass filtering as blockExplodeEventHandler, applied to explosions caused by
	 * entities.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void entityExplodeEventHandler(EntityExplodeEvent event)
	{
		if (!event.isCancelled())
		{
			List<Block> blocks = event.blockList();
			Block block = null;
			Location location = null;
			Chunk chunk = null;
			boolean protect = false;
			for (int index = blocks.size()-1; index >= 0; index--)
			{
				block = blocks.get(index);
				location = block.getLocation();
				chunk = location.getChunk();
				if (getOwnersOfChunk(chunk).length > 0)
					protect = true;
			}
			if (protect)
			{
				for (int index = blocks.size()-1; index >= 0; index--)
				{
					block = blocks.get(index);
					if (!commonBlock(block))
					{
						blocks.remove(index);
					}
				}
			}
		}
	}

	/**
	 * Monsters, creatures and players are never protected here, so this only guards other
	 * entities. The chunk tested is the attacker's, not the target's.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void entityDamageByEntityEventHandler(EntityDamageByEntityEvent event)
	{
		if ((!event.isCancelled()) && (event.getEntity() != null))
		{
			if (event.getEntity() instanceof Monster)
			{
				return;
			}
			else if (event.getEntity() instanceof Creature)
			{
				return;
			}
			else if (event.getEntity() instanceof Player)
			{
				return;
			}
			else if (event.getDamager() instanceof Player)
			{
				// Only direct player hits reach this point. Damage from a projectile has a
				// non-player damager, so it passes.
				Player player = (Player) event.getDamager();
				Location location = player.getLocation();
				Chunk chunk = location.getChunk();
				UUID[] owners = getOwnersOfChunk(chunk);
				if (owners.length > 0)
				{
					if (playerOwnsChunk(chunk, player.getUniqueId()))
					{
						return;
					}
					else if (player.isOp())
					{
						if (!opStick(player))
						{
							player.sendMessage("<CHUNK> "
							+ "This location is protected.  You must be wielding your OP stick to break that. ");
							event.setCancelled(true);
						}
					}
					else if (owners.length > 0)
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected. ");
						event.setCancelled(true);
					}
				}
			}
		}
	}

	/**
	 * Protection is tested at the hanging entity's location. Any remover that is not a player is
	 * always refused in a protected chunk.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void hangingBreakByEntityEventHandler(HangingBreakByEntityEvent event)
	{
		if ((!event.isCancelled()) && (event.getRemover() != null))
		{
			Location location = event.getEntity().getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				if (event.getRemover() instanceof Player)
				{
					Player player = (Player) event.getRemover();
					if (playerOwnsChunk(chunk, player.getUniqueId()))
					{
						return;
					}
					else if (player.isOp())
					{
						if (!opStick(player))
						{
							player.sendMessage("<CHUNK> "
							+ "This location is protected.  You must be wielding your OP stick to take that. ");
							event.setCancelled(true);
						}
					}
					else
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected. ");
						event.setCancelled(true);
					}
				}
				else
				{
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Events without a player are ignored. The food check tests the block the entity is attached
	 * to.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void hangingPlaceHandler(HangingPlaceEvent event)
	{
		if ((!event.isCancelled()) && (event.getPlayer() != null))
		{
			Location location = event.getEntity().getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				Player player = event.getPlayer();
				if (playerOwnsChunk(chunk, player.getUniqueId()))
				{
					return;
				}
				else if (foodBlock(event.getBlock()))
				{
					return;
				}
				else if (player.isOp())
				{
					if (!opStick(player))
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected.  You must be wielding your OP stick to hang that there. ");
						event.setCancelled(true);
					}
				}
				else if (owners.length > 0)
				{
					player.sendMessage("<CHUNK> "
					+ "This location is protected. ");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * The chunk is that of the clicked block, not of the block where the liquid ends up.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void playerBucketEmptyEventHandler(PlayerBucketEmptyEvent event)
	{
		if (!event.isCancelled())
		{
			Location location = event.getBlockClicked().getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				Player player = event.getPlayer();
				if (playerOwnsChunk(chunk, player.getUniqueId()))
				{
					return;
				}
				else if (player.isOp())
				{
					if (!opStick(player))
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected.  You must be wielding your OP stick to pour that there. ");
						event.setCancelled(true);
					}
				}
				else if (owners.length > 0)
				{
					player.sendMessage("<CHUNK> "
					+ "This location is protected. ");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Mirrors the empty handler, so taking liquid out of a protected chunk needs the same
	 * ownership or debug stick.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void playerBucketFillEventHandler(PlayerBucketFillEvent event)
	{
		if (!event.isCancelled())
		{
			Location location = event.getBlockClicked().getLocation();
			Chunk chunk = location.getChunk();
			UUID[] owners = getOwnersOfChunk(chunk);
			if (owners.length > 0)
			{
				Player player = event.getPlayer();
				if (playerOwnsChunk(chunk, player.getUniqueId()))
				{
					return;
				}
				else if (player.isOp())
				{
					if (!opStick(player))
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected.  You must be wielding your OP stick to take that. ");
						event.setCancelled(true);
					}
				}
				else if (owners.length > 0)
				{
					player.sendMessage("<CHUNK> "
					+ "This location is protected. ");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Fires for every kind of click on a block. Only blocks listed by protectedThing are checked,
	 * and there is no isCancelled guard.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void playerInteractEventHandler(PlayerInteractEvent event)
	{
		if (event.getClickedBlock() != null)
		{
			Block block = event.getClickedBlock();
			// The material check comes first, so the database is queried only for guarded blocks
			// and not on every click.
			if (protectedThing(block.getType()))
			{
				Location location = block.getLocation();
				Chunk chunk = location.getChunk();
				UUID[] owners = getOwnersOfChunk(chunk);
				if (owners.length > 0)
				{
					Player player = event.getPlayer();
					if (playerOwnsChunk(chunk, player.getUniqueId()))
					{
						return;
					}
					else if (player.isOp())
					{
						if (!opStick(player))
						{
							player.sendMessage("<CHUNK> "
							+ "This location is protected.  You must be wielding your OP stick to touch that! ");
							event.setCancelled(true);
						}
					}
					else
					{
						player.sendMessage("<CHUNK> "
						+ "This location is protected. ");
						event.setCancelled(true);
					}
				}
			}
		}
	}
}
