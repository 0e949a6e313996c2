package net.bribero.announcer;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

/**
 * Plain stand-in for the usage-stats client: the stats server can't be reached from here, so
 * nothing is collected or sent.
 */
public class Metrics {

	public Metrics(Plugin plugin) throws IOException {
	}

	public boolean start() {
		return false;
	}
}
