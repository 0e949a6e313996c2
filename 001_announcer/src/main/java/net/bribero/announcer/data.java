package net.bribero.announcer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Leaderboard look-ups for /stats.
 */
public class data {

	/**
	 * The 1-based place of name among the leaderboard rows ordered by sortmethod, highest first, as
	 * /topstats lists them; 0 when name has no row.
	 */
	public int getRank(String name, String sortmethod) throws SQLException{

		ResultSet set = Start.db.query("SELECT PlayerName FROM leaderboard ORDER BY " + sortmethod + " DESC");

		int rank = 0;

		while(set.next()){

			rank++;

			if(set.getString(1).equals(name)){
				return rank;
			}
		}

		return 0;
	}
}
