package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: a command the plug-in declares in plugin.yml.
 */
public class Command {

	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
