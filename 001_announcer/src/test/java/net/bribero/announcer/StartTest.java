/*
 * Each test loads the plug-in into a StandInServer that prints into a byte buffer, types lines at
 * it, and compares the printed text, with colour codes stripped, to what players and the console
 * would see. Before each test the leaderboard table is dropped, so the plug-in's start recreates
 * it and rows() sees only that test's kills. start() also resets Start.isOn and Announcer.streaks,
 * which are static, so they outlive a server and carry over between tests in one JVM. restartWith
 * edits the loaded config, saves it and loads a new server over the same folder, which then reads
 * the edited file.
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
 * 001's plug-in driven through the stand-in server and the MariaDB that .ci/mariadb starts.
 */
public class StartTest {

	/**
	 * The broadcast for alice killing bob under the default config, as a first kill with no
	 * streak; the double space is part of the expected text.
	 */
	private static final String REGULAR = "[broadcast] alice just kicked  some Assess!\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * One buffer serves the whole test, including servers built on restart; run() resets it, so
	 * each call returns only its own lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;
	private Start plugin;

	@Before
	public void dropTable() throws Exception {
		// Dropping the table makes every test start with no rows, so counts such as alice's 2
		// kills depend only on that test's kills.
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/leaderboard", "root", "")) {
			connection.createStatement().execute("DROP TABLE IF EXISTS leaderboard");
		}
	}

	// starts the plug-in in the test's folder, as a fresh server does, with alice (an operator) and bob
	private void start() throws Exception {
		// Without this, a /katoggle in an earlier test or before a restart would leave
		// announcements off.
		Start.isOn = true;
		// Clearing the static streaks makes every kill count start from zero, even after
		// restartWith within one test.
		Announcer.streaks.clear();
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		plugin = (Start) server.load();
		// Players belong to one server, so every restart has them join again; alice joins as
		// operator so her commands pass hasPermission.
		run("join alice op", "join bob");
	}

	private void restartWith(String path, Object value) throws Exception {
		// Uses the plug-in of the previous start, so start() must have run first; saveConfig
		// writes the whole loaded config, not just this key.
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
		// Removes the section sign and the character after it, the form ChatColor prints, so
		// expected texts carry no colour codes.
		return out.toString("UTF-8").replaceAll("\u00a7.", "");
	}

	private String[] kills(int count) {
		return Collections.nCopies(count, "kill alice bob").toArray(new String[0]);
	}

	// the leaderboard rows as "name kills deaths ratio", by name
	private static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/leaderboard", "root", "");
				ResultSet set = connection.createStatement().executeQuery("SELECT * FROM leaderboard ORDER BY PlayerName")) {
			while (set.next()) {
				// Columns are read by position: name, kills, deaths, ratio; getDouble prints a
				// whole ratio as 2.0.
				rows.add(set.getString(1) + " " + set.getInt(2) + " " + set.getInt(3) + " " + set.getDouble(4));
			}
		}
		return rows;
	}

	private File config() {
		// plugins/<name>/ is the data folder StandInServer hands the plug-in, with the name taken
		// from plugin.yml.
		return new File(folder.getRoot(), "plugins/KillAnnouncer/config.yml");
	}

	@Test
	public void firstStartWritesTheDefaultConfigAndCreatesTheTable() throws Exception {
		start();
		String written = Files.readString(config().toPath());
		assertTrue(written.contains("dbl:\n  password: ''\n"));
		assertTrue(written.contains("rankby: ratio\n"));
		// An empty list rather than an SQL error shows the table was created on start.
		assertEquals(List.of(), rows());
		assertEquals(REGULAR, run("kill alice bob"));
	}

	@Test
	public void anExistingConfigIsLeftAloneAndKillsAreAnnouncedWithoutDatabase() throws Exception {
		// This config has its own regular-kill text and a db section on port 1 of localhost, where
		// the test expects no connection; it lacks the Remove default death message key, so the
		// server's own death line is broadcast too.
		String existing = "Regular kill: <killer> got <player>\ndb:\n  host: localhost\n  port: '1'\n";
		config().getParentFile().mkdirs();
		Files.writeString(config().toPath(), existing);
		start();
		assertEquals("[broadcast] alice got bob\n[broadcast] bob was slain by alice\n", run("kill alice bob"));
		assertEquals("alice issued server command: /stats\n[to alice] Can't connect to database.\n", run("alice /stats"));
		// The file is unchanged, so start did not rewrite an existing config.
		assertEquals(existing, Files.readString(config().toPath()));
	}

	@Test
	public void killsAnnounceTheStreakUntilTheKillerDies() throws Exception {
		start();
		// Eight kills give one line each: kill 1 the regular text, kills 2 to 6 a line each, and
		// kills 7 and 8 the same GODLIKE line, so a streak past seven repeats the top line.
		assertEquals(REGULAR + "[broadcast] 2 kills already? wow! - alice\n[broadcast] TOO EASY - alice\n"
				+ "[broadcast] And thats a QUAD KILL Folks. - alice\n[broadcast] My name is alice.\n[broadcast] See you in hell!// alice\n"
				+ "[broadcast] [!] alice IS GODLIKE! SOMEBODY KILL HIM! [!]\n[broadcast] [!] alice IS GODLIKE! SOMEBODY KILL HIM! [!]\n",
				run(kills(8)));
		// bob killing alice ends alice's streak, so her next kill is announced as a first kill
		// again.
		assertEquals("[broadcast] bob just kicked  some Assess!\n" + REGULAR, run("kill bob alice", "kill alice bob"));
		// A death to a monster also ends the streak.
		run("kill alice bob", "mob zombie alice");
		assertEquals(REGULAR, run("kill alice bob"));
	}

	@Test
	public void katoggleAndEnableKillstreaksDecideTheAnnouncements() throws Exception {
		start();
		assertEquals("alice issued server command: /katoggle\n[to alice] Kill Announcer is off.\n", run("alice /katoggle"));
		// With announcements off, neither the announcement nor the server's death line is printed.
		assertEquals("", run(kills(2)));
		// start() turns isOn back on, so the change comes from the setting alone: every kill is
		// announced as a regular one.
		restartWith("enable killstreaks", false);
		assertEquals(REGULAR + REGULAR, run(kills(2)));
	}

	@Test
	public void killsUpdateTheLeaderboard() throws Exception {
		start();
		// The nickname shows rows are keyed by the player's name, not the display name; alice's 2
		// kills and 1 death give 2.0, bob's 1 and 2 give 0.5.
		run("nick alice Ally", "kill alice bob", "kill alice bob", "kill bob alice");
		assertEquals(List.of("alice 2 1 2.0", "bob 1 2 0.5"), rows());
	}

	@Test
	public void rewardsGiveTheItemsOfTheStreaksTier() throws Exception {
		start();
		// restartWith needs the first start; the reward stacks of all eight kills pile up in
		// alice's inventory in the order they are given.
		restartWith("Rewards.useRewards", true);
		run(kills(8));
		assertEquals("alice's inventory: [1 x item 0, 1 x item 0, 1 x item 0, 5 x item 50, 15 x item 50, 1 x item 267, 1 x item 276, 1 x item 276]\n",
				run("inv alice"));
	}

	@Test
	public void monsterKillsAreAnnounced() throws Exception {
		start();
		restartWith("killed by monster", "<player> was eaten by a <monster>");
		// <monster> is filled with the zombie's type name in lower case, and no default death line
		// follows.
		assertEquals("[broadcast] bob was eaten by a zombie\n", run("mob zombie bob"));
	}

	@Test
	public void defaultDeathMessageIsRemovedWhenSet() throws Exception {
		start();
		assertEquals(REGULAR, run("kill alice bob"));
		// The default config removes the server's death line; turning that off broadcasts it after
		// the announcement.
		restartWith("Remove default death message", false);
		assertEquals(REGULAR + "[broadcast] bob was slain by alice\n", run("kill alice bob"));
	}

	@Test
	public void commandsNeedPermission() throws Exception {
		start();
		// bob is not an operator, and a player holds a permission only as operator, so every
		// command is refused with the same text.
		for (String command : List.of("killannounce", "katoggle", "kareload", "stats", "topstats")) {
			assertEquals("bob issued server command: /" + command + "\n[to bob] *This is not the place you are looking for*\n",
					run("bob /" + command));
		}
		assertTrue(run("alice /killannounce").contains("[to alice] /topstats - view the top stats\n"));
		assertTrue(run("alice /katoggle").endsWith("Kill Announcer is off.\n"));
		// The file is rewritten under the running plug-in; the katoggle after kareload turns
		// announcements on again, since the toggle above turned them off.
		Files.writeString(config().toPath(), "Regular kill: reloaded\n");
		assertTrue(run("alice /kareload", "alice /katoggle").contains("Kill Announcers Config Reloaded.\n"));
		// The reloaded file holds only the regular text, so the server's death line is no longer
		// removed.
		assertEquals("[broadcast] reloaded\n[broadcast] bob was slain by alice\n", run("kill alice bob"));
	}

	@Test
	public void statsAndTopstatsShowTheLeaderboard() throws Exception {
		start();
		// carol and dave join as operators; the kills leave alice at 2 and 0, carol at 1 and 1,
		// bob at 0 and 2, and dave with no row.
		run("join carol op", "join dave op", "kill alice bob", "kill alice carol", "kill carol bob");
		// alice ranks first under the default rankby: ratio, with 2 kills and no deaths shown as
		// ratio 2.0; Killstreak is her current 2.
		assertEquals("alice issued server command: /stats\n[to alice] alice Rank:1 Kills:2 Deaths:0 Ratio:2.0 Killstreak:2\n", run("alice /stats"));
		assertEquals("carol issued server command: /stats\n[to carol] carol Rank:2 Kills:1 Deaths:1 Ratio:1.0 Killstreak:1\n", run("carol /stats"));
		// dave has no leaderboard row, so /stats answers nothing beyond the echoed command.
		assertEquals("dave issued server command: /stats\n", run("dave /stats"));
		// Rows come highest ratio first: 2.0, 1.0, 0.0.
		assertEquals("alice issued server command: /topstats\n[to alice] 1. alice Kills:2 Deaths:0 Ratio:2.0\n"
				+ "[to alice] 2. carol Kills:1 Deaths:1 Ratio:1.0\n[to alice] 3. bob Kills:0 Deaths:2 Ratio:0.0\n", run("alice /topstats"));
	}
}
