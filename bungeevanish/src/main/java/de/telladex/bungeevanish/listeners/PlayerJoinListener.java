/*
 * Hides vanished online players from a joining player according to the joiner's see permissions,
 * then reapplies the joiner's own stored vanish and blanks their join message.
 */
package de.telladex.bungeevanish.listeners;

import de.telladex.bungeevanish.MySQL.MySQLPoints;
import de.telladex.bungeevanish.manager.VanishManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener{

	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		// Without the base see permission, every vanished player is hidden, whatever their level.
		if(!p.hasPermission("bungeevanish.see")){
			for(Player allplayers : Bukkit.getServer().getOnlinePlayers()){
				if(MySQLPoints.getVanished(allplayers.getUniqueId().toString())){
					p.hidePlayer(allplayers);
				}
			}
		}else{
			// the highest granted see-level counts
			int pLevel = 0;
			for(int i = 0; i < 101; i++){
				if(p.hasPermission("bungeevanish.see.level." + i)){
					pLevel = i;
				}
			}
			// The everyone permission overrides any numbered level and sets the maximum of 100.
			if(p.hasPermission("bungeevanish.see.everyone")){
				pLevel = 100;
			}
			for(Player allplayers : Bukkit.getServer().getOnlinePlayers()){
				if(MySQLPoints.getVanished(allplayers.getUniqueId().toString())){
					// Example: a player vanished at level 50 stays visible to a joiner holding
					// see.level.50, but is hidden from one whose highest level is 49.
					if(MySQLPoints.getVanishLevel(allplayers.getUniqueId().toString()) > pLevel){
						p.hidePlayer(allplayers);
					}
				}
			}
		}
		if(MySQLPoints.getVanished(p.getUniqueId().toString())){
			int lvl = MySQLPoints.getVanishLevel(p.getUniqueId().toString());
			VanishManager.vanishPlayer(p, lvl);
			e.setJoinMessage("");
		}
	}
}
