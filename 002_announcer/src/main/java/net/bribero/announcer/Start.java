/*
 * Loads the kill-announcement templates and switches from config.yml into static fields, registers
 * the Announcer listener, and handles the /killannounce, /katoggle and /kareload commands.
 * Announcer reads isOn, enableKS and removeDef directly from these statics on each death event. It
 * then calls back into the announce methods through the plugin instance it looks up by name, so
 * onEnable must have run before any message can be built. Each announce method turns one template
 * into a chat line by swapping color codes and name placeholders, then broadcasts it through the
 * server.
 */
package net.bribero.announcer;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Start extends JavaPlugin {
	
	/**
	 * When true, Announcer sets the vanilla death message to empty, so only this plugin's
	 * broadcast is shown.
	 */
	public static boolean removeDef;
	public static String RegularKill;
	/**
	 * When false, Announcer sends the regular template for every player kill and ignores the
	 * streak value, though the per-player streak counts still go up.
	 */
	public static boolean enableKS;
	public static String TwoKills;
	public static String ThreeKills;
	public static String FourKills;
	public static String FiveKills;
	public static String SixKills;
	public static String SevenKills;
	public static String payback;
	public static String noobKill;
	public static String smackdown;
	public static int killCount = 0;
	
	PluginManager pm;
	File f;
	
	/**
	 * Global switch flipped by /katoggle. Announcer checks it only before player-kill
	 * announcements, so monster-kill broadcasts are sent either way. It is never written to the
	 * config.
	 */
	public static boolean isOn = true;
	
	public void onEnable (){
		f = new File(getDataFolder() + "/config.yml");
		// Defaults are written only when no config.yml exists. An existing file is read as it is,
		// even if it lacks some keys.
		if (!f.exists()) {
			//write the default config
			getConfig().set("Remove default death message", true);
			getConfig().set("Regular kill", "&r<killer> just &gkicked &r some &aAssess!");
			getConfig().set("enable killstreaks", true);
			getConfig().set("2 kills", "&r2 kills already? wow! - <killer>");
			getConfig().set("3 kills", "&pTOO EASY - <killer>");
			getConfig().set("4 kills", "&bAnd thats a QUAD KILL Folks. - <killer>");
			getConfig().set("5 kills", "&rMy name is <killer>."); 
			getConfig().set("6 kills", "&gSee you in hell!// <killer>");
			getConfig().set("7+ kills", "[!] <killer> IS GODLIKE! SOMEBODY KILL HIM! [!]");
			getConfig().set("killed by monster", "&pHAAH <player> just got killed against by some monsters.. Haha give hime a free kill someone!");
			// Writes the values just set, which creates config.yml for later starts.
			saveConfig();
			}
		pm = getServer().getPluginManager();
		// One Announcer is registered per enable, and its streak map lives in that instance rather
		// than in these statics.
		pm.registerEvents(new Announcer(), this);
		// These fields are assigned here and again by /kareload.
		removeDef = getConfig().getBoolean("Remove default death message");
		enableKS = getConfig().getBoolean("enable killstreaks");
		RegularKill = getConfig().getString("Regular kill");
		TwoKills = getConfig().getString("2 kills");
		FiveKills = getConfig().getString("5 kills");
		
		FourKills = getConfig().getString("4 kills");
		
		ThreeKills = getConfig().getString("3 kills");
		
		SevenKills = getConfig().getString("7+ kills");
		
		SixKills = getConfig().getString("6 kills");
		
		noobKill = getConfig().getString("killed by monster");
		getLogger().info("is enabled!");
		}
	
	/**
	 * Only players get a response. Console and other non-player senders receive true and nothing
	 * happens, so Bukkit prints no usage line. The final false lets Bukkit show the usage text for
	 * any other command routed here.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			return true;
			}
		Player p = (Player)sender;
		if (cmd.getName().equalsIgnoreCase("killannounce")) {
			// Access needs either the permission node or operator status. Failing both sends the
			// refusal line instead of the help text.
			if (!p.hasPermission("ka.help") && !p.isOp()) {
				throwJediForce(p);
			} else {
				p.sendMessage(ChatColor.YELLOW + "====== Kill Announcer Config ======");
				p.sendMessage(ChatColor.LIGHT_PURPLE + "Commands:");
				p.sendMessage(ChatColor.AQUA + "/katoggle - Toggle kill announce on/off");
				p.sendMessage(ChatColor.AQUA + "/kareload - Reloads the config file.");
				p.sendMessage(ChatColor.YELLOW + "====== Kill Announcer ======");
				}
			return true;
			}
		if (cmd.getName().equalsIgnoreCase("katoggle")) {
			if (!p.hasPermission("ka.toggle") && !p.isOp()) {
				throwJediForce(p);
				} else {
					// If the first test fails the else-if always matches, so each call flips isOn
					// exactly once and reports the new state.
					if (isOn == true) {
						isOn = false;
						p.sendMessage(ChatColor.AQUA + "Kill Announcer is off.");
					} else if (isOn == false) {
						isOn = true;
						p.sendMessage(ChatColor.AQUA + "Kill Announcer is on.");
						}
				}
			return true;
			}
		if (cmd.getName().equalsIgnoreCase("kareload")) {
			if (!p.hasPermission("ka.reload") && !p.isOp()) {
				throwJediForce(p);
			} else {
				getConfig();
				// reloadConfig re-reads config.yml from disk. The fields below must then be
				// reassigned, because the announce methods read only these statics and never the
				// config itself.
				reloadConfig();
				removeDef = getConfig().getBoolean("Remove default death message");
				enableKS = getConfig().getBoolean("enable killstreaks");
				RegularKill = getConfig().getString("Regular kill");
				TwoKills = getConfig().getString("2 kills");
				FiveKills = getConfig().getString("5 kills");
				FourKills = getConfig().getString("4 kills");
				ThreeKills = getConfig().getString("3 kills");
				SevenKills = getConfig().getString("7+ kills");
				SixKills = getConfig().getString("6 kills");
				noobKill = getConfig().getString("killed by monster");
				p.sendMessage(ChatColor.GREEN + "Kill Announcers Config Reloaded.");
				}
			return true;
			}
		return false;
		}
	
	//no-permission message
	private void throwJediForce(Player p) {
		p.sendMessage(ChatColor.RED + "*This is not the place you are looking for");
		}
	
	/**
	 * The same replacement chain is repeated in every announce method, so a new color code must be
	 * added to each one.
	 */
	public void announceRegularkills(Player killer, Player victim){
		//replace the & color codes and the <killer>/<player> placeholders, then broadcast
			String full = RegularKill.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
		
	public void announce2kills(Player killer, Player victim){
			// Announcer picks this template when the killer's streak is exactly 2. Streaks 3 to 6
			// each have their own method, and a streak of 1 uses the regular template.
			String full = TwoKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
		
	public void announce3kills(Player killer, Player victim){		
			String full = ThreeKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
	
	public void announce4kills(Player killer, Player victim){
			String full = FourKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
		  
	public void announce5kills(Player killer, Player victim){
			String full = FiveKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
		
	public void announce6kills(Player killer, Player victim){
			String full = SixKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
		
	public void announce7Pluskills(Player killer, Player victim){
			// Used for every kill from the seventh on, so a killer at streak 9 gets this same
			// template again.
			String full = SevenKills.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<killer>", killer.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<player>", victim.getName());
			Bukkit.getServer().broadcastMessage(full);
		}
	  
	public void announceMonsterKilled(Monster monster, Player player){
			// <monster> is filled from the static Announcer.killerMob, which onEntityDeath assigns
			// just before calling this. <player> names the victim.
			String full = noobKill.replace("&r", ChatColor.RED.toString()).replace("&bl", ChatColor.BLACK.toString()).replace("&b", ChatColor.BLUE.toString()).replace("&go", ChatColor.GOLD.toString()).replace("&g", ChatColor.GREEN.toString()).replace("<player>", player.getName()).replace("&p", ChatColor.LIGHT_PURPLE.toString()).replace("&a", ChatColor.AQUA.toString()).replace("&y", ChatColor.YELLOW.toString()).replace("&w", ChatColor.WHITE.toString()).replace("<monster>", Announcer.killerMob.getType().getName());
			Bukkit.getServer().broadcastMessage(full);
		}
	  
	public void onDisable(){
			// Nothing is saved here. isOn and the loaded templates exist only in memory, while the
			// templates stay in config.yml.
			getLogger().info("is disabled");
		}

}
