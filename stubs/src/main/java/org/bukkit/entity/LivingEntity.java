package org.bukkit.entity;

/**
 * Stand-in for the Bukkit API: an entity that lives, and the player that last killed it.
 */
public class LivingEntity extends Entity {

	private Player killer;

	public LivingEntity(EntityType type) {
		super(type);
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
