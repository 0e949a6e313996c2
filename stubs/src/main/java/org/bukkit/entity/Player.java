package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for the Bukkit API: a player. Messages to it are printed; an operator holds every
 * permission, other players none.
 */
public class Player extends LivingEntity implements CommandSender {

	private final String name;
	private final boolean op;
	private final PrintStream out;
	private final PlayerInventory inventory = new PlayerInventory();
	private String displayName;

	public Player(String name, boolean op, PrintStream out) {
		super(EntityType.PLAYER);
		this.name = name;
		this.op = op;
		this.out = out;
		this.displayName = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void sendMessage(String message) {
		out.println("[to " + name + "] " + message);
	}

	/**
	 * Any permission follows op here; in Bukkit a permission that defaults to true is held by
	 * non-operators too.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean isOp() {
		return op;
	}
}
