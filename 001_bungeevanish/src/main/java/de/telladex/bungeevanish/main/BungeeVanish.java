package de.telladex.bungeevanish.main;

import de.telladex.bungeevanish.MySQL.MySQLConnection;
import de.telladex.bungeevanish.MySQL.MySQLPoints;
import de.telladex.bungeevanish.commands.COMMAND_bungeevanish;
import de.telladex.bungeevanish.commands.COMMAND_vanish;
import de.telladex.bungeevanish.listeners.PlayerJoinListener;
import de.telladex.bungeevanish.listeners.PlayerQuitListener;
import de.telladex.bungeevanish.manager.FileManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BungeeVanish extends JavaPlugin{

	public FileManager fm;
	public MySQLPoints mysqlpoints;
	public MySQLConnection mysqlconnection;
	/**
	 * Static handle used by FileManager and VanishManager; it is null until onEnable runs.
	 */
	public static BungeeVanish main;
	
	/**
	 * Field initializers read the plugin description while the instance is constructed, before
	 * onEnable.
	 */
	public String name = this.getDescription().getName();
	public String version = this.getDescription().getVersion();
	public List<String> authors = this.getDescription().getAuthors();
	
	public void onEnable(){
		main = this;
		
		this.fm = new FileManager();
		// The config must exist before getString is used in the startup message.
		fm.loadConfig();
		
		this.mysqlconnection = new MySQLConnection();
		this.mysqlpoints = new MySQLPoints();
		
		// Connect before create, since create needs the open connection.
		mysqlconnection.connect();
		mysqlconnection.create();
		
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new PlayerJoinListener(), this);
		pm.registerEvents(new PlayerQuitListener(), this);
		
		this.getCommand("vanish").setExecutor(new COMMAND_vanish());
		// Each alias gets its own executor instance.
		this.getCommand("v").setExecutor(new COMMAND_vanish());
		this.getCommand("bungeevanish").setExecutor(new COMMAND_bungeevanish());
		this.getCommand("bv").setExecutor(new COMMAND_bungeevanish());
		
		System.out.println(fm.getString("Messages.prefix") + "BungeeVanish §a" + this.version + " wurde geladen!");
 	}
	public void onDisable(){
		mysqlconnection.disconnect();
		System.out.println(fm.getString("Messages.prefix") + "BungeeVanish §a" + this.version + " wurde deaktiviert!");
	}
}
