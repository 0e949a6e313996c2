package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Stand-in for the Bukkit API: damage dealt by another entity.
 */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

	private final Entity damager;

	public EntityDamageByEntityEvent(Entity damager, DamageCause cause) {
		super(cause);
		this.damager = damager;
	}

	public Entity getDamager() {
		return damager;
	}
}
