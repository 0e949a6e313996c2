package org.bukkit.event.entity;

/**
 * Stand-in for the Bukkit API: damage an entity took, and its cause.
 */
public class EntityDamageEvent {

	public enum DamageCause {
		ENTITY_ATTACK
	}

	private final DamageCause cause;

	public EntityDamageEvent(DamageCause cause) {
		this.cause = cause;
	}

	public DamageCause getCause() {
		return cause;
	}
}
