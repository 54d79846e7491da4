/*
 * Enables the plugin once through the server, then drives it as players would: each test joins
 * players with chosen permissions, types commands through dispatch and checks the replies, the
 * player's database row, who can see whom and tab-list names. Before each test the BungeeVanish
 * table and the console's messages are emptied, and after each every online player quits, so rows
 * and players do not carry over, though permissions stay kept by name. The ordering only serves to
 * run enableAndDisable last, since it closes the connection every other test uses.
 */
package de.telladex.bungeevanish;

import static org.junit.jupiter.api.Assertions.*;

import de.telladex.bungeevanish.MySQL.MySQLConnection;
import de.telladex.bungeevanish.commands.COMMAND_bungeevanish;
import de.telladex.bungeevanish.commands.COMMAND_vanish;
import de.telladex.bungeevanish.main.BungeeVanish;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The plugin enabled once, as the stand-in server enables it, against the MariaDB that the
 * README's test command starts; disabling comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BungeeVanishTest {

	static final Server server = Bukkit.getServer();
	static final CommandSender console = server.getConsoleSender();
	static final Path config = Path.of("plugins", "BungeeVanish", "config.yml");
	static BungeeVanish plugin;

	@BeforeAll
	static void enable() throws Exception {
		// Removed first so enabling writes a fresh copy from the jar, which enableAndDisable
		// compares byte for byte.
		Files.deleteIfExists(config);
		// onEnable has run on the returned instance, so plugin and the static BungeeVanish.main
		// are the same object.
		plugin = (BungeeVanish) server.enablePlugin();
	}

	@BeforeEach
	void clearTable() throws SQLException {
		// Runs on the plugin's own connection; player messages need no clearing because every test
		// joins new Player objects.
		MySQLConnection.getConnection().prepareStatement("DELETE FROM BungeeVanish").executeUpdate();
		console.messages.clear();
	}

	@AfterEach
	void quitAll() {
		// getOnlinePlayers hands back a copy, so quit removing players from the server's map
		// cannot break this loop; each quit also fires the plugin's quit listener.
		for (Player p : server.getOnlinePlayers())
			server.quit(p.getName());
	}

	static Player join(String name, String... permissions) {
		// Added before joining so the join listener already sees them; they stay under the name
		// after a quit, which is why Tom still holds bungeevanish.vanish.use when he rejoins.
		server.getPermissions(name).addAll(List.of(permissions));
		return server.join(name);
	}

	static String last(CommandSender s) {
		return s.messages.get(s.messages.size() - 1);
	}

	static String msg(String key) {
		return plugin.fm.getString("Messages." + key);
	}

	static String msg(String key, String player, int level) {
		// For example msg("vanish_lvl", "", 3) fills [player] with nothing and [level] with "3".
		return msg(key).replace("[player]", player).replace("[level]", Integer.toString(level));
	}

	/** "Vanished VanishLevel" of the player's row, or null. */
	static String row(Player p) throws SQLException {
		PreparedStatement ps = MySQLConnection.getConnection().prepareStatement("SELECT Vanished, VanishLevel FROM BungeeVanish WHERE UUID = ?");
		ps.setString(1, p.getUniqueId().toString());
		ResultSet rs = ps.executeQuery();
		// A vanished level-3 row reads "true 3"; null means no row, as for Gus after his change
		// was refused.
		return rs.next() ? rs.getBoolean(1) + " " + rs.getInt(2) : null;
	}

	/** The statements that the plugin's connection holds open (a field of Connector/J's connection). */
	static int openStatements() throws ReflectiveOperationException {
		Connection connection = MySQLConnection.getConnection();
		// getDeclaredField looks only at the connection's own runtime class, so this throws
		// NoSuchFieldException if that class does not declare the field.
		Field field = connection.getClass().getDeclaredField("openStatements");
		field.setAccessible(true);
		return ((Collection<?>) field.get(connection)).size();
	}

	/**
	 * disablePlugin closes the shared connection, and the config comparison relies on reload
	 * having restored config.yml exactly.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void enableAndDisable() throws Exception {
		assertArrayEquals(BungeeVanish.class.getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(config));
		// Finds the table only if the create call in onEnable made it in catalog bungeevanish.
		assertTrue(MySQLConnection.getConnection().getMetaData().getTables("bungeevanish", null, "BungeeVanish", null).next());
		assertInstanceOf(COMMAND_vanish.class, plugin.getCommand("vanish").getExecutor());
		assertInstanceOf(COMMAND_vanish.class, plugin.getCommand("v").getExecutor());
		assertInstanceOf(COMMAND_bungeevanish.class, plugin.getCommand("bungeevanish").getExecutor());
		assertInstanceOf(COMMAND_bungeevanish.class, plugin.getCommand("bv").getExecutor());
		// Kept before disabling so the very object the plugin used is checked for being closed.
		Connection connection = MySQLConnection.getConnection();
		server.disablePlugin();
		assertTrue(connection.isClosed());
	}

	@Test
	void vanishToggles() throws Exception {
		// With only bungeevanish.vanish.use, /vanish without arguments stores level 0.
		Player ann = join("Ann", "bungeevanish.vanish.use");
		Player ben = join("Ben");
		server.dispatch(ann, "/vanish");
		// Written out in full rather than through msg, so this also pins the default config text
		// with its prefix.
		assertEquals("§8[§5BungeeVanish§8] §7§aDu bist jetzt im Vanish!", last(ann));
		assertEquals("true 0", row(ann));
		// Ben holds no see permission, so even a level-0 vanish hides Ann from him.
		assertFalse(ben.canSee(ann));
		assertEquals("Ann §7[V]", ann.getPlayerListName());
		server.dispatch(ann, "/v");
		assertEquals(msg("unvanish"), last(ann));
		assertEquals("false 0", row(ann));
		assertTrue(ben.canSee(ann));
		assertEquals("Ann", ann.getPlayerListName());
		// The console holds every permission yet is refused because it is no player.
		server.dispatch(console, "/v");
		assertEquals(msg("instance_of_player"), last(console));
		server.dispatch(ben, "/v");
		assertEquals(msg("noperm"), last(ben));
		// the server drops the idle connection; the next command opens it again
		MySQLConnection.getConnection().createStatement().execute("SET SESSION wait_timeout = 1");
		// Two seconds outlast the one-second timeout, so the database has closed the session
		// before the next command; the changed row shows the command reconnected.
		Thread.sleep(2000);
		server.dispatch(ann, "/v");
		assertEquals("true 0", row(ann));
	}

	@Test
	void vanishAtLevel() throws Exception {
		// The numbered permission caps the level: 3 and 5 pass, 6 is refused.
		Player cid = join("Cid", "bungeevanish.vanish.use.level", "bungeevanish.vanish.use.level.5");
		server.dispatch(cid, "/v -lvl 3");
		assertEquals(msg("vanish_lvl", "", 3), last(cid));
		assertEquals("true 3", row(cid));
		// -level works like -lvl; a new level while vanished only changes the level.
		server.dispatch(cid, "/v -level 5");
		assertEquals("true 5", row(cid));
		// Asking again for the level already held unvanishes and stores level 0.
		server.dispatch(cid, "/v -lvl 5");
		assertEquals(msg("unvanish"), last(cid));
		assertEquals("false 0", row(cid));
		for (String wrong : new String[] {"/v -lvl abc", "/v -lvl -1"}) {
			server.dispatch(cid, wrong);
			assertEquals(msg("vLevel_no_int"), last(cid));
		}
		server.dispatch(cid, "/v -lvl");
		assertEquals(msg("v_level_syntax"), last(cid));
		// The refusal leaves the row as it was.
		server.dispatch(cid, "/v -lvl 6");
		assertEquals(msg("noperm"), last(cid));
		assertEquals("false 0", row(cid));
	}

	@Test
	void vanishLevelDecidesWhoSees() {
		Player dan = join("Dan", "bungeevanish.vanish.use.level", "bungeevanish.vanish.use.level.5");
		Player same = join("Dee", "bungeevanish.see", "bungeevanish.see.level.5");
		Player lower = join("Dov", "bungeevanish.see", "bungeevanish.see.level.4");
		// Level 9 without bungeevanish.see gives Dax no sight at all.
		Player noSee = join("Dax", "bungeevanish.see.level.9");
		Player everyone = join("Dot", "bungeevanish.see.everyone");
		server.dispatch(dan, "/v -lvl 5");
		assertTrue(same.canSee(dan));
		assertFalse(lower.canSee(dan));
		assertFalse(noSee.canSee(dan));
		assertTrue(everyone.canSee(dan));
		// Dov's see level 4 now matches, so a viewer needs a see level at least equal to the
		// vanish level.
		server.dispatch(dan, "/v -lvl 4");
		assertTrue(lower.canSee(dan));
	}

	@Test
	void vanishOtherPlayer() throws Exception {
		Player eve = join("Eve", "bungeevanish.vanish.use.player", "bungeevanish.vanish.use.level.2",
				"bungeevanish.vanish.use.player.level", "bungeevanish.vanish.use.player.level.4");
		// Fay's use level 1 is below Eve's 2, so Eve may change her; Gus, at 2 like Eve, is
		// refused further down.
		Player fay = join("Fay", "bungeevanish.vanish.use.level.1");
		Player gus = join("Gus", "bungeevanish.vanish.use.level.2");
		// Lower-case "fay" still finds Fay, and both replies carry the name as she joined.
		server.dispatch(eve, "/v -p fay");
		assertEquals(msg("vanish_p", "Fay", 0), last(eve));
		assertEquals(msg("vanish"), last(fay));
		assertEquals("true 0", row(fay));
		assertFalse(gus.canSee(fay));
		// Eve's player.level.4 caps the level she may set on others: 4 passes, 5 is refused below.
		server.dispatch(eve, "/v -p Fay -lvl 4");
		assertEquals(msg("vanish_p_lvl", "Fay", 4), last(eve));
		assertEquals(msg("vanish_lvl", "Fay", 4), last(fay));
		assertEquals("true 4", row(fay));
		server.dispatch(eve, "/v -p Fay -lvl 4");
		assertEquals(msg("unvanish_p", "Fay", 0), last(eve));
		assertEquals(msg("unvanish"), last(fay));
		assertEquals("false 0", row(fay));
		assertTrue(gus.canSee(fay));
		server.dispatch(eve, "/v -p Fay -lvl 5");
		assertEquals(msg("noperm"), last(eve));
		server.dispatch(eve, "/v -p Fay -lvl");
		assertEquals(msg("v_player_level_syntax"), last(eve));
		server.dispatch(eve, "/v -p Gus");
		assertEquals(msg("v_player_leveltohigh"), last(eve));
		server.dispatch(eve, "/v -p Nobody");
		assertEquals(msg("player_not_online"), last(eve));
		server.dispatch(eve, "/v -p");
		assertEquals(msg("v_player_syntax"), last(eve));
		// Refused commands wrote no row for Gus and left Fay's unchanged.
		assertNull(row(gus));
		assertEquals("false 0", row(fay));
	}

	@Test
	void help() {
		Player ida = join("Ida", "bungeevanish.showhelp", "bungeevanish.version", "bungeevanish.vanish.use.level");
		List<String> lines = List.of(msg("help_headline"), msg("help_help"), msg("help_version"), msg("help_vanish_lvl"));
		server.dispatch(ida, "/bv");
		// Only the last four, since join broadcasts arrived before.
		assertEquals(lines, ida.messages.subList(ida.messages.size() - 4, ida.messages.size()));
		ida.messages.clear();
		// An unknown subcommand gets the same help as none.
		server.dispatch(ida, "/bungeevanish foo");
		assertEquals(lines, ida.messages);
		Player jon = join("Jon");
		server.dispatch(jon, "/bv");
		assertEquals(msg("noperm"), last(jon));
	}

	@Test
	void withoutPermissionBvSubcommandsAreRefused() {
		Player kai = join("Kai");
		// Comparing the whole list checks that noperm is the only reply, not merely the last.
		for (String line : new String[] {"/bv reload", "/bv version", "/bv status", "/bv status -p Kai"}) {
			kai.messages.clear();
			server.dispatch(kai, line);
			assertEquals(List.of(msg("noperm")), kai.messages, line);
		}
	}

	@Test
	void reload() throws Exception {
		String original = Files.readString(config);
		try {
			Files.writeString(config, original.replace("Die Config wurde neu geladen!", "Neu geladen!"));
			server.dispatch(console, "/bv rl");
			assertTrue(last(console).endsWith("§aNeu geladen!"), last(console));
		} finally {
			// Restored and reloaded, since later tests read messages through the plugin and
			// enableAndDisable compares the file with the jar's copy.
			Files.writeString(config, original);
			plugin.reloadConfig();
		}
	}

	@Test
	void version() {
		server.dispatch(console, "/bv version");
		assertEquals("§8[§5BungeeVanish§8] §7§6BungeeVanish §7Version §61.0 §7von §6Telladex", last(console));
	}

	@Test
	void status() {
		Player kim = join("Kim"), lea = join("Lea"), max = join("Max"), ned = join("Ned");
		// The static API needs no command permissions.
		BungeeVanish.vanishPlayer(kim, 0);
		BungeeVanish.vanishPlayer(lea, 3);
		BungeeVanish.vanishPlayer(max, 7);
		BungeeVanish.showPlayer(ned);
		Player ola = join("Ola", "bungeevanish.status", "bungeevanish.status.level.3");
		server.dispatch(ola, "/bv status");
		// Ola's status.level.3 counts Kim at 0 and Lea at 3 but not Max at 7, giving 2 of 4.
		String headline = msg("bv_status_headline").replace("[vplayers]", "2").replace("[maxvplayers]", "4");
		// Without bungeevanish.status.level every entry takes the level-0 form, even Lea's.
		assertEquals(List.of(headline, msg("bv_status_lvl0", "Lea", 3), msg("bv_status_lvl0", "Kim", 0)),
				ola.messages.subList(ola.messages.size() - 3, ola.messages.size()));
		Player pat = join("Pat", "bungeevanish.status", "bungeevanish.status.level.3", "bungeevanish.status.level");
		server.dispatch(pat, "/bv status");
		assertEquals(List.of(headline, msg("bv_status_lvl", "Lea", 3), msg("bv_status_lvl0", "Kim", 0)),
				pat.messages.subList(pat.messages.size() - 3, pat.messages.size()));
	}

	@Test
	void statusOfPlayer() {
		Player quinn = join("Quinn"), rob = join("Rob");
		BungeeVanish.vanishPlayer(quinn, 5);
		BungeeVanish.showPlayer(rob);
		Player pia = join("Pia", "bungeevanish.status.player", "bungeevanish.status.level.5");
		Player pam = join("Pam", "bungeevanish.status.player", "bungeevanish.status.level.4", "bungeevanish.status.level");
		Player pen = join("Pen", "bungeevanish.status.player", "bungeevanish.status.level.5", "bungeevanish.status.level");
		String[][] cases = {
				{"Quinn", "bv_status_p_v"}, {"Rob", "bv_status_p_uv"}, {"Sam", "bv_status_p_notInDB"}};
		for (String[] c : cases) {
			pia.messages.clear();
			server.dispatch(pia, "/bv status -p " + c[0]);
			assertEquals(List.of(msg("bv_status_p_headline", c[0], 0), msg(c[1], c[0], 5)), pia.messages, c[0]);
		}
		server.dispatch(pen, "/bv status -p Quinn");
		assertEquals(msg("bv_status_p_lvl_v", "Quinn", 5), last(pen));
		server.dispatch(pam, "/bv status -p Quinn");
		// Pam's status level 4 is below Quinn's 5, so Quinn is reported as not vanished.
		assertEquals(msg("bv_status_p_uv", "Quinn", 5), last(pam));
		server.dispatch(pia, "/bv status -p");
		assertEquals(msg("bv_status_p_syntax"), last(pia));
	}

	@Test
	void joinHidesVanishedPlayers() {
		Player tom = join("Tom", "bungeevanish.vanish.use");
		Player tia = join("Tia");
		server.dispatch(tom, "/v");
		BungeeVanish.vanishPlayer(tia, 5);
		Player uma = join("Uma");
		Player vic = join("Vic", "bungeevanish.see", "bungeevanish.see.level.5");
		Player wes = join("Wes", "bungeevanish.see", "bungeevanish.see.level.4");
		Player xia = join("Xia", "bungeevanish.see", "bungeevanish.see.everyone");
		assertFalse(uma.canSee(tom) || uma.canSee(tia));
		assertTrue(vic.canSee(tom) && vic.canSee(tia));
		assertTrue(wes.canSee(tom));
		// Wes's see level 4 shows Tom at 0 but not Tia at 5.
		assertFalse(wes.canSee(tia));
		assertTrue(xia.canSee(tom) && xia.canSee(tia));
		server.quit("Tom");
		Player yan = join("Yan");
		yan.messages.clear();
		// Tom's row stays vanished after he quits, so rejoining keeps him hidden, sends no join
		// broadcast and restores the [V] suffix.
		tom = join("Tom");
		assertFalse(yan.canSee(tom));
		assertEquals(List.of(), yan.messages);
		assertEquals("Tom §7[V]", tom.getPlayerListName());
	}

	@Test
	void quitOfVanishedPlayerIsSilent() {
		Player zoe = join("Zoe", "bungeevanish.vanish.use");
		Player zed = join("Zed");
		Player zia = join("Zia");
		server.dispatch(zoe, "/v");
		BungeeVanish.vanishPlayer(zed, 0);
		zia.messages.clear();
		server.quit("Zoe");
		assertEquals(List.of(), zia.messages);
		// Zed's row is vanished too, yet his quit is announced; unlike Zoe he holds no permission.
		server.quit("Zed");
		assertEquals(List.of("§eZed hat den Server verlassen"), zia.messages);
	}

	@Test
	void staticApi() throws Exception {
		int open = openStatements();
		Player abe = join("Abe"), bea = join("Bea");
		String a = abe.getUniqueId().toString(), b = bea.getUniqueId().toString();
		// Joining alone writes no row.
		assertFalse(BungeeVanish.ifUserExists(a));
		BungeeVanish.vanishPlayer(abe, 4);
		BungeeVanish.vanishPlayer(bea, 2);
		assertTrue(BungeeVanish.ifUserExists(a) && BungeeVanish.getVanished(a));
		assertEquals(4, BungeeVanish.getVanishLevel(a));
		assertEquals(a, BungeeVanish.getUUIDbyName("Abe"));
		assertEquals("Abe", BungeeVanish.getNamebyUUID(a));
		assertFalse(bea.canSee(abe));
		assertEquals(List.of(b, a), BungeeVanish.getVanishedPlayers());
		// Only rows at exactly level 2; Abe at 4 is left out.
		assertEquals(List.of(b), BungeeVanish.getVanishedPlayersByLevel(2));
		server.getPermissions("Cal").add("bungeevanish.status.level.2");
		assertEquals(List.of(b), BungeeVanish.getVanishedPlayersByPermission(join("Cal")));
		// Showing keeps the row, with false and level 0, so getUUIDs still lists both players.
		BungeeVanish.showPlayer(abe);
		assertFalse(BungeeVanish.getVanished(a));
		assertEquals(0, BungeeVanish.getVanishLevel(a));
		assertTrue(bea.canSee(abe));
		assertEquals(List.of(b, a), BungeeVanish.getUUIDs());
		BungeeVanish.delete(a);
		assertFalse(BungeeVanish.ifUserExists(a));
		assertEquals(List.of(b), BungeeVanish.getUUIDs());
		assertEquals(open, openStatements());
	}
}
