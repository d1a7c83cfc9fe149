// Stand-in for the Bukkit/Spigot/Paper API (not served): only the members this plugin, bStats and adventure-platform-bukkit call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML files through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private final Map<String, Object> added = new LinkedHashMap<>();

    public YamlConfigurationOptions options() { return options; }

    /**
     * Unlike Bukkit, get() never reads these added defaults; they reach the file only when save
     * runs with copyDefaults on.
     */
    public void addDefault(String path, Object value) { added.put(path, value); }

    @SuppressWarnings("unchecked")
    public void loadFromString(String text) {
        Object o = new Yaml().load(text);
        // A scalar or list at the top level gives an empty tree here, where Bukkit throws
        // InvalidConfigurationException.
        root = o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults) added.forEach((k, v) -> { if (!isSet(k)) set(k, v); });
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String head = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.write(file.toPath(), (head + new Yaml(d).dump(root)).getBytes(StandardCharsets.UTF_8));
    }

    /** A missing or broken file gives an empty configuration, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (file.isFile()) c.loadFromString(Files.readString(file.toPath()));
        } catch (Exception ignored) {
            // stays empty
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0; ) sb.append(buf, 0, n);
            c.loadFromString(sb.toString());
        } catch (Exception ignored) {
            // stays empty
        }
        return c;
    }
}
