package org.bukkit.plugin;

import org.bukkit.event.Listener;

/**
 * Stand-in for the Bukkit API: registers listeners and finds loaded plug-ins by name.
 */
public interface PluginManager {

	void registerEvents(Listener listener, Plugin plugin);

	Plugin getPlugin(String name);
}
