// Stand-in for the Bukkit API (see README.md): a sender with the permissions that the server
// gives it; every message it gets is kept and printed, named by its receiver.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommandSender {

	private final String name;
	private final Set<String> permissions;
	public final List<String> messages = new ArrayList<>();

	public CommandSender(String name, Set<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[an " + name + "] " + message);
	}
}
