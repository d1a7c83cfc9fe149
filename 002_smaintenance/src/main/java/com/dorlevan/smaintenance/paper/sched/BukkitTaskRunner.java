/*
 * Implements TaskRunner on the Bukkit scheduler, with every task owned by the plugin so cancelAll
 * can stop them together. runEntity just delegates to runMain.
 */
package com.dorlevan.smaintenance.paper.sched;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitTaskRunner implements TaskRunner {

    private final JavaPlugin plugin;

    public BukkitTaskRunner(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runTimer(Runnable r, long periodTicks) {
        // The period is also the initial delay, so the first run comes one period after
        // scheduling, not immediately.
        plugin.getServer().getScheduler().runTaskTimer(plugin, r, periodTicks, periodTicks);
    }

    @Override
    public void runAsync(Runnable r) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, r);
    }

    @Override
    public void runMain(Runnable r) {
        plugin.getServer().getScheduler().runTask(plugin, r);
    }

    @Override
    public void runEntity(Player p, Runnable r) {
        // No region threading outside Folia: the plain main thread is the same place.
        runMain(r);
    }

    @Override
    public void runLater(Runnable r, long delayTicks) {
        plugin.getServer().getScheduler().runTaskLater(plugin, r, delayTicks);
    }

    @Override
    public void cancelAll() {
        // Cancels every task this plugin scheduled through the Bukkit scheduler, including
        // repeating ones.
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }
}
