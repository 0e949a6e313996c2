package org.bukkit.entity;

/**
 * Stand-in for the Bukkit API: a hostile mob.
 */
public class Monster extends LivingEntity {

	public Monster(EntityType type) {
		super(type);
	}
}
