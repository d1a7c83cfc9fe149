// Stand-in for the Paper server (not served): a boss bar that prints to its players what they see.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

final class StandInBossBar implements BossBar {
    private final StandInServer server;
    private final CopyOnWriteArrayList<Player> players = new CopyOnWriteArrayList<>();
    private String title;
    private double progress = 1;
    private boolean visible = true;

    StandInBossBar(StandInServer server, String title) {
        this.server = server;
        this.title = title;
    }

    private void show() {
        // Prints even when the bar is set invisible, which in Bukkit hides it.
        for (Player p : players) if (p.isOnline()) server.print(p.getName(), "bossbar", title + " (" + Math.round(progress * 100) + "%)");
    }

    @Override public String getTitle() { return title; }
    /**
     * Prints nothing until the next setProgress.
     */
    @Override public void setTitle(String title) { this.title = title; }
    @Override public double getProgress() { return progress; }
    @Override public void setProgress(double progress) { this.progress = progress; show(); }
    @Override public void addPlayer(Player p) { players.addIfAbsent(p); }
    @Override public void removePlayer(Player p) { players.remove(p); if (p.isOnline()) server.print(p.getName(), "bossbar", "(removed)"); }
    @Override public void removeAll() { new ArrayList<>(players).forEach(this::removePlayer); }
    @Override public List<Player> getPlayers() { return new ArrayList<>(players); }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean isVisible() { return visible; }
}
