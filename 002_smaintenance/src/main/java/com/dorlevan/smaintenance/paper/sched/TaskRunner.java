package com.dorlevan.smaintenance.paper.sched;

import org.bukkit.entity.Player;

/**
 * Scheduling seam. Paper uses the Bukkit scheduler; Folia uses its regionised schedulers.
 */
public interface TaskRunner {

    /** Repeating task on the main/global thread, fired every {@code periodTicks}. */
    void runTimer(Runnable r, long periodTicks);

    /** One-shot off-thread work. */
    void runAsync(Runnable r);

    /** One-shot on the main/global region. */
    void runMain(Runnable r);

    /** One-shot on the region that owns {@code p}. Paper: the main thread. */
    void runEntity(Player p, Runnable r);

    /** One-shot on the main/global region after {@code delayTicks}. */
    void runLater(Runnable r, long delayTicks);

    /**
     * Cancels the plugin's pending and repeating tasks; which schedulers are covered depends on
     * the implementation.
     */
    void cancelAll();
}
