package com.dorlevan.smaintenance.paper.bar;

import com.dorlevan.smaintenance.libs.kyori.adventure.text.Component;
import com.dorlevan.smaintenance.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** One Bukkit boss bar per player, made on first show and removed on clear. */
public final class BossBarSender implements BarSender {
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();

    @Override
    public void show(Player player, Component text, float progress) {
        String title = LegacyComponentSerializer.legacySection().serialize(text);
        BossBar bar = bars.computeIfAbsent(player.getUniqueId(), id -> Bukkit.createBossBar(title, BarColor.RED, BarStyle.SOLID));
        // Added each time: a player who joins again is a new Player object; the host ignores a repeat add.
        bar.addPlayer(player);
        bar.setTitle(title);
        bar.setProgress(Math.max(0f, Math.min(1f, progress)));
    }

    @Override
    public void clear(Player player) {
        BossBar bar = bars.remove(player.getUniqueId());
        if (bar != null) bar.removeAll();
    }
}
