// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plugin's plugin.yml declares: its name, main class and commands. */
public class PluginDescriptionFile
{
	private final String name;
	private final String main;
	private final Map<String, Map<String, Object>> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream)
	{
		Map<String, Object> yaml = new Yaml().load(stream);
		name = (String) yaml.get("name");
		main = (String) yaml.get("main");
		commands = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
	}

	public String getName() { return name; }
	public String getMain() { return main; }

	/** Each command's name with its fields, such as description and usage. */
	public Map<String, Map<String, Object>> getCommands() { return commands; }
}
