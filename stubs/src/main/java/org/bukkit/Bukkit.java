package org.bukkit;

/**
 * Stand-in for the Bukkit API (not served by any reachable registry): only the members the
 * plug-in calls. Holds the server that loaded the plug-in.
 */
public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
