/*
 * Wraps the plugin config: loading writes the default config file, and getString returns a message
 * with its placeholders filled.
 */
package de.telladex.bungeevanish.manager;

import de.telladex.bungeevanish.main.BungeeVanish;

public class FileManager{
	
	public void loadConfig(){
		BungeeVanish.main.saveDefaultConfig();
	}
	
	public String getString(String loc){
		String string = BungeeVanish.main.getConfig().getString(loc);
		string = string.replace("[pr]", BungeeVanish.main.getConfig().getString("Messages.prefix"));
		string = string.replace("[plugin_ver]", BungeeVanish.main.version);
		string = string.replace("[plugin_name]", BungeeVanish.main.name);
		string = string.replace("[plugin_author]", BungeeVanish.main.authors.get(0));
		// Runs after the substitutions, so an ampersand inside the prefix or plugin metadata also
		// becomes a formatting code.
		string = string.replace("&", "§");
		return string;
	}
}
