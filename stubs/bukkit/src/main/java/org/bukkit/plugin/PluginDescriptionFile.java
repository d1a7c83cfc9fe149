// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/** What plugin.yml says. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;
    private final List<String> softDepend;

    /**
     * Takes the values ready-made; Bukkit builds them by parsing plugin.yml.
     */
    public PluginDescriptionFile(String name, String version, String main,
            Map<String, Map<String, Object>> commands, List<String> softDepend) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = commands;
        this.softDepend = softDepend;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public List<String> getSoftDepend() { return softDepend; }
}
