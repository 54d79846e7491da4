/*
 * When a player with the vanish permission, stored as vanished, quits, the vanish is reapplied at
 * their stored level and the quit message is blanked.
 */
package de.telladex.bungeevanish.listeners;

import de.telladex.bungeevanish.MySQL.MySQLPoints;
import de.telladex.bungeevanish.manager.VanishManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener{

	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		Player p = e.getPlayer();
		if(p.hasPermission("bungeevanish.vanish.use")){
			if(MySQLPoints.getVanished(p.getUniqueId().toString())){
				int lvl = MySQLPoints.getVanishLevel(p.getUniqueId().toString());
				
				VanishManager.vanishPlayer(p, lvl);
				e.setQuitMessage("");
			}
		}
	}
}
