package de.telladex.bungeevanish.MySQL;

import de.telladex.bungeevanish.main.BungeeVanish;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * MySQL Method-Class
 */
public class MySQLPoints {
	
	private static String prefix = BungeeVanish.main.fm.getString("Messages.prefix");

	/**
	 * Check if user is available in Database
	 */
	public static boolean ifUserExists(String uuid) {
		try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT Vanished FROM BungeeVanish WHERE UUID = ?")) {
			// Any matching row counts, so a UUID stored twice still reads as one existing user.
			ps.setString(1, uuid.toString());
			
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				return true;
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Update datas of an user
	 */
	public static void update(String uuid, Boolean Vanished, String playername, Integer vanishLevel) {
		// Existing rows get only Vanished and VanishLevel changed; PlayerName is written only on
		// insert, so a renamed player keeps the old name in the table.
		if(ifUserExists(uuid)) {
			try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("UPDATE BungeeVanish SET Vanished = ?, VanishLevel = ? WHERE UUID = ?")) {
				ps.setBoolean(1, Vanished);
				// setInt unboxes vanishLevel, so a null level throws a NullPointerException, and
				// setBoolean does the same for a null Vanished.
				ps.setInt(2, vanishLevel);
				ps.setString(3, uuid);
				ps.executeUpdate();
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}else {
			try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("INSERT INTO BungeeVanish (UUID, PlayerName, Vanished, VanishLevel) VALUES (?, ?, ?, ?)")) {
				ps.setString(1, uuid.toString());
				ps.setString(2, playername);
				ps.setBoolean(3, Vanished);
				ps.setInt(4, vanishLevel);
				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Delete an user
	 */
	public static void delete(String uuid) {
		if(ifUserExists(uuid)) {
			try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("DELETE FROM BungeeVanish WHERE UUID = ?")) {
				ps.setString(1, uuid.toString());
				ps.executeUpdate();
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}else {
			// Deleting an unknown UUID changes nothing and only logs a message on the error
			// stream.
			System.err.println(prefix + "§cDer Spieler mit der UUID §6" + uuid.toString() + " §cist nicht in der Datenbank eingetragen!");			
		}
	}
	
	/**
	 * Get a String from the Database with a select WHERE the where-argument is the whereres-argument.
	 */
	public static String getString(String whereres, String where, String select) {
		try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT " + select + " FROM BungeeVanish WHERE " + where + " = ?")) {
			// Column names are concatenated into the SQL text and only the value is bound, so
			// select and where must be column names of BungeeVanish.
			ps.setString(1, whereres);
			ResultSet rs = ps.executeQuery();
			
			// Returns null both when no row matches and when a query fails, so callers cannot tell
			// the two apart.
			if(!rs.next())
				return null;
			
			return rs.getString(select);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Get a Integer from the Database with a select WHERE the where-argument is the whereres-argument
	 */
	public static int getInt(String whereres, String where, String select) {
		try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT " + select + " FROM BungeeVanish WHERE " + where + " = ?")) {
			ps.setString(1, whereres);
			ResultSet rs = ps.executeQuery();
			
			// A missing row and a failed query both give 0, the same as a stored level 0.
			if(!rs.next())
				return 0;

			return rs.getInt(select);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Get a Boolean from the Database with a select WHERE the where-argument is the whereres-argument
	 */
	public static Boolean getBoolean(String whereres, String where, String select) {
		try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT " + select + " FROM BungeeVanish WHERE " + where + " = ?")) {
			ps.setString(1, whereres);
			ResultSet rs = ps.executeQuery();
			
			// A missing row or a query error reads as false, so unknown players count as not
			// vanished.
			if(rs.next())
				return rs.getBoolean(select);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Get a Name (=String) from the UUID of an user
	 */
	public static String getNamebyUUID(String uuid) {
		return getString(uuid, "UUID", "PlayerName");
	}
	
	/**
	 * Get an UUID (=String) from the Name of an user
	 */
	public static String getUUIDbyName(String playername) {
		return getString(playername, "PlayerName", "UUID");
	}
	
	/**
	 * Get a Boolean from the Database: Is the player from the UUID-argument vanished?
	 */
	public static boolean getVanished(String uuid) {
		return getBoolean(uuid, "UUID", "Vanished");
	}
	
	/**
	 * Get a vanishlevel from the Database: This (min.) level the player must have to see this player
	 */
	public static Integer getVanishLevel(String uuid) {
		// This is autoboxed from getInt, so it is never null; an unknown UUID gives 0.
		return getInt(uuid, "UUID", "VanishLevel");
	}

	/**
	 * Gives you a List<String> with an SQL-Select
	 */
	public static List<String> getStringList(String select, String orderby, String order) {
		try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT " + select + " FROM BungeeVanish ORDER BY " + orderby + " " + order)) {
			// Returns an empty list when the query fails.
			ResultSet rs = ps.executeQuery();
			List<String> list = new ArrayList<>();
			while(rs.next()) {
				list.add(rs.getString(select));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}
	
	/**
	 * Gives you a List<String> with an SQL-Select and WHERE
	 */
	public static List<String> getStringListWhere(String select, String orderby, String order, String whereres, String where) {
		try(PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT " + select + " FROM BungeeVanish WHERE " + where + " = ? ORDER BY " + orderby + " " + order)) {
			ps.setString(1, whereres);
			ResultSet rs = ps.executeQuery();
			List<String> list = new ArrayList<>();
			while(rs.next()) {
				list.add(rs.getString(select));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Return a list with all UUIDs (String)
	 */
	public static List<String> getUUIDs() {
		return getStringList("UUID", "PlayerName", "DESC");
	}
	
	/**
	 * Return a list with all Vanished-Players (only UUIDs Strings)
	 */
	public static List<String> getVanishedPlayers() {
		// Vanished is compared with the string "1", which is how a true BOOLEAN column is matched
		// here.
		return getStringListWhere("UUID", "PlayerName", "DESC", "1", "Vanished");
	}
	
	/**
	 * Return a list with all vanished Players you see ( => bungeevanish.status.level.<lvl>)
	 */
	public static List<String> getVanishedPlayersByLevel(CommandSender s){
		List<String> vanishedP = getVanishedPlayers();
		List<String> filteredP = new ArrayList<>();
		for(String vanished : vanishedP) {
			int lvl = MySQLPoints.getVanishLevel(vanished);
			boolean added = false;
			// The sender sees the entry if they have any level permission from the player's level
			// up to 100. Example: level 5 matches a sender holding level 7 but not one holding
			// only level 3. Levels above 100 never match.
			for(int i=lvl; i>=lvl && i<101; i++) {
				// The added flag keeps the player from being added once for each matching
				// permission.
				if(s.hasPermission("bungeevanish.status.level."+i) && !added) {
					filteredP.add(vanished);
					added = true;
				}
			}
		}
		
		return filteredP;
	}
	
	/**
	 * Return a list with all vanished Players a player with this level sees (vanishlevel <= level)
	 */
	public static List<String> getVanishedPlayersByLevel(int level){
		List<String> filteredP = new ArrayList<>();
		for(String vanished : getVanishedPlayers()) {
			if(MySQLPoints.getVanishLevel(vanished) <= level)
				filteredP.add(vanished);
		}
		return filteredP;
	}
}
