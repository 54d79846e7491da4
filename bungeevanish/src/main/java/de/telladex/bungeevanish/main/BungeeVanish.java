/*
 * Plugin entry point. On enable it loads the config, opens the database connection and creates its
 * schema, registers the join and quit listeners, and binds both command aliases. On disable it
 * closes the connection. Static helpers delegate to the database layer so other code can query
 * vanish state. The vanish and show helpers pair the in-game visibility change with a database
 * update.
 */
package de.telladex.bungeevanish.main;

import de.telladex.bungeevanish.MySQL.MySQLConnection;
import de.telladex.bungeevanish.MySQL.MySQLPoints;
import de.telladex.bungeevanish.commands.COMMAND_bungeevanish;
import de.telladex.bungeevanish.commands.COMMAND_vanish;
import de.telladex.bungeevanish.listeners.PlayerJoinListener;
import de.telladex.bungeevanish.listeners.PlayerQuitListener;
import de.telladex.bungeevanish.manager.FileManager;
import de.telladex.bungeevanish.manager.VanishManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BungeeVanish extends JavaPlugin {
	
	/**
	 * Read when the plugin object is constructed, from its description; FileManager substitutes
	 * these into message placeholders.
	 */
	public String name = getDescription().getName();
	public String version = getDescription().getVersion();
	public List<String> authors = getDescription().getAuthors();
	
	public FileManager fm;
	
	public MySQLPoints mysqlpoints;
	public MySQLConnection mysqlconnection;
	
	/**
	 * Set first in onEnable; FileManager and VanishManager reach the plugin through it, so it must
	 * be assigned before either is used.
	 */
	public static BungeeVanish main;
	
	@Override
	public void onEnable()
	{
		main = this;
		fm = new FileManager();		
		fm.loadConfig();
		
		mysqlconnection = new MySQLConnection();
		mysqlpoints = new MySQLPoints();
		
		
		// The connection must be open before create runs, and both happen before listener
		// registration, because the listeners query the database on every join and quit.
		mysqlconnection.connect();
		mysqlconnection.create();
		
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new PlayerJoinListener(), this);
		pm.registerEvents(new PlayerQuitListener(), this);
		
		getCommand("vanish").setExecutor(new COMMAND_vanish());
		getCommand("v").setExecutor(new COMMAND_vanish());	
		
		getCommand("bungeevanish").setExecutor(new COMMAND_bungeevanish());
		getCommand("bv").setExecutor(new COMMAND_bungeevanish());
		
		System.out.println(fm.getString("Messages.prefix") + "BungeeVanish §a" + version + " wurde geladen!");
	}
	
	@Override
	public void onDisable()
	{
		mysqlconnection.disconnect();
		System.out.println(fm.getString("Messages.prefix") + "BungeeVanish §a" + version +" wurde deaktiviert!");
	}
	
	public static boolean getVanished(String uuid){
		return MySQLPoints.getVanished(uuid);
	}
	
	public static boolean ifUserExists(String uuid){
		return MySQLPoints.ifUserExists(uuid);
	}
	
	public static int getVanishLevel(String uuid){
		return MySQLPoints.getVanishLevel(uuid);
	}
	
	public static String getUUIDbyName(String playername){
		return MySQLPoints.getUUIDbyName(playername);
	}
	
	public static List<String> getVanishedPlayers(){
		return MySQLPoints.getVanishedPlayers();
	}
	
	public static List<String> getUUIDs(){
		return MySQLPoints.getUUIDs();
	}
	
	public static List<String> getVanishedPlayersByPermission(CommandSender s){
		return MySQLPoints.getVanishedPlayersByLevel(s);
	}
	
	public static List<String> getVanishedPlayersByLevel(int level){
		return MySQLPoints.getVanishedPlayersByLevel(level);
	}
	
	public static String getNamebyUUID(String uuid){
		return MySQLPoints.getNamebyUUID(uuid);
	}
	
	public static void delete(String uuid){
		MySQLPoints.delete(uuid);
	}
	
	/**
	 * Applies the hide first, then stores vanished as true along with the player's current name
	 * and level.
	 */
	public static void vanishPlayer(Player p, int level){
		VanishManager.vanishPlayer(p, level);
		MySQLPoints.update(p.getUniqueId().toString(), true, p.getName(), level);
	}
	
	public static void showPlayer(Player p){
		VanishManager.showPlayer(p);
		// Showing stores level 0, so reading the level of a visible player returns 0 until they
		// are vanished again.
		MySQLPoints.update(p.getUniqueId().toString(), false, p.getName(), 0);
	}
}
