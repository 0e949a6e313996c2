/*
 * Records and announces player-versus-player kills on a Bukkit server. For each player killed by a
 * direct attack it updates the victim's and the killer's rows in the leaderboard table, advances
 * the killer's streak and has the Start plugin broadcast a message chosen by streak length. It can
 * also hand the killer an item reward. Deaths from a monster's attack are announced separately.
 * The static streaks map and killerMob are read by Start, and Start's static config fields and
 * database handle must be loaded before events arrive.
 */
package net.bribero.announcer;

import java.sql.ResultSet;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

public class Announcer implements Listener{

	/**
	 * Set just before announceMonsterKilled is called, because that method reads the monster's
	 * type from here rather than from its argument.
	 */
	public static Monster killerMob;
	/**
	 * These scratch fields are reused for the victim's row and then the killer's row in each
	 * event; each value is overwritten before it is read.
	 */
	Player playerKiller;
	int pDeaths;
	int pKills;
	double kd;
	/**
	 * Streak length of the most recent killer, kept across events; the reward block below reads
	 * the value the announcement block has just set.
	 */
	static int killstreak = 1;
	/**
	 * Current streak per killer, keyed by the exact player name, not lower-cased as in the
	 * database; Start reads it for /stats.
	 */
	public static HashMap<String, Integer> streaks = new HashMap<String, Integer>();
	public HashMap<Player, Player> dead = new HashMap<Player, Player>();
	boolean hold = true;
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event){

		

			if(event.getEntity() instanceof Player){

				Player player = (Player) event.getEntity();
				
				EntityDamageEvent deathCause = player.getLastDamageCause();

				// Only ENTITY_ATTACK deaths count, and the cast below relies on that cause coming
				// with an EntityDamageByEntityEvent. Deaths from other causes, such as PROJECTILE,
				// are neither recorded nor announced.
				if(deathCause != null && deathCause.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK){
					EntityDamageByEntityEvent damageEvent = (EntityDamageByEntityEvent) deathCause;
					Entity damager = damageEvent.getDamager();
					if(damager instanceof Player){
						// The credited killer comes from getKiller(), not from the damager, so it
						// may be null; the streak block checks for that.
						playerKiller = event.getEntity().getKiller();
						
						try {
							//Checks if player got killed
							ResultSet rsdeaths = Start.db.query("SELECT * FROM leaderboard WHERE PlayerName='" + escape(player.getName().toLowerCase()) +"'");

							
							// Columns 2 and 3 are Kills and Deaths, in the order Start creates the
							// table. Example: a row with 4 kills and 1 death becomes 2 deaths with
							// ratio 4/2 = 2.0; with 0 kills the ratio is set to 0.
							if(rsdeaths.next()){
								pKills = rsdeaths.getInt(2);
								pDeaths = rsdeaths.getInt(3);
								pDeaths++;
								if (pKills == 0){
								kd = 0.00;
								}else{
									kd = (double) pKills /pDeaths;
								}
								Start.db.query("UPDATE leaderboard SET Deaths='" +pDeaths+"', Ratio='"+ kd +"' WHERE PlayerName='" + escape(player.getName().toLowerCase())+ "'");
								
								}else{
									
									// A victim with no row starts at 0 kills, 1 death and ratio
									// 0.0.
									Start.db.query("INSERT INTO leaderboard VALUES ('" + escape(player.getName().toLowerCase()) + "',0,1,0.0)");

								}
						} catch (Exception e) {
						}
						// The killer's row is handled in its own try, so a failure on the victim's
						// row does not stop it; errors in either are discarded and the
						// announcement steps still run.
						try {
							//Checks if player killed someone
							ResultSet rskill = Start.db.query("SELECT * FROM leaderboard WHERE PlayerName='" + escape(playerKiller.getName().toLowerCase()) +"'");
							if(rskill.next()){
								pKills = rskill.getInt(2);
								pDeaths = rskill.getInt(3);
								pKills++;
								// With no deaths the ratio is the kill count itself: 2 kills and 0
								// deaths becomes 3 kills with ratio 3.0.
								if (pDeaths == 0){
								kd = pKills;
								}else{
									kd = (double) pKills /pDeaths;
								}
								Start.db.query("UPDATE leaderboard SET Kills='" +pKills+"', Ratio='"+ kd +"' WHERE PlayerName ='" + escape(playerKiller.getName().toLowerCase())+"'");
								}else{
									// A killer with no row starts at 1 kill, 0 deaths and ratio
									// 1.0.
									Start.db.query("INSERT INTO leaderboard VALUES ('" + escape(playerKiller.getName().toLowerCase()) + "',1,0,1.0)");


							}
						} catch (Exception e) {
						}
						Start s = (Start) Bukkit.getServer().getPluginManager().getPlugin("KillAnnouncer");
						
						if(playerKiller != null){

							// A stored streak grows by one, so a stored 2 becomes 3 and
							// announce3kills is used; 7 and above all use announce7Pluskills. With
							// killstreaks disabled, every kill gets the regular message.
							if(streaks.get(playerKiller.getName()) != null){

								killstreak = streaks.get(playerKiller.getName());
								killstreak++;
								
								streaks.put(playerKiller.getName(), killstreak);

								if(Start.isOn){

									if(Start.enableKS){

										if( killstreak == 2){

											s.announce2kills(playerKiller, player);

										}else if(killstreak == 1 ){
										}else if(killstreak == 3){

											s.announce3kills(playerKiller, player);

										}else if(killstreak == 4){
											s.announce4kills(playerKiller, player);

										}else if(killstreak == 5){
											s.announce5kills(playerKiller, player);

										}else if(killstreak == 6){
											s.announce6kills(playerKiller, player);

										}else if(killstreak >= 7){
											s.announce7Pluskills(playerKiller, player);											

										}
									}else{

										s.announceRegularkills(playerKiller, player);

									}
								}
							}else{
								// A first kill starts the streak at 1 and is announced as a
								// regular kill when isOn, whatever enableKS says.
								killstreak = 1;

								streaks.put(playerKiller.getName(), killstreak);

								if(Start.isOn){
									s.announceRegularkills(playerKiller, player);						
								}

							}

							// The victim loses any streak they had.
							streaks.remove(player.getName());
						}
						// The reward follows the streak length just set: rew1G/rew1A for a streak
						// of 1 up to rew7G/rew7A for 7 or more. It is given even when isOn is
						// false.
						if(Start.Userewards){
							
						if(killstreak == 1){
							
							give(Start.rew1G, Start.rew1A, playerKiller);
							
						}else if(killstreak ==2){
							give(Start.rew2G, Start.rew2A, playerKiller);
						}
						else if(killstreak ==3){
							give(Start.rew3G, Start.rew3A, playerKiller);
						}
						else if(killstreak ==4){
							give(Start.rew4G, Start.rew4A, playerKiller);
						}
						else if(killstreak ==5){
							give(Start.rew5G, Start.rew5A, playerKiller);
						}
						else if(killstreak ==6){
							give(Start.rew6G, Start.rew6A, playerKiller);	
						}
						else if(killstreak >=7){
							give(Start.rew7G, Start.rew7A, playerKiller);
						}
						
							
						
						
						
					}
					}else if (damager instanceof Monster){

						killerMob = (Monster) damager;
						Start s = (Start) Bukkit.getServer().getPluginManager().getPlugin("KillAnnouncer");
						s.announceMonsterKilled(killerMob, player);
						
					}
				}
			}
	}

	// Escapes a value for use inside a quoted SQL string literal
	private static String escape(String value){
		// Backslashes and single quotes are each doubled, so a\b'c becomes a\\b''c.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * itemId is the numeric item id passed to ItemStack, and amount is the stack size.
	 */
	public void give(int itemId, int amount, Player p){
	p.getInventory().addItem(new ItemStack(itemId, amount));
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event){

		// Any death ends the player's streak.
		streaks.remove(event.getEntity().getName());
		// When removeDef is true an empty message replaces the default one; otherwise the message
		// is set back to its own value and stays as it was.
		if(Start.removeDef){
			event.setDeathMessage("");
		}else
			event.setDeathMessage(event.getDeathMessage());

	}

}
