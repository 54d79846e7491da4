// Stand-in for the Bukkit API (see README.md): a plugin with its plugin.yml, its data folder
// plugins/<name>/ under the working directory, its config.yml there and its commands.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private final PluginDescriptionFile description = new PluginDescriptionFile(resource("plugin.yml"));
	private final Path configFile = Path.of("plugins", description.getName(), "config.yml");
	private final Map<String, Command> commands = new HashMap<>();
	private FileConfiguration config;

	protected JavaPlugin() {
		for (String name : description.getCommands())
			commands.put(name, new Command());
	}

	private InputStream resource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	/** Copies the jar's config.yml to the data folder unless it is there. */
	public void saveDefaultConfig() {
		if (Files.exists(configFile))
			return;
		try (InputStream in = resource("config.yml")) {
			Files.createDirectories(configFile.getParent());
			Files.copy(in, configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration(configFile);
	}
}
