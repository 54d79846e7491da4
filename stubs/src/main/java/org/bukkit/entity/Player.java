// Stand-in for the Bukkit API (see README.md): an online player in offline mode.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private final UUID uniqueId;
	private final Set<UUID> hidden = new HashSet<>();
	private String playerListName;

	public Player(String name, Set<String> permissions) {
		super(name, permissions);
		uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		playerListName = name;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public String getDisplayName() {
		return getName();
	}

	public String getPlayerListName() {
		return playerListName;
	}

	/**
	 * A null name is stored as is; Bukkit resets the list name to the player's name.
	 */
	public void setPlayerListName(String name) {
		playerListName = name;
	}

	/** A player always sees itself. */
	public void hidePlayer(Player player) {
		if (player != this)
			hidden.add(player.getUniqueId());
	}

	public void showPlayer(Player player) {
		hidden.remove(player.getUniqueId());
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player.getUniqueId());
	}
}
