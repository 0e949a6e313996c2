package net.bribero.announcer;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Registered once by Start.onEnable; all kill state here is shared across players.
 */
public class Announcer implements Listener {
	
	public static Monster killerMob;
	
	Player killerPlayer;
	
	//shared kill counter, reset to 1 when the last killer dies
	static int killCounter = 0;
	
	public HashMap<String, Integer> streaks = new HashMap<String, Integer>();
	
	int streak;
	
	boolean hold = true;
	
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player)event.getEntity();
			EntityDamageEvent deathCause = player.getLastDamageCause();
			// Deaths with cause ENTITY_ATTACK are cast to EntityDamageByEntityEvent below to reach
			// the damager.
			if (deathCause != null && deathCause.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
				EntityDamageByEntityEvent damageEvent = (EntityDamageByEntityEvent)deathCause;
				Entity entity = damageEvent.getDamager();
				if (entity instanceof Player) {
					killerPlayer = (Player)entity;
					Start s = (Start) Bukkit.getServer().getPluginManager().getPlugin("KillAnnouncer");
					// The killer's own kills since their last death, from 1 for a first kill.
					streaks.put(killerPlayer.getName(), streaks.containsKey(killerPlayer.getName()) ? streaks.get(killerPlayer.getName()) + 1 : 1);
					streak = streaks.get(killerPlayer.getName());
					// isOn only gates player kills; monster kills below are announced regardless.
					if (Start.isOn) {
						if (Start.enableKS) {
							// Exact counts 2 to 6 are tested before 7 and up, and a count of 0
							// sends nothing.
							if (streak == 2) {
								s.announce2kills(killerPlayer, player);
							} else if (streak == 3) {
								s.announce3kills(killerPlayer, player);
							} else if (streak == 4) {
								s.announce4kills(killerPlayer, player);
							} else if (streak == 5) {
								s.announce5kills(killerPlayer, player);
							} else if (streak == 6) {
								s.announce6kills(killerPlayer, player);
							} else if (streak >= 7) {
								s.announce7Pluskills(killerPlayer, player);
							} else if (streak == 1) {
								s.announceRegularkills(killerPlayer, player);
							}
						} else {
							//killstreaks disabled: always the regular message
							s.announceRegularkills(killerPlayer, player);
						}
					}
				} else if (entity instanceof Monster) {
					// Kept static because Start.announceMonsterKilled reads the mob from this
					// field.
					killerMob = (Monster)entity;
					Start s = (Start) Bukkit.getServer().getPluginManager().getPlugin("KillAnnouncer");
					s.announceMonsterKilled(killerMob, player);
				}
			}
		}
	}
	
	@EventHandler
	 public void onPlayerDeath(PlayerDeathEvent event) { 
		 // The last recorded killer's death restarts the counter at 1; every other player death
		 // adds one. Either way the dead player's streak ends.
		 if (event.getEntity() == killerPlayer) { 
			killCounter = 1;
			streaks.remove(killerPlayer.getName());
		 	} else {
		 		killCounter = killCounter + 1;
		 		streaks.remove(event.getEntity().getName());
		 	}
		 if (Start.removeDef) {
			 //setting the death-message to blank so it wont show
			 event.setDeathMessage("");
		 	} else {
		 		//the default death message
		 		event.setDeathMessage(event.getDeathMessage());
		 	}
		 if (event.getEntityType() == EntityType.PLAYER) { 
		 	if (event.getEntity() == killerPlayer) {
		 		streaks.remove(killerPlayer.getName());
		 		}
		 	}
		}

}
