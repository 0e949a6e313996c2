/*
 * Main plugin class. On enable it writes a default config.yml when none exists and registers an
 * Announcer listener. It then copies message templates, reward settings and flags into static
 * fields that Announcer reads, and opens the MySQL connection behind the leaderboard table.
 * Commands show help, toggle announcements, reload the config and show stats from that table, each
 * after a ka.* permission check. The announce methods turn a configured template into a coloured
 * chat line and broadcast it to the whole server. State is shared both ways: Announcer reads isOn,
 * the flags, the reward pairs and db, while Start reads Announcer.streaks and Announcer.killerMob.
 */
package net.bribero.announcer;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.PatPeter.SQLibrary.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Start extends JavaPlugin{

	//text colors
	ChatColor AQUA = ChatColor.AQUA;
	/**
	 * Colour prefixes used to format the /stats and /topstats lines.
	 */
	ChatColor WHITE = ChatColor.WHITE;

	//get messages
	public static int sel2;
	public static String SPLITTER;
	public static int sel2Count;
	/**
	 * Read from "Remove default death message"; when true, Announcer blanks death messages.
	 */
	public static boolean removeDef;
	public static String RegularKill;
	/**
	 * When false, every player kill uses the regular-kill template regardless of streak.
	 */
	public static boolean enableKS;
	public static String TwoKills;
	public static String ThreeKills;
	public static String FourKills;
	public static String FiveKills;
	public static String SixKills;
	public static String SevenKills;
	public static String payback;
	public static String noobKill;
	
	public static String reward2;
	public static String reward3;
	public static String reward4;
	public static String reward5;
	public static String reward6;
	public static String reward7;
	
	public static String smackdown;
	
	public static int killCount = 0;
	/**
	 * Gates the item rewards in Announcer; the rewards do not depend on isOn.
	 */
	public static boolean Userewards;
	/**
	 * Each G field is the numeric item id and each A field the stack size that Announcer.give
	 * hands out for a streak of that many kills; rew7G/rew7A cover seven and above. All are read
	 * from the Rewards.* keys on enable and on /kareload.
	 */
	public static int rew1G;
	public static int rew1A;
	public static int rew2G;
	public static int rew2A;
	public static int rew3G;
	public static int rew3A;
	public static int rew4G;
	public static int rew4A;
	public static int rew5G;
	public static int rew5A;
	public static int rew6G;
	public static int rew6A;
	public static int rew7G;
	public static int rew7A;
	
	//Database information
	private String host = null;
	private String port = null;
	private String user = null;
	private String password = null;
	public String database = null;
	private String tablename = "leaderboard";
	/**
	 * Column order matters: Announcer inserts rows by position and reads columns 2 to 4 by index
	 * as Kills, Deaths and Ratio. In MySQL, double(4,2) keeps two decimals and at most 99.99, so a
	 * ratio of 2.5 is stored as 2.50.
	 */
	private String tableFill = "CREATE TABLE leaderboard ( PlayerName Varchar(255), Kills int, Deaths int, Ratio double(4,2))";
	/**
	 * Opened in onEnable and used directly by Announcer on every counted kill; the commands use it
	 * only when useLB is true.
	 */
	public static MySQL db;
	public static boolean useLB;
	/**
	 * Used as the ORDER BY column of /topstats and passed to the rank lookup of /stats. The
	 * default "ratio" matches the Ratio column because MySQL column names are not case-sensitive.
	 */
	public static String rankby;
	
	
	
	PluginManager pm;
	File f;
	/**
	 * Toggled by /katoggle. Announcer consults it for kills by players, not for monster kills.
	 */
	public static boolean isOn = true;
	
	public void onEnable(){
	
		
		try {
		    // A failure to start Metrics is only logged, and enabling carries on.
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		      getLogger().info("[Kill Announcer] [Sadface] buuhuu! failed to submit stats to mcstats.org:/");
		  // Failed to submit the stats :-(
		}
		
		//config stuff
		f = new File(getDataFolder()+"/config.yml");
		// Defaults are written only when config.yml is missing; keys missing from an existing file
		// are not added here.
		if(!f.exists()){
			getConfig().set("Rewards.useRewards", false);
			getConfig().set("Rewards.OneKill.give", 0);
			getConfig().set("Rewards.OneKill.amount", 1);
			getConfig().set("Rewards.TwoKills.give", 0);
			getConfig().set("Rewards.TwoKills.amount", 1);
			getConfig().set("Rewards.ThreeKills.give", 0);
			getConfig().set("Rewards.ThreeKills.amount", 1);
			getConfig().set("Rewards.FourKills.give", 50);
			getConfig().set("Rewards.FourKills.amount", 5);
			getConfig().set("Rewards.FiveKills.give", 50);
			getConfig().set("Rewards.FiveKills.amount", 15);
			getConfig().set("Rewards.SixKills.give", 267);
			getConfig().set("Rewards.SixKills.amount", 1);
			getConfig().set("Rewards.SevenKillsPlus.give", 276);
			getConfig().set("Rewards.SevenKillsPlus.amount", 1);
			getConfig().set("Rewards.Smackdown.give", 346);
			getConfig().set("Rewards.Smackdown.amount", 1);
			
			getConfig().set("Remove default death message", true);
			
			getConfig().set("Regular kill", "&r<killer> just &gkicked &r some &aAssess!");
			getConfig().set("enable killstreaks", true);
			getConfig().set("2 kills", "&r2 kills already? wow! - <killer>");
			getConfig().set("3 kills","&pTOO EASY - <killer>" );
			getConfig().set("4 kills", "&bAnd thats a QUAD KILL Folks. - <killer>");
			getConfig().set("5 kills", "&rMy name is <killer>.");
			getConfig().set("6 kills", "&gSee you in hell!// <killer>");
			getConfig().set("7+ kills", "[!] <killer> IS GODLIKE! SOMEBODY KILL HIM! [!]");
			getConfig().set("smackdown", "&gTASTE MY FIST DERPBAG");
			getConfig().set("killed by monster", "&pHAAH <player> just got killed against by some monsters.. Haha give hime a free kill someone!");


			getConfig().set("db.host", "localhost");
			getConfig().set("db.user", "root");
			// The password sits under "dbl.password", not under db, and is read back from that
			// same key below, so both lines must change together.
			getConfig().set("dbl.password", "");
			getConfig().set("db.database", "leaderboard");
			getConfig().set("db.port", "3306");
			
			getConfig().set("rankby", "ratio");
			saveConfig();
		}

		//registrate our events
		pm = getServer().getPluginManager();
		pm.registerEvents(new Announcer(), this);
		// The reward pairs and message fields are read again in /kareload, so a new key must be
		// added in both places.
		rew1G = getConfig().getInt("Rewards.OneKill.give");
		rew1A = getConfig().getInt("Rewards.OneKill.amount");
		rew2G = getConfig().getInt("Rewards.TwoKills.give");
		rew2A = getConfig().getInt("Rewards.TwoKills.amount");
		rew3G = getConfig().getInt("Rewards.ThreeKills.give");
		rew3A = getConfig().getInt("Rewards.ThreeKills.amount");
		rew4G = getConfig().getInt("Rewards.FourKills.give");
		rew4A = getConfig().getInt("Rewards.FourKills.amount");
		rew5G = getConfig().getInt("Rewards.FiveKills.give");
		rew5A = getConfig().getInt("Rewards.FiveKills.amount");
		rew6G = getConfig().getInt("Rewards.SixKills.give");
		rew6A = getConfig().getInt("Rewards.SixKills.amount");
		rew7G = getConfig().getInt("Rewards.SevenKillsPlus.give");
		rew7A = getConfig().getInt("Rewards.SevenKillsPlus.amount");

		
		host = getConfig().getString("db.host");
		user = getConfig().getString("db.user");
		password = getConfig().getString("dbl.password");
		database = getConfig().getString("db.database");
		port = getConfig().getString("db.port");
		
		
		//load config
		removeDef = getConfig().getBoolean("Remove default death message");
		enableKS = getConfig().getBoolean("enable killstreaks");
		RegularKill = getConfig().getString("Regular kill");
		TwoKills = getConfig().getString("2 kills");
		FiveKills = getConfig().getString("5 kills");
		FourKills = getConfig().getString("4 kills");
		ThreeKills = getConfig().getString("3 kills");
		SevenKills = getConfig().getString("7+ kills");
		SixKills = getConfig().getString("6 kills");
		noobKill = getConfig().getString("killed by monster");
		rankby = getConfig().getString("rankby");
		Userewards = getConfig().getBoolean("Rewards.useRewards");
		smackdown = getConfig().getString("smackdown");

		getLogger().info("is enabled!");
		
		//prepare a new connection to the db.
		db = new MySQL(getLogger(), "[Kill Announcer]", host, port, database, user, password);

		
		// A failed open is only logged; checkConnection below decides whether leaderboards are
		// used.
		try {
			db.open();
		} catch (Exception e) {
			getLogger().info(e.getMessage());
		}
		
		if(db.checkConnection()){

			useLB = true;

			// The table is created from tableFill only when tablename is not found; an existing
			// table is used as it is.
			if(!db.checkTable(tablename)){
				db.createTable(tableFill);
				getLogger().info("[MySQL] Created Table!");
			}else{
				getLogger().info("[MySQL] Table Found!");
			}
		}else{
			getLogger().info("[MySQL] Unable to connect");
			getLogger().info("Leaderboards are disabled.");
			// With useLB false, /stats and /topstats reply that the database cannot be reached.
			useLB = false;
		}

	}
	
	/**
	 * Console senders get no reply and true is returned. Each known command returns true; false
	 * comes back only for an unknown name, which Bukkit answers with the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		if(!(sender instanceof Player)){
			return true;
		}
		Player p = (Player) sender;        

		if(cmd.getName().equalsIgnoreCase("killannounce")){
			// killannounce, katoggle and kareload accept either their permission or operator
			// status; topstats and stats check only the permission.
			if(p.hasPermission("ka.help") || p.isOp()){
   				

				p.sendMessage(ChatColor.YELLOW + "====== Kill Announcer Config ======");
				p.sendMessage(ChatColor.LIGHT_PURPLE + "Commands:");
				p.sendMessage(ChatColor.AQUA + "/katoggle - Toggle kill announce on/off");
				p.sendMessage(ChatColor.AQUA + "/kareload - Reloads the config file.");
				p.sendMessage(ChatColor.AQUA + "/stats - View your stats (kills/deaths/ratio)");
				p.sendMessage(ChatColor.AQUA + "/topstats - view the top stats");
				p.sendMessage(ChatColor.YELLOW + "====== Kill Announcer ======");
			}else{
				
				throwJediForce(p);
			}
			
			return true;
		}
		
		if(cmd.getName().equalsIgnoreCase("katoggle")){

			if(p.hasPermission("ka.toggle") || p.isOp()){

				// Flips the static isOn flag, which Announcer checks before announcing a player
				// kill.
				if(isOn){
					isOn = false;
					p.sendMessage(ChatColor.AQUA + "Kill Announcer is off.");
				}else if(!isOn){
					isOn = true;
					p.sendMessage(ChatColor.AQUA + "Kill Announcer is on.");
				}

			}else{
				
				throwJediForce(p);
			}

			return true;
		}
		
		if(cmd.getName().equalsIgnoreCase("kareload")){

			if(p.hasPermission("ka.reload") || p.isOp()){
	
				// The config object is reloaded and the message, reward and rankby fields are
				// read again. The database settings keep their values until the plugin is enabled
				// again.
				super.getConfig();
				super.reloadConfig();
				rew1G = getConfig().getInt("Rewards.OneKill.give");
				rew1A = getConfig().getInt("Rewards.OneKill.amount");
				rew2G = getConfig().getInt("Rewards.TwoKills.give");
				rew2A = getConfig().getInt("Rewards.TwoKills.amount");
				rew3G = getConfig().getInt("Rewards.ThreeKills.give");
				rew3A = getConfig().getInt("Rewards.ThreeKills.amount");
				rew4G = getConfig().getInt("Rewards.FourKills.give");
				rew4A = getConfig().getInt("Rewards.FourKills.amount");
				rew5G = getConfig().getInt("Rewards.FiveKills.give");
				rew5A = getConfig().getInt("Rewards.FiveKills.amount");
				rew6G = getConfig().getInt("Rewards.SixKills.give");
				rew6A = getConfig().getInt("Rewards.SixKills.amount");
				rew7G = getConfig().getInt("Rewards.SevenKillsPlus.give");
				rew7A = getConfig().getInt("Rewards.SevenKillsPlus.amount");
				removeDef = getConfig().getBoolean("Remove default death message");
				enableKS = getConfig().getBoolean("enable killstreaks");
				RegularKill = getConfig().getString("Regular kill");
				TwoKills = getConfig().getString("2 kills");
				FiveKills = getConfig().getString("5 kills");
				FourKills = getConfig().getString("4 kills");
				ThreeKills = getConfig().getString("3 kills");
				SevenKills = getConfig().getString("7+ kills");
				SixKills = getConfig().getString("6 kills");
				noobKill = getConfig().getString("killed by monster");
				rankby = getConfig().getString("rankby");
				Userewards = getConfig().getBoolean("Rewards.useRewards");
				smackdown = getConfig().getString("smackdown");
				p.sendMessage(ChatColor.GREEN + "Kill Announcers Config Reloaded.");
			}else{
				
				throwJediForce(p);
			}

			return true;
		}
		if(cmd.getName().equalsIgnoreCase("topstats")){
			
			if(sender.hasPermission("ka.topstats")){

				if(useLB){
					//Top 10 system
				ResultSet set = db.query("SELECT * FROM leaderboard " + "ORDER BY " + rankby + " DESC");
				
					try {
										
						int count = 1;
						
						while(set.next()){
		                    
							String name = set.getString(1);
		                   	int kills = set.getInt(2);
		                   	int deaths = set.getInt(3);
		                   	double ratio = set.getDouble(4);

		                   	// Only the first ten rows are sent: count stops at 11, so a twelfth
		                   	// row is read but not shown.
		                   	if(count <= 10){
		                   		
		                   		p.sendMessage(count + ". " + WHITE + name + AQUA + " Kills:" + WHITE + kills + AQUA + " Deaths:" + WHITE + deaths + AQUA +" Ratio:"+ WHITE + ratio);

			                   	count++; 
			                   	
		                   	}
													
						}
						
					} catch (SQLException e) {
						// An SQL error ends the listing early and is printed as a stack trace.
						e.printStackTrace();
					}

				}else{
					
					p.sendMessage(ChatColor.RED + "Can't connect to database.");
			
				}

			}else{
			
				throwJediForce(p);
			}

			return true;

		}
		if(cmd.getName().equalsIgnoreCase("stats")){
			
			if(sender.hasPermission("ka.stats")){

				if(useLB){
					//show your stats system
					String name = "";
					
					int rank = 0;
				
					// Only a null result from this query leads to the no-kills message; the
					// player's own row is looked up afterwards.
					if(db.query("SELECT * FROM leaderboard") != null){

						name = p.getName().toLowerCase();
	
							
						try {
							
							// getRank comes from a new data object; if it throws, rank stays 0.
							rank = getDataBaseCmds().getRank(name, rankby);

						} catch (Exception e) {
							
							e.printStackTrace();

						}

						// A rank of 0, whether from a failed lookup or returned by getRank, sends
						// no reply.
						if(rank != 0){
							try {

								// The lookup key is the lower-cased name, matching how Announcer
								// stores rows; the streak shown comes from Announcer.streaks,
								// which is keyed by the name as typed.
								ResultSet set = db.query("SELECT * FROM leaderboard WHERE PlayerName=" +
										"'" + escape(name) + "'");

								double kdr = 0;

								int kills = 0;

								int deaths = 0;

								// With no matching row nothing is sent.
								if(set.next()){
									
									kills = set.getInt(2);
				                   	deaths = set.getInt(3);
				                   	kdr = set.getDouble(4);
								
				                   	p.sendMessage(name + AQUA + " Rank:"+ WHITE + rank + AQUA + " Kills:" + WHITE + kills + AQUA + " Deaths:" + WHITE + deaths +
				                   			AQUA +" Ratio:"+ WHITE +  kdr + AQUA + " Killstreak:" + WHITE+ Announcer.streaks.get(p.getName()));
									
								}
								
								} catch (SQLException e) {
									
									e.printStackTrace();

								}
						
							}
					
					}else{
					
						p.sendMessage(ChatColor.RED + "This server hasn't killed anyone.");
					
					}
		
				}else{

					p.sendMessage(ChatColor.RED + "Can't connect to database.");

				}
			}else{

				throwJediForce(p);
			}

			return true;

		}

		return false;
	}

	/**
	 * Sent in place of the command's output whenever its permission check fails.
	 */
	private void throwJediForce(Player p) {

		p.sendMessage(ChatColor.RED + "*This is not the place you are looking for*");

	}

	// Escapes a value for use inside a quoted SQL string literal
	private static String escape(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
		



		/**
		 * Builds a new data object on every call; nothing is kept between commands.
		 */
		public data getDataBaseCmds(){
	
			return new data();

		}

		/**
		 * Codes are replaced in a fixed order, &bl before &b and &go before &g, so "&bl" becomes
		 * BLACK rather than BLUE plus "l". The codes are &r red, &bl black, &b blue, &go gold, &g
		 * green, &p light purple, &a aqua, &y yellow and &w white. <killer> is filled in before &p
		 * to &w are replaced, so those codes inside a killer's name are converted too; <player> is
		 * filled in last. Example: "&r<killer> wins" with killer Steve gives RED followed by
		 * "Steve wins".
		 */
		public void announceRegularkills(Player killer, Player victim){

			String full = RegularKill.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());
			
			Bukkit.getServer().broadcastMessage(full);
		}

		/**
		 * Same formatting as announceRegularkills, using the TwoKills template for a streak of
		 * two.
		 */
		public void announce2kills(Player killer, Player victim){

			String full = TwoKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());

			Bukkit.getServer().broadcastMessage(full);
		}

		/**
		 * Same formatting as announceRegularkills, using the ThreeKills template for a streak of
		 * three.
		 */
		public void announce3kills(Player killer, Player victim){

			String full = ThreeKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());

			Bukkit.getServer().broadcastMessage(full);
		}

		/**
		 * Same formatting as announceRegularkills, using the FourKills template for a streak of
		 * four.
		 */
		public void announce4kills(Player killer, Player victim){

			String full = FourKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());

			Bukkit.getServer().broadcastMessage(full);

		}

		/**
		 * Same formatting as announceRegularkills, using the FiveKills template for a streak of
		 * five.
		 */
		public void announce5kills(Player killer, Player victim){

			String full = FiveKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());

			Bukkit.getServer().broadcastMessage(full);

		}

		/**
		 * Same formatting as announceRegularkills, using the SixKills template for a streak of
		 * six.
		 */
		public void announce6kills(Player killer, Player victim){

			String full = SixKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());

			Bukkit.getServer().broadcastMessage(full);

		}

		/**
		 * Used for every streak of seven or more, so the message does not change past seven.
		 */
		public void announce7Pluskills(Player killer, Player victim){

			String full = SevenKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<player>", victim.getName());

			Bukkit.getServer().broadcastMessage(full);

		}

		/**
		 * Here <player> is replaced before the &p to &w codes, and there is no <killer>. <monster>
		 * takes the type name of Announcer.killerMob, not of the monster argument, so Announcer
		 * must set that field before calling.
		 */
		public void announceMonsterKilled(Monster monster, Player player){

			String full = noobKill.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).
					replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<player>", player.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).
					replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString())
					.replace("<monster>", Announcer.killerMob.getType().getName());

			Bukkit.getServer().broadcastMessage(full);

		}

		public void onDisable(){

			getLogger().info("is disabled");
		}
	}
