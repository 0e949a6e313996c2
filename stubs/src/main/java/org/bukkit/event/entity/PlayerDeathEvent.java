package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API: a player died; the server broadcasts the death message the event
 * is left with.
 */
public class PlayerDeathEvent extends EntityDeathEvent {

	private String deathMessage;

	public PlayerDeathEvent(Player player, String deathMessage) {
		super(player);
		this.deathMessage = deathMessage;
	}

	@Override
	public Player getEntity() {
		return (Player) super.getEntity();
	}

	public String getDeathMessage() {
		return deathMessage;
	}

	public void setDeathMessage(String deathMessage) {
		this.deathMessage = deathMessage;
	}
}
