/*
 * Turns player deaths and joins on a Bukkit server into kill announcements, stored stats, rank-ups
 * and item rewards. When a player dies from another player's melee hit, onEntityDeath updates both
 * players' rows in the leaderboard table through Start.db and raises the killer's streak in the
 * static streaks map. It then has the Start plug-in announce the kill, adds one to the killer's
 * config kill count, and calls check and then give. Deaths from monsters are only announced.
 * onPlayerDeath clears the victim's streak, and onPlayerJoin seeds a zero kill count.
 */
package net.bribero.announcer;

import java.sql.ResultSet;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class Announcer implements Listener{
	/**
	 * Last monster that killed a player, kept in a public static field.
	 */
	public static Monster killerMob;
	/**
	 * Scratch values reused by both leaderboard updates within one death event.
	 */
	Player playerKiller;
	int pDeaths;
	int pKills;
	double kd;
	
	/**
	 * Static, so after the streak block it holds the current killer's streak, which the reward
	 * block reads.
	 */
	static int killstreak = 1;
	
	/**
	 * Kill streaks keyed by player name, shared by all instances.
	 */
	public static HashMap<String, Integer> streaks = new HashMap<String, Integer>();
	
	public HashMap<Player, Player> dead = new HashMap<Player,Player>();
	boolean hold = true;
	
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event){
		if(event.getEntity() instanceof Player){
			Player player = (Player) event.getEntity();
			
			EntityDamageEvent deathCause = player.getLastDamageCause();
			// The cast below assumes an ENTITY_ATTACK cause arrives as an
			// EntityDamageByEntityEvent.
			if(deathCause != null && deathCause.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK){
				final Entity entity=((EntityDamageByEntityEvent) deathCause).getDamager();
				if(entity instanceof Player){
					
					//database player stats stuff
					playerKiller = event.getEntity().getKiller();
					try{
						// Reads the victim's row, where column 2 holds kills and column 3 holds
						// deaths, matching the INSERT order of name, kills, deaths, ratio.
						ResultSet rsdeaths = Start.db.query("SELECT * FROM leaderboard WHERE PlayerName='" + escape(player.getName().toLowerCase()) + "'");
						if(rsdeaths.next()){
							pKills = rsdeaths.getInt(2);
							pDeaths = rsdeaths.getInt(3);
							pDeaths++;
							
							// For example, 4 kills and 1 death becomes 2 deaths, so the ratio is
							// 4/2 = 2.0.
							if(pKills == 0){
								kd = 0;
							}
							else{
								kd = (double) pKills/pDeaths;
							}
							
							Start.db.query("UPDATE leaderboard SET Deaths='" + pDeaths + "', Ratio='" + kd +"' WHERE PlayerName='" + escape(player.getName().toLowerCase()) + "'");
						}
						else{
							// A victim with no row starts with 0 kills, 1 death and a 0.0 ratio.
							Start.db.query("INSERT INTO leaderboard VALUES ('"+escape(player.getName().toLowerCase())+"',0,1,0.0)");
						}
					}
					catch(Exception e){
						
					}
					
					// Same steps for the killer, adding one kill. A killer with no deaths gets a
					// ratio equal to their kills, so 3 kills gives 3.0. Failures here are
					// swallowed too, so announcements still run.
					try{
						ResultSet rskill = Start.db.query("SELECT * FROM leaderboard WHERE PlayerName='" + escape(playerKiller.getName().toLowerCase()) + "'");
						if(rskill.next()){
							pKills = rskill.getInt(2);
							pDeaths = rskill.getInt(3);
							pKills++;
							if(pDeaths == 0){
								kd = pKills;
							}
							else{
								kd = (double) pKills/pDeaths;
							}
							Start.db.query("UPDATE leaderboard SET Kills='" + pKills+"', Ratio='" + kd + "' WHERE PlayerName ='"+escape(playerKiller.getName().toLowerCase())+"'");
						}
						else{
							Start.db.query("INSERT INTO leaderboard VALUES ('"+escape(playerKiller.getName().toLowerCase())+"',1,0,1.0)");
						}
					}catch(Exception e){
						
					}
					//Killstreak
					Start s = plugin();
					if(playerKiller != null){
						if( streaks.get(playerKiller.getName()) != null){
							// An existing entry is raised by one; a stored 2 becomes 3 and
							// triggers announce3kills.
							killstreak = streaks.get(playerKiller.getName());
							killstreak++;
							streaks.put(playerKiller.getName(), killstreak);
							// isOn gates all announcements; enableKS picks tiered messages over
							// the regular one.
							if(Start.isOn){
								if(Start.enableKS){
									if(killstreak == 2){
										s.announce2kills(playerKiller, player);
									}
									else if(killstreak == 1){
										//nothing
									}
									else if(killstreak == 3){
										s.announce3kills(playerKiller, player);
									}
									else if(killstreak == 4){
										s.announce4kills(playerKiller, player);
									}
									else if(killstreak == 5){
										s.announce5kills(playerKiller, player);
									}
									else if(killstreak == 6){
										s.announce6kills(playerKiller, player);
									}
									else if(killstreak >= 7){
										s.announce7Pluskills(playerKiller, player);
									}
								}
								else{
									s.announceRegularkills(playerKiller, player);
								}
							}
							
						}
						else{
							// A killer with no entry starts at 1, and this kill is announced
							// when Start.isOn.
							killstreak = 1;
							streaks.put(playerKiller.getName(), killstreak);
							if(Start.isOn){
								s.announceRegularkills(playerKiller, player);
							}
						}
						// Clears the victim's streak, so their next kill starts again at 1.
						streaks.remove(player.getName());
						// A config kill counter separate from the leaderboard table, saved after
						// every kill and read by check.
						s.getConfig().set(playerKiller.getName() + ".kills", s.getConfig().getInt(playerKiller.getName() + ".kills") + 1);
						s.saveConfig();
						check(playerKiller);
					}
					
					//rewards
					if(Start.Userewards){
						// Streaks of 7 and more share the top tier.
						if(killstreak == 1){
							give(Start.rew1G, Start.rew1A, playerKiller);
						}
						else if(killstreak == 2){
							give(Start.rew2G, Start.rew2A, playerKiller);
						}
						else if(killstreak == 3){
							give(Start.rew3G, Start.rew3A, playerKiller);
						}
						else if(killstreak == 4){
							give(Start.rew4G, Start.rew4A, playerKiller);
						}
						else if(killstreak == 5){
							give(Start.rew5G, Start.rew5A, playerKiller);
						}
						else if(killstreak == 6){
							give(Start.rew6G, Start.rew6A, playerKiller);
						}
						else if(killstreak >= 7){
							give(Start.rew7G, Start.rew7A, playerKiller);
						}
					}
				}
				else if(entity instanceof Monster){
					// Stored in the static field before the plug-in announces it.
					killerMob = (Monster) entity;
					Start s = plugin();
					s.announceMonsterKilled(killerMob, player);
				}
			}
		}
	}
	
	public void give(int itemId, int amount, Player p){
		// Uses the ItemStack constructor that takes a numeric item id and an amount.
		p.getInventory().addItem(new ItemStack(itemId ,amount));
	}
	
	@EventHandler
	public void onPlayerDeath(final PlayerDeathEvent event){
		// Any death ends the player's streak.
		streaks.remove(event.getEntity().getName());
		// When removeDef is set, the default death message is blanked; otherwise it is set back
		// unchanged.
		if(Start.removeDef){
			event.setDeathMessage("");
		}
		else{
		event.setDeathMessage(event.getDeathMessage());
		}
	}
	
	@EventHandler
	public void onPlayerJoin(final PlayerJoinEvent e){
		Start s = plugin();
		// Writes only when the key is missing, so existing counts survive rejoins.
		if(s.getConfig().getString(e.getPlayer().getName() + ".kills") == null) {
			s.getConfig().set(e.getPlayer().getName() + ".kills", 0);
			s.saveConfig();
		}
		
	}
	
	/**
	 * Tests the kill count for exact equality against three thresholds in order. A rank-up fires
	 * only on the kill that reaches a threshold: with first at 10, the 10th kill runs the console
	 * group command and the 11th does nothing. If two thresholds are equal, only the earlier one
	 * applies.
	 */
	public void check(Player p){
		Start s = plugin();

		String gfirst = s.getConfig().getString("First-rank-name");
		String gsecond = s.getConfig().getString("Second-rank-name");
		String gthird = s.getConfig().getString("Third-rank-name");

		int first = s.getConfig().getInt("First-rank-kills-needed");
		int second = s.getConfig().getInt("Second-rank-kills-needed");
		int third = s.getConfig().getInt("Third-rank-kills-needed");
		
		int kills = s.getConfig().getInt(p.getName() + ".kills");
		if(kills == first) {
			s.getServer().dispatchCommand(s.getServer().getConsoleSender(),"pex user "+p.getName()+" group set " + gfirst);
			p.sendMessage(ChatColor.GREEN + "Congratulations! You just ranked up! You are now a" + gfirst + "!");
		}
		else if(kills == second) {
			s.getServer().dispatchCommand(s.getServer().getConsoleSender(),"pex user "+p.getName()+" group set " + gsecond);
			p.sendMessage(ChatColor.GREEN + "Congratulations! You just ranked up! You are now a" + gsecond + "!");
		}
		else if(kills == third) {
			s.getServer().dispatchCommand(s.getServer().getConsoleSender(),"pex user "+p.getName()+" group set " + gthird);
			p.sendMessage(ChatColor.GREEN + "Congratulations! You just ranked up! You are now a" + gthird + "!");
		}
	}
	
	// the plug-in the server loaded, whose config and server these handlers use
	private static Start plugin(){
		// Looks the plug-in up by the name KillAnnouncer and casts it to Start.
		return (Start) Bukkit.getServer().getPluginManager().getPlugin("KillAnnouncer");
	}
	
	// doubles single quotes so a name can't break out of an SQL string literal
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
