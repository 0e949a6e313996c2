package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, which is not rebuilt here. It loads the plug-in named by
 * plugin.yml on the classpath, with its data folder plugins/<name>/, and is driven by typed lines:
 * join alice [op] | nick alice Ally | kill alice bob | mob zombie bob | alice /stats | inv alice | stop
 */
public class StandInServer implements Server, PluginManager {

	private final File folder;
	private final PrintStream out;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			out.println("[to CONSOLE] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};
	private String name;
	private Map<String, Object> commands;
	private JavaPlugin plugin;
	/**
	 * True while load() creates the plug-in: as on a server, JavaPlugin refuses any other instance.
	 */
	public static boolean loading;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	/**
	 * Creates the main class of plugin.yml, hands it this server, its data folder and a logger,
	 * and enables it.
	 */
	public JavaPlugin load() throws Exception {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			Map<String, Object> description = new Yaml().load(in);
			name = (String) description.get("name");
			commands = (Map<String, Object>) description.get("commands");
			loading = true;
			plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
			loading = false;
		}
		Bukkit.setServer(this);
		plugin.init(this, new File(folder, "plugins/" + name), Logger.getLogger(name));
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Runs one typed line.
	 */
	public void run(String line) {
		String[] words = line.trim().split(" +");
		switch (words[0]) {
		case "join":
			Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), out);
			players.put(words[1], player);
			fire(new PlayerJoinEvent(player));
			break;
		case "nick":
			player(words[1]).setDisplayName(words[2]);
			break;
		case "kill":
			Player killer = player(words[1]);
			die(player(words[2]), killer, killer, words[1]);
			break;
		case "mob":
			die(player(words[2]), new Monster(EntityType.valueOf(words[1].toUpperCase())), null, words[1]);
			break;
		case "inv":
			out.println(words[1] + "'s inventory: " + player(words[1]).getInventory());
			break;
		case "stop":
			plugin.onDisable();
			break;
		default:
			if (words.length < 2 || !words[1].startsWith("/")) {
				throw new IllegalArgumentException("Unknown line: " + line);
			}
			dispatchCommand(player(words[0]), line.substring(line.indexOf('/') + 1));
		}
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name + " has joined.");
		}
		return player;
	}

	/**
	 * The victim's last damage is an attack by the damager; the death message left on the event
	 * is broadcast unless empty.
	 */
	private void die(Player victim, Entity damager, Player killer, String killerName) {
		victim.setLastDamageCause(new EntityDamageByEntityEvent(damager, DamageCause.ENTITY_ATTACK));
		victim.setKiller(killer);
		PlayerDeathEvent event = new PlayerDeathEvent(victim, victim.getName() + " was slain by " + killerName);
		fire(event);
		if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
			broadcastMessage(event.getDeathMessage());
		}
	}

	private static int depth(Class<?> type) {
		return type == null ? 0 : 1 + depth(type.getSuperclass());
	}

	/**
	 * Calls every @EventHandler method whose parameter accepts the event: those for the event's own
	 * class first, then those for its superclasses, by name within each.
	 */
	private void fire(Object event) {
		List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					handlers.add(new SimpleEntry<Listener, Method>(listener, method));
				}
			}
		}
		handlers.sort(Comparator.comparing((Map.Entry<Listener, Method> handler) -> -depth(handler.getValue().getParameterTypes()[0]))
				.thenComparing(handler -> handler.getValue().getName()));
		for (Map.Entry<Listener, Method> handler : handlers) {
			try {
				handler.getValue().invoke(handler.getKey(), event);
			} catch (ReflectiveOperationException e) {
				out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getValue().getName() + ": " + e.getCause());
			}
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public Plugin getPlugin(String name) {
		return name.equals(this.name) ? plugin : null;
	}

	public int broadcastMessage(String message) {
		out.println("[broadcast] " + message);
		return players.size();
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Runs the plug-in's onCommand when plugin.yml declares the command.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		out.println(sender.getName() + " issued server command: /" + commandLine);
		String[] words = commandLine.split(" ");
		if (!commands.containsKey(words[0])) {
			out.println("Unknown command: " + words[0]);
			return false;
		}
		return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		StandInServer server = new StandInServer(new File("."), System.out);
		server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				System.out.println(e.getMessage());
			}
		}
		server.run("stop");
	}
}
