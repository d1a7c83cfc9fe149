package com.dorlevan.smaintenance.paper.text;

import com.dorlevan.smaintenance.libs.kyori.adventure.platform.bukkit.BukkitAudiences;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import com.dorlevan.smaintenance.libs.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends Components through {@link BukkitAudiences} (messages, titles, action bars) and
 * serializes them to {@code §}-strings via {@link #legacyKick} for kick and MOTD text.
 */
public final class TextSender {

    private final BukkitAudiences audiences;
    private final LegacyComponentSerializer legacy;

    public TextSender(JavaPlugin plugin, boolean hex) {
        // One audiences instance per sender; close() releases it.
        this.audiences = BukkitAudiences.create(plugin);
        // Section-sign serializer; hex colours only when enabled.
        LegacyComponentSerializer.Builder b = LegacyComponentSerializer.builder().character('§');
        // Hex colours take the server's §x§r§r§g§g§b§b form. Without hexColors, they are
        // downsampled to the nearest legacy colour code.
        if (hex) b.hexColors().useUnusualXRepeatedCharacterHexFormat();
        this.legacy = b.build();
    }

    public void message(CommandSender to, Component c) {
        audiences.sender(to).sendMessage(c);
    }

    public void title(Player p, Component title, Component subtitle) {
        audiences.player(p).showTitle(Title.title(title, subtitle));
    }

    public void actionBar(Player p, Component c) {
        audiences.player(p).sendActionBar(c);
    }

    /** Serialise a Component to a §-string. */
    public String legacyKick(Component c) {
        // Output is a flat §-coded string; click and hover events in the Component are lost.
        return legacy.serialize(c);
    }

    /**
     * Releases the audiences created in the constructor; this sender should not be used
     * afterwards.
     */
    public void close() {
        audiences.close();
    }
}
