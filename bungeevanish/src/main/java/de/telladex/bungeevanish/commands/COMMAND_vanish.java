/*
 * Handles /vanish in three forms: a plain toggle at level 0, "-level"/"-lvl <n>" to vanish oneself
 * at a level, and "-p <player> [-lvl <n>]" to toggle another online player. Each form first writes
 * the new Vanished flag and level through MySQLPoints.update, which inserts a row if none exists,
 * and then calls VanishManager to show or vanish the player. Level rights come from numbered
 * permissions up to 100, scanned in loops. Several error paths in the "-lvl" and "-p" forms return
 * false, which makes Bukkit also print the command's usage; the rest return true.
 */
package de.telladex.bungeevanish.commands;

import de.telladex.bungeevanish.MySQL.MySQLPoints;
import de.telladex.bungeevanish.main.BungeeVanish;
import de.telladex.bungeevanish.manager.VanishManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Implements the /vanish-Command.
 */
public class COMMAND_vanish implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender s, Command c, String label, String[] args) {

        if(args.length==0) {    // /v
            if(s.hasPermission("bungeevanish.vanish.use")) {    // /v
                if(s instanceof Player)	{   // main function
                    Player p = (Player) s;
                    String uuid = p.getUniqueId().toString();
                    String playername = p.getName();
                    // getVanished is false when the player has no row yet, so a first use
                    // vanishes. A player vanished at any level is unvanished here, and the level
                    // is stored back as 0.
                    if (MySQLPoints.getVanished(uuid)) {
                        MySQLPoints.update(uuid, false, playername, 0);
                        VanishManager.showPlayer(p);
                        p.sendMessage(BungeeVanish.main.fm.getString("Messages.unvanish"));
                    } else {
                        MySQLPoints.update(uuid, true, playername, 0);
                        VanishManager.vanishPlayer(p, 0);
                        p.sendMessage(BungeeVanish.main.fm.getString("Messages.vanish"));
                    }
                }else {
                    // Only players can toggle themselves; the console gets the instance_of_player
                    // message.
                    s.sendMessage(BungeeVanish.main.fm.getString("Messages.instance_of_player"));
                }
            }else {
                s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
            }
        }else if(args[0].equalsIgnoreCase("-level") || args[0].equalsIgnoreCase("-lvl")) {
            if(s.hasPermission("bungeevanish.vanish.use.level")) {
                if(s instanceof Player)	{
                    if(args.length >= 2) {  // /v -lvl <level>
                        int lvl;
                        try {   // check level
                            // Non-numeric or negative input is rejected; values above 100 parse
                            // but then fail the permission scan below.
                            lvl = Integer.valueOf(args[1]);
                            if(lvl < 0) {
                                s.sendMessage(BungeeVanish.main.fm.getString("Messages.vLevel_no_int"));
                                return false;
                            }
                        }catch (NumberFormatException e) {
                            s.sendMessage(BungeeVanish.main.fm.getString("Messages.vLevel_no_int"));
                            return false;
                        }
                        boolean useVanish = false;
                        // Allowed if the sender holds bungeevanish.vanish.use.level.i for any i
                        // from the requested level to 100. For example, asking for 5 works with
                        // level.10 but not with level.3 alone.
                        for(int i=lvl; i>=lvl && i<101; i++) {
                            if(s.hasPermission("bungeevanish.vanish.use.level."+i)) // is the level good?
                                useVanish = true;
                        }
                        if(useVanish) { // main function: check if vanished and vanish/unvanish
                            Player p = (Player) s;
                            String uuid = p.getUniqueId().toString();
                            String playername = p.getName();
                            // Repeating the current level unvanishes. Any other case, including
                            // being already vanished at a different level, re-vanishes at the new
                            // level: vanished at 2, "/v -lvl 5" stores 5 and calls showPlayer and
                            // then vanishPlayer(p, 5).
                            if(MySQLPoints.getVanished(uuid) && lvl == MySQLPoints.getVanishLevel(uuid)) {
                                MySQLPoints.update(uuid, false, playername, 0);
                                VanishManager.showPlayer(p);
                                p.sendMessage(BungeeVanish.main.fm.getString("Messages.unvanish"));
                            }else {
                                MySQLPoints.update(uuid, true, playername, lvl);
                                VanishManager.showPlayer(p);
                                VanishManager.vanishPlayer(p, lvl);
                                String msg = BungeeVanish.main.fm.getString("Messages.vanish_lvl");
                                msg = msg.replace("[level]", Integer.toString(lvl));
                                p.sendMessage(msg);
                            }
                        }else {
                            s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
                        }

                    }else {
                        // "-lvl" without a number only gets the syntax message and falls through
                        // to return true.
                        s.sendMessage(BungeeVanish.main.fm.getString("Messages.v_level_syntax"));
                    }
                }else {
                    s.sendMessage(BungeeVanish.main.fm.getString("Messages.instance_of_player"));
                }
            }else {
                s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
            }
        }else if(args[0].equalsIgnoreCase("-p")) {
            if(s.hasPermission("bungeevanish.vanish.use.player")) {
                if(args.length>=2) {    //  /v -p <player>
                    // There is no Player check on the sender here, so the console may also run
                    // this form. The target must be online, otherwise Bukkit.getPlayer gives null.
                    Player p = Bukkit.getPlayer(args[1]);   // the p from the argument "-p <player>"
                    if(p!=null) {
                        int sLevel = 0; // Sender-vanishlevel
                        int pLevel = 0; // Player-vanishlevel
                        int sPLevel = 0;    // Highest level the sender may give another player

                        // Each value ends as the highest i from 0 to 100 for which the permission
                        // is held, or 0 if none is held. For example, a sender with level.3 and
                        // level.8 gets sLevel 8.
                        for(int i=0; i<101; i++) {  // check player level, sender levels
                            if(s.hasPermission("bungeevanish.vanish.use.level."+i))
                                sLevel = i;
                            if(p.hasPermission("bungeevanish.vanish.use.level."+i))
                                pLevel = i;
                            if(s.hasPermission("bungeevanish.vanish.use.player.level."+i))
                                sPLevel = i;
                        }
                        // The target's highest vanish level must be strictly below the sender's.
                        // Equal ranks therefore cannot vanish each other, and a sender with no
                        // level permission (sLevel 0) can target nobody.
                        if(pLevel < sLevel) {
                            String uuid = p.getUniqueId().toString();
                            String playername = p.getName();

                            int lvl = 0;
                            // Without a third argument, or when it is not -lvl/-level, the target
                            // is vanished at level 0 and any extra arguments are ignored.
                            if(args.length>2)   // /v -p <player> -lvl
                                if(args[2].equalsIgnoreCase("-lvl") || args[2].equalsIgnoreCase("-level")) {
                                    if(s.hasPermission("bungeevanish.vanish.use.player.level")) {
                                        if(args.length>3) {
                                            try {
                                                lvl = Integer.valueOf(args[3]);
                                                if(lvl < 0) {
                                                    s.sendMessage(BungeeVanish.main.fm.getString("Messages.vLevel_no_int"));
                                                    return false;
                                                }
                                            }catch (NumberFormatException e) {
                                                s.sendMessage(BungeeVanish.main.fm.getString("Messages.vLevel_no_int"));
                                                return false;
                                            }

                                        }else {
                                            s.sendMessage(BungeeVanish.main.fm.getString("Messages.v_player_level_syntax"));
                                            return false;
                                        }
                                    }else {
                                        s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
                                        return false;
                                    }
                                }
                            // The requested level may not exceed the highest
                            // bungeevanish.vanish.use.player.level.i the sender holds. Level 0
                            // always passes because sPLevel is never negative; with sPLevel 4,
                            // "-lvl 5" is refused.
                            if(lvl > sPLevel) {
                                s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
                                return false;
                            }
                            // Same toggle rule as for "-lvl": only repeating the stored level
                            // unvanishes the target. Both sender and target get a message, and the
                            // sender's message names the target by display name.
                            if((MySQLPoints.getVanished(uuid)) && (lvl == MySQLPoints.getVanishLevel(uuid))) {
                                MySQLPoints.update(uuid, false, playername, 0);
                                VanishManager.showPlayer(p);
                                String msg = BungeeVanish.main.fm.getString("Messages.unvanish_p");
                                msg = msg.replace("[player]", p.getDisplayName());
                                s.sendMessage(msg);

                                p.sendMessage(BungeeVanish.main.fm.getString("Messages.unvanish"));
                                return true;
                            }else {
                                MySQLPoints.update(uuid, true, playername, lvl);
                                VanishManager.showPlayer(p);
                                VanishManager.vanishPlayer(p, lvl);
                                // Level 0 uses the plain vanish texts; any higher level uses the
                                // templates that also carry [level].
                                if(lvl==0) {
                                    String msg = BungeeVanish.main.fm.getString("Messages.vanish_p");
                                    msg = msg.replace("[player]", p.getDisplayName());
                                    s.sendMessage(msg);
                                    p.sendMessage(BungeeVanish.main.fm.getString("Messages.vanish"));
                                }else { // vanish for <p> with a level above 0
                                    String msg = BungeeVanish.main.fm.getString("Messages.vanish_p_lvl");
                                    msg = msg.replace("[player]", p.getDisplayName());
                                    msg = msg.replace("[level]", Integer.toString(lvl));
                                    s.sendMessage(msg);
                                    String msg2 = BungeeVanish.main.fm.getString("Messages.vanish_lvl");
                                    msg2 = msg2.replace("[level]", Integer.toString(lvl));
                                    p.sendMessage(msg2);
                                }
                                return true;
                            }

                        }else {
                            s.sendMessage(BungeeVanish.main.fm.getString("Messages.v_player_leveltohigh"));
                            return false;
                        }
                    }else {
                        s.sendMessage(BungeeVanish.main.fm.getString("Messages.player_not_online"));
                    }
                }else {
                    s.sendMessage(BungeeVanish.main.fm.getString("Messages.v_player_syntax"));
                }

            }else {
                s.sendMessage(BungeeVanish.main.fm.getString("Messages.noperm"));
            }
        }
        // Reached after the plain and "-lvl" branches and after any "-p" error that only sends a
        // message; a first argument matching none of the options gets no reply.
        return true;
    }

}
