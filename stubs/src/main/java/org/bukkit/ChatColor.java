package org.bukkit;

/**
 * Stand-in for the Bukkit API: chat colours, each written as the section sign and its code.
 */
public enum ChatColor {
	BLACK('0'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), GOLD('6');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
