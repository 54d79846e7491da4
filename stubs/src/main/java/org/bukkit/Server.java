// Stand-in for the Bukkit server (see README.md): it loads the plugin that plugin.yml on the
// classpath names, lets players join, type commands and quit, and, run by main, takes these
// from standard input, one a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Set<String>> permissions = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender("CONSOLE", Set.of()) {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private JavaPlugin plugin;

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	/** The online player of that name, case ignored, or null. */
	public Player getPlayer(String name) {
		// Exact names only, case ignored; Bukkit's getPlayer also returns an online player whose
		// name merely starts with the given text.
		return players.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** The permissions of the player of that name, online or not, as a permissions plugin keeps them. */
	public Set<String> getPermissions(String name) {
		return permissions.computeIfAbsent(name.toLowerCase(), key -> new HashSet<>());
	}

	public JavaPlugin enablePlugin() throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		return plugin;
	}

	public void disablePlugin() {
		plugin.onDisable();
	}

	public Player join(String name) {
		Player player = new Player(name, getPermissions(name));
		players.put(name.toLowerCase(), player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + name + " hat den Server betreten");
		pluginManager.callEvent(event);
		broadcast(event.getJoinMessage());
		return player;
	}

	public void quit(String name) {
		PlayerQuitEvent event = new PlayerQuitEvent(getPlayer(name), "§e" + name + " hat den Server verlassen");
		pluginManager.callEvent(event);
		broadcast(event.getQuitMessage());
		players.remove(name.toLowerCase());
	}

	private void broadcast(String message) {
		// Only an empty message is skipped; Bukkit also skips a null one, which throws here.
		if (message.isEmpty())
			return;
		for (Player player : players.values())
			player.sendMessage(message);
		console.sendMessage(message);
	}

	/** The sender types a line such as "/v -lvl 5". */
	public boolean dispatch(CommandSender sender, String line) {
		String[] words = line.substring(1).trim().split(" +");
		Command command = plugin.getCommand(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unbekannter Befehl: /" + words[0]);
			return false;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** The tab-list names of the online players that the viewer sees. */
	public List<String> tabList(Player viewer) {
		List<String> names = new ArrayList<>();
		for (Player player : players.values())
			if (viewer.canSee(player))
				names.add(player.getPlayerListName());
		return names;
	}

	public static void main(String[] args) throws Exception {
		Server server = Bukkit.getServer();
		server.enablePlugin();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" +", 3);
			try {
				if (line.startsWith("/"))
					server.dispatch(server.console, line);
				else if (words[0].equals("join"))
					server.join(words[1]);
				else if (words[0].equals("quit"))
					server.quit(words[1]);
				else if (words[0].equals("perm"))
					server.getPermissions(words[1]).add(words[2]);
				else if (words[0].equals("tab"))
					System.out.println("[Tab von " + words[1] + "] " + String.join(", ", server.tabList(server.getPlayer(words[1]))));
				else if (words.length > 1 && words[1].startsWith("/"))
					server.dispatch(server.getPlayer(words[0]), line.trim().substring(words[0].length()).trim());
				else
					System.out.println("Unbekannte Eingabe: " + line);
			} catch (RuntimeException e) {
				System.out.println("Fehler bei \"" + line + "\": " + e);
			}
		}
		server.disablePlugin();
	}
}
