/*
 * Handles the /bungeevanish command. With no subcommand, or an unknown one, it prints a help list
 * filtered by the sender's permissions. "reload"/"rl" reloads the config, "version"/"ver" prints a
 * message, and "status" reads vanish state from the database through MySQLPoints. Every reply text
 * is read from BungeeVanish.main.fm by key, with placeholders such as [player] and [level]
 * replaced. Each branch checks its own permission and otherwise answers noperm, and the method
 * always returns true, so Bukkit never prints the command's usage.
 */
package de.telladex.bungeevanish.commands;

import de.telladex.bungeevanish.MySQL.MySQLPoints;
import de.telladex.bungeevanish.main.BungeeVanish;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Implements the /bungeevanish-Command.
 */
public class COMMAND_bungeevanish implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender s, Command c, String label, String[] args) {

		if(args.length==0) {
			showHelp(s);

		}else if(args[0].equalsIgnoreCase("reload") || (args[0].equalsIgnoreCase("rl"))) {
			if(s.hasPermission("bungeevanish.reloadconfig")) {
				BungeeVanish.main.reloadConfig();
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.bv_reload"));
			} else {
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
			}
			
		}else if(args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("ver")) {
			if(s.hasPermission("bungeevanish.version")) {
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.bv_version"));
			} else {
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
			}
			
		} else if(args[0].equalsIgnoreCase("status")) {
			// Any second argument selects the single-player status, but the player name is read
			// from args[2], so exactly two arguments only get the syntax message.
			if(args.length >= 2)	{
				if(s.hasPermission("bungeevanish.status.player")) {
					if(args.length < 3)
						s.sendMessage(BungeeVanish.main.fm.getString("Messages.bv_status_p_syntax"));
					else {
						String msg = BungeeVanish.main.fm.getString("Messages.bv_status_p_headline");
						msg = msg.replace("[player]", args[2]);
						s.sendMessage(msg);
						
						// A null UUID means no row with this PlayerName exists in the table.
						String uuid = MySQLPoints.getUUIDbyName(args[2]);
						if(uuid != null) {
							if(MySQLPoints.getVanished(uuid)) {
								int lvl = MySQLPoints.getVanishLevel(uuid);
								boolean seeStatus = false;
								// The sender sees the vanished state only when holding
								// bungeevanish.status.level.i for some i from the player's level
								// up to 100. For example, level 3 is visible with level.5 but not
								// with level.2 alone, and a level above 100 is never visible
								// because the loop does not run.
								for(int i=lvl; i>=lvl && i<101; i++) {
									if(s.hasPermission("bungeevanish.status.level."+i))
										seeStatus = true;
								}
								if(seeStatus) {
									if(s.hasPermission("bungeevanish.status.level")) {
										String msg2 = BungeeVanish.main.fm.getString("Messages.bv_status_p_lvl_v");
										msg2 = msg2.replace("[player]", args[2]);
										msg2 = msg2.replace("[level]", Integer.toString(lvl));
										s.sendMessage(msg2);
									}else {
										String msg2 = BungeeVanish.main.fm.getString("Messages.bv_status_p_v");
										msg2 = msg2.replace("[player]", args[2]);
										msg2 = msg2.replace("[level]", Integer.toString(lvl));
										s.sendMessage(msg2);
									}
								}else {
									// A sender below the player's level gets the same unvanished
									// reply as for a player who is not vanished, so the hidden
									// state is not revealed.
									String msg2 = BungeeVanish.main.fm.getString("Messages.bv_status_p_uv");
									msg2 = msg2.replace("[player]", args[2]);
									s.sendMessage(msg2);
								}
							}else {
								String msg2 = BungeeVanish.main.fm.getString("Messages.bv_status_p_uv");
								msg2 = msg2.replace("[player]", args[2]);
								s.sendMessage(msg2);
							}
						}else {
							String msg2 = BungeeVanish.main.fm.getString("Messages.bv_status_p_notInDB");
							msg2 = msg2.replace("[player]", args[2]);
							s.sendMessage(msg2);
						}
					}

				}else {
					s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
				}
			}else {
				if(s.hasPermission("bungeevanish.status")) {
					// [maxvplayers] counts every row in the table, vanished or not, while
					// [vplayers] counts only the vanished rows that the sender's status level
					// permissions let them see, by the same rule as the single-player check.
					List<String> uuids = MySQLPoints.getUUIDs();
					List<String> vanishedP = MySQLPoints.getVanishedPlayersByLevel(s);
					
					String msg = BungeeVanish.main.fm.getString("Messages.bv_status_headline");
					msg = msg.replace("[vplayers]", Integer.toString(vanishedP.size()));
					msg = msg.replace("[maxvplayers]", Integer.toString(uuids.size()));
					
					s.sendMessage(msg);
					
					for(String vanished : vanishedP) {
						String name = MySQLPoints.getNamebyUUID(vanished);
						int lvl = MySQLPoints.getVanishLevel(vanished);
						if(lvl==0) {
							String msg2 =	BungeeVanish.main.fm.getString("Messages.bv_status_lvl0");
							msg2 = msg2.replace("[player]", name);
							msg2 = msg2.replace("[level]", Integer.toString(lvl));
							s.sendMessage(msg2);
						}else {
							String msg2 = "[ERR]";
							// Level-0 entries always use bv_status_lvl0; for higher levels
							// bv_status_lvl is used only with bungeevanish.status.level, and
							// otherwise the level-0 template stands in.
							if(s.hasPermission("bungeevanish.status.level")) {
								msg2 =	BungeeVanish.main.fm.getString("Messages.bv_status_lvl");								
							}else {
								msg2 =	BungeeVanish.main.fm.getString("Messages.bv_status_lvl0");								
							}
							msg2 = msg2.replace("[player]", name);
							msg2 = msg2.replace("[level]", Integer.toString(lvl));
							s.sendMessage(msg2);

						}
							

					}					
				}else {
					s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));					
				}
			}


			
		}else {
			showHelp(s);
		}


		return true;
	}

	/**
	 * Show help: All commands with permission
	 */
	private void showHelp(CommandSender s) {
		// The headline and help line need bungeevanish.showhelp, and each further line is added
		// only when the sender holds the permission of the command it describes.
		if(s.hasPermission("bungeevanish.showhelp")) {
			s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_headline"));
			s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_help"));
			if(s.hasPermission("bungeevanish.reloadconfig")) 
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_reload"));
			if(s.hasPermission("bungeevanish.version")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_version"));
			if(s.hasPermission("bungeevanish.status")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_status"));
			if(s.hasPermission("bungeevanish.status.player")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_status_p"));
			if(s.hasPermission("bungeevanish.vanish.use")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_vanish"));
			if(s.hasPermission("bungeevanish.vanish.use.player")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_vanish_p"));
			if(s.hasPermission("bungeevanish.vanish.use.level")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_vanish_lvl"));
			if(s.hasPermission("bungeevanish.vanish.use.player.level")) 		
				s.sendMessage(BungeeVanish.main.fm.getString("Messages.help_vanish_p_lvl"));
			
		}else {
			s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
		}

	}

}
