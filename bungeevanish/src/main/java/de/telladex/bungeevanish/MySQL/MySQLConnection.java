package de.telladex.bungeevanish.MySQL;

import de.telladex.bungeevanish.main.BungeeVanish;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * MySQL-Connection
 */
public class MySQLConnection {

    /**
     * These static fields are read once, when the class is first loaded, so later config reloads
     * do not change the prefix or the connection settings.
     */
    private static String prefix = BungeeVanish.main.fm.getString("Messages.prefix");

    private static String host = BungeeVanish.main.getConfig().getString("MySQL-Config.host");

    private static String port = BungeeVanish.main.getConfig().getString("MySQL-Config.port");

    private static String database = BungeeVanish.main.getConfig().getString("MySQL-Config.database");

    private static String username = BungeeVanish.main.getConfig().getString("MySQL-Config.user");

    private static String password = BungeeVanish.main.getConfig().getString("MySQL-Config.password");

    private static Connection con;

    /**
     * Connect
     */
    public void connect() {
        // A connection that was closed or dropped counts as "not connected" and is opened again.
        if(!isConnected()) {
            try {
                con = DriverManager.getConnection("jdbc:mysql://" +
                        host + ":" + port + "/" + database,
                        username,
                        password);
                // Success is printed only after getConnection returns; on failure the stack trace
                // is printed and con stays as it was.
                System.out.println(prefix + "§6Verbindung zur MySQL Datenbank hergestellt!");
            } catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create Table
     */
    public void create() {
        // Must run after connect(); with no connection getConnection() returns null and this
        // line throws a NullPointerException, which the SQLException handler does not catch.
        try(PreparedStatement crTable = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS BungeeVanish (UUID VARCHAR(100), PlayerName VARCHAR(100), Vanished BOOLEAN, VanishLevel INT)")) {
            crTable.executeUpdate();
        } catch(SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnect
     */
    public void disconnect() {
        if(isConnected()) {
            try {
                con.close();
                System.out.println(prefix + "§6Verbindung zur MySQL Datenbank getrennt!");
            } catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * is the Server connected to the MySQL-Server?
     */
    public static boolean isConnected() {
        // True only while a Connection object is held that is open and still answers the server.
        try {
            if(con!=null && con.isValid(5))
                return true;
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the connection
     */
    public static Connection getConnection() {
        // A connection that the server dropped, e.g. after its idle timeout, is opened again.
        if(con!=null && !isConnected())
            new MySQLConnection().connect();
        return con;
    }
}
