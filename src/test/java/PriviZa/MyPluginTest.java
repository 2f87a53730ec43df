/*
 * Drives the chunk protection plugin end to end through a test Server, checking protection,
 * ownership, OP rules and persistence. Each test starts from an empty database file and a fresh
 * server with Alice, Bob and Carol joined. Every action goes through a console line. Every reply
 * is read back as the printed text that run returns. Players and worlds get UUIDs derived from
 * their names, so rows written before a restart still match afterwards.
 */
package PriviZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Console;

/**
 * Loads the plugin through the stand-in server as its start does, with a fresh Sampleplayer.db,
 * and acts through console lines. Alice and Carol are OPs, Bob is not; all stand at 8 64 8 in
 * chunk 0,0 of world.
 */
class MyPluginTest
{
	/**
	 * Receives everything players and the console print; run clears it before each batch of lines.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;
	private MyPlugin plugin;
	private Console console;

	@BeforeEach
	void start() throws Exception
	{
		// Deleting the file makes every test begin with no protected chunks; only start does this,
		// so a test calling startServer directly keeps earlier rows.
		Files.deleteIfExists(Path.of(MyPlugin.dbName));
		startServer();
	}

	private void startServer() throws Exception
	{
		server = new Server();
		// The cast holds only while plugin.yml names MyPlugin as its main class.
		plugin = (MyPlugin) server.load(MyPluginTest.class.getClassLoader());
		// Autoflush is on so each printed line reaches the buffer before run reads it.
		console = new Console(server, new PrintStream(output, true));
		// Alice and Carol join as OPs; Bob does not.
		run("join Alice op", "join Bob", "join Carol op");
	}

	/** What the lines print. */
	private String run(String... lines)
	{
		// Resetting first means the returned text covers only these lines, not earlier output or
		// the joins.
		output.reset();
		for (String line : lines)
			console.run(line);
		return output.toString();
	}

	@Test
	void enableCreatesTable() throws Exception
	{
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + MyPlugin.dbName))
		{
			assertTrue(connection.getMetaData().getTables(null, null, "chunk", null).next());
		}
	}

	@Test
	void commandAnswersHelpUsageAndRefusals()
	{
		String reply = run("chunk");
		// A bare command from the console gets the refusal and then the usage line, so the command
		// returned false there.
		assertTrue(reply.contains("[console] [ChunkProtect] This command can only be issued by a player in the game."));
		assertTrue(reply.contains("[console] /chunk [help | protect [auto | off] | unprotect | show]"));
		assertTrue(run("Alice /chunk").contains("[Alice] <CHUNK> 'CHUNK' lets you protect chunks."));
		assertTrue(run("Alice /chunk help").contains("/CHUNK PROTECT AUTO"));
		assertTrue(run("Alice /chunk fly").contains("I don't know the meaning of the word 'fly'."));
		assertTrue(run("Alice /chunk protect fly").contains("I don't know the meaning of the word 'fly'."));
		assertTrue(run("Bob /chunk protect").contains("[Bob] <CHUNK> You must be OP to protect a chunk."));
		// Outside any protected chunk, a non-OP may still place blocks.
		assertEquals("allowed\n", run("Bob place 1 64 1 TNT"));
	}

	@Test
	void protectOnceAndOutline()
	{
		assertTrue(run("Alice /chunk protect").contains("This chunk is now protected."));
		assertTrue(run("Alice /chunk protect").contains("This chunk was already protected."));
		assertTrue(run("Bob place 1 64 1 TNT").contains("cancelled"));
		// Nine ticks print nothing; the outline appears on the tenth.
		assertEquals("", run("tick 9"));
		String outline = run("tick");
		assertTrue(outline.contains("[Alice] particle FIREWORKS_SPARK 0.5 64.5 0.5\n"));
		assertTrue(outline.contains("[Alice] particle FIREWORKS_SPARK 15.5 64.5 15.5\n"));
		// Corners run 0.5 to 15.5 for chunk 0,0, so 16.5 would fall in the next chunk.
		assertFalse(outline.contains(" 16.5 "));
		// Ticks so far add up to 9 + 1 + 190 = 200, after which ten more ticks print nothing.
		run("tick 190");
		assertEquals("", run("tick 10"));
	}

	@Test
	void protectAutoFollowsOnlyItsPlayerUntilOff()
	{
		assertTrue(run("Alice /chunk protect auto").contains("Every chunk you walk on will be protected"));
		assertTrue(run("Alice move 20 64 8").contains("[Alice] <CHUNK> This chunk is now protected."));
		// x 21 is still in chunk 1, so this move prints no new protection message.
		assertEquals("allowed\n", run("Alice move 21 64 8"));
		// Bob's move into chunk 2 protects nothing, because only Alice turned on auto mode.
		assertEquals("allowed\nallowed\n", run("Bob move 40 64 8", "Bob place 40 64 8 TNT"));
		assertTrue(run("Bob place 20 64 8 TNT").contains("cancelled"));
		assertTrue(run("Alice /chunk protect off").contains("You have protected 1 chunks out of a total of 1 protected chunks."));
		assertEquals("allowed\n", run("Alice move 60 64 8"));
		assertEquals("allowed\n", run("Bob place 60 64 8 TNT"));
	}

	@Test
	void unprotect()
	{
		run("Alice /chunk protect");
		assertTrue(run("Carol /chunk unprotect").contains("You unprotected this chunk."));
		assertEquals("allowed\n", run("Bob place 1 64 1 TNT"));
		assertTrue(run("Alice /chunk unprotect").contains("This chunk was not protected."));
	}

	@Test
	void showCountsAndOutlinesOwnChunksInThePlayersWorld()
	{
		// Alice owns chunks 0,0 and 1,0 in world and 0,0 in world_nether; Carol owns chunk 2,0 in
		// world, which makes 4 in total.
		run("Alice /chunk protect", "Alice move 20 64 8", "Alice /chunk protect", "Alice move 8 64 8 world_nether",
			"Alice /chunk protect", "Alice move 8 64 8 world", "Carol move 40 64 8", "Carol /chunk protect", "tick 200");
		assertTrue(run("Alice /chunk show").contains("You have protected 3 chunks out of a total of 4 protected chunks."));
		String outlines = run("tick 13");
		assertTrue(outlines.contains("[Alice] particle FIREWORKS_SPARK 0.5 64.5 0.5\n"));
		assertTrue(outlines.contains("[Alice] particle FIREWORKS_SPARK 16.5 64.5 0.5\n"));
		// Carol's chunk 2,0 begins at 32.5 and must not be outlined for Alice, nor is Alice's
		// nether chunk.
		assertFalse(outlines.contains(" 32.5 "));
		assertEquals(128, outlines.lines().count());
	}

	@Test
	void placeBreakDamageOnlyByOwnerOrOpWithStick()
	{
		run("Alice /chunk protect");
		assertEquals("allowed\n", run("Alice place 1 64 1 TNT"));
		// The denial message ends in a space before the event is cancelled.
		assertEquals("[Bob] <CHUNK> This location is protected. \ncancelled\n", run("Bob break 1 64 1"));
		assertTrue(run("Bob damage 1 64 1").contains("cancelled"));
		assertTrue(run("Carol place 2 64 2 TNT").contains("You must be wielding your OP stick to put that there."));
		assertTrue(run("Carol break 1 64 1").contains("cancelled"));
		assertTrue(run("Carol damage 1 64 1").contains("cancelled"));
		// Only when holding DEBUG_STICK can OP Carol break inside Alice's chunk, and the block
		// really becomes AIR.
		assertEquals("allowed\nAIR\n", run("Carol hold DEBUG_STICK off", "Carol break 1 64 1", "block 1 64 1"));
		// Melon blocks inside the protected chunk stay open to Bob.
		assertEquals("allowed\nallowed\n", run("Alice place 3 64 3 MELON", "Bob damage 3 64 3"));
		assertEquals("allowed\nAIR\n", run("Bob break 3 64 3", "block 3 64 3"));
		// Ground at 100 63 100 lies in an unprotected chunk.
		assertEquals("allowed\n", run("Bob break 100 63 100"));
	}

	@Test
	void igniteWithoutPlayerOrInOthersChunkCancelled()
	{
		// Ignition with no player is cancelled even far from any protection.
		assertEquals("cancelled\n", run("ignite 100 64 100"));
		assertEquals("allowed\n", run("Bob ignite 1 64 1"));
		run("Alice /chunk protect");
		assertTrue(run("Bob ignite 1 64 1").contains("cancelled"));
		assertEquals("allowed\n", run("Alice ignite 1 64 1"));
	}

	@Test
	void bucketsInProtectedChunk()
	{
		run("Alice /chunk protect");
		assertTrue(run("Bob empty 1 63 1").contains("cancelled"));
		assertTrue(run("Carol fill 1 63 1").contains("You must be wielding your OP stick to take that."));
		assertEquals("allowed\n", run("Alice empty 1 63 1"));
	}

	@Test
	void hangingPlaceAndBreak()
	{
		run("Alice /chunk protect");
		assertTrue(run("Bob hang 1 64 1").contains("cancelled"));
		assertEquals("allowed\n", run("Alice hang 1 64 1"));
		assertEquals("cancelled\n", run("unhang 1 64 1"));
		assertTrue(run("Bob unhang 1 64 1").contains("cancelled"));
		assertEquals("allowed\n", run("Carol hold DEBUG_STICK", "Carol unhang 1 64 1"));
	}

	@Test
	void entityDamageShieldsOnlyOtherEntities()
	{
		run("Alice /chunk protect");
		assertTrue(run("Bob hit other 1 64 1").contains("cancelled"));
		// Monsters, creatures and players may be hit inside protection; only other entities are
		// shielded.
		assertEquals("allowed\nallowed\nallowed\n", run("Bob hit monster 1 64 1", "Bob hit creature 1 64 1", "Bob hit Alice 1 64 1"));
		assertEquals("allowed\n", run("Alice hit other 1 64 1"));
	}

	@Test
	void clickOnProtectedThings()
	{
		run("Alice /chunk protect", "Alice place 1 64 1 DISPENSER", "Alice place 2 64 2 OAK_SIGN");
		assertTrue(run("Bob click 1 64 1").contains("cancelled"));
		assertTrue(run("Carol click 2 64 2").contains("You must be wielding your OP stick to touch that!"));
		// Clicking plain ground and clicking air are both allowed.
		assertEquals("allowed\nallowed\n", run("Bob click 3 63 3", "Bob click"));
	}

	@Test
	void explosionsKeepUncommonBlocksNearProtection()
	{
		run("Alice /chunk protect", "Alice place 1 64 1 TNT", "Alice place 12 64 12 TNT", "Bob place 100 64 100 TNT");
		// A radius 2 blast touches 24 blocks. The TNT at 12 64 12, next to Alice's chunk, is kept,
		// so 23 go and the dirt at 13 63 13 becomes AIR.
		assertEquals("allowed\n23 of 24 blocks destroyed\n", run("explode 13 63 13 2"));
		assertEquals("TNT\nAIR\n", run("block 12 64 12", "block 13 63 13"));
		assertEquals("allowed\n6 of 7 blocks destroyed\nTNT\n", run("explode 1 63 1 1 block", "block 1 64 1"));
		// At 100 63 100, far from protection, all 24 blocks go, including Bob's TNT.
		assertEquals("allowed\n24 of 24 blocks destroyed\n", run("explode 100 63 100 2"));
		World nether = server.getWorld("world_nether");
		run("Alice move 8 64 8 world_nether", "Alice /chunk protect", "Alice place 1 64 1 DIRT");
		// Wrapped in ArrayList because the handler removes entries and List.of is immutable.
		List<Block> blocks = new ArrayList<Block>(List.of(nether.getBlockAt(1, 63, 1), nether.getBlockAt(1, 64, 1)));
		server.getPluginManager().callEvent(new EntityExplodeEvent(blocks));
		assertEquals(1, blocks.size());
		// In the nether only native NETHERRACK stays in the list to be destroyed; the placed DIRT
		// is spared.
		assertEquals(Material.NETHERRACK, blocks.get(0).getType());
	}

	@Test
	void spreadOfUncommonBlockCancelledInProtection()
	{
		run("Alice /chunk protect", "Alice place 1 64 1 TNT", "Alice place 3 64 3 FIRE", "Bob place 100 64 100 TNT");
		// TNT spreading out of Alice's chunk is cancelled, so the target stays AIR.
		assertEquals("cancelled\nAIR\n", run("spread 2 64 2 1 64 1", "block 2 64 2"));
		// Fire spreading onto the TNT square is allowed, and the target ends as FIRE.
		assertEquals("allowed\nFIRE\n", run("spread 1 64 1 3 64 3", "block 1 64 1"));
		assertEquals("allowed\n", run("spread 101 64 101 100 64 100"));
	}

	@Test
	void isNumeric()
	{
		assertTrue(plugin.isNumeric("12"));
		// Surrounding spaces, a sign, a decimal point and an exponent are all accepted.
		assertTrue(plugin.isNumeric(" -3.5e2 "));
		assertFalse(plugin.isNumeric("twelve"));
		assertFalse(plugin.isNumeric(""));
	}

	@Test
	void protectionHoldsAfterRestart() throws Exception
	{
		run("Alice /chunk protect");
		// The database is not deleted here, so Alice's row survives and her name-derived UUID
		// still marks her as owner.
		startServer();
		assertTrue(run("Bob place 1 64 1 TNT").contains("cancelled"));
		assertEquals("allowed\n", run("Alice place 1 64 1 TNT"));
	}
}
