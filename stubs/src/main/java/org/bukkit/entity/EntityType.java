package org.bukkit.entity;

/**
 * Stand-in for the Bukkit API: the player and a few monsters.
 */
public enum EntityType {
	PLAYER, ZOMBIE, SKELETON, SPIDER, CREEPER;

	public String getName() {
		return name().toLowerCase();
	}
}
