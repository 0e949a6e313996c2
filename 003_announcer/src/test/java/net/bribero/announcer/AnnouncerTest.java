/*
 * Uses the same harness as 001's tests: each test drops the leaderboard table, starts a
 * StandInServer with the static Start.isOn and Announcer.streaks reset, types lines and compares
 * the output without colour codes. Besides streaks, leaderboard rows, rewards and messages, it
 * checks two more things. A joining player gets a kills entry in config.yml, and the kill that
 * reaches a rank's count makes the console dispatch a pex command and sends the player a message.
 */
package net.bribero.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * 003's listener driven through the stand-in server running 001's Start, and MariaDB.
 */
public class AnnouncerTest {

	private static final String REGULAR = "[broadcast] alice just kicked  some Assess!\n";
	/**
	 * Printed when the plug-in has the console dispatch this command; pex is not among the
	 * commands the loaded plugin.yml declares, so StandInServer then prints Unknown command: pex.
	 */
	private static final String RANK_UP = "CONSOLE issued server command: /pex user alice group set Knight\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;
	private Start plugin;

	@Before
	public void dropTable() throws Exception {
		// Every test starts with no rows, so counts depend only on that test's kills.
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/leaderboard", "root", "")) {
			connection.createStatement().execute("DROP TABLE IF EXISTS leaderboard");
		}
	}

	// starts the plug-in in the test's folder, as a fresh server does, with alice (an operator) and bob
	private void start() throws Exception {
		Start.isOn = true;
		// Static, so without clearing, alice would start each test on the previous test's streak.
		Announcer.streaks.clear();
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		plugin = (Start) server.load();
		run("join alice op", "join bob");
	}

	private void restartWith(String path, Object value) throws Exception {
		// Saves the whole config of the previous start, including keys set on it without saving.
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
		return out.toString("UTF-8").replaceAll("\u00a7.", "");
	}

	private String[] kills(int count) {
		return Collections.nCopies(count, "kill alice bob").toArray(new String[0]);
	}

	@Test
	public void killsAnnounceTheStreakUntilTheKillerDies() throws Exception {
		start();
		// Three kills give the regular line, the wow line and the TOO EASY line.
		assertEquals(REGULAR + "[broadcast] 2 kills already? wow! - alice\n[broadcast] TOO EASY - alice\n", run(kills(3)));
		assertEquals("[broadcast] bob just kicked  some Assess!\n" + REGULAR, run("kill bob alice", "kill alice bob"));
		// Dying to a monster ends alice's streak, so her next kill is regular.
		run("kill alice bob", "mob zombie alice");
		assertEquals(REGULAR, run("kill alice bob"));
		run("alice /katoggle");
		// After the toggle nothing at all is printed, not even the server's death line.
		assertEquals("", run("kill bob alice"));
	}

	@Test
	public void killsUpdateTheLeaderboard() throws Exception {
		start();
		// Display names don't enter the rows; alice's 2 kills and 1 death give 2.0, bob's 1 and 2
		// give 0.5.
		run("nick alice Ally", "kill alice bob", "kill alice bob", "kill bob alice");
		List<String> rows = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/leaderboard", "root", "");
				ResultSet set = connection.createStatement().executeQuery("SELECT * FROM leaderboard ORDER BY PlayerName")) {
			while (set.next()) {
				rows.add(set.getString(1) + " " + set.getInt(2) + " " + set.getInt(3) + " " + set.getDouble(4));
			}
		}
		assertEquals(List.of("alice 2 1 2.0", "bob 1 2 0.5"), rows);
	}

	@Test
	public void rewardsGiveTheTopTierFromTheSeventhKillOn() throws Exception {
		start();
		restartWith("Rewards.useRewards", true);
		run(kills(8));
		// Every stack handed to alice over the eight kills, in the order they were given.
		assertEquals("alice's inventory: [1 x item 0, 1 x item 0, 1 x item 0, 5 x item 50, 15 x item 50, 1 x item 267, 1 x item 276, 1 x item 276]\n",
				run("inv alice"));
	}

	@Test
	public void monsterKillsAreAnnounced() throws Exception {
		start();
		restartWith("killed by monster", "<player> was eaten by a <monster>");
		// The zombie's type name fills <monster> in lower case.
		assertEquals("[broadcast] bob was eaten by a zombie\n", run("mob zombie bob"));
	}

	@Test
	public void defaultDeathMessageIsRemovedWhenSet() throws Exception {
		start();
		assertEquals(REGULAR, run("kill alice bob"));
		// With the removal off, the server's death line follows the announcement.
		restartWith("Remove default death message", false);
		assertEquals(REGULAR + "[broadcast] bob was slain by alice\n", run("kill alice bob"));
	}

	@Test
	public void aJoiningPlayerGetsAKillsEntry() throws Exception {
		start();
		run("join carol");
		// The entry is on disk right after the join, with no saveConfig from the test, so the join
		// handler writes it to the file.
		assertTrue(Files.readString(new File(folder.getRoot(), "plugins/KillAnnouncer/config.yml").toPath()).contains("\ncarol:\n  kills: 0\n"));
	}

	@Test
	public void theKillThatReachesARanksCountRanksTheKillerUp() throws Exception {
		start();
		// Set without saving; the restartWith that follows saves both keys, since it saves this
		// same loaded config.
		plugin.getConfig().set("First-rank-name", "Knight");
		restartWith("First-rank-kills-needed", 2);
		assertEquals(REGULAR, run("kill alice bob"));
		// The second kill reaches the 2 kills needed: the streak line, then the console's pex
		// command, then the message to alice.
		assertEquals("[broadcast] 2 kills already? wow! - alice\n" + RANK_UP + "Unknown command: pex\n"
				+ "[to alice] Congratulations! You just ranked up! You are now aKnight!\n", run("kill alice bob"));
		// The third kill goes past the count without another rank-up.
		assertEquals("[broadcast] TOO EASY - alice\n", run("kill alice bob"));
		// Read from the restarted plug-in's config: all three kills are counted.
		assertEquals(3, plugin.getConfig().getInt("alice.kills"));
	}
}
