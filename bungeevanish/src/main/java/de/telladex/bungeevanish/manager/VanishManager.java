/*
 * Hides a player from online viewers who lack sufficient see permissions and tags their tab-list
 * name; showPlayer removes the tag and shows the player to everyone.
 */
package de.telladex.bungeevanish.manager;

import de.telladex.bungeevanish.main.BungeeVanish;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VanishManager{

	public static void vanishPlayer(Player p, int VanishLevel){
		for(Player allPlayers : Bukkit.getServer().getOnlinePlayers()){
			// a see-level at or above the vanish level keeps the player visible
			boolean seeVanish = false;
			for(int i = VanishLevel; ((i >= VanishLevel) && (i < 101)); i++){
				if(allPlayers.hasPermission("bungeevanish.see.level." + i)){
					seeVanish = true;
				}
			}
			// The player stays hidden unless the viewer has see.everyone, or has both base see and
			// a qualifying level. For example, a level 30 vanish seen by a viewer with
			// see.level.40 but no base see still hides.
			if((!seeVanish || !allPlayers.hasPermission("bungeevanish.see")) && !allPlayers.hasPermission("bungeevanish.see.everyone"))allPlayers.hidePlayer(p);
		}
		// The contains check stops repeated vanish calls from appending the attachment twice.
		if(!p.getPlayerListName().contains(BungeeVanish.main.fm.getString("Config.tabListAttachment")))p.setPlayerListName(p.getPlayerListName() + BungeeVanish.main.fm.getString("Config.tabListAttachment"));
	}
	
	public static void showPlayer(Player p){
		p.setPlayerListName(p.getPlayerListName().replace(BungeeVanish.main.fm.getString("Config.tabListAttachment"), ""));
		for(Player allPlayers : Bukkit.getServer().getOnlinePlayers())allPlayers.showPlayer(p);
	}
}
