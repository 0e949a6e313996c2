/*
 * Drives 002's plug-in as 001's tests do: a StandInServer prints into a buffer, lines are typed at
 * it, and the output is compared without colour codes. No database is touched, and start() resets
 * only the static Start.isOn. The tests cover the default config, streak counts kept per killer,
 * the default monster text, the server's death line and the operator-only commands.
 */
package net.bribero.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * 002's plug-in driven through the stand-in server.
 */
public class StartTest {

	/**
	 * The regular announcement for alice's first kill of bob under the default config.
	 */
	private static final String REGULAR = "[broadcast] alice just kicked  some Assess!\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;
	private Start plugin;

	// starts the plug-in in the test's folder, as a fresh server does, with alice (an operator) and bob
	private void start() throws Exception {
		// Static, so a toggle in one test would otherwise carry into the next.
		Start.isOn = true;
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		plugin = (Start) server.load();
		run("join alice op", "join bob");
	}

	private void restartWith(String path, Object value) throws Exception {
		// Edits the config of the previous start and saves it whole; the new server reads the
		// file.
		plugin.getConfig().set(path, value);
		plugin.saveConfig();
		start();
	}

	// what the typed lines print, without colour codes
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		// Strips each section sign and the code after it.
		return out.toString("UTF-8").replaceAll("\u00a7.", "");
	}

	private File config() {
		return new File(folder.getRoot(), "plugins/KillAnnouncer/config.yml");
	}

	@Test
	public void firstStartWritesTheDefaultConfig() throws Exception {
		start();
		assertTrue(Files.readString(config().toPath()).contains("Remove default death message: true\n"));
		assertEquals(REGULAR, run("kill alice bob"));
	}

	@Test
	public void killsCountForEachKillerUntilTheyDie() throws Exception {
		start();
		assertEquals(REGULAR + "[broadcast] 2 kills already? wow! - alice\n", run("kill alice bob", "kill alice bob"));
		// carol's kill of bob is her first, and alice's next kill is her third, so carol's kills
		// don't count toward alice's streak; alice killing carol ends carol's streak.
		assertEquals("[broadcast] carol just kicked  some Assess!\n[broadcast] TOO EASY - alice\n",
				run("join carol", "kill carol bob", "kill alice carol"));
		// Trace: carol kills bob (a first kill again after her death), then kills alice (her
		// second, the wow line), and alice, whose streak that death ended, starts over with a
		// regular kill.
		assertEquals("[broadcast] carol just kicked  some Assess!\n[broadcast] 2 kills already? wow! - carol\n" + REGULAR,
				run("kill carol bob", "kill carol alice", "kill alice bob"));
	}

	@Test
	public void monsterKillsAreAnnounced() throws Exception {
		start();
		// The default monster text names only the victim.
		assertEquals("[broadcast] HAAH bob just got killed against by some monsters.. Haha give hime a free kill someone!\n",
				run("mob zombie bob"));
	}

	@Test
	public void defaultDeathMessageIsRemovedWhenSet() throws Exception {
		start();
		assertEquals(REGULAR, run("kill alice bob"));
		restartWith("Remove default death message", false);
		assertEquals(REGULAR + "[broadcast] bob was slain by alice\n", run("kill alice bob"));
	}

	@Test
	public void commandsNeedPermission() throws Exception {
		start();
		for (String command : List.of("killannounce", "katoggle", "kareload")) {
			// The refusal here has no closing asterisk, unlike 001's.
			assertEquals("bob issued server command: /" + command + "\n[to bob] *This is not the place you are looking for\n",
					run("bob /" + command));
		}
		assertTrue(run("alice /killannounce").contains("[to alice] /kareload - Reloads the config file.\n"));
		assertTrue(run("alice /katoggle").endsWith("Kill Announcer is off.\n"));
		// Off means nothing at all is printed for a kill, not even the server's death line.
		assertEquals("", run("kill alice bob"));
		// kareload reads the new file and the katoggle after it turns announcements back on; the
		// file has no Remove default death message key, so the server's line is broadcast.
		Files.writeString(config().toPath(), "Regular kill: reloaded\n");
		assertTrue(run("alice /kareload", "alice /katoggle").contains("Kill Announcers Config Reloaded.\n"));
		assertEquals("[broadcast] reloaded\n[broadcast] bob was slain by alice\n", run("kill alice bob"));
	}
}
