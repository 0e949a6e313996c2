package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit API: the server the plug-in runs on (standin.StandInServer here).
 */
public interface Server {

	PluginManager getPluginManager();

	int broadcastMessage(String message);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	CommandSender getConsoleSender();
}
