package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API: the base of a plug-in's main class. The server alone creates it,
 * with the no-argument constructor, then hands it its server, data folder and logger through init.
 * Its config is config.yml in the data folder.
 */
public abstract class JavaPlugin implements Plugin {

	private Server server;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;

	public JavaPlugin() {
		if (!StandInServer.loading) {
			throw new IllegalStateException("A plug-in is created by the server's loader alone");
		}
	}

	public final void init(Server server, File dataFolder, Logger logger) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.logger = logger;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = FileConfiguration.load(new File(dataFolder, "config.yml"));
	}

	public void saveConfig() {
		getConfig().save(new File(dataFolder, "config.yml"));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
