/*
 * Implements TaskRunner on Folia's schedulers. Timer, main and delayed work go to the global
 * region scheduler, async work goes to the async scheduler, and player work goes to that player's
 * own scheduler. Each lambda ignores the scheduled-task handle and only runs the Runnable.
 */
package com.dorlevan.smaintenance.paper.sched;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class FoliaTaskRunner implements TaskRunner {

    private final JavaPlugin plugin;

    public FoliaTaskRunner(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runTimer(Runnable r, long periodTicks) {
        // As in the Bukkit runner, the period is also the initial delay.
        plugin.getServer().getGlobalRegionScheduler()
                .runAtFixedRate(plugin, t -> r.run(), periodTicks, periodTicks);
    }

    @Override
    public void runAsync(Runnable r) {
        plugin.getServer().getAsyncScheduler().runNow(plugin, t -> r.run());
    }

    @Override
    public void runMain(Runnable r) {
        plugin.getServer().getGlobalRegionScheduler().run(plugin, t -> r.run());
    }

    @Override
    public void runEntity(Player p, Runnable r) {
        // The null retired callback means nothing runs in place of the task if the player is gone
        // before it executes.
        p.getScheduler().run(plugin, t -> r.run(), null);
    }

    @Override
    public void runLater(Runnable r, long delayTicks) {
        // Clamp the delay to at least one tick.
        plugin.getServer().getGlobalRegionScheduler()
                .runDelayed(plugin, t -> r.run(), Math.max(1L, delayTicks));
    }

    @Override
    public void cancelAll() {
        // Cancels the plugin's tasks on the global region scheduler and on the async scheduler.
        plugin.getServer().getGlobalRegionScheduler().cancelTasks(plugin);
        plugin.getServer().getAsyncScheduler().cancelTasks(plugin);
    }
}
